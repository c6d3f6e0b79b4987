package polaris.sdk.ui.controls;

import java.awt.event.KeyEvent;

import polaris.sdk.ui.MotionValue;
import polaris.sdk.ui.Painter;
import polaris.sdk.ui.UiEvent;

/**
 * Slider with a low and a high handle, low <= high always. Either handle or the band between them
 * can be dragged; Space switches the handle that the arrow keys move. Slider's own value is unused.
 */
public class RangeSlider extends Slider {
    protected double low=25, high=75;
    /** The handle the keys move: 0 low, 1 high. */
    protected int active;
    /** What the pointer holds: -1 nothing, 0 low, 1 high, 2 the band, 3 both overlapping handles until the first move picks one. */
    private int drag=-1;
    private double grab;

    public RangeSlider values(double low,double high){
        if(!Double.isFinite(low)||!Double.isFinite(high))throw new IllegalArgumentException("values");
        this.low=clamp(Math.min(low,high));this.high=clamp(Math.max(low,high));return this;
    }
    public double low(){return low;}
    public double high(){return high;}
    /** Re-clamps both handles into the new range. */
    @Override public RangeSlider range(double lower,double upper){super.range(lower,upper);return values(low,high);}

    private double clamp(double v){return Math.max(min,Math.min(max,v));}
    private float fraction(double v){return (float)((v-min)/(max-min));}
    private float at(double v){return trackStart()+trackLength()*fraction(v);}
    /** Moves one handle, stopped by the other one and by the range. */
    private void move(int handle,double v){if(handle==0)low=Math.max(min,Math.min(high,v));else high=Math.min(max,Math.max(low,v));}

    @Override public void event(UiEvent e){
        double oldLow=low,oldHigh=high;
        if(e.type==UiEvent.Type.DOWN&&e.button==1){
            float lowX=at(low),highX=at(high);
            boolean lowNearer=lowX==highX?e.x<lowX:Math.abs(e.x-lowX)<Math.abs(e.x-highX);
            float nearest=lowNearer?lowX:highX;downX=e.x;
            // On a handle the grab offset is kept; between them the band moves; outside, the
            // nearer handle jumps to the pointer.
            if(Math.abs(e.x-nearest)<=thumbSize()/2+3){drag=lowX==highX?3:lowNearer?0:1;dragOffset=e.x-nearest;}
            else if(e.x>lowX&&e.x<highX){drag=2;grab=pointerValue(e.x)-low;}
            else{drag=lowNearer?0:1;dragOffset=0;move(drag,pointerValue(e.x));}
            if(drag<2)active=drag;
            pressed=true;e.handled=true;
        }else if(e.type==UiEvent.Type.MOVE&&pressed){
            if(drag==3&&e.x!=downX)active=drag=e.x<downX?0:1;
            if(drag==2){double width=high-low;low=Math.max(min,Math.min(max-width,pointerValue(e.x)-grab));high=low+width;}
            else if(drag<2)move(drag,pointerValue(e.x-dragOffset));
            e.handled=true;
        }else if(e.type==UiEvent.Type.UP&&e.button==1&&pressed){pressed=false;drag=-1;e.handled=true;}
        else if(e.type==UiEvent.Type.KEY){
            double v=active==0?low:high;
            switch(e.key){
                case KeyEvent.VK_SPACE->active=1-active;
                case KeyEvent.VK_LEFT,KeyEvent.VK_DOWN->move(active,v-step);
                case KeyEvent.VK_UP,KeyEvent.VK_RIGHT->move(active,v+step);
                case KeyEvent.VK_HOME->move(active,min);
                case KeyEvent.VK_END->move(active,max);
                default->{return;}
            }
            e.handled=true;
        }else if(e.type==UiEvent.Type.BLUR){pressed=false;drag=-1;}
        if(low!=oldLow||high!=oldHigh)changed();
    }
    /** In keyboard mode a ring marks the handle the keys move. */
    @Override protected void paint(Painter g){
        float lowShown=MotionValue.clamp(follow("low",fraction(low),70)),highShown=MotionValue.clamp(follow("high",fraction(high),70)),press=pressAmount();
        drawTrack(g,lowShown,highShown);
        drawThumb(g,lowShown,drag==0||drag>=2?press:0);drawThumb(g,highShown,drag>=1?press:0);
        if(focused()&&ui.keyboardMode()){
            float size=thumbSize()+5,x=trackStart()+trackLength()*(active==0?lowShown:highShown);
            g.stroke(x-size/2,ay+h/2f-size/2,size,size,size/2,1.5f,theme().accent);
        }
    }
}
