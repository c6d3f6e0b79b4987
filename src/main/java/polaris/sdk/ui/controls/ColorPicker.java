package polaris.sdk.ui.controls;

import java.awt.Color;

import polaris.sdk.ui.Colors;
import polaris.sdk.ui.MotionValue;
import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Theme;
import polaris.sdk.ui.UiEvent;
import polaris.sdk.ui.Widget;

/**
 * Swatch button for an ARGB colour. A click opens a popup with a saturation/brightness plane for
 * the hue, a hue strip, an alpha strip and a hex field (RRGGBB or AARRGGBB). Every user change
 * fires onChange at once, since owners apply it live and a popup closes without a blur;
 * color(int) is silent.
 */
public class ColorPicker extends Widget {
    protected int argb=0xFF3366CC;
    protected float hue, saturation, brightness;
    private TextField hex;
    public ColorPicker(){focusable=true;w=240;h=38;color(argb);}

    public ColorPicker color(int value){
        argb=value;float[] hsb=Color.RGBtoHSB(value>>16&255,value>>8&255,value&255,null);
        hue=hsb[0];saturation=hsb[1];brightness=hsb[2];return this;
    }
    public int color(){return argb;}
    private static String format(int value){return String.format("#%08X",value);}
    /** Plane and strip edits end here; the hex field shows the result. */
    protected void adjust(float h,float s,float v,int alpha){
        hue=h;saturation=s;brightness=v;argb=alpha<<24|Color.HSBtoRGB(h,s,v)&0xFFFFFF;
        if(hex!=null)hex.value(format(argb));
        changed();
    }

    @Override public void activate(){
        super.activate();if(!enabled||ui==null)return;
        Panel popup=new Panel();popup.bounds(0,0,272,270);
        Area plane=new Area(0),hues=new Area(1),alpha=new Area(2);
        plane.bounds(12,12,248,150);hues.bounds(12,172,248,16);alpha.bounds(12,196,248,16);
        TextField field=hex=new TextField(format(argb));field.bounds(12,222,248,36);
        // Text that does not parse yet, such as "#33", is left alone until it does.
        field.onChange(x->{try{color(Colors.hex(field.value().trim()));changed();}catch(IllegalArgumentException ignored){}});
        popup.add(plane);popup.add(hues);popup.add(alpha);popup.add(field);
        ui.popup(popup,ax,ay+h+6);
    }
    @Override protected void paint(Painter g){
        surface(g);float size=theme().fontSize,side=h-14;
        g.fill(ax+7,ay+7,side*1.6f,side,6,argb);g.stroke(ax+7,ay+7,side*1.6f,side,6,1,theme().border);
        g.text(format(argb),ax+side*1.6f+19,ay+(h-size)/2,size,ink());
    }

    /**
     * The plane (kind 0: saturation left to right, brightness top to bottom), the hue strip (1) or
     * the alpha strip (2); a press or a drag sets its values from the pointer.
     */
    protected class Area extends Widget {
        final int kind;
        Area(int kind){this.kind=kind;}
        @Override public void event(UiEvent e){
            if(e.type==UiEvent.Type.DOWN&&e.button==1)pressed=true;
            else if(e.type==UiEvent.Type.UP||e.type==UiEvent.Type.BLUR){pressed=false;return;}
            else if(e.type!=UiEvent.Type.MOVE||!pressed)return;
            float fx=MotionValue.clamp((e.x-ax)/Math.max(1,w)),fy=MotionValue.clamp((e.y-ay)/Math.max(1,h));
            int alpha=argb>>>24;
            if(kind==0)adjust(hue,fx,1-fy,alpha);
            else if(kind==1)adjust(fx,saturation,brightness,alpha);
            else adjust(hue,saturation,brightness,Math.round(fx*255));
            e.handled=true;
        }
        @Override protected void paint(Painter g){
            int cursor=theme().highlight;
            // The plane is drawn by the painter; its fifth argument is the hue as a fraction of a turn.
            if(kind==0){g.colorPlane(ax,ay,w,h,hue);float x=ax+saturation*w,y=ay+(1-brightness)*h;g.stroke(x-6,y-6,12,12,6,2,cursor);return;}
            int n=kind==1?36:24;float part=w/n;
            for(int i=0;i<n;i++){float f=(i+.5f)/n;g.fill(ax+i*part,ay,part+.5f,h,0,kind==1?Color.HSBtoRGB(f,1,1):Theme.alpha(argb|0xFF000000,f));}
            float x=ax+(kind==1?hue:(argb>>>24)/255f)*w;
            g.stroke(x-3,ay-2,6,h+4,3,2,cursor);
        }
    }
}
