/*
 * Helpers shared by the sample scenes: mount attaches a child to a parent with an optional id,
 * place sets bounds with width and height clamped at zero, and title, caption, money and wrap
 * build labels and strings. Artwork paints one of four line drawings over a glass backdrop,
 * MutedLabel repaints in the theme's muted color, and AppScene is a fixed-size panel whose
 * constructor mounts a title, subtitle and badge that a subclass positions by calling header from
 * its own layout.
 */
package polaris.sdk.ui.samples;

import java.util.Locale;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Theme;
import polaris.sdk.ui.Widget;
import polaris.sdk.ui.controls.Badge;
import polaris.sdk.ui.controls.Label;
import polaris.sdk.ui.controls.Panel;

final class SceneSupport {
    static final float INSET = 16;
    /**
     * Spacing handed to every AppScene panel through gap.
     */
    static final float GAP = 12;

    private SceneSupport() {}

    /**
     * Returns the same child with its own type, so a caller can mount a widget and keep it in a
     * typed field in one expression; a null id leaves the child's id untouched.
     */
    static <T extends Widget> T mount(Widget parent, T child, String id) {
        if (id != null) child.id(id);
        parent.add(child);
        return child;
    }

    static <T extends Widget> T place(T widget, float x, float y, float width, float height) {
        // Negative sizes, which come from subtracting fixed margins from a narrow width, are
        // clamped to zero; x and y are passed through unchanged.
        widget.bounds(x, y, Math.max(0, width), Math.max(0, height));
        return widget;
    }

    static Label title(String text) {
        return new Label(text).size(20).weight(600);
    }

    static Label caption(String text) {
        return new MutedLabel(text);
    }

    /**
     * Cents are divided as a double and formatted under Locale.ROOT, so the separator is always a
     * dot: 12345 gives 123.45 after the yen sign, and -5 gives -0.05.
     */
    static String money(int cents) {
        return String.format(Locale.ROOT, "¥%.2f", cents / 100.0);
    }

    /**
     * Counts each ASCII code point as width 1 and any other as 2, and breaks before a character
     * that would push the line past maxWidth; a newline in the input resets the count. With
     * maxWidth 3, "ab" plus a CJK character gives widths 1, 2, then 4 > 3, so the break goes
     * before that character. A break is inserted even at the start of a line, so a maxWidth below
     * a character's cost yields a leading newline.
     */
    static String wrap(String text, int maxWidth) {
        StringBuilder result = new StringBuilder();
        int lineWidth = 0;
        int index = 0;
        while (index < text.length()) {
            // codePointAt plus charCount steps over a surrogate pair as one character.
            int cp = text.codePointAt(index);
            index += Character.charCount(cp);
            if (cp == '\n') {
                result.append('\n');
                lineWidth = 0;
                continue;
            }
            int cost = cp < 128 ? 1 : 2;
            if (lineWidth + cost > maxWidth) {
                result.append('\n');
                lineWidth = 0;
            }
            result.appendCodePoint(cp);
            lineWidth += cost;
        }
        return result.toString();
    }

    static void notice(Widget target, String title, String message) {
        // Does nothing while the widget is not attached to a Ui.
        if (target.ui() != null) target.ui().notify(title, message);
    }

    /** Vector artwork drawn in logical coordinates. */
    static final class Artwork extends Widget {
        /**
         * Selects the drawing: "record", "cup" and "file" each have a branch, and any other value
         * gets the last branch.
         */
        private final String kind;

        Artwork(String kind) {
            this.kind = kind;
            // Default 64 by 64 size, used until bounds are set.
            h = 64;
            w = 64;
        }

