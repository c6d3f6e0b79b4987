package polaris.sdk.ui.controls;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Widget;

/** Always-visible tooltip bubble, drawn like the hover tooltip Ui shows: tint +.14, radius 12, 12 px text inset 12. */
public class Tooltip extends Widget {
    public Tooltip(String text){super(text);w=300;h=32;}
    @Override protected void paint(Painter g){
        glassPart(g,ax,ay,w,h,12,.14f,theme().surface,0,theme().blur);
        g.text(text,ax+12,ay+(h-12)/2,12,ink());
    }
}
