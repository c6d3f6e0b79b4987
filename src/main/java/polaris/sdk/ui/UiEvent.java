/*
 * Carries one input event with pointer position, wheel amount, button, key code, AWT modifier bits
 * and text. Receivers set handled, which stops wheel bubbling.
 */
package polaris.sdk.ui;

import java.awt.event.InputEvent;

public final class UiEvent {
    public enum Type { MOVE, DOWN, UP, WHEEL, KEY, TEXT, BLUR }

    public final Type type;
    public float x, y, wheel;
    /**
     * clicks defaults to 1 and modifiers to none.
     */
    public int button, key, modifiers, clicks = 1;
    public String text = "";
    public boolean handled;

    public UiEvent(Type type) { this.type = type; }
    /**
     * Modifier bits are AWT's extended masks, as getModifiersEx gives them.
     */
    public boolean shift() { return (modifiers & InputEvent.SHIFT_DOWN_MASK) != 0; }
    public boolean ctrl() { return (modifiers & InputEvent.CTRL_DOWN_MASK) != 0; }
    public boolean alt() { return (modifiers & InputEvent.ALT_DOWN_MASK) != 0; }
    public UiEvent at(float x, float y) { this.x = x; this.y = y; return this; }

    /**
     * Key events carry a key code and modifier mask, but no position.
     */
    public static UiEvent key(int key, int modifiers) { UiEvent e = new UiEvent(Type.KEY); e.key = key; e.modifiers = modifiers; return e; }
    public static UiEvent text(String value) { UiEvent e = new UiEvent(Type.TEXT); e.text = value; return e; }
}
