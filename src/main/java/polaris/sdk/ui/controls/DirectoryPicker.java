package polaris.sdk.ui.controls;

/** FilePicker that lists folders only and reports the folder shown through its "选择此目录" button. */
public class DirectoryPicker extends FilePicker {
    public DirectoryPicker(){super(true);}
}
