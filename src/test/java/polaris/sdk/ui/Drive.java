package polaris.sdk.ui;

import java.util.ArrayList;
import java.util.List;

/** Test input in the form a window hands it to Ui, and a painter that only measures. */
public final class Drive {
    private Drive() {}
    /** A painter that only measures, and keeps every string drawn so a test can see what is on screen. */
    public static final class Recorder implements Painter {
        public final List<String> texts = new ArrayList<>();
        public void clip(Rect rect) {}
        public void glass(float x, float y, float w, float h, float radius, Theme theme, float blur) {}
        public void fill(float x, float y, float w, float h, float radius, int color) {}
        public void stroke(float x, float y, float w, float h, float radius, float width, int color) {}
        public void line(float x1, float y1, float x2, float y2, float width, int color) {}
        public void ring(float x, float y, float d, float t, float sweep, float start, int color) {}
        public void colorPlane(float x, float y, float w, float h, float hue) {}
        public void text(String value, float x, float y, float size, int color) { texts.add(value); }
        public float textWidth(String value, float size) { return value.length() * size * .55f; }
        public void backdrop() {}
    }
    /** A Ui sized like a window, as DesktopWindow sizes it before the scene is built. */
    public static Ui ui() { Ui ui = new Ui(); ui.resize(1200, 800); return ui; }
    public static final Painter PAINTER = new Recorder();
    /** Renders one frame at the given time, running posted tasks and animations; returns the strings drawn. */
    public static List<String> frame(Ui ui, double seconds) { Recorder r = new Recorder(); ui.render(r, ui.width(), ui.height(), seconds); return r.texts; }
    public static UiEvent pointer(UiEvent.Type type, float x, float y, int button) { UiEvent e = new UiEvent(type).at(x, y); e.button = button; return e; }
    public static void press(Ui ui, float x, float y) { ui.input(pointer(UiEvent.Type.DOWN, x, y, 1)); }
    public static void release(Ui ui, float x, float y) { ui.input(pointer(UiEvent.Type.UP, x, y, 1)); }
    public static void move(Ui ui, float x, float y) { ui.input(pointer(UiEvent.Type.MOVE, x, y, 0)); }
    public static void click(Ui ui, float x, float y) { press(ui, x, y); release(ui, x, y); }
    /** Clicks the middle of a widget as laid out now. */
    public static void click(Ui ui, Widget w) { ui.layout(); click(ui, w.absoluteX() + w.width() / 2, w.absoluteY() + w.height() / 2); }
    public static void click(Ui ui, String id) { click(ui, ui.find(id)); }
    public static void key(Ui ui, int key) { ui.input(UiEvent.key(key, 0)); }
    public static void key(Ui ui, int key, int modifiers) { ui.input(UiEvent.key(key, modifiers)); }
    public static final int SHIFT = 64, CTRL = 128;
    /**
     * Types text as a window does: a letter, digit or space as a KEY (its upper-case code, as AWT
     * numbers those keys) and then a TEXT event; other chars as TEXT alone, since their key codes
     * differ (a '#' is Shift+3, not key 35, which is End).
     */
    public static void type(Ui ui, String text) {
        for (char c : text.toCharArray()) { if (c < 128 && (Character.isLetterOrDigit(c) || c == ' ')) ui.input(UiEvent.key(Character.toUpperCase(c), 0)); ui.input(UiEvent.text(String.valueOf(c))); }
    }
}
