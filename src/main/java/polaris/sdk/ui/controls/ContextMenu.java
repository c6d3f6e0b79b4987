package polaris.sdk.ui.controls;

/** Menu that a widget names with context(menu); Ui opens it at the pointer on a right click. */
public class ContextMenu extends PopupMenu {
}
