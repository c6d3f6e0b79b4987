package polaris.sdk.ui.controls;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Theme;
import polaris.sdk.ui.UiEvent;
import polaris.sdk.ui.Widget;

/**
 * TextField that, while the user types, lists below itself the suggestions containing the text,
 * ignoring case ("b" matches "Badge"). The list opens through Ui.popupKeepFocus, so typing goes on
 * in the field: Up and Down move the highlight, Enter or a click accepts, Escape closes.
 */
public class AutoComplete extends TextField {
    private static final float ROW=30, PAD=6;
    protected final String[] suggestions;
    /** The suggestions that match the text, as listed. */
    protected final List<String> matches=new ArrayList<>();
    protected int highlight=-1;
    private final Widget list=new Suggestions();

    public AutoComplete(String... suggestions){this.suggestions=suggestions.clone();}

    /** Every user edit, undo included, refilters the list before onChange runs. */
    @Override public void changed(){update();super.changed();}
    /**
     * An open list is resized in place, since popup() would close and re-animate it. Empty text or
     * no match closes it.
     */
    private void update(){
        matches.clear();highlight=-1;String query=text.trim().toLowerCase(Locale.ROOT);
        if(!query.isEmpty())for(String s:suggestions)if(s.toLowerCase(Locale.ROOT).contains(query))matches.add(s);
        if(ui==null)return;
        if(matches.isEmpty()){ui.close(list);return;}
        float height=matches.size()*ROW+PAD*2;
        if(list.ui()==null)ui.popupKeepFocus(list.bounds(0,0,w,height),ax,ay+h+4);
        else list.bounds(list.x(),list.y(),w,height);
    }
    /** The replace refilters the open list, then it closes. */
    private void accept(String item){
        if(!item.equals(text))replace(0,text.length(),item);
        if(ui!=null)ui.close(list);
    }
    /** With the list open: 38/40 Up/Down move the highlight and 10 Enter accepts it. */
    @Override protected void key(UiEvent e){
        boolean open=list.ui()!=null&&!matches.isEmpty();
        if(open&&(e.key==KeyEvent.VK_UP||e.key==KeyEvent.VK_DOWN))highlight=e.key==KeyEvent.VK_DOWN?Math.min(matches.size()-1,highlight+1):Math.max(0,highlight-1);
        else if(open&&e.key==KeyEvent.VK_ENTER&&highlight>=0)accept(matches.get(highlight));
        else{super.key(e);return;}
        e.handled=true;
    }

    /**
     * Not focusable, so the field keeps the keys. A press on a row blurs the field for a moment;
     * closing the list gives the focus back.
     */
    private final class Suggestions extends Widget {
        private int rowAt(float py){int i=(int)Math.floor((py-ay-PAD)/ROW);return i>=0&&i<matches.size()?i:-1;}
        @Override public void event(UiEvent e){
            if(e.type==UiEvent.Type.MOVE){int i=rowAt(e.y);if(i>=0)highlight=i;}
            else if(e.type==UiEvent.Type.DOWN&&e.button==1){int i=rowAt(e.y);if(i>=0)accept(matches.get(i));e.handled=true;}
        }
        @Override protected void paint(Painter g){
            Theme theme=theme(),glass=theme.copy();glass.tint=Math.min(1,glass.tint+.12f);
            g.glass(ax,ay,w,h,12,glass,theme.blur);
            for(int i=0;i<matches.size();i++){
                float y=ay+PAD+i*ROW;
                if(i==highlight)g.fill(ax+5,y+1,w-10,ROW-2,8,Theme.alpha(theme.accent,.18f));
                g.text(matches.get(i),ax+14,y+(ROW-13)/2,13,theme.text);
            }
        }
    }
}
