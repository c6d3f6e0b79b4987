package polaris.sdk.ui.controls;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Rect;
import polaris.sdk.ui.UiEvent;

/**
 * Panel with a 44 px header that expands or collapses the content below it. Collapsed content is
 * clipped away, so it is neither drawn nor hit; Ui keeps the focus out of it.
 */
public class Accordion extends Panel {
    private static final float HEADER=44;
    private boolean expanded;
    public Accordion(String title){super.text(title);focusable=true;w=400;h=106;}
    public boolean expanded(){return expanded;}
    public Accordion expanded(boolean value){expanded=value;return this;}
    /** Clicks in the header, Enter and Space toggle it. */
    @Override public void activate(){expanded=!expanded;changed();super.activate();}
    @Override public void event(UiEvent e){if(e.type==UiEvent.Type.UP&&e.y>ay+HEADER)pressed=false;super.event(e);}
    /** Collapsed, the content lies outside the children's clip, so it is neither drawn nor hit. */
    @Override protected Rect childClip(){return expanded?super.childClip():super.childClip().intersect(new Rect(ax,ay,w,HEADER));}
    @Override protected void paint(Painter g){
        super.paint(g);float open=motion("open",expanded?1:0),cx=ax+w-24,cy=ay+HEADER/2;
        g.textWeight(text,ax+16,ay+(HEADER-14)/2,14,ink(),600);
        // The chevron turns from pointing down (collapsed) to pointing up (open).
        g.line(cx-5,cy-2+4*open,cx,cy+3-6*open,1.4f,theme().muted);g.line(cx,cy+3-6*open,cx+5,cy-2+4*open,1.4f,theme().muted);
    }
}
