package polaris.sdk.ui.controls;

import polaris.sdk.ui.Painter;

/** Outlined frame with a title at its top left; children sit below the 44 px header. */
public class GroupBox extends Panel {
    public GroupBox(String title){super.text(title);glass=false;w=400;h=98;}
    @Override protected void paint(Painter g){
        g.stroke(ax,ay,w,h,theme().radius,1,theme().border);
        g.textWeight(text,ax+16,ay+15,14,ink(),600);
    }
}
