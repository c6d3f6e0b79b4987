package polaris.sdk.ui.controls;

import java.util.stream.IntStream;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Theme;
import polaris.sdk.ui.UiEvent;
import polaris.sdk.ui.Widget;

/**
 * Previous and next buttons around square page buttons, with "…" for the pages that do not fit.
 * A click that changes the page fires onChange. page() is zero-based; the buttons show page+1.
 */
public class Paginator extends Widget {
    private static final float GAP=6;
    private int pages=1, page;
    public Paginator(){w=320;h=34;}
    /** The count must be at least 1; the current page is kept inside it. */
    public Paginator pages(int count){if(count<1)throw new IllegalArgumentException("pages");pages=count;page=Math.min(page,count-1);return this;}
    public int page(){return page;}
    /**
     * The page buttons between previous and next, as page indices with -1 for "…". With 12 pages
     * and room for 7: page 0 gives 0 1 2 3 4 … 11, page 6 gives 0 … 5 6 7 … 11, page 10 gives
     * 0 … 7 8 9 10 11.
     */
    private int[] cells(){
        int slots=Math.max(5,(int)((w+GAP)/(h+GAP))-2),n=pages;
        if(n<=slots)return IntStream.range(0,n).toArray();
        int[] cells=new int[slots];
        if(page<=slots-4){for(int i=0;i<slots-2;i++)cells[i]=i;cells[slots-2]=-1;}
        else if(page>=n-slots+3){cells[1]=-1;for(int i=2;i<slots;i++)cells[i]=n-slots+i;}
        else{cells[1]=cells[slots-2]=-1;for(int i=2;i<slots-2;i++)cells[i]=page-(slots-5)/2+i-2;}
        cells[slots-1]=n-1;return cells;
    }
    @Override public void event(UiEvent e){
        if(e.type!=UiEvent.Type.DOWN||e.button!=1)return;
        int[] cells=cells();int slot=(int)((e.x-ax)/(h+GAP));
        int target=slot==0?page-1:slot==cells.length+1?page+1:slot>0&&slot<=cells.length?cells[slot-1]:-1;
        if(target>=0&&target<pages&&target!=page){page=target;changed();}
        e.handled=true;
    }
    @Override protected void paint(Painter g){
        Theme theme=theme();int[] cells=cells();float size=theme.fontSize;
        g.clip(rect().intersect(clip));
        for(int slot=0;slot<cells.length+2;slot++){
            float x=ax+slot*(h+GAP);String label;boolean active,current=false;
            if(slot==0){label="‹";active=page>0;}
            else if(slot==cells.length+1){label="›";active=page<pages-1;}
            else{int cell=cells[slot-1];label=cell<0?"…":String.valueOf(cell+1);active=cell>=0;current=cell==page;}
            if(current)glassPart(g,x,ay,h,h,theme.radius,theme.selectedTint,theme.accent,.4f,theme.blur);
            else if(active)g.fill(x,ay,h,h,theme.radius,theme.field);
            g.text(label,x+(h-g.textWidth(label,size))/2,ay+(h-size)/2,size,active?theme.text:theme.disabledText);
        }
        g.clip(clip);
    }
}
