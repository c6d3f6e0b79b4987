package polaris.sdk.ui.controls;

import java.util.Objects;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Widget;

/**
 * Segmented control: one child segment per label, sharing the width equally, with a glass lens
 * gliding under the selected one. Unlike the other choice controls, select(int) fires onChange
 * (callers rely on it), as a click on a segment does, whenever the index changes.
 */
public class ButtonGroup extends Widget {
    private int selected;
    public ButtonGroup(String... labels){w=300;h=38;for(String label:labels)add(new Segment(label));}
    public int selectedIndex(){return selected;}
    public void select(int index){Objects.checkIndex(index,children.size());if(index==selected)return;selected=index;changed();}
    /** Three labels in 300 px are 100 wide each, at x 0, 100 and 200. */
    @Override protected void layoutChildren(){
        float each=w/children.size();
        for(int i=0;i<children.size();i++)children.get(i).bounds(i*each,0,each,h);
    }
    @Override protected void paint(Painter g){
        surface(g);float each=w/children.size(),at=motion("lens",selected,27,.82f)*each;
        glassPart(g,ax+at+3,ay+3,Math.max(0,each-6),Math.max(0,h-6),Math.max(0,theme().radius-2),theme().selectedTint,theme().accent,.26f,theme().blur);
    }
    /** The group draws the lens; a segment draws its label and, under keyboard focus, an outline. */
    private class Segment extends Widget {
        Segment(String text){super(text);focusable=true;}
        @Override public void activate(){if(enabled)select(ButtonGroup.this.children.indexOf(this));}
        @Override protected void paint(Painter g){
            if(focused()&&ui.keyboardMode())g.stroke(ax+2,ay+2,Math.max(0,w-4),Math.max(0,h-4),theme().radius,1,theme().accent);
            centered(g,text);
        }
    }
}
