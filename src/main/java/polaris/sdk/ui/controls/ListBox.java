package polaris.sdk.ui.controls;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntConsumer;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.UiEvent;

/**
 * Scrolling list of text rows, rowHeight tall with rowGap between them, inside the padding. The
 * selection lens glides to the chosen row as in TreeView.
 */
public class ListBox extends Panel {
    protected float rowHeight=34, rowGap=4, scroll;
    protected final List<String> items=new ArrayList<>();
    protected int selected=-1;
    private IntConsumer selection;

    public ListBox(){w=240;h=196;focusable=true;}
    public ListBox(String... items){this();items(items);}

    @Override public ListBox glass(boolean value){super.glass(value);return this;}
    @Override public ListBox padding(float value){super.padding(value);return this;}
    public ListBox rowHeight(float value){rowHeight=value;return this;}
    public ListBox rowGap(float value){rowGap=value;return this;}
    public ListBox items(String... values){return items(Arrays.asList(values));}
    /** Replaces the rows with a copy of values and clears the selection. */
    public ListBox items(List<String> values){items.clear();items.addAll(values);selected=-1;scroll=0;return this;}
    public ListBox onSelection(IntConsumer action){selection=action;return this;}
    public int selectedIndex(){return selected;}
    /** Selects a row (-1 or out of range clears it), scrolls it into view and reports it at once. */
    public ListBox select(int index){
        selected=index>=0&&index<items.size()?index:-1;
        if(selected>=0){float top=rowTop(selected);scroll=Math.max(Math.min(scroll,top),top+rowHeight-(h-padding*2));}
        scroll=Math.max(0,Math.min(maxScroll(),scroll));
        if(selection!=null)selection.accept(selected);
        return this;
    }

    protected float stride(){return rowHeight+rowGap;}
    /** Top of the row holding index, below the padding and before scrolling. */
    protected float rowTop(int index){return index*stride();}
    protected float maxScroll(){return Math.max(0,items.size()*stride()-rowGap-(h-padding*2));}
    /** The row under an absolute point, or -1 in a gap or past the end. */
    protected int indexAt(float px,float py){
        float local=py-ay-padding+scroll;int row=(int)Math.floor(local/stride());
        return px>=ax+padding&&px<=ax+w-padding&&local>=0&&row<items.size()&&local-row*stride()<=rowHeight?row:-1;
    }
    private void choose(int index){if(index<0||index>=items.size())return;select(index);changed();}

    /** A resize can leave the scroll past the end (select ran while the list was still small), so it is re-clamped. */
    @Override protected void layoutChildren(){scroll=Math.max(0,Math.min(maxScroll(),scroll));super.layoutChildren();}
    @Override public void event(UiEvent e){
        if(!enabled||!visible)return;
        if(e.type==UiEvent.Type.DOWN&&e.button==1){choose(indexAt(e.x,e.y));e.handled=true;}
        else if(e.type==UiEvent.Type.WHEEL&&maxScroll()>0){scroll=Math.max(0,Math.min(maxScroll(),scroll+e.wheel*stride()));e.handled=true;}
        // Up on row 0 or Down on the last row stays put and fires nothing
        else if(e.type==UiEvent.Type.KEY&&(e.key==KeyEvent.VK_UP||e.key==KeyEvent.VK_DOWN)){int next=Math.max(0,Math.min(items.size()-1,selected+(e.key==KeyEvent.VK_UP?-1:1)));if(next!=selected)choose(next);e.handled=true;}
        else super.event(e);
    }
    @Override protected void paint(Painter g){
        super.paint(g);pushContentClip(g);
        try{
            g.clip(rect().intersect(clip));
            float shown=motion("scroll",scroll,28,.98f),size=theme().fontSize,top=ay+padding-shown;
            if(selected>=0){float y=motion("selectedY",selected*stride(),27,.82f);glassPart(g,ax+padding,top+y,w-padding*2,rowHeight,theme().radius,theme().selectedTint,theme().accent,.26f,theme().blur);}
            int hover=hovered&&ui!=null?indexAt(ui.pointerX(),ui.pointerY()):-1;
            for(int i=Math.max(0,(int)(shown/stride()));i<items.size();i++){
                float y=top+i*stride();if(y>ay+h)break;
                if(i==hover&&i!=selected)g.fill(ax+padding,y,w-padding*2,rowHeight,theme().radius,theme().hover);
                g.text(items.get(i),ax+padding+12,y+(rowHeight-size)/2,size,ink());
            }
        }finally{popContentClip(g);g.clip(clip);}
    }
}
