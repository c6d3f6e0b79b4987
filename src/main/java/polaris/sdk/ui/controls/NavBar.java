package polaris.sdk.ui.controls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Theme;
import polaris.sdk.ui.UiEvent;
import polaris.sdk.ui.Widget;

/**
 * Row of equal segments with a glass indicator that glides to the selected one. A click on
 * another segment selects it and fires onChange; select(int) is silent.
 */
public class NavBar extends Widget {
    protected final List<String> labels=new ArrayList<>();
    protected int selected;
    public NavBar(String... labels){this.labels.addAll(Arrays.asList(labels));w=320;h=36;}
    /** The index is clamped to the segments. */
    public NavBar select(int index){selected=Math.max(0,Math.min(labels.size()-1,index));return this;}
    public int selectedIndex(){return selected;}
    private float cell(){return w/Math.max(1,labels.size());}
    @Override public void event(UiEvent e){
        if(e.type==UiEvent.Type.DOWN&&e.button==1&&!labels.isEmpty()){
            int index=Math.max(0,Math.min(labels.size()-1,(int)((e.x-ax)/cell())));
            if(index!=selected){selected=index;changed();}
            e.handled=true;
        }
    }
    @Override protected void paint(Painter g){
        Theme theme=theme();float size=theme.fontSize,cell=cell(),x=motion("indicator",selected*cell);
        g.fill(ax,ay,w,h,theme.radius,theme.field);
        if(!labels.isEmpty())glassPart(g,ax+x+2,ay+2,cell-4,h-4,theme.radius-2,theme.selectedTint,theme.accent,.26f,theme.blur);
        for(int i=0;i<labels.size();i++){
            String label=labels.get(i);float left=ax+i*cell+(cell-g.textWidth(label,size))/2;
            if(i==selected)g.textWeight(label,left,ay+(h-size)/2,size,theme.text,600);else g.text(label,left,ay+(h-size)/2,size,theme.muted);
        }
    }
}
