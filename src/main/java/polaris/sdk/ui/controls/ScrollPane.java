/*
 * Shows children in a clipped, vertically scrolling area with a scrollbar in a right-hand gutter.
 * scrollY is the target offset that the wheel, thumb drag and reveal set. Each layout measures
 * contentHeight from the visible children, clamps scrollY, and then eases shownScroll toward it.
 * shownScroll is what actually shifts the children and places the thumb. reveal raises a flag so
 * that the next layout jumps straight to the target instead of easing.
 */
package polaris.sdk.ui.controls;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Rect;
import polaris.sdk.ui.UiEvent;
import polaris.sdk.ui.Widget;

/** Clipped vertical container. Child bounds are in scroll-content coordinates. */
public class ScrollPane extends Panel {
    /**
     * Target offset; scroll(float) clamps it into [0, maxScroll()].
     */
    protected float scrollY;
    /**
     * Bottom of the lowest visible child in content coordinates, recomputed on every layout.
     */
    protected float contentHeight;
    /**
     * Eased offset that is actually drawn; it lags scrollY except right after a reveal.
     */
    private float shownScroll;
    /**
     * dragging runs from a button-1 press in the gutter until UP or BLUR.
     */
    private boolean snapReveal, dragging;
    /**
     * Pointer distance below the thumb top at press, or half the thumb when the track was pressed,
     * so that point stays under the pointer while dragging.
     */
    private float grab;
    /**
     * GUTTER is the width reserved for the scrollbar; TRACK is the drawn track width.
     */
    private static final float GUTTER=12, TRACK=7;

    public ScrollPane(){ clipChildren=true; w=320; h=180; }
    /** Scrolls this pane just enough to bring the widget into view. */
    public void reveal(Widget widget){
        // Makes the next layout jump to the new offset instead of easing to it.
        snapReveal=true;
        // Both edges are taken where they stand once the shown offset reaches scrollY, so the delta
        // applies to scrollY even mid-ease. With ay=100, padding=8 and top=90, scroll drops by 18.
        float top=widget.absoluteY()+shownScroll-scrollY,bottom=top+widget.height();
        // The top edge is tested first, so a widget that sits above the view is aligned by its top
        // edge.
        if(top<ay+padding) scroll(scrollY+top-ay-padding);
        else if(bottom>ay+h-padding) scroll(scrollY+bottom-ay-h+padding);
    }
    public float scroll(){return scrollY;}
    /**
     * Clamps, e.g. with maxScroll 100 a value of 140 gives 100 and -5 gives 0.
     */
    public ScrollPane scroll(float value){scrollY=Math.max(0,Math.min(maxScroll(),value)); return this;}
    /**
     * Example: contentHeight 400, padding 8, h 180 gives 228; this is 0 whenever the content fits.
     */
    protected float maxScroll(){return Math.max(0,contentHeight+padding-h);}
    /**
     * The small threshold keeps a rounding leftover from counting as scrollable.
     */
    public boolean hasScrollbar(){return maxScroll()>0.001f;}
    public float contentWidth(){return Math.max(0,w-padding*2-(hasScrollbar()?GUTTER:0));}

    @Override protected float offsetY(){return -shownScroll;}
    /**
     * When a scrollbar is shown, the gutter and the right padding are cut out of the child clip.
     */
    @Override protected Rect childClip(){return clip.intersect(new Rect(ax,ay,Math.max(0,w-(hasScrollbar()?padding+GUTTER:0)),h));}
    @Override protected void layoutChildren(){
        // Whether the bar was needed, judged from the previous contentHeight.
        float old=w; boolean reserve=hasScrollbar();
        // Narrows w only while the superclass lays out the children; finally restores it even if
        // layout throws.
        try{ if(reserve) w=Math.max(0,w-GUTTER); super.layoutChildren(); }
        finally{ w=old; }
        contentHeight=0;
        // Stays 0 when no child is visible.
        for(Widget child:children) if(child.visible()) contentHeight=Math.max(contentHeight,child.y()+child.height());
        // The scrollbar changes content width; lay out once more with that actual availability.
        if(reserve!=hasScrollbar()){
            try{ if(hasScrollbar()) w=Math.max(0,w-GUTTER); super.layoutChildren(); }
            finally{ w=old; }
        }
        // Re-clamps in case the content shrank below the old offset.
        scroll(scrollY);
        // A reveal snaps both the motion and shownScroll; otherwise the value is eased with 72
        // while dragging and 36 otherwise, then clamped.
        if(snapReveal){snapMotion("scroll",scrollY);shownScroll=scrollY;snapReveal=false;}
        else shownScroll=Math.max(0,Math.min(maxScroll(),follow("scroll",scrollY,dragging?72:36)));
    }
    @Override public Widget hit(float x,float y){
        // Presses in the gutter strip are claimed by the pane so they never reach a child.
        if(visible&&enabled&&hasScrollbar()&&contains(x,y)&&x>=ax+w-padding-GUTTER) return this;
        return super.hit(x,y);
    }

    private float trackHeight(){return Math.max(0,h-padding*2);}
    private float trackX(){return ax+w-padding-TRACK;}
    private float thumbLength(){
        float track=trackHeight();
        // Proportional length, kept between 24 and the track. Example: h 180, padding 8,
        // contentHeight 400 gives a track of 164 and a thumb of 164*180/408, about 72.
        return Math.min(track,Math.max(24,track*h/Math.max(h,contentHeight+padding)));
    }
    @Override protected void paintOverlay(Painter g){
        if(!hasScrollbar()) return;
        pushContentClip(g);
        try{
            float track=trackHeight(),thumb=thumbLength();
            g.fill(trackX(),ay+padding,TRACK,track,3.5f,theme().field);
            // maxScroll() is above zero here because hasScrollbar() passed, so the division is
            // defined.
            float thumbY=ay+padding+(track-thumb)*shownScroll/maxScroll();
            g.fill(trackX(),thumbY,TRACK,thumb,3.5f,theme().selected);
        }finally{popContentClip(g);}
    }
    private void dragTo(float y){
        float track=Math.max(0,trackHeight()-thumbLength());
        // Maps the pointer, minus grab, onto the free track length; scroll clamps overshoot, and a
        // thumb that fills the track gives 0.
        scroll(track>0?((y-ay-padding-grab)/track)*maxScroll():0);
        changed();
    }
    @Override public void event(UiEvent event){
        // Each wheel unit moves 30 pixels.
        if(event.type==UiEvent.Type.WHEEL){scroll(scrollY+event.wheel*30);event.handled=true;changed();}
        else if(event.type==UiEvent.Type.DOWN&&event.button==1&&hasScrollbar()&&event.x>=ax+w-padding-GUTTER){
            // Uses the same thumb position as paintOverlay, so hit-testing matches what is drawn.
            float thumbY=ay+padding+(trackHeight()-thumbLength())*shownScroll/maxScroll();
            boolean onThumb=event.y>=thumbY&&event.y<=thumbY+thumbLength();
            grab=onThumb?event.y-thumbY:thumbLength()/2;
            dragging=true;pressed=true;
            // A press on the track centres the thumb on the pointer at once.
            if(!onThumb) dragTo(event.y);
            event.handled=true;
        } else if((event.type==UiEvent.Type.MOVE||(event.type==UiEvent.Type.UP&&event.button==1))&&dragging){
            dragTo(event.y);event.handled=true;
        }
        // UP from any button, or BLUR, ends the drag.
        if(event.type==UiEvent.Type.UP||event.type==UiEvent.Type.BLUR){dragging=false;pressed=false;}
    }
}
