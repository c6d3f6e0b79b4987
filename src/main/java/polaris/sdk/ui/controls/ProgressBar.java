package polaris.sdk.ui.controls;

import polaris.sdk.ui.MotionValue;
import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Theme;
import polaris.sdk.ui.Widget;

/** Passive track filled with the accent up to its value, a fraction eased on screen. */
public class ProgressBar extends Widget {
    private double value;
    public ProgressBar(){w=240;h=10;}
    /** Clamped to 0..1: .62 fills 62 % of the width. */
    public ProgressBar value(double value){this.value=Math.max(0,Math.min(1,value));return this;}
    @Override protected void paint(Painter g){
        float shown=MotionValue.clamp(follow("value",(float)value,70));
        g.fill(ax,ay,w,h,h/2,theme().field);
        if(shown>0)g.fill(ax,ay,w*shown,h,h/2,Theme.alpha(theme().accent,.76f));
    }
}
