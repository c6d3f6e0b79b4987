package polaris.sdk.ui.controls;

/**
 * Button that opens its menu just below itself. menu(m) shows that very instance, so an owner's
 * subclass keeps its state; a click while the menu is open lands outside it and Ui closes it.
 */
public class DropDownMenu extends Button {
    protected PopupMenu menu=new PopupMenu();
    public DropDownMenu(String text){super(text);}
    public DropDownMenu menu(PopupMenu value){menu=value;return this;}
    public DropDownMenu item(String label,Runnable action){menu.item(label,action);return this;}
    /** A click and Enter/Space both land here. */
    @Override public void activate(){if(!enabled)return;if(ui!=null)menu.open(ui,ax,ay+h+4);super.activate();}
}
