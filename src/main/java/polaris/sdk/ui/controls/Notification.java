package polaris.sdk.ui.controls;

import polaris.sdk.ui.Ui;
import polaris.sdk.ui.Widget;

/** A notice card: show posts it through Ui.notify, so it fades by itself and takes no focus. */
public class Notification extends Widget {
    protected final String body;
    public Notification(String title,String body){super(title);this.body=body==null?"":body;}
    public void show(Ui ui){ui.notify(text,body);}
}
