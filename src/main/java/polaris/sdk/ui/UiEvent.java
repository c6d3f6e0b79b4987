package polaris.sdk.ui;

public final class UiEvent {
    public enum Type { MOVE, DOWN, UP, WHEEL, KEY, TEXT, BLUR }

    public final Type type;
    public float x, y, wheel;
    /**
     * A click count of 1 is the default for single events.
     */
    public int button, key, modifiers, clicks = 1;
    public String text = "";
    public boolean handled;

    public UiEvent(Type type) { this.type = type; }
    /**
     * Modifier bits are 64 for shift, 128 for ctrl and 512 for alt.
     */
    public boolean shift() { return (modifiers & 64) != 0; }
    public boolean ctrl() { return (modifiers & 128) != 0; }
    public boolean alt() { return (modifiers & 512) != 0; }
    public UiEvent at(float x, float y) { this.x = x; this.y = y; return this; }

    public static UiEvent key(int key, int modifiers) { UiEvent e = new UiEvent(Type.KEY); e.key = key; e.modifiers = modifiers; return e; }
    public static UiEvent text(String value) { UiEvent e = new UiEvent(Type.TEXT); e.text = value; return e; }
}
