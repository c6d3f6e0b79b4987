/*
 * Keeps a value clamped to [min, max] and maps it onto a track inset by half the thumb. A press
 * either grabs the thumb, keeping its offset, or jumps to the pointer. Keys move by step or to
 * either end. paint eases shownFraction toward the true fraction; after the first paint,
 * hit-testing uses that eased position so the thumb is grabbed where it is drawn.
 */
package polaris.sdk.ui.controls;

import java.awt.event.KeyEvent;

import polaris.sdk.ui.MotionValue;
import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Theme;
import polaris.sdk.ui.UiEvent;
import polaris.sdk.ui.Widget;

/** Continuous or discrete slider with pointer mapping and keyboard control. */
public class Slider extends Widget {
    /**
     * range keeps min below max and both finite; value always stays within them.
     */
    protected double min=0, max=100, value=50, step=1;
    /**
     * Only step() turns snapping on; pointerMoved tells a click apart from a drag.
     */
    protected boolean snapToStep, pointerMoved;
    protected float downX, dragOffset, shownFraction=0.5f;
    /**
     * Until the first paint there is no eased position, so the exact fraction is used.
     */
    private boolean painted;
    public Slider(){focusable=true;w=230;h=32;}

    public Slider range(double lower,double upper){
        if(!Double.isFinite(lower)||!Double.isFinite(upper)||upper<=lower) throw new IllegalArgumentException("range");
        // Re-clamps the current value, e.g. 50 becomes 10 after range(0,10).
        min=lower; max=upper; value(value); return this;
    }
    public Slider step(double value){
        if(!Double.isFinite(value)||value<=0) throw new IllegalArgumentException("step");
        step=value; snapToStep=true; return this;
    }
    /**
     * Keys still move by step when snapping is off.
     */
    public Slider continuous(){snapToStep=false; return this;}
    public Slider value(double value){
        if(!Double.isFinite(value)) throw new IllegalArgumentException("value");
        this.value=Math.max(min,Math.min(max,value)); return this;
    }
    public double value(){return value;}
    public boolean discrete(){return snapToStep;}

    protected float fraction(){return (float)((value-min)/(max-min));}
    protected float thumbSize(){return Math.max(6,Math.min(25,h-4));}
    protected float inset(){return Math.min(w*.5f,thumbSize()*.5f+2);}
    /**
     * The floor on the length keeps pointerValue from dividing by zero.
     */
    protected float trackStart(){return ax+inset();} protected float trackLength(){return Math.max(.0001f,w-inset()*2);}
    protected double pointerValue(float pointerX){
        // Example: trackStart 15, length 200 and pointer 115 give 0.5, which is 50 on 0..100; with
        // step 3 it snaps to 17*3 = 51.
        double fraction=Math.max(0,Math.min(1,(pointerX-trackStart())/trackLength()));
        if(fraction<=0) return min;
        // The ends return exact bounds, so a range that is not a multiple of step can still reach
        // max.
        if(fraction>=1) return max;
        double output=min+fraction*(max-min);
        return snapToStep?Math.max(min,Math.min(max,min+Math.round((output-min)/step)*step)):output;
    }
    /**
     * Reports a change only when the value actually differs.
     */
    protected void setFromPointer(float pointerX){double old=value;value(pointerValue(pointerX));if(old!=value)changed();}
    protected float displayedFraction(){return painted?shownFraction:fraction();}

    @Override public void event(UiEvent event){
        if(event.type==UiEvent.Type.DOWN&&event.button==1){
            downX=event.x;pointerMoved=false;float thumbX=trackStart()+trackLength()*displayedFraction();
            // The thumb counts as hit within half its size plus 3 pixels; dragOffset keeps the
            // grabbed point under the pointer.
            boolean onThumb=Math.abs(event.x-thumbX)<=thumbSize()/2+3;dragOffset=onThumb?event.x-thumbX:0;pressed=true;
            if(!onThumb) setFromPointer(event.x);
            event.handled=true;
        }else if(event.type==UiEvent.Type.MOVE&&pressed){
            // Nothing moves until the pointer leaves its press x, so a plain press on the thumb
            // does not shift it.
            pointerMoved|=Math.abs(event.x-downX)>.0001f; if(pointerMoved)setFromPointer(event.x-dragOffset);event.handled=true;
        }else if(event.type==UiEvent.Type.UP&&event.button==1&&pressed){
            // A release without movement leaves the value unchanged.
            if(pointerMoved||Math.abs(event.x-downX)>.0001f)setFromPointer(event.x-dragOffset);pressed=false;event.handled=true;
        }else if(event.type==UiEvent.Type.KEY){
            double old=value;
            switch(event.key){
                case KeyEvent.VK_LEFT,KeyEvent.VK_DOWN->value(value-step);
                case KeyEvent.VK_UP,KeyEvent.VK_RIGHT->value(value+step);
                case KeyEvent.VK_HOME->value(min);
                case KeyEvent.VK_END->value(max);
                // Other keys return without marking the event handled.
                default->{return;}
            }
            if(old!=value)changed();event.handled=true;
        }else if(event.type==UiEvent.Type.BLUR){pressed=false;dragOffset=0;}
    }
    protected void drawTrack(Painter g,float from,float until){
        // Thickness is 48% of the height, kept within 3 to 15; the background spans the full
        // width.
        float y=ay+h/2f,track=Math.max(3,Math.min(15,h*.48f));g.fill(ax,y-track/2,w,track,track/2,theme().field);
        // The fill reaches the widget edge at 0 and 1 so the rounded ends are covered.
        float startX=from<=0?ax:trackStart()+trackLength()*from,endX=until>=1?ax+w:trackStart()+trackLength()*until;
        if(until>from)g.fill(startX,y-track/2,Math.max(0,endX-startX),track,track/2,Theme.alpha(theme().accent,.76f));
    }
    protected void drawThumb(Painter g,float fraction,float press){
        // The thumb grows slightly while pressed or hovered.
        float size=thumbSize()+press*1.6f+hoverAmount()*.4f;
        glassPart(g,trackStart()+trackLength()*fraction-size/2,ay+h/2f-size/2,size,size,size/2,.57f+press*.025f,theme().accent,1,theme().blur);
    }
    @Override protected void paint(Painter g){
        // Eases toward the current fraction, clamps it to 0..1, and enables the eased position for
        // hit-testing.
        shownFraction=MotionValue.clamp(follow("dragValue",fraction(),70));painted=true;
        drawTrack(g,0,shownFraction);drawThumb(g,shownFraction,pressAmount());
    }
}
