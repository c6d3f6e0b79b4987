package polaris.sdk.ui.controls;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.UiEvent;
import polaris.sdk.ui.Widget;

/**
 * Glass handle that drags its parent Panel (made draggable by its owner). The bar holds the
 * pointer capture, so it hands its pointer events to the panel, whose drag works in absolute
 * coordinates.
 */
public class DragBar extends Widget {
    public DragBar(String text){super(text);w=260;h=32;}
    @Override public void event(UiEvent e){
        super.event(e);
        // Wheel events already bubble up to the panel through Ui; the bar is not focusable, so
        // it gets no keys.
        if(e.type!=UiEvent.Type.WHEEL&&parent instanceof Panel panel)panel.event(e);
    }
    @Override protected void paint(Painter g){
        float drag=motion("drag",pressed?1:0);
        glassPart(g,ax,ay,w,h,h/2,theme().hoverTint*hoverAmount()+.075f*drag,theme().accent,.66f*drag,theme().blur);
        centered(g,text);
    }
}
