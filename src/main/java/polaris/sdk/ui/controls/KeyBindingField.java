package polaris.sdk.ui.controls;

import java.awt.event.KeyEvent;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.UiEvent;
import polaris.sdk.ui.Widget;

/**
 * Records the next key chord while focused, as text such as "Ctrl+Shift+K". Ui lets Ctrl+K reach
 * it; Backspace or Delete clears the binding, and "" means unbound.
 */
public class KeyBindingField extends Widget {
    public KeyBindingField(){focusable=true;w=240;h=38;}
    public String value(){return text;}
    public KeyBindingField value(String value){text(value);return this;}

    @Override public void event(UiEvent e){
        if(!enabled||!visible)return;
        // Letters also arrive as TEXT, which is ignored; a lone Shift, Ctrl, Alt or Meta (16, 17,
        // 18, 157) waits for the key it modifies.
        if(e.type==UiEvent.Type.TEXT){e.handled=true;return;}
        if(e.type!=UiEvent.Type.KEY){super.event(e);return;}
        if(e.key==KeyEvent.VK_SHIFT||e.key==KeyEvent.VK_CONTROL||e.key==KeyEvent.VK_ALT||e.key==KeyEvent.VK_META)return;
        String chord=e.key==KeyEvent.VK_BACK_SPACE||e.key==KeyEvent.VK_DELETE?"":(e.ctrl()?"Ctrl+":"")+(e.shift()?"Shift+":"")+(e.alt()?"Alt+":"")+KeyEvent.getKeyText(e.key);
        text=chord;changed();e.handled=true;
    }
    @Override protected void paint(Painter g){
        surface(g);float size=theme().fontSize;
        String shown=!text.isEmpty()?text:focused()?"请按下快捷键…":"未绑定";
        g.text(shown,ax+12,ay+(h-size)/2,size,text.isEmpty()?theme().muted:ink());
    }
}
