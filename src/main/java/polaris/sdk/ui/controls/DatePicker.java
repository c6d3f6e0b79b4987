package polaris.sdk.ui.controls;

import java.time.LocalDate;
import java.time.YearMonth;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Theme;
import polaris.sdk.ui.UiEvent;
import polaris.sdk.ui.Widget;

/**
 * Shows a date as yyyy-MM-dd; a click opens a month calendar with previous and next month
 * buttons, and picking a day sets it, fires onChange and closes the calendar. value(LocalDate)
 * is silent.
 */
public class DatePicker extends Widget {
    private static final float CELL=36, ROW=32, TOP=66;
    protected LocalDate value=LocalDate.now();
    public DatePicker(){focusable=true;w=240;h=41;}

    public DatePicker value(LocalDate date){value=date;return this;}
    public LocalDate value(){return value;}
    protected void pick(LocalDate date,Widget calendar){value=date;changed();if(calendar.ui()!=null)calendar.ui().close(calendar);}

    @Override public void activate(){super.activate();if(enabled&&ui!=null)ui.popup(new Calendar(),ax,ay+h+6);}
    @Override protected void paint(Painter g){
        surface(g);float size=theme().fontSize;
        g.text(value.toString(),ax+14,ay+(h-size)/2,size,ink());
        ComboSelect.chevron(g,ax+w-20,ay+h/2,theme().muted);
    }

    /**
     * Six weeks from the Monday on or before the 1st, in CELL × ROW cells below the month title
     * and the weekday names; days of the next or previous month show dimmed and can be picked too.
     */
    protected class Calendar extends Panel {
        YearMonth month=YearMonth.from(value);
        Calendar(){
            w=7*CELL+16;h=TOP+6*ROW+8;
            Button previous=new Button("‹"),next=new Button("›");
            previous.bounds(8,8,34,30);next.bounds(w-42,8,34,30);
            previous.onClick(b->month=month.minusMonths(1));next.onClick(b->month=month.plusMonths(1));
            add(previous);add(next);
        }
        LocalDate first(){LocalDate day=month.atDay(1);return day.minusDays(day.getDayOfWeek().getValue()-1);}
        @Override public void event(UiEvent e){
            float gx=e.x-ax-8,gy=e.y-ay-TOP;
            if(e.type==UiEvent.Type.DOWN&&e.button==1&&gx>=0&&gy>=0&&gx<7*CELL&&gy<6*ROW){
                pick(first().plusDays((int)(gy/ROW)*7+(int)(gx/CELL)),this);e.handled=true;
            }else super.event(e);
        }
        @Override protected void paint(Painter g){
            super.paint(g);Theme t=theme();String title=month.toString();
            g.textWeight(title,ax+(w-g.textWidth(title,15))/2,ay+15,15,t.text,600);
            String names="一二三四五六日";
            for(int c=0;c<7;c++)g.text(names.substring(c,c+1),ax+8+c*CELL+(CELL-12)/2,ay+TOP-20,12,t.muted);
            LocalDate day=first();
            for(int i=0;i<42;i++,day=day.plusDays(1)){
                float x=ax+8+i%7*CELL,y=ay+TOP+i/7*ROW;String label=String.valueOf(day.getDayOfMonth());
                if(day.equals(value))glassPart(g,x+2,y+1,CELL-4,ROW-2,t.radius,t.selectedTint,t.accent,.4f,t.blur);
                g.text(label,x+(CELL-g.textWidth(label,13))/2,y+(ROW-13)/2,13,YearMonth.from(day).equals(month)?t.text:t.disabledText);
            }
        }
    }
}
