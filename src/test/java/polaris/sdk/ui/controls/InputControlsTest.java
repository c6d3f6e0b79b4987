/*
 * Drives the text, choice and range input controls with synthetic events from Drive. place also
 * registers an onChange that appends the widget's text() to the shared changes list, so a test can
 * check how many change events fired and in what order. Each test method gets a new instance, so
 * the Ui and the list start empty.
 */
package polaris.sdk.ui.controls;

import static org.junit.jupiter.api.Assertions.*;
import static polaris.sdk.ui.Drive.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import polaris.sdk.ui.Drive;
import polaris.sdk.ui.Ui;
import polaris.sdk.ui.Widget;

class InputControlsTest {
    private final Ui ui = Drive.ui();
    private final List<String> changes = new ArrayList<>();
    private <T extends Widget> T place(T w, float x, float y, float width, float height) { w.bounds(x, y, width, height); ui.root().add(w); w.onChange(c -> changes.add(c.text())); return w; }

    @Test void textAreaEnterInsertsALineAndCtrlEnterSubmits() {
        TextArea area = place(new TextArea(), 10, 10, 300, 120);
        int[] submits = {0}; area.onSubmit(w -> submits[0]++);
        // Plain Enter inserts a line break and does not submit.
        click(ui, area); type(ui, "ab"); key(ui, 10); type(ui, "cd");
        assertEquals("ab\ncd", area.value()); assertEquals(0, submits[0]);
        // Ctrl+Enter submits and leaves the text unchanged.
        key(ui, 10, CTRL); assertEquals(1, submits[0]); assertEquals("ab\ncd", area.value());
        key(ui, 38); type(ui, "X"); assertEquals("abX\ncd", area.value());   // up keeps the column
        key(ui, 40); key(ui, 36); type(ui, "Y"); assertEquals("abX\nYcd", area.value());
        click(ui, 22, 10 + 9 + 19 + 9); type(ui, "Z");                        // a press on line 2, left edge
        assertEquals("abX\nZYcd", area.value());
        key(ui, 38, SHIFT); frame(ui, 1);                                      // paints a selection over two lines
    }

    @Test void comboSelectOpensChoosesWithTheKeyboardAndFiresOnChange() {
        ComboSelect select = place(new ComboSelect("a", "b", "c"), 10, 10, 200, 38);
        // Clicking the select opens its choices as a PopupMenu overlay.
        click(ui, select); assertTrue(ui.topOverlay() instanceof PopupMenu);
        key(ui, 40); key(ui, 40); key(ui, 10);
        // Only the committed choice counts as one change, and the highlight steps before it fire
        // none.
        assertEquals(1, select.selectedIndex()); assertEquals(1, changes.size());
        // Choosing closes the menu and hands focus back to the select.
        assertEquals(0, ui.overlayCount()); assertSame(select, ui.focused());
        key(ui, 32); assertEquals(1, ui.overlayCount());                      // Space opens it again
    }

    @Test void comboBoxTakesTypedTextAndAChosenItem() {
        ComboBox box = place(new ComboBox("北京", "上海"), 10, 10, 200, 38);
        // Each typed character fires a change, which builds "P" through "Paris".
        click(ui, box); type(ui, "Paris"); assertEquals("Paris", box.value());
        // x 200 lies at the right end of the box, which spans 10 to 210, and y 29 is its vertical
        // middle.
        click(ui, 200, 29); assertTrue(ui.topOverlay() instanceof PopupMenu);   // the drop button
        key(ui, 40); key(ui, 40); key(ui, 10);
        assertEquals("上海", box.value()); assertSame(box, ui.focused());
        assertEquals(List.of("P", "Pa", "Par", "Pari", "Paris", "上海"), changes);
        // Ctrl+Z brings back the typed text that was there before the choice.
        key(ui, 90, CTRL); assertEquals("Paris", box.value());                 // the choice is undoable
    }

    @Test void autoCompleteShowsOnlyMatchesAndKeepsFocusInTheField() {
        AutoComplete field = place(new AutoComplete("Button 按钮", "Blur 背景模糊", "Badge 徽章", "Card 卡片", "CommandPalette 命令面板"), 10, 10, 300, 38);
        click(ui, field); type(ui, "b");
        // Matching ignores case: a lower-case "b" finds the entries that begin with "B".
        assertEquals(List.of("Button 按钮", "Blur 背景模糊", "Badge 徽章"), field.matches);
        assertEquals(1, ui.overlayCount()); assertSame(field, ui.focused()); frame(ui, 1);
        // Typing more narrows the open list without closing it. "bAD" matches only Badge.
        type(ui, "AD"); assertEquals(List.of("Badge 徽章"), field.matches);     // refiltered in place
        // Down highlights the one match and Enter takes it and closes the list.
        key(ui, 40); key(ui, 10);
        assertEquals("Badge 徽章", field.value()); assertEquals(0, ui.overlayCount());
        // Ctrl+A selects all, so typing replaces the text and refilters.
        key(ui, 65, CTRL); type(ui, "card"); assertEquals(List.of("Card 卡片"), field.matches);
        // A click on the first row of the overlay picks it, and focus stays in the field.
        Widget list = ui.topOverlay(); click(ui, list.absoluteX() + 20, list.absoluteY() + 20);
        assertEquals("Card 卡片", field.value()); assertSame(field, ui.focused()); assertEquals(0, ui.overlayCount());
        key(ui, 65, CTRL); key(ui, 8); assertEquals(0, ui.overlayCount());      // empty text lists nothing
    }

    @Test void rangeSliderKeepsLowBelowHighAndSpaceSwitchesHandles() {
        RangeSlider range = place(new RangeSlider(), 10, 10, 230, 32);
        range.values(20, 80);
        float track = 24.5f, length = 201;                                      // 10 + inset 14.5, 230 - 29
        // The press at 20% grabs the low handle. Dragging it past the track end stops it at the
        // high value, so both read 80.
        press(ui, track + length * .2f, 26); move(ui, 235, 26); release(ui, 235, 26);
        assertEquals(80, range.low(), 1e-9); assertEquals(80, range.high(), 1e-9);
        // Space makes the high handle active, and Right raises it by 1.
        key(ui, 32); key(ui, 39); assertEquals(81, range.high(), 1e-9);          // Space: now the high one
        // Space switches back to the low handle, and Left lowers it by 1.
        key(ui, 32); key(ui, 37); assertEquals(79, range.low(), 1e-9);
        range.values(20, 40);
        // A press at 30% falls between the handles and drags the band. Its width of 20 is kept, so
        // at the end the band reads 80 to 100.
        press(ui, track + length * .3f, 26); move(ui, 239, 26);                   // the band stops at the end
        assertEquals(80, range.low(), 1e-6); assertEquals(100, range.high(), 1e-6); frame(ui, 1);
    }

    @Test void scrollBarDragChangesItsValue() {
        ScrollBar bar = place(new ScrollBar(), 10, 10, 13, 160);
        bar.range(0, 100);
        // The thumb takes 40 of 160 px, which leaves 120 px of travel. Moving it 60 px is half of
        // that, so the value is 50 of 100.
        press(ui, 16, 30); move(ui, 16, 90); release(ui, 16, 90);             // thumb 40 of 160: 60 px is half
        assertEquals(50, bar.value(), 1e-4); assertFalse(changes.isEmpty());
    }
}
