package polaris.sdk.ui.controls;

import polaris.sdk.ui.Painter;

/** Full-width selectable row with its text on the left; a click or Enter/Space toggles it. */
public class ListItem extends ToggleButton {
    public ListItem(String text){super(text);w=300;h=36;}
    @Override protected boolean pressTransform(){return false;}
    @Override protected void paint(Painter g){
        stateSurface(g,motion("selected",selected?1:0),0);
        float size=theme().fontSize;g.text(text,ax+14,ay+(h-size)/2,size,ink());
    }
}
