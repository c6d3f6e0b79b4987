package polaris.sdk.ui.controls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntConsumer;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Theme;
import polaris.sdk.ui.UiEvent;
import polaris.sdk.ui.Widget;

/**
 * Path of segments separated by "›", the last one (the current place) in bold. A click on
 * segment i reports the zero-based i to onNavigate. Paths longer than the widget are clipped.
 */
public class Breadcrumb extends Widget {
    private static final float GAP=24;
    private final List<String> segments=new ArrayList<>();
    private IntConsumer navigate;
    private Painter metrics;
    public Breadcrumb(String... segments){segments(segments);w=320;h=30;}
    public Breadcrumb segments(String... values){segments.clear();segments.addAll(Arrays.asList(values));return this;}
    public Breadcrumb onNavigate(IntConsumer action){navigate=action;return this;}

    private float width(int index){return MenuBar.textWidth(metrics,segments.get(index),theme().fontSize);}
    /** Each segment's hit box reaches 4 px past its text on both sides, e.g. a 60 px first one spans ax..ax+68. */
    private int segmentAt(float px){
        float x=ax+4;
        for(int i=0;i<segments.size();i++){float width=width(i);if(px>=x-4&&px<x+width+4)return i;x+=width+GAP;}
        return -1;
    }
    @Override public void event(UiEvent e){
        if(e.type==UiEvent.Type.DOWN&&e.button==1){pressed=true;e.handled=true;}
        else if(e.type==UiEvent.Type.UP&&e.button==1&&pressed){
            pressed=false;int index=contains(e.x,e.y)?segmentAt(e.x):-1;
            if(index>=0&&navigate!=null)navigate.accept(index);
            e.handled=true;
        }else if(e.type==UiEvent.Type.BLUR)pressed=false;
    }
    @Override protected void paint(Painter g){
        metrics=g;Theme theme=theme();float size=theme.fontSize,x=ax+4,y=ay+(h-size)/2;
        int hover=hovered&&ui!=null?segmentAt(ui.pointerX()):-1;
        g.clip(rect().intersect(clip));
        for(int i=0;i<segments.size();i++){
            String segment=segments.get(i);
            if(i==segments.size()-1)g.textWeight(segment,x,y,size,theme.text,600);
            else{g.text(segment,x,y,size,i==hover?theme.text:theme.muted);g.text("›",x+width(i)+8,y,size,theme.muted);}
            x+=width(i)+GAP;
        }
        g.clip(clip);
    }
}
