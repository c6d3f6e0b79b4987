package polaris.sdk.ui.controls;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Widget;

/** Passive accent pill with small bold text centred, such as a count "8" or a tag "AMBIENT". */
public class Badge extends Widget {
    public Badge(String text){super(text);w=48;h=24;}
    @Override protected void paint(Painter g){
        float size=12;g.fill(ax,ay,w,h,h/2,theme().accent);
        g.textWeight(text,ax+(w-g.textWidth(text,size,600))/2,ay+(h-size)/2,size,theme().accentText,600);
    }
}
