package polaris.sdk.ui.controls;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Ui;
import polaris.sdk.ui.UiEvent;

/**
 * Window overlay opened through Ui.show: a glass panel with a title band that drags it. Children
 * keep dialog-relative positions below the 64 px band; the first focusable child takes the focus.
 */
public class Dialog extends Panel {
    protected final String title;
    public Dialog(String title){this.title=title==null?"":title;w=460;h=270;draggable(true);}
    /** A modal dialog shades and blocks everything below it. */
    public boolean modal(){return false;}
    public void open(Ui ui){ui.show(this);}
    public void close(){if(ui!=null)ui.close(this);}
    /** Only a press in the title band starts a drag. */
    @Override public void event(UiEvent e){if(e.type==UiEvent.Type.DOWN&&e.y>ay+64)return;super.event(e);}
    @Override protected void paint(Painter g){super.paint(g);g.textWeight(title,ax+22,ay+24,17,theme().text,600);}
}
