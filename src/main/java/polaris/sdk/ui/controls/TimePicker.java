package polaris.sdk.ui.controls;

import java.awt.event.KeyEvent;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Theme;
import polaris.sdk.ui.UiEvent;
import polaris.sdk.ui.Widget;

/**
 * Shows HH:mm and edits it in place: a press picks the hours (left of the colon) or the minutes,
 * Left/Right switch between them, Up/Down or the wheel step the picked part (wrapping round the
 * clock) and fire onChange. value(LocalTime) is silent.
 */
public class TimePicker extends Widget {
    protected LocalTime value=LocalTime.now().truncatedTo(ChronoUnit.MINUTES);
    /** 0 hours, 1 minutes. */
    protected int part;
    public TimePicker(){focusable=true;w=240;h=41;}

    public TimePicker value(LocalTime time){value=time;return this;}
    public LocalTime value(){return value;}
    protected void step(int by){value=part==0?value.plusHours(by):value.plusMinutes(by);changed();}

    @Override public void event(UiEvent e){
        if(!enabled||!visible)return;
        if(e.type==UiEvent.Type.DOWN&&e.button==1){part=e.x<ax+w/2?0:1;e.handled=true;}
        // A wheel turned away from the user (negative) counts up.
        else if(e.type==UiEvent.Type.WHEEL&&e.wheel!=0){part=e.x<ax+w/2?0:1;step(e.wheel<0?1:-1);e.handled=true;}
        else if(e.type==UiEvent.Type.KEY&&(e.key==KeyEvent.VK_UP||e.key==KeyEvent.VK_DOWN)){step(e.key==KeyEvent.VK_UP?1:-1);e.handled=true;}
        else if(e.type==UiEvent.Type.KEY&&(e.key==KeyEvent.VK_LEFT||e.key==KeyEvent.VK_RIGHT)){part=e.key==KeyEvent.VK_LEFT?0:1;e.handled=true;}
        else super.event(e);
    }
    @Override protected void paint(Painter g){
        surface(g);Theme t=theme();
        String hours=String.format("%02d",value.getHour()),minutes=String.format("%02d",value.getMinute());
        float size=t.fontSize+2,cx=ax+w/2,y=ay+(h-size)/2,hw=g.textWidth(hours,size),mw=g.textWidth(minutes,size);
        if(focused())g.fill(part==0?cx-hw-10:cx+6,ay+6,(part==0?hw:mw)+8,h-12,6,Theme.alpha(t.accent,.22f));
        g.text(hours,cx-hw-6,y,size,ink());g.text(":",cx-2,y,size,t.muted);g.text(minutes,cx+10,y,size,ink());
    }
}
