package polaris.sdk.ui.controls;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Theme;

/**
 * Box with a check mark and a label to its right. A click or Enter/Space toggles it and fires
 * onChange; selected(boolean) is silent.
 */
public class CheckBox extends ToggleButton {
    public CheckBox(String text){super(text);w=260;h=34;}
    @Override protected boolean pressTransform(){return false;}
    @Override protected void paint(Painter g){
        float on=motion("check",selected?1:0,26,.9f),size=theme().fontSize,box=20,x=ax+2,y=ay+(h-box)/2;
        glassPart(g,x,y,box,box,6,.1f*hoverAmount()+.06f*pressAmount(),theme().accent,.8f*on,theme().blur);
        g.stroke(x,y,box,box,6,1,theme().border);
        // The mark is drawn from its elbow; at on=1 it runs (x+5, y+10) → (x+9, y+14) → (x+15, y+6).
        int mark=Theme.alpha(theme().accentText,on);
        g.line(x+5,y+10,x+5+4*on,y+10+4*on,1.8f,mark);
        if(on>.5f)g.line(x+9,y+14,x+9+6*(on-.5f)*2,y+14-8*(on-.5f)*2,1.8f,mark);
        g.text(text,x+box+10,ay+(h-size)/2,size,ink());
    }
}
