package polaris.sdk.ui.controls;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Widget;

/** Persistent inline notice: an accent-washed glass box with a stripe, a bold title and muted body. */
public class Callout extends Widget {
    private final String body;
    public Callout(String title,String body){super(title);this.body=body==null?"":body;w=400;h=62;}
    /** Text past the right edge is clipped rather than wrapped. */
    @Override protected void paint(Painter g){
        glassPart(g,ax,ay,w,h,theme().radius,.04f,theme().accent,.12f,theme().blur);
        g.fill(ax+6,ay+10,3,Math.max(0,h-20),1.5f,theme().accent);
        g.clip(rect().intersect(clip));
        g.textWeight(text,ax+18,ay+12,14,ink(),600);
        g.text(body,ax+18,ay+34,12,theme().muted);
        g.clip(clip);
    }
}
