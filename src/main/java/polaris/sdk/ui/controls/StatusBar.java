package polaris.sdk.ui.controls;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Widget;

/** Passive strip: its text on the left and a muted right-aligned note, both 12 px and centred. */
public class StatusBar extends Widget {
    private String right="";
    public StatusBar(String text){super(text);w=600;h=30;}
    public StatusBar right(String value){right=value==null?"":value;return this;}
    @Override protected void paint(Painter g){
        float size=12,y=ay+(h-size)/2;
        glassPart(g,ax,ay,w,h,theme().radius,0,theme().surface,0,theme().blur);
        g.text(text,ax+12,y,size,ink());
        g.text(right,ax+w-12-g.textWidth(right,size),y,size,theme().muted);
    }
}
