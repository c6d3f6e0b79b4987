package polaris.sdk.ui.controls;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Theme;

/**
 * Labelled on/off switch: the label on the left, a pill track with a gliding knob on the right. A
 * click or Enter/Space flips it and fires onChange; selected(boolean) is silent.
 */
public class Switch extends ToggleButton {
    public Switch(String text){super(text);w=260;h=34;}
    @Override protected boolean pressTransform(){return false;}
    @Override protected void paint(Painter g){
        float on=motion("knob",selected?1:0,26,.8f),size=theme().fontSize,trackW=44,trackH=Math.min(24,h),x=ax+w-trackW,y=ay+(h-trackH)/2;
        g.text(text,ax,ay+(h-size)/2,size,ink());
        g.fill(x,y,trackW,trackH,trackH/2,Theme.mix(theme().field,theme().accent,.7f*on));
        float knob=trackH-4;
        glassPart(g,x+2+(trackW-knob-4)*on,y+2,knob,knob,knob/2,.4f+.1f*hoverAmount()+.06f*pressAmount(),theme().surface,.2f,theme().blur);
    }
}
