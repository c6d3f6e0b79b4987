package polaris.sdk.ui.controls;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Widget;

/**
 * Push button: a click or Enter/Space fires onClick. A primary button is washed with the accent
 * and labelled in the accent's text colour; a disabled one dims and takes no input.
 */
public class Button extends Widget {
    private boolean primary;
    public Button(String text){super(text);focusable=true;w=140;h=38;}
    public Button primary(boolean value){primary=value;return this;}
    @Override protected boolean pressTransform(){return true;}
    @Override protected void paint(Painter g){
        if(primary)glassPart(g,ax,ay,w,h,theme().radius,.57f+.02f*hoverAmount()+.025f*pressAmount(),theme().accent,1,theme().blur);
        else surface(g);
        float size=theme().fontSize;
        g.text(text,ax+(w-g.textWidth(text,size))/2,ay+(h-size)/2,size,primary&&enabled?theme().accentText:ink());
    }
}
