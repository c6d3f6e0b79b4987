package polaris.sdk.ui.controls;

import polaris.sdk.ui.Painter;

/**
 * Button that stays pressed in: a click or Enter/Space flips it and fires onChange;
 * selected(boolean) is silent.
 */
public class ToggleButton extends Button {
    protected boolean selected;
    public ToggleButton(String text){super(text);w=170;h=36;}
    public boolean selected(){return selected;}
    public ToggleButton selected(boolean value){selected=value;return this;}
    @Override public void activate(){if(!enabled)return;selected=!selected;changed();super.activate();}
    @Override protected void paint(Painter g){stateSurface(g,motion("selected",selected?1:0),0);centered(g,text);}
}
