package polaris.sdk.ui.controls;

import java.awt.event.KeyEvent;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Theme;
import polaris.sdk.ui.UiEvent;

/**
 * One cell of a Table: a flat text field. On its own it edits like a TextField; while a Table has
 * it open as the editor of its cell, Enter or leaving it ends the edit there.
 */
public class TableCell extends TextField {
    public TableCell(String text){super(text);h=34;}
    @Override public void event(UiEvent e){
        super.event(e);
        // Enter moves the focus back to the table; a blur is already moving it elsewhere.
        if(parent instanceof Table table&&(e.type==UiEvent.Type.BLUR||e.type==UiEvent.Type.KEY&&e.key==KeyEvent.VK_ENTER))table.endEdit(e.type==UiEvent.Type.KEY);
    }
    @Override protected void paint(Painter g){
        metrics=g;Theme t=theme();
        g.fill(ax,ay,w,h,6,Theme.alpha(t.field,focused()?1:.6f+.4f*hoverAmount()));
        g.stroke(ax,ay,w,h,6,1,focused()?Theme.alpha(t.accent,.6f):t.border);
        paintText(g);g.clip(clip);
    }
}
