package polaris.sdk.ui.controls;

import java.util.Objects;

import polaris.sdk.ui.Widget;

/**
 * Row of radio options side by side, one RadioButton child each, sharing the width equally. A
 * click or Enter/Space on an option selects it and fires onChange when the index changes;
 * select(int) is silent.
 */
public class RadioGroup extends Widget {
    private int selected;
    public RadioGroup(String... options){w=360;h=36;for(String option:options)add(new Option(option));}
    public int selectedIndex(){return selected;}
    public void select(int index){selected=Objects.checkIndex(index,children.size());}
    /** Three options in 360 px are 120 wide each, at x 0, 120 and 240. */
    @Override protected void layoutChildren(){
        float each=w/children.size();
        for(int i=0;i<children.size();i++)children.get(i).bounds(i*each,0,each,h);
    }
    /** The group's index is the only selection state; the inherited field stays unused. */
    private class Option extends RadioButton {
        Option(String text){super(text);}
        private int index(){return RadioGroup.this.children.indexOf(this);}
        @Override public boolean selected(){return index()==RadioGroup.this.selected;}
        @Override public void activate(){if(enabled&&index()!=RadioGroup.this.selected){RadioGroup.this.selected=index();RadioGroup.this.changed();}}
    }
}
