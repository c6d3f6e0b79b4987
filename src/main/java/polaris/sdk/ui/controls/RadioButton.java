package polaris.sdk.ui.controls;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Theme;

/**
 * Round option with a label to its right. A click or Enter/Space selects it and fires onChange
 * when it was not selected; a second click keeps it selected. selected(boolean) is silent.
 */
public class RadioButton extends Button {
    protected boolean selected;
    public RadioButton(String text){super(text);w=200;h=34;}
    public boolean selected(){return selected;}
    public RadioButton selected(boolean value){selected=value;return this;}
    @Override public void activate(){if(!enabled)return;if(!selected){selected=true;changed();}super.activate();}
    @Override protected boolean pressTransform(){return false;}
    /** Reads selected() rather than the field, so RadioGroup's options can answer from the group. */
    @Override protected void paint(Painter g){
        float on=motion("dot",selected()?1:0,26,.9f),size=theme().fontSize,box=20,x=ax+2,y=ay+(h-box)/2,dot=8*on;
        glassPart(g,x,y,box,box,box/2,.1f*hoverAmount()+.06f*pressAmount(),theme().accent,.8f*on,theme().blur);
        g.stroke(x,y,box,box,box/2,1,theme().border);
        if(dot>0)g.fill(x+(box-dot)/2,y+(box-dot)/2,dot,dot,dot/2,Theme.alpha(theme().accentText,on));
        g.text(text,x+box+10,ay+(h-size)/2,size,ink());
    }
}