        @Override
        protected void paint(Painter g) {
            // All offsets below are fractions of the shorter side, so the drawing stays
            // proportional and centred in non-square bounds.
            float size = Math.min(w, h);
            float cx = ax + w / 2;
            float cy = ay + h / 2;
            int ink = Theme.alpha(theme().text, 0.72f);
            // Corner radius is the smaller of 14 and a fifth of size: for 64 it is 12.8.
            glassPart(g, ax, ay, w, h, Math.min(14, size * 0.2f), 0.07f, theme().accent, 0.1f, theme().blur);
            // kind must not be null, since equals is called on it.
            if (kind.equals("record")) {
                for (int i = 0; i < 5; i++) {
                    // Five concentric rings whose radius falls by 0.037 of size per step, from
                    // 0.36 to 0.212 of size, while opacity rises from 0.10 to 0.20.
                    float r = size * (0.36f - i * 0.037f);
                    g.ring(cx - r, cy - r, r * 2, 1.2f, 1, 0, Theme.alpha(theme().text, 0.10f + i * 0.025f));
                }
                g.ring(cx - size * 0.14f, cy - size * 0.14f, size * 0.28f, 2, 1, 0, ink);
                g.fill(cx - 3, cy - 3, 6, 6, 3, ink);
                g.line(cx + size * 0.23f, cy - size * 0.22f, cx + size * 0.10f, cy + size * 0.13f, 2, ink);
            } else if (kind.equals("cup")) {
                g.line(cx - size * 0.18f, cy - size * 0.12f, cx - size * 0.13f, cy + size * 0.24f, 1.7f, ink);
                g.line(cx + size * 0.18f, cy - size * 0.12f, cx + size * 0.13f, cy + size * 0.24f, 1.7f, ink);
                g.line(cx - size * 0.13f, cy + size * 0.24f, cx + size * 0.13f, cy + size * 0.24f, 1.7f, ink);
                g.line(cx - size * 0.23f, cy - size * 0.13f, cx + size * 0.23f, cy - size * 0.13f, 1.7f, ink);
                g.line(cx, cy - size * 0.15f, cx + size * 0.08f, cy - size * 0.34f, 1.7f, ink);
            } else if (kind.equals("file")) {
                g.stroke(cx - size * 0.18f, cy - size * 0.26f, size * 0.36f, size * 0.50f, 3, 1.5f, ink);
                // Three horizontal strokes 0.10 of size apart, starting 0.10 of size above the
                // centre.
                for (int i = 0; i < 3; i++) {
                    g.line(cx - size * 0.10f, cy - size * 0.10f + i * size * 0.10f, cx + size * 0.10f, cy - size * 0.10f + i * size * 0.10f, 1.3f, ink);
                }
            } else {
                g.ring(cx - size * 0.24f, cy - size * 0.08f - size * 0.24f, size * 0.48f, 1.7f, 0.5f, 0.25f, ink);
                g.line(cx - size * 0.27f, cy - size * 0.07f, cx + size * 0.27f, cy - size * 0.07f, 1.7f, ink);
                g.line(cx - size * 0.12f, cy + size * 0.18f, cx + size * 0.12f, cy + size * 0.18f, 1.7f, ink);
                g.line(cx - size * 0.10f, cy - size * 0.29f, cx - size * 0.10f, cy - size * 0.17f, 1.5f, ink);
                g.line(cx + size * 0.04f, cy - size * 0.34f, cx + size * 0.04f, cy - size * 0.19f, 1.5f, ink);
            }
        }
    }

    static final class MutedLabel extends Label {
        MutedLabel(String text) {
            super(text);
            // Set after the superclass constructor so it replaces the Label's own size.
            size = 12;
        }

        @Override
        protected void paint(Painter g) {
            // Read from the theme on each paint so the color follows theme changes; any color set
            // earlier is overwritten.
            color = theme().muted;
            super.paint(g);
        }
    }

    abstract static class AppScene extends Panel {
        final Label brand;
        final Label subtitle;
        final Badge local = new Badge("本地示例");

        AppScene(String appTitle, String summary) {
            glass(false);
            padding(0);
            gap(GAP);
            clipChildren(false);
            // Fixed default size; subclasses may change h during layout.
            w = 1040;
            h = 574;
            brand = mount(this, title(appTitle), null);
            subtitle = mount(this, caption(summary), null);
            mount(this, local, null);
        }

        /**
         * Returns 574 for any width; subclasses that grow must override it.
         */
        public float preferredHeight(float availableWidth) {
            return 574;
        }

        /**
         * Brand and subtitle take w - 136, leaving room for the 110-wide badge right-aligned at w
         * - 110; at w 1040 the title is 904 wide. Must be called from each layout pass because it
         * reads the current w.
         */
        final void header() {
            place(brand, 0, 0, Math.max(0, w - 136), 30);
            place(subtitle, 0, 36, Math.max(0, w - 136), 22);
            place(local, w - 110, 5, 110, 28);
        }
    }
}
