package polaris.sdk.ui.controls;

import polaris.sdk.ui.Painter;

/**
 * Glass panel with a title and a muted subtitle in its top 70 px; children are placed below in
 * card coordinates, such as a button at (17, 76).
 */
public class Card extends Panel {
    private String subtitle="";
    public Card(String title){super.text(title);w=400;h=125;}
    public Card subtitle(String value){subtitle=value==null?"":value;return this;}
    @Override protected void paint(Painter g){
        super.paint(g);
        g.textWeight(text,ax+18,ay+18,16,ink(),600);
        g.text(subtitle,ax+18,ay+46,12,theme().muted);
    }
}
