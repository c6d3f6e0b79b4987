/*
 * Places the first two children on either side of an 8-pixel divider, left and right or top and
 * bottom when vertical. The split point is the eased ratio times the travel. Any button-1 press
 * that reaches the pane starts a drag that sets the ratio from the pointer.
 */
package polaris.sdk.ui.controls;

import polaris.sdk.ui.MotionValue;
import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Theme;
import polaris.sdk.ui.UiEvent;

/** Two child panes separated by a draggable divider. */
public class SplitPane extends Panel {
    /**
     * ratio is the target in 0..1, shown is its eased value, and grab is the pointer offset from
     * the divider at press.
     */
    private float ratio=.5f,shown=.5f,grab;
    private boolean vertical,dragging;
    public SplitPane(){glass=false;w=400;h=170;}
    public SplitPane ratio(float value){
        if(!Float.isFinite(value)) throw new IllegalArgumentException("ratio");
        ratio=Math.max(0,Math.min(1,value));return this;
    }
    public float ratio(){return ratio;}
    public SplitPane vertical(boolean value){vertical=value;return this;}
    /**
     * The pane size along the split axis minus the 8-pixel divider.
     */
    private float travel(){return Math.max(0,(vertical?h:w)-8);}
    @Override protected void layoutChildren(){
        // Example: w 400 gives travel 392; at 0.5 the first pane is 196 wide and the second starts
        // at 204, also 196 wide.
        shown=MotionValue.clamp(follow("divider",ratio,72));float first=travel()*shown;
        if(children.size()>0)children.get(0).bounds(0,0,vertical?w:first,vertical?first:h);
        if(children.size()>1)children.get(1).bounds(vertical?0:first+8,vertical?first+8:0,vertical?w:travel()-first,vertical?travel()-first:h);
    }
    @Override protected void paintOverlay(Painter g){
        float press=.44f+pressAmount()*.20f;
        // The 6-pixel divider sits 1 pixel inside the 8-pixel gap and darkens when pressed.
        if(vertical)g.fill(ax,ay+travel()*shown+1,w,6,3,Theme.alpha(theme().accent,press));
        else g.fill(ax+travel()*shown+1,ay,6,h,3,Theme.alpha(theme().accent,press));
    }
    @Override public void event(UiEvent event){
        float position=vertical?event.y-ay:event.x-ax;
        // grab keeps the divider at the same offset from the pointer.
        if(event.type==UiEvent.Type.DOWN&&event.button==1){dragging=true;pressed=true;grab=position-travel()*shown;event.handled=true;}
        else if((event.type==UiEvent.Type.MOVE||(event.type==UiEvent.Type.UP&&event.button==1))&&dragging){
            // ratio() clamps the result; a zero travel gives 0, and a change is reported only when
            // the ratio moves.
            float old=ratio;ratio(travel()>0?(position-grab)/travel():0);if(old!=ratio)changed();event.handled=true;
        }
        // UP from any button, or BLUR, ends the drag.
        if(event.type==UiEvent.Type.UP||event.type==UiEvent.Type.BLUR){dragging=false;pressed=false;}
    }
}
