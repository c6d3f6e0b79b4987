package polaris.sdk.ui.controls;

/**
 * Dialog that blocks the UI below it. Ui draws the shade, stops hit tests at it and keeps Tab
 * inside it; Escape or close() closes it.
 */
public class Modal extends Dialog {
    public Modal(String title){super(title);}
    @Override public boolean modal(){return true;}
}
