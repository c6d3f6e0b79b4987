/*
 * Text field that shows a placeholder and, while it holds text, paints a clear button at the right
 * edge; pressing the right edge empties the field.
 */
package polaris.sdk.ui.controls;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.UiEvent;

public class SearchField extends TextField {
    public SearchField(){placeholder="搜索…";}
    public SearchField(String initialText){super(initialText);placeholder="搜索…";}
    @Override protected void paint(Painter g){super.paint(g); if(!text.isEmpty()){g.fill(ax+w-29,ay+5,24,h-10,7,theme().field);g.text("×",ax+w-23,ay+(h-16)/2f,16,theme().muted);}}
    @Override public void event(UiEvent event){
        // The hit strip is the rightmost 30 pixels, a little wider than the drawn 24-pixel button.
        if(event.type==UiEvent.Type.DOWN&&event.x>ax+w-30&&!text.isEmpty()){value("");changed();event.handled=true;}
        else super.event(event);
    }
}
