package polaris.sdk.ui.controls;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Widget;

/**
 * Passive text, one or more lines. A size of 0 means the theme's font size and a colour of 0 the
 * theme's text colour, both read at paint time; subclasses may assign the fields directly.
 */
public class Label extends Widget {
    protected float size;
    protected int color;
    private int weight=400;
    public Label(){this("");}
    public Label(String text){super(text);h=24;}
    public Label size(float value){size=value;return this;}
    public Label weight(int value){weight=value;return this;}
    public Label color(int value){color=value;return this;}
    /** Presses pass through to the owner, for example a draggable panel. */
    @Override public Widget hit(float px,float py){return null;}
    /**
     * The block is centred in h, or top-aligned when taller. Lines advance size+5, as the painter
     * draws them: three lines at size 13 make a 49 px block.
     */
    @Override protected void paint(Painter g){
        float s=size>0?size:theme().fontSize,block=text.split("\n",-1).length*(s+5)-5;
        g.textWeight(text,ax,ay+Math.max(0,(h-block)/2),s,color!=0?color:ink(),weight);
    }
}
