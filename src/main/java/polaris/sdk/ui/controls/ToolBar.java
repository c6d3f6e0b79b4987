package polaris.sdk.ui.controls;

import polaris.sdk.ui.Widget;

/** Glass bar that lays its children out in a row of squares, centred vertically. */
public class ToolBar extends Panel {
    public ToolBar(){w=400;h=47;}
    /** With h 47 each child is 36 square, the first at (5.5, 5.5), the next 42 further right. */
    @Override protected void layoutChildren(){
        float side=Math.max(0,Math.min(36,h-8)),x=(h-side)/2;
        for(Widget child:children)if(child.visible()){child.bounds(x,(h-side)/2,side,side);x+=side+6;}
    }
}
