package polaris.sdk.ui.controls;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Widget;

/** Indeterminate circular loading indicator whose phase follows renderer time. */
public class SpinnerIndicator extends Widget {
    public SpinnerIndicator(){h=32;w=32;}
    @Override protected void paint(Painter g){
        // One turn takes about 3.3 s of renderer time; without a ui the phase stays at 0.
        float side=Math.min(w,h);float phase=ui==null?0:(float)((ui.time()*.3)%1);
        g.ring(ax,ay,side,3,.7f,phase,theme().accent);
    }
}
