package polaris.sdk.ui.controls;

/** Same as ContextMenu: set it with context(menu) and Ui opens it at the pointer on a right click. */
public class RightClickMenu extends PopupMenu {
}
