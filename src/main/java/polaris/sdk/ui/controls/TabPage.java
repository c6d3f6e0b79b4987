package polaris.sdk.ui.controls;

/** One page of a Tabs: its title names the tab, and its children keep page-relative positions. */
public class TabPage extends Panel {
    public TabPage(String title){text(title);glass=false;}
}
