/*
 * Edits the settings sample's fields and checks both the mirrored labels and the shared Ui theme
 * they feed. Most expectations read the text of widgets found by id, and theme values are read
 * straight from the Ui. The apply and undo case shows that apply stores trimmed values and undo
 * brings fields and theme back to the last applied state.
 */
package polaris.sdk.ui.samples;

import static org.junit.jupiter.api.Assertions.*;
import static polaris.sdk.ui.Drive.*;

import org.junit.jupiter.api.Test;

import polaris.sdk.ui.Ui;
import polaris.sdk.ui.Widget;
import polaris.sdk.ui.controls.ColorPicker;

class SettingsSceneTest {
    private final SettingsScene s = new SettingsScene();
    private final Ui ui = FoodSceneTest.mount(s);
    private Widget find(String id) { return ui.find("settings." + id); }
    private void tap(String id) { click(ui, find(id)); }
    private String text(String id) { return find(id).text(); }
    /**
     * Key 65 with Ctrl selects all and key 8 deletes it, so the typed value replaces the old text.
     */
    private void retype(String id, String value) { tap(id); key(ui, 65, CTRL); key(ui, 8); type(ui, value); }
    private Widget part(String id, int child) { return find(id).children().get(child); }

    @Test void nicknameMirrors() {
        retype("nickname", "Ada Li");
        assertEquals("Ada Li", text("accountName")); assertEquals("Ada Li", part("identity", 0).text());
        retype("nickname", " ");
        // A blank nickname shows a placeholder account name and "?" in the identity badge.
        assertEquals("未命名", text("accountName")); assertEquals("?", part("identity", 0).text());
    }

    @Test void fieldsKeepMaxLengths() {
        retype("nickname", "x".repeat(30)); retype("signature", "y".repeat(70));
        // Longer input is cut to each field's limit: 30 characters keep 24, 70 keep 60.
        assertEquals(24, text("nickname").length()); assertEquals(60, text("signature").length());
    }

    @Test void appearanceSwitchesTheme() {
        // Child 1 of the appearance control picks the light theme, child 0 the dark.
        click(ui, part("appearance", 1)); assertFalse(ui.theme().dark);
        click(ui, part("appearance", 0)); assertTrue(ui.theme().dark);
    }

    @Test void accentPickerRecolours() {
        tap("accent"); key(ui, 65, CTRL); type(ui, "3366CC");
        // A typed hex code sets the accent with full alpha, and the text on it is light; picking
        // the plane's top-left corner changes the accent and turns that text dark, so the contrast
        // colour follows the accent.
        assertEquals(0xFF3366CC, ui.theme().accent); assertEquals(0xfff5f5f5, ui.theme().accentText);
        Widget plane = ui.topOverlay().children().get(0); click(ui, plane.absoluteX() + 1, plane.absoluteY() + 1);
        assertEquals(ui.theme().accent, ((ColorPicker) find("accent")).color()); assertEquals(0xff151515, ui.theme().accentText);
    }

    @Test void fontSizeAndReduceMotion() {
        Widget font = find("fontSize");
        // A click 2 px from the slider's right end sets the font size to 19, shown in its label.
        click(ui, font.absoluteX() + font.width() - 2, font.absoluteY() + 16);
        assertEquals(19, ui.theme().fontSize, .01); assertEquals("字号 19 px", text("fontLabel"));
        tap("reducedMotion"); assertTrue(ui.theme().reducedMotion);
    }

    @Test void testNoticeOrNoticesOff() {
        // The notice appears on a later frame; with notifications off, the test button writes a
        // status text instead.
        tap("test");
        assertTrue(frame(ui, .5).contains("示例通知"));
        tap("notifications"); tap("test");
        assertEquals("示例通知已关闭，未发送通知。", text("saved"));
    }

    @Test void applyAndUndo() {
        // Apply trims " Ada " to "Ada" and counts one apply; a blank name is refused with a
        // message and the count stays 1.
        retype("nickname", " Ada "); click(ui, part("appearance", 1)); tap("apply");
        assertEquals(1, s.applyCount()); assertEquals("Ada", s.savedName());
        retype("nickname", "  "); tap("apply");
        assertEquals(1, s.applyCount()); assertEquals("名称不能为空。", text("saved"));
        retype("nickname", "Bob"); click(ui, part("appearance", 0)); tap("reducedMotion");
        // Undo drops the later name, dark theme and reduced motion, returning to the applied
        // state; the appearance control still works afterwards.
        tap("undo");
        assertEquals("Ada", text("nickname")); assertEquals("Ada", text("accountName"));
        assertFalse(ui.theme().dark); assertFalse(ui.theme().reducedMotion);
        click(ui, part("appearance", 0)); assertTrue(ui.theme().dark);
    }
}
