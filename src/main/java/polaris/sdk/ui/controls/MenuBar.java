package polaris.sdk.ui.controls;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Widget;

/** Glass bar that lays its drop-down menus out left to right, each as wide as its label. */
public class MenuBar extends Panel {
    private Painter metrics;
    public MenuBar(){w=400;h=44;}
    /**
     * Measures with the last painter; before the first paint a CJK char counts 1 em and any
     * other 0.55 em, so "文件" at 14 px is 28 wide.
     */
    static float textWidth(Painter g,String value,float size){
        if(g!=null)return g.textWidth(value,size);
        float width=0;for(int c:value.codePoints().toArray())width+=c>=0x2E80?size:size*.55f;return width;
    }
    @Override protected void layoutChildren(){
        float x=6;
        for(Widget child:children)if(child.visible()){float width=textWidth(metrics,child.text(),theme().fontSize)+32;child.bounds(x,4,width,Math.max(0,h-8));x+=width+4;}
    }
    @Override protected void paint(Painter g){metrics=g;super.paint(g);}
}
