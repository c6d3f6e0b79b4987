package polaris.sdk.ui.controls;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Theme;
import polaris.sdk.ui.UiEvent;
import polaris.sdk.ui.Widget;

/**
 * Vertical scroll bar over a value range, min at the top. No caller gives a page size, so the
 * thumb is a quarter of the track (at least 24). Drag, a track press and the wheel fire onChange.
 */
public class ScrollBar extends Widget {
    protected double min=0, max=100, value;
    private float grab;
    private boolean dragging;

    public ScrollBar(){w=13;h=150;}

    /** Rejects empty or inverted ranges, as Slider does, and re-clamps the value. */
    public ScrollBar range(double lower,double upper){
        if(!Double.isFinite(lower)||!Double.isFinite(upper)||upper<=lower)throw new IllegalArgumentException("range");
        min=lower;max=upper;value=Math.max(min,Math.min(max,value));return this;
    }
    public double value(){return value;}

    protected float thumbLength(){return Math.min(h,Math.max(24,h/4));}
    protected float thumbY(){return ay+(h-thumbLength())*(float)((value-min)/(max-min));}
    /** Maps the thumb top (pointer less grab) along the free track to the range. */
    private void dragTo(float y){
        float free=h-thumbLength();double old=value;
        value=free>0?min+Math.max(0,Math.min(1,(y-grab-ay)/free))*(max-min):min;
        if(value!=old)changed();
    }
    @Override public void event(UiEvent e){
        if(e.type==UiEvent.Type.DOWN&&e.button==1){
            // As in ScrollPane: on the thumb the grab offset is kept, elsewhere the thumb centres
            // under the pointer.
            float top=thumbY();boolean onThumb=e.y>=top&&e.y<=top+thumbLength();
            grab=onThumb?e.y-top:thumbLength()/2;dragging=pressed=true;
            if(!onThumb)dragTo(e.y);
            e.handled=true;
        }else if(e.type==UiEvent.Type.MOVE&&dragging){dragTo(e.y);e.handled=true;}
        // A notch moves a twentieth of the range; at either end the wheel passes on to the page.
        else if(e.type==UiEvent.Type.WHEEL){
            double old=value;value=Math.max(min,Math.min(max,value+e.wheel*(max-min)/20));
            if(value!=old){e.handled=true;changed();}
        }
        if(e.type==UiEvent.Type.UP||e.type==UiEvent.Type.BLUR)dragging=pressed=false;
    }
    @Override protected void paint(Painter g){
        g.fill(ax,ay,w,h,w/2,theme().field);
        g.fill(ax+2,thumbY(),w-4,thumbLength(),(w-4)/2,Theme.mix(theme().selected,theme().accent,pressAmount()*.5f));
    }
}
