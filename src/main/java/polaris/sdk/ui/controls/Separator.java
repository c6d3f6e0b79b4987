/*
 * Draws a one-pixel line in the border color along its top edge, or down its left edge when
 * vertical.
 */
package polaris.sdk.ui.controls;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Widget;

/** Passive horizontal or vertical content divider. */
public class Separator extends Widget {
    private boolean vertical;
    public Separator(){h=1;w=180;}
    /**
     * The size is not swapped, so a vertical separator needs its height set.
     */
    public Separator vertical(boolean value){vertical=value;return this;}
    @Override protected void paint(Painter g){if(vertical) g.line(ax,ay,ax,ay+h,1,theme().border); else g.line(ax,ay,ax+w,ay,1,theme().border);}
}
