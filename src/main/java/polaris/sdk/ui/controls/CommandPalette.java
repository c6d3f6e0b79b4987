package polaris.sdk.ui.controls;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Theme;
import polaris.sdk.ui.Ui;
import polaris.sdk.ui.UiEvent;

/**
 * Searchable command list opened as a popup near the top centre. Typing filters the commands
 * (case-insensitive substring), Up/Down move the highlight, Enter or a click runs it. The palette
 * closes before the command runs, so a command may open a dialog or move the focus.
 */
public class CommandPalette extends Panel {
    private static final float ROW=36, TOP=64;
    private final List<String> labels=new ArrayList<>();
    private final List<Runnable> actions=new ArrayList<>();
    /** Indices into labels of the commands that match the query, in registration order. */
    private final List<Integer> matches=new ArrayList<>();
    private int highlight, first;
    /** The field keeps the focus, so it hands Up/Down to the palette before TextField sees them. */
    protected final SearchField field=new SearchField(){
        @Override public void event(UiEvent e){if(e.type==UiEvent.Type.KEY&&(e.key==KeyEvent.VK_UP||e.key==KeyEvent.VK_DOWN)){move(e.key==KeyEvent.VK_UP?-1:1);e.handled=true;}else super.event(e);}
    };
    public CommandPalette(){
        w=560;h=TOP+8*ROW+10;field.placeholder("搜索命令…");add(field);
        field.onChange(f->filter());field.onSubmit(f->run(highlight));
    }
    public CommandPalette command(String label,Runnable action){labels.add(label==null?"":label);actions.add(action);return this;}
    /**
     * Clears the query and shows every command. If it is open (Ctrl+K reaches Ui even from the
     * field) it is closed first: Ui.popup would close it too, but after dropping its pending exit
     * fade, so a faded copy would linger over the reopened palette.
     */
    public void open(Ui ui){if(this.ui==ui)ui.close(this);field.value("");filter();bounds(0,0,560,TOP+8*ROW+10);ui.popup(this,(ui.width()-w)/2,ui.height()*.15f);}

    private void filter(){
        String query=field.value().trim().toLowerCase(Locale.ROOT);matches.clear();highlight=first=0;
        for(int i=0;i<labels.size();i++)if(labels.get(i).toLowerCase(Locale.ROOT).contains(query))matches.add(i);
    }
    private int rows(){return Math.max(1,(int)((h-TOP-8)/ROW));}
    /** Moves the highlight within the matches and scrolls the window of rows to keep it shown. */
    private void move(int direction){
        if(matches.isEmpty())return;
        highlight=Math.max(0,Math.min(matches.size()-1,highlight+direction));
        if(highlight<first)first=highlight;
        if(highlight>=first+rows())first=highlight-rows()+1;
    }
    private int rowAt(float px,float py){
        int row=(int)Math.floor((py-ay-TOP)/ROW);
        return px<ax||px>ax+w||row<0||row>=rows()||first+row>=matches.size()?-1:first+row;
    }
    private void run(int index){
        if(index<0||index>=matches.size())return;
        Runnable action=actions.get(matches.get(index));
        if(ui!=null)ui.close(this);
        if(action!=null)action.run();
    }
    @Override protected void layoutChildren(){field.bounds(12,12,w-24,40);}
    @Override public void event(UiEvent e){
        if(e.type==UiEvent.Type.MOVE){int i=rowAt(e.x,e.y);if(i>=0)highlight=i;}
        else if(e.type==UiEvent.Type.DOWN&&e.button==1){pressed=true;e.handled=true;}
        else if(e.type==UiEvent.Type.UP&&e.button==1&&pressed){pressed=false;run(rowAt(e.x,e.y));e.handled=true;}
        else if(e.type==UiEvent.Type.WHEEL){first=Math.max(0,Math.min(Math.max(0,matches.size()-rows()),first+(int)Math.signum(e.wheel)));e.handled=true;}
        else if(e.type==UiEvent.Type.BLUR)pressed=false;
    }
    @Override protected void paint(Painter g){
        super.paint(g);Theme theme=theme();float size=theme.fontSize;
        if(matches.isEmpty())g.text("没有匹配的命令",ax+22,ay+TOP+(ROW-size)/2,size,theme.muted);
        for(int row=0;row<rows()&&first+row<matches.size();row++){
            float y=ay+TOP+row*ROW;
            if(first+row==highlight)g.fill(ax+8,y,w-16,ROW-2,theme.radius,Theme.alpha(theme.accent,.18f));
            g.text(labels.get(matches.get(first+row)),ax+22,y+(ROW-2-size)/2,size,theme.text);
        }
    }
}
