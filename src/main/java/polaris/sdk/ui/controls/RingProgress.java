package polaris.sdk.ui.controls;

import polaris.sdk.ui.MotionValue;
import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Widget;

/** Passive circular progress: a track ring, an accent arc for the value and the percentage centred. */
public class RingProgress extends Widget {
    private double value;
    public RingProgress(){w=70;h=70;}
    /** Clamped to 0..1: .62 sweeps 62 % of a turn and reads "62%". */
    public RingProgress value(double value){this.value=Math.max(0,Math.min(1,value));return this;}
    /** ring takes the top-left corner, diameter, thickness, sweep fraction and start in turns, as SpinnerIndicator passes them. */
    @Override protected void paint(Painter g){
        float side=Math.min(w,h),x=ax+(w-side)/2,y=ay+(h-side)/2,shown=MotionValue.clamp(follow("value",(float)value,70)),size=side*.2f;
        g.ring(x,y,side,6,1,0,theme().field);
        if(shown>0)g.ring(x,y,side,6,shown,0,theme().accent);
        String label=Math.round(value*100)+"%";
        g.textWeight(label,x+(side-g.textWidth(label,size,600))/2,y+(side-size)/2,size,ink(),600);
    }
}
