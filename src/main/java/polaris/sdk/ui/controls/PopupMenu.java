package polaris.sdk.ui.controls;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Theme;
import polaris.sdk.ui.Ui;
import polaris.sdk.ui.UiEvent;
import polaris.sdk.ui.Widget;

/**
 * Menu shown as a popup overlay. Choosing an item closes the menu first and then runs the
 * action, so an action may open a dialog or move the focus. A submenu replaces its parent.
 */
public class PopupMenu extends Widget {
    private static final float ROW=32, SEPARATOR=9, PAD=6;
    /** One row of the menu; checked is read at paint time, so owners may update it. */
    public static class Entry {
        public final String label;
        public boolean checked;
        final Runnable action; final PopupMenu submenu; final boolean separator, checkable, enabled;
        Entry(String label,Runnable action,PopupMenu submenu,boolean separator,boolean checkable,boolean checked,boolean enabled){
            this.label=label==null?"":label;this.action=action;this.submenu=submenu;this.separator=separator;this.checkable=checkable;this.checked=checked;this.enabled=enabled;
        }
        boolean choosable(){return !separator&&enabled;}
    }
    protected final List<Entry> entries=new ArrayList<>();
    private int highlight=-1;

    public PopupMenu(){focusable=true;w=180;h=PAD*2;}

    public PopupMenu item(String label,Runnable action){return add(new Entry(label,action,null,false,false,false,true));}
    public PopupMenu separator(){return add(new Entry("",null,null,true,false,false,false));}
    public PopupMenu checked(String label,boolean checked,Runnable action){return add(new Entry(label,action,null,false,true,checked,true));}
    public PopupMenu disabled(String label){return add(new Entry(label,null,null,false,false,false,false));}
    public PopupMenu submenu(String label,PopupMenu menu){return add(new Entry(label,null,menu,false,false,false,true));}
    public void open(Ui ui,float x,float y){if(ui!=null)ui.popup(this,x,y);}

    /**
     * The size grows as entries are added, since Ui.popup places the menu by its size. Labels at
     * 13 px are estimated as MenuBar does before a paint, plus room for the check and arrow.
     */
    private PopupMenu add(Entry entry){
        entries.add(entry);h+=entry.separator?SEPARATOR:ROW;
        w=Math.max(w,MenuBar.textWidth(null,entry.label,13)+64);return this;
    }
    @Override public void attach(Ui value){super.attach(value);highlight=-1;}

    private float top(int index){float y=ay+PAD;for(int i=0;i<index;i++)y+=entries.get(i).separator?SEPARATOR:ROW;return y;}
    private int entryAt(float px,float py){
        if(px<ax||px>ax+w)return -1;
        for(int i=0;i<entries.size();i++){float y=top(i);if(py>=y&&py<y+(entries.get(i).separator?SEPARATOR:ROW))return i;}
        return -1;
    }
    private void choose(int index){
        if(index<0||index>=entries.size()||!entries.get(index).choosable())return;
        Entry entry=entries.get(index);Ui owner=ui;if(owner==null)return;
        // The submenu opens at the row's right edge; popup() closes this menu on the way.
        if(entry.submenu!=null){entry.submenu.open(owner,ax+w-8,top(index));return;}
        if(entry.checkable)entry.checked=!entry.checked;
        owner.closePopups();if(entry.action!=null)entry.action.run();
    }
    private void move(int direction){
        for(int n=0,i=highlight;n<entries.size();n++){
            i=(i+direction+entries.size())%entries.size();
            if(entries.get(i).choosable()){highlight=i;return;}
        }
    }

    @Override public void event(UiEvent e){
        if(e.type==UiEvent.Type.MOVE){int i=entryAt(e.x,e.y);if(i>=0&&entries.get(i).choosable())highlight=i;}
        else if(e.type==UiEvent.Type.DOWN&&e.button==1){pressed=true;e.handled=true;}
        else if(e.type==UiEvent.Type.UP&&e.button==1&&pressed){pressed=false;choose(entryAt(e.x,e.y));e.handled=true;}
        // Right opens a submenu
        else if(e.type==UiEvent.Type.KEY){
            if(e.key==KeyEvent.VK_UP||e.key==KeyEvent.VK_DOWN)move(e.key==KeyEvent.VK_UP?-1:1);
            else if(e.key==KeyEvent.VK_ENTER||e.key==KeyEvent.VK_SPACE||(e.key==KeyEvent.VK_RIGHT&&highlight>=0&&entries.get(highlight).submenu!=null))choose(highlight);
            else return;
            e.handled=true;
        }else if(e.type==UiEvent.Type.BLUR)pressed=false;
    }
    @Override protected void paint(Painter g){
        Theme theme=theme();Theme glass=theme.copy();glass.tint=Math.min(1,glass.tint+.12f);
        g.glass(ax,ay,w,h,12,glass,theme.blur);
        for(int i=0;i<entries.size();i++){
            Entry entry=entries.get(i);float y=top(i);
            if(entry.separator){g.line(ax+12,y+SEPARATOR/2,ax+w-12,y+SEPARATOR/2,1,theme.border);continue;}
            if(i==highlight)g.fill(ax+5,y+1,w-10,ROW-2,8,Theme.alpha(theme.accent,.18f));
            int color=entry.enabled?theme.text:theme.disabledText;
            if(entry.checkable&&entry.checked)g.text("✓",ax+12,y+9,13,theme.accent);
            g.text(entry.label,ax+32,y+9,13,color);
            if(entry.submenu!=null)g.text("›",ax+w-22,y+8,14,theme.muted);
        }
    }
}
