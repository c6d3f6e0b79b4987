/*
 * Exercises the core controls through a headless Ui from Drive, with no window. Each test places
 * widgets on the root, feeds synthetic key and pointer events through Drive's helpers, and then
 * asserts on focus, values, callbacks, overlays or layout. JUnit creates a new instance for each
 * test method, so every test starts with its own Ui and none of them shares focus, clipboard or
 * open overlays. Key numbers are virtual key codes: 8 Backspace, 9 Tab, 10 Enter, 27 Escape, 35
 * End, 36 Home, 37 to 40 the arrows, and letters for the Ctrl shortcuts.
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

class FoundationTest {
    private final Ui ui = Drive.ui();
    /**
     * Sets the bounds, adds the widget to the root and returns it with its own type, so a test can
     * declare and place a widget in one expression.
     */
    private <T extends Widget> T place(T w, float x, float y, float width, float height) { w.bounds(x, y, width, height); ui.root().add(w); return w; }

    @Test void tabCyclesFocusAndWrapsBackwards() {
        TextField a = place(new TextField(), 10, 10, 200, 38), b = place(new TextField(), 10, 60, 200, 38);
        place(new Widget("not focusable"), 10, 110, 200, 20);
        // The plain Widget is not a Tab stop. Shift+Tab with nothing focused lands on b, the last
        // field, and clearing focus afterwards makes the next Tab start again from the first
        // field.
        key(ui, 9, SHIFT); assertSame(b, ui.focused()); ui.focus(null);   // back from nothing: the last
        key(ui, 9); assertSame(a, ui.focused());
        key(ui, 9); assertSame(b, ui.focused());
        key(ui, 9); assertSame(a, ui.focused());
        // From a, Shift+Tab wraps backwards to b.
        key(ui, 9, SHIFT); assertSame(b, ui.focused());
    }

    @Test void textFieldEditsUndoesRedoesPastesAndSubmits() {
        TextField field = place(new TextField("ab"), 10, 10, 300, 38);
        // Each change records the value at that moment, so the final list assertion shows the text
        // after every edit, in order.
        List<String> changes = new ArrayList<>(); field.onChange(w -> changes.add(field.value()));
        int[] submits = {0}; field.onSubmit(w -> submits[0]++);
        // The click focuses the field and End puts the caret after "ab". Each typed character
        // fires its own change, giving "abc" and then "abcd".
        click(ui, field); key(ui, 35); type(ui, "cd");
        assertEquals("abcd", field.value());
        key(ui, 37, SHIFT); key(ui, 37, SHIFT); key(ui, 88, CTRL);    // select "cd" and cut
        assertEquals("ab", field.value());
        key(ui, 36); key(ui, 86, CTRL);                                   // paste at the start
        // After the paste the caret sits just past the inserted "cd", at 2.
        assertEquals("cdab", field.value()); assertEquals(2, field.caret());
        // Backspace removes the "d" before caret 2.
        key(ui, 8); assertEquals("cab", field.value());                   // Backspace
        // The first Ctrl+Z undoes the Backspace and the second undoes the paste. Ctrl+Y then
        // redoes the paste.
        key(ui, 90, CTRL); key(ui, 90, CTRL); assertEquals("ab", field.value());
        key(ui, 89, CTRL); assertEquals("cdab", field.value());
        // That is eight changes: two typed characters, the cut, the paste, the Backspace, two
        // undos and one redo.
        assertEquals(List.of("abc", "abcd", "ab", "cdab", "cab", "cdab", "ab", "cdab"), changes);
        // Enter fires onSubmit and leaves the text, and so the change list, as it was.
        key(ui, 10); assertEquals(1, submits[0]);
        // "cdab" has 4 characters, so a limit of 5 admits only the "x" of "xyz". That adds one
        // change.
        field.maxLength(5); key(ui, 35); type(ui, "xyz"); assertEquals("cdabx", field.value());
        // Setting the value from code fires no change, so the count stays at 9. The caret moves to
        // the end of "silent", at 6.
        field.value("silent"); assertEquals(9, changes.size()); assertEquals(6, field.caret());
    }

    @Test void passwordFieldKeepsItsTextOutOfTheClipboard() {
        TextField plain = place(new TextField("visible"), 10, 10, 300, 38);
        PasswordField secret = place(new PasswordField("secret"), 10, 60, 300, 38);
        // Ctrl+A and Ctrl+C put "visible" on the clipboard. The same keys in the password field
        // must leave it there.
        click(ui, plain); key(ui, 65, CTRL); key(ui, 67, CTRL);
        click(ui, secret); key(ui, 65, CTRL); key(ui, 67, CTRL);
        click(ui, plain); key(ui, 35); key(ui, 86, CTRL);
        // Pasting at the end of plain doubles "visible", which shows the secret text never reached
        // the clipboard.
        assertEquals("visiblevisible", plain.value());
    }

    @Test void numberFieldClampsRoundsAndRevertsWhenFocusLeaves() {
        NumberField number = place(new NumberField(128.5), 10, 10, 200, 38);
        place(new TextField(), 10, 60, 200, 38);
        // Setting range and decimals reformats the current value straight away, to two places.
        number.range(0, 9999).decimals(2);
        assertEquals("128.50", number.value());
        int[] changes = {0}; number.onChange(w -> changes[0]++);
        click(ui, number); key(ui, 65, CTRL); type(ui, "12345.678");
        // number() is already clamped to the range while the typed text is still being edited. Tab
        // then commits the clamped value as text.
        assertEquals(9999, number.number()); key(ui, 9);
        assertEquals("9999.00", number.value());
        // 3.14159 is rounded to two decimals when focus leaves.
        click(ui, number); key(ui, 65, CTRL); type(ui, "3.14159"); key(ui, 9);
        assertEquals("3.14", number.value()); assertEquals(3.14, number.number());
        // Text that does not parse reverts to the last valid value when focus leaves.
        click(ui, number); key(ui, 65, CTRL); type(ui, "abc"); key(ui, 9);
        assertEquals("3.14", number.value());
        // Up steps the value by 1, from 3.14 to 4.14.
        click(ui, number); key(ui, 38); assertEquals(4.14, number.number(), 1e-9);
        // Setting the number from code fires no change.
        int before = changes[0]; number.number(7); assertEquals(before, changes[0]);
    }

    @Test void keyBindingFieldRecordsCtrlKInsteadOfTheCommandAction() {
        KeyBindingField binding = place(new KeyBindingField(), 10, 10, 200, 38);
        int[] commands = {0}; ui.commandAction = () -> commands[0]++;
        // Ctrl alone (17) records nothing. Ctrl+K is recorded as text and never reaches the Ui's
        // commandAction.
        click(ui, binding); key(ui, 17, CTRL); key(ui, 75, CTRL);
        assertEquals("Ctrl+K", binding.value()); assertEquals(0, commands[0]);
        // Backspace clears the recorded binding.
        key(ui, 8); assertEquals("", binding.value());
    }

    @Test void clickingAListRowSelectsItAndWheelScrolls() {
        ListBox list = place(new ListBox("a", "b", "c", "d", "e", "f", "g", "h"), 10, 10, 200, 120);
        List<Integer> picks = new ArrayList<>(); list.onSelection(picks::add);
        int[] changes = {0}; list.onChange(w -> changes[0]++);
        click(ui, 50, 10 + 8 + 38 + 10);                  // padding 8, stride 38: row 1
        assertEquals(List.of(1), picks); assertEquals(1, changes[0]);
        // A wheel amount of 3 scrolls three 38 px rows, 114 px, so the top row is now row 3.
        ui.input(wheel(60, 60, 3)); click(ui, 50, 10 + 8 + 10);   // scrolled 114 px: row 3 on top
        assertEquals(3, list.selectedIndex());
        // Selecting from code fires onSelection but not onChange, which stays at 2 from the two
        // clicks.
        list.select(6); assertEquals(List.of(1, 3, 6), picks); assertEquals(2, changes[0]);
        key(ui, 40); key(ui, 40); assertEquals(List.of(1, 3, 6, 7), picks);   // Down on the last row fires nothing
    }
    /**
     * Builds a WHEEL pointer event at the given point with button 0 and attaches the wheel amount.
     */
    private static polaris.sdk.ui.UiEvent wheel(float x, float y, float amount) { var e = pointer(polaris.sdk.ui.UiEvent.Type.WHEEL, x, y, 0); e.wheel = amount; return e; }

    @Test void popupMenuRunsItemAfterClosingAndEscapeCloses() {
        Widget owner = place(new Widget("menu"), 10, 10, 100, 36);
        List<String> log = new ArrayList<>();
        // The item logs the overlay count while it runs, so "one 0" shows the menu was closed
        // before the action ran.
        PopupMenu menu = new PopupMenu().item("one", () -> log.add("one " + ui.overlayCount()))
            .separator().disabled("off").checked("grid", false, () -> log.add("grid"));
        menu.open(ui, 20, 60); assertSame(menu, ui.topOverlay());
        // The offsets step past the first item and the separator into the disabled row.
        click(ui, 40, 60 + 6 + 32 + 9 + 10);            // the disabled row does nothing
        assertEquals(1, ui.overlayCount()); assertTrue(log.isEmpty());
        click(ui, 40, 60 + 6 + 10);
        assertEquals(List.of("one 0"), log); assertEquals(0, ui.overlayCount());
        // Enter after two Downs runs "grid", the checked item.
        menu.open(ui, 20, 60); key(ui, 40); key(ui, 40); key(ui, 10);
        assertEquals(List.of("one 0", "grid"), log);
        menu.open(ui, 20, 60); key(ui, 27); assertEquals(0, ui.overlayCount());
        // A button 3 press on the owner opens the context menu attached to it.
        owner.context(menu); ui.input(pointer(polaris.sdk.ui.UiEvent.Type.DOWN, 30, 20, 3));
        assertSame(menu, ui.topOverlay());
        // A click outside the menu closes it.
        click(ui, 600, 600); assertEquals(0, ui.overlayCount());
        menu.open(ui, 20, 60); menu.open(ui, 20, 60);   // opened again while open: drawn once, not also fading out
        assertEquals(1, frame(ui, .05).stream().filter("one"::equals).count());
    }

    @Test void closingAnOverlayUnderThePointerShowsNoTooltipOfIt() {
        Panel overlay = new Panel(); overlay.bounds(0, 0, 200, 100);
        Widget tipped = new Widget(); tipped.bounds(10, 10, 80, 30); tipped.tooltip("gone"); overlay.add(tipped);
        // The overlay lands at 100,100, so the pointer at 120,120 hovers the tipped widget before
        // Escape closes the overlay.
        ui.popup(overlay, 100, 100); move(ui, 120, 120); key(ui, 27);
        // A full second later the tooltip text is still not painted.
        assertFalse(frame(ui, 1).contains("gone"));
    }

    @Test void dialogTakesFocusAndGivesItBack() {
        TextField outside = place(new TextField(), 10, 10, 200, 38);
        click(ui, outside);
        Dialog dialog = new Dialog("title");
        TextField inside = new TextField(); inside.bounds(22, 80, 300, 38); dialog.add(inside);
        dialog.open(ui);
        // Opening the dialog moves focus to the field inside it.
        assertSame(inside, ui.focused());
        float x = dialog.x();
        // The press is 20 px below the dialog's top and the move is 50 px to the right, which
        // drags the dialog.
        press(ui, dialog.absoluteX() + 100, dialog.absoluteY() + 20); move(ui, dialog.absoluteX() + 150, dialog.absoluteY() + 20);
        release(ui, dialog.absoluteX() + 150, dialog.absoluteY() + 20);
        assertEquals(x + 50, dialog.x(), .01);
        dialog.close();
        // Closing restores the focus the dialog took and removes its overlay.
        assertSame(outside, ui.focused()); assertEquals(0, ui.overlayCount());
        // A second close on an already closed dialog must not throw.
        dialog.close();
    }

    @Test void collapsedAccordionHidesItsContentFromHitsAndFocus() {
        Accordion accordion = place(new Accordion("more"), 10, 10, 300, 106);
        TextField hidden = new TextField(); hidden.bounds(16, 48, 200, 38); accordion.add(hidden);
        frame(ui, 0);
        // While collapsed, 40,70 falls on the hidden field's bounds (10+16, 10+48), yet the press
        // does not focus it.
        click(ui, 40, 70); assertNotSame(hidden, ui.focused());
        // With the content skipped the accordion is the only Tab stop, so the second Tab wraps
        // back to it.
        key(ui, 9); key(ui, 9); assertSame(accordion, ui.focused());
        // Enter on the focused accordion expands it.
        key(ui, 10); assertTrue(accordion.expanded());
        click(ui, 40, 70); assertSame(hidden, ui.focused());
        // A click on the header collapses it again, and focus moves from the hidden field to the
        // accordion.
        click(ui, 40, 30); assertFalse(accordion.expanded()); assertSame(accordion, ui.focused());
    }

    @Test void focusRevealsAScrolledOutWidgetWhileTheScrollStillEases() {
        ScrollPane pane = place(new ScrollPane(), 0, 0, 300, 180); pane.layout(Panel.Layout.COLUMN);
        for (int i = 0; i < 8; i++) { TextField f = new TextField(); f.bounds(0, 0, 10, 40); pane.add(f); }
        frame(ui, 0); ui.input(wheel(100, 100, 3));   // scroll 90, shown still at 0: no time has passed
        // Revealing the focused field sets the scroll back to 0 instead of keeping the pending
        // target of 90.
        key(ui, 9); assertEquals(0, pane.scroll());   // the first field, at 8, is above the view
    }

    @Test void columnStacksVisibleChildrenInsideThePadding() {
        Panel column = place(new Panel(), 0, 0, 500, 300);
        column.layout(Panel.Layout.COLUMN).padding(16).gap(10);
        Widget a = new Widget("a"), hidden = new Widget("b"), c = new Widget("c");
        a.bounds(0, 0, 10, 40); hidden.bounds(0, 0, 10, 30); c.bounds(0, 0, 10, 60);
        column.add(a); column.add(hidden); column.add(c); hidden.visible(false);
        ui.layout();
        // The hidden child takes no space: a sits at padding 16, and c at 16 + 40 + gap 10 = 66.
        // The width stretches to 500 - 2 × 16 = 468 and c keeps its own height.
        assertEquals(16, a.y()); assertEquals(66, c.y()); assertEquals(468, c.width()); assertEquals(60, c.height());
        // The column keeps its own height and does not shrink to fit its content.
        assertEquals(300, column.height());
    }

    @Test void draggablePanelFollowsThePointerInsideItsParent() {
        Panel area = place(new Panel(), 0, 0, 600, 400);
        Panel floating = new Panel().draggable(true); floating.bounds(50, 50, 200, 100); area.add(floating);
        press(ui, 60, 60); move(ui, 160, 110);
        // The pointer moved by 100,50, so the panel moves from 50,50 to 150,100.
        assertEquals(150, floating.x()); assertEquals(100, floating.y());
        // The position is clamped so the panel stays inside its parent: 600 - 200 = 400 and 400 -
        // 100 = 300.
        move(ui, 1000, 1000); assertEquals(400, floating.x()); assertEquals(300, floating.y());
        // After the release, pointer moves no longer drag the panel.
        release(ui, 1000, 1000); move(ui, 0, 0); assertEquals(400, floating.x());
        Panel fixed = new Panel(); fixed.bounds(0, 200, 100, 100); area.add(fixed);
        // A panel that is not draggable stays where it is.
        press(ui, 10, 210); move(ui, 60, 260); assertEquals(0, fixed.x());
    }
}
