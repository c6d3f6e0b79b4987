package polaris.sdk.ui.controls;

/** Text field that draws a mask and never copies its text out. */
public class PasswordField extends TextField {
    public PasswordField(){this("");}
    public PasswordField(String initial){super(initial);}
    @Override protected String display(){return "•".repeat(text.length());}
    @Override protected String composition(){return "•".repeat(super.composition().length());}
    @Override protected void copy(){}
}
