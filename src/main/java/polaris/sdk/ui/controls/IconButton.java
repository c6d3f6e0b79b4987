package polaris.sdk.ui.controls;

import polaris.sdk.ui.Painter;

/** Square button showing one glyph, such as "+" or "◐"; a click or Enter/Space fires onClick. */
public class IconButton extends Button {
    public IconButton(String glyph){super(glyph);w=38;h=38;}
    @Override protected void paint(Painter g){
        surface(g);float size=17;
        g.text(text,ax+(w-g.textWidth(text,size))/2,ay+(h-size)/2,size,ink());
    }
}
