/*
 * ListBox preset at 200 by 280, with 43-pixel rows, 12-pixel gaps and padding, and no glass.
 */
package polaris.sdk.ui.controls;

/** Vertical navigation list built on ListBox. */
public class Sidebar extends ListBox {
    public Sidebar(){
        w=200;
        h=280;
        rowHeight=43;
        rowGap=12;
        glass=false;
        padding=12;
    }
    public Sidebar(String... labels){
        this();
        items(labels);
    }
}
