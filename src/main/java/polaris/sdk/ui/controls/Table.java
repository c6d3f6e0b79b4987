package polaris.sdk.ui.controls;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Rect;
import polaris.sdk.ui.Theme;
import polaris.sdk.ui.UiEvent;
import polaris.sdk.ui.Widget;

/**
 * Rows of text cells in equal columns under a 35 px header. A header click sorts by that column
 * (a second click reverses it), a press on a row selects it and fires onChange, and a double click
 * on a cell of an editable table opens the cell itself as an editor in place: Enter or leaving it
 * commits, and onEdit hears of a changed value. Row numbers are positions in data, the order rows
 * were added, whatever the sort; the shown order is worked out from data on every layout, paint
 * and hit, since subclasses clear data and reset selected, scroll and sortColumn directly.
 */
public class Table extends Widget {
    /** Row and column of the edited cell in data, and its new text. */
    public interface EditListener { void edited(int row,int column,String value); }
    protected static final float HEADER=35, ROW=33;
    protected final List<TableCell[]> data=new ArrayList<>();
    protected String[] columns={};
    protected int selected=-1, sortColumn=-1;
    protected boolean descending, editable=true;
    protected float scroll;
    private EditListener edit;
    private TableCell editing;
    private int editRow, editColumn;
    private String before;

    public Table(){w=460;h=203;focusable=true;clipChildren=true;}

    public Table columns(String... names){columns=names.clone();return this;}
    /** Appends a row; missing values up to the column count are empty. */
    public Table row(String... values){
        TableCell[] cells=new TableCell[Math.max(columns.length,values.length)];
        for(int i=0;i<cells.length;i++)cells[i]=new TableCell(i<values.length?values[i]:"");
        data.add(cells);return this;
    }
    public Table editable(boolean value){editable=value;return this;}
    public Table onEdit(EditListener action){edit=action;return this;}
    public int selectedRow(){return selected>=0&&selected<data.size()?selected:-1;}
    public int rowCount(){return data.size();}
    public TableCell cell(int row,int column){return data.get(row)[column];}

    /** Row numbers in shown order: as added, or sorted (stably) by sortColumn. */
    protected List<Integer> order(){
        List<Integer> out=new ArrayList<>();
        for(int i=0;i<data.size();i++)out.add(i);
        if(sortColumn>=0&&sortColumn<columns.length){
            int c=sortColumn;Comparator<Integer> by=(a,b)->compare(value(a,c),value(b,c));
            out.sort(descending?by.reversed():by);
        }
        return out;
    }
    private String value(int row,int column){TableCell[] cells=data.get(row);return column<cells.length?cells[column].value():"";}
    /** Numbers by value ("8" before "12") and before any text; text ignoring case. */
    private static int compare(String a,String b){
        Double x=number(a),y=number(b);
        return x!=null&&y!=null?Double.compare(x,y):x!=null?-1:y!=null?1:a.compareToIgnoreCase(b);
    }
    private static Double number(String s){try{return Double.valueOf(s.trim());}catch(NumberFormatException e){return null;}}
    protected float columnWidth(){return columns.length==0?w:w/columns.length;}
    protected float maxScroll(){return Math.max(0,data.size()*ROW-(h-HEADER));}
    private int columnAt(float px){return Math.max(0,Math.min(columns.length-1,(int)Math.floor((px-ax)/columnWidth())));}

    protected void startEdit(int row,int column){
        endEdit(false);
        TableCell[] cells=data.get(row);if(column>=cells.length)return;
        editing=cells[column];editRow=row;editColumn=column;before=editing.value();
        add(editing);editing.selectAll();layoutChildren();
        if(ui!=null)ui.focus(editing);
    }
    /** Closes the editor, if open; with refocus the table takes the focus back from it. */
    protected void endEdit(boolean refocus){
        TableCell cell=editing;if(cell==null)return;
        editing=null;remove(cell);
        if(refocus&&ui!=null)ui.focus(this);
        if(edit!=null&&!cell.value().equals(before))edit.edited(editRow,editColumn,cell.value());
    }

    /** Keeps the editor over its cell; it is dropped silently once its row has left data. */
    @Override protected void layoutChildren(){
        scroll=Math.max(0,Math.min(maxScroll(),scroll));
        if(editing==null)return;
        int view=editRow<data.size()&&editColumn<data.get(editRow).length&&data.get(editRow)[editColumn]==editing?order().indexOf(editRow):-1;
        if(view<0){remove(editing);editing=null;return;}
        editing.bounds(editColumn*columnWidth()+2,HEADER+view*ROW-scroll+1,Math.max(0,columnWidth()-4),ROW-2);
    }

    @Override public void event(UiEvent e){
        if(!enabled||!visible)return;
        if(e.type==UiEvent.Type.DOWN&&e.button==1){
            e.handled=true;
            if(e.y<ay+HEADER){int c=columnAt(e.x);descending=c==sortColumn&&!descending;sortColumn=c;return;}
            List<Integer> order=order();int view=(int)Math.floor((e.y-ay-HEADER+scroll)/ROW);
            if(view<0||view>=order.size())return;
            selected=order.get(view);changed();
            if(e.clicks>=2&&editable&&columns.length>0)startEdit(selected,columnAt(e.x));
        }else if(e.type==UiEvent.Type.WHEEL&&maxScroll()>0){
            scroll=Math.max(0,Math.min(maxScroll(),scroll+e.wheel*ROW));e.handled=true;
        }else super.event(e);
    }

    @Override protected void paint(Painter g){
        Theme t=theme();surface(g);
        float cw=columnWidth(),size=t.fontSize,top=ay+HEADER;
        for(int c=0;c<columns.length;c++){
            float x=ax+c*cw;g.clip(new Rect(x,ay,cw,HEADER).intersect(clip));
            g.textWeight(columns[c],x+12,ay+(HEADER-size)/2,size,t.muted,600);
            if(c==sortColumn){
                // A chevron after the title: pointing up when ascending, down when descending.
                float cx=x+22+g.textWidth(columns[c],size),cy=ay+HEADER/2,d=descending?-1:1;
                g.line(cx-4,cy+2*d,cx,cy-2*d,1.25f,t.muted);g.line(cx,cy-2*d,cx+4,cy+2*d,1.25f,t.muted);
            }
        }
        g.clip(clip);g.line(ax+8,top,ax+w-8,top,1,t.border);
        Rect body=new Rect(ax,top,w,h-HEADER).intersect(clip);
        List<Integer> order=order();
        for(int v=Math.max(0,(int)(scroll/ROW));v<order.size();v++){
            float y=top+v*ROW-scroll;if(y>ay+h)break;
            int r=order.get(v);g.clip(body);
            if(r==selected)glassPart(g,ax+4,y+1,w-8,ROW-2,t.radius,t.selectedTint,t.accent,.26f,t.blur);
            else g.line(ax+12,y+ROW,ax+w-12,y+ROW,1,t.border);
            TableCell[] cells=data.get(r);
            for(int c=0;c<Math.min(columns.length,cells.length);c++){
                if(cells[c]==editing)continue;
                g.clip(new Rect(ax+c*cw+8,y,cw-16,ROW).intersect(body));
                g.text(cells[c].value(),ax+c*cw+12,y+(ROW-size)/2,size,ink());
            }
        }
        g.clip(clip);
    }
}
