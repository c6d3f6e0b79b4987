package polaris.sdk.ui.controls;

/**
 * Tab strip over a stack of TabPages. The first page added is shown; clicking a tab shows its
 * page, hides the others (so they take no hits, drawing or focus) and fires onChange.
 */
public class Tabs extends Panel {
    private static final float STRIP=36;
    /** Child 0; page i is child i+1. */
    private final NavBar strip=new NavBar();
    public Tabs(){w=400;h=200;add(strip);strip.onChange(s->{show();changed();});}
    public Tabs page(TabPage page){add(page);strip.labels.add(page.text());show();return this;}
    private void show(){for(int i=1;i<children.size();i++)children.get(i).visible(i-1==strip.selectedIndex());}
    @Override protected void layoutChildren(){
        strip.bounds(8,8,Math.max(0,w-16),STRIP);
        for(int i=1;i<children.size();i++)children.get(i).bounds(0,STRIP+16,w,Math.max(0,h-STRIP-16));
    }
}
