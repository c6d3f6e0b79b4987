package polaris.sdk.ui.controls;

import java.awt.event.KeyEvent;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.UiEvent;

/**
 * Editable drop-down: free text as in TextField, and the button at the right (or Down) lists the
 * items in a PopupMenu. Choosing one replaces the text as one undoable edit and fires onChange.
 */
public class ComboBox extends TextField {
    private static final float BUTTON=34;
    protected final String[] items;

    public ComboBox(String... items){this.items=items.clone();}

    @Override protected float textInsetRight(){return BUTTON;}
    protected void open(){
        if(ui==null||items.length==0)return;
        PopupMenu menu=new PopupMenu();
        for(String item:items)menu.checked(item,item.equals(text),()->{if(!item.equals(text))replace(0,text.length(),item);});
        menu.bounds(0,0,Math.max(menu.width(),w),menu.height());
        menu.open(ui,ax,ay+h+4);
    }
    @Override public void event(UiEvent e){
        // A press on the button opens the list instead of placing the caret.
        if(enabled&&visible&&e.type==UiEvent.Type.DOWN&&e.button==1&&e.x>ax+w-BUTTON){open();e.handled=true;}
        else super.event(e);
    }
    /** 40 is Down. */
    @Override protected void key(UiEvent e){if(e.key==KeyEvent.VK_DOWN){open();e.handled=true;}else super.key(e);}
    @Override protected void paint(Painter g){super.paint(g);ComboSelect.chevron(g,ax+w-18,ay+h/2,theme().muted);}
}
