package polaris.sdk.ui.controls;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Widget;

/** Read-only drop-down. A click, Enter or Space lists the items in a PopupMenu below it. */
public class ComboSelect extends Widget {
    protected final String[] items;
    protected int selected;

    public ComboSelect(String... items){this.items=items.clone();focusable=true;w=240;h=38;}

    public int selectedIndex(){return selected;}
    /** Out-of-range indices are ignored. */
    public ComboSelect select(int index){if(index>=0&&index<items.length)selected=index;return this;}

    /** Opens the list, as wide as this at least; choosing an item selects it and fires onChange, so the same profile can be applied again. */
    @Override public void activate(){
        if(!enabled||ui==null||items.length==0)return;
        PopupMenu menu=new PopupMenu();
        for(int i=0;i<items.length;i++){int index=i;menu.checked(items[i],i==selected,()->{selected=index;changed();});}
        menu.bounds(0,0,Math.max(menu.width(),w),menu.height());
        menu.open(ui,ax,ay+h+4);
    }
    @Override protected void paint(Painter g){
        surface(g);float size=theme().fontSize;
        if(items.length>0)label(g,items[selected],12,(h-size)/2,size,ink());
        chevron(g,ax+w-18,ay+h/2,theme().muted);
    }
    /** The downward chevron of a drop-down centred at (cx, cy), as TreeView draws an open node. */
    static void chevron(Painter g,float cx,float cy,int color){g.line(cx-4,cy-2,cx,cy+2,1.25f,color);g.line(cx,cy+2,cx+4,cy-2,1.25f,color);}
}
