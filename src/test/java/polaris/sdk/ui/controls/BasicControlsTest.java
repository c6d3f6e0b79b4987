/*
 * Drives the basic controls through a window-sized Ui with the Drive helpers: each widget is
 * placed at absolute bounds on the root, then clicks, key codes and rendered frames check which
 * callbacks fire and what text ends up drawn. Setting state from code is checked to stay silent.
 */
package polaris.sdk.ui.controls;

import static org.junit.jupiter.api.Assertions.*;
import static polaris.sdk.ui.Drive.*;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import polaris.sdk.ui.Drive;
import polaris.sdk.ui.Ui;
import polaris.sdk.ui.Widget;

class BasicControlsTest {
    private final Ui ui = Drive.ui();
    /**
     * The bounds are set before adding, so the clicks below land on the coordinates given here.
     */
    private <T extends Widget> T place(T w, float x, float y, float width, float height) { w.bounds(x, y, width, height); ui.root().add(w); return w; }

    @Test void buttonClickAndEnterFireOnClickButNotWhenDisabled() {
        Button button = place(new Button("go"), 10, 10, 140, 38);
        int[] clicks = {0}; button.onClick(w -> clicks[0]++);
        click(ui, button); assertEquals(1, clicks[0]);
        // Key code 10 is AWT's VK_ENTER, so Enter activates a focused button just as a click does.
        key(ui, 10); assertEquals(2, clicks[0]);
        button.enabled(false);
        // The click and both keys (32 is VK_SPACE) must all be ignored once the button is
        // disabled.
        click(ui, button); key(ui, 10); key(ui, 32);
        assertEquals(2, clicks[0]);
    }

    /** Clicks the toggle, checking the callback sees the new state, then sets it back from code. */
    private void flipsOnClickOnly(Widget toggle, BooleanSupplier selected, Runnable clearFromCode) {
        // The callback reads the state at the moment it fires, so it proves the flip happens
        // before onChange.
        List<Boolean> seen = new ArrayList<>(); toggle.onChange(w -> seen.add(selected.getAsBoolean()));
        click(ui, toggle); assertTrue(selected.getAsBoolean()); assertEquals(List.of(true), seen);
        // A size still at 1 shows the silent setter fired nothing.
        clearFromCode.run(); assertFalse(selected.getAsBoolean()); assertEquals(1, seen.size());
    }

    @Test void choicesChangeAndFireOnClickButNotFromCodeExceptButtonGroupSelect() {
        Switch sw = place(new Switch("switch"), 10, 10, 260, 34);
        flipsOnClickOnly(sw, sw::selected, () -> sw.selected(false));
        CheckBox check = place(new CheckBox("check"), 10, 50, 260, 34);
        flipsOnClickOnly(check, check::selected, () -> check.selected(false));
        ToggleButton toggle = place(new ToggleButton("toggle"), 10, 90, 170, 36);
        flipsOnClickOnly(toggle, toggle::selected, () -> toggle.selected(false));

        RadioGroup radios = place(new RadioGroup("a", "b", "c"), 10, 140, 360, 36);
        List<Integer> picks = new ArrayList<>(); radios.onChange(w -> picks.add(radios.selectedIndex()));
        // x 280 lies 270 into the 360-wide group, which the test expects to be the third choice,
        // index 2.
        click(ui, 10 + 240 + 30, 158); assertEquals(List.of(2), picks);
        // A second click on the choice already selected must fire nothing.
        click(ui, 10 + 240 + 30, 158); assertEquals(List.of(2), picks);       // already selected
        radios.select(0); assertEquals(0, radios.selectedIndex()); assertEquals(1, picks.size());

        ButtonGroup group = place(new ButtonGroup("x", "y", "z"), 10, 190, 300, 38);
        List<Integer> segments = new ArrayList<>(); group.onChange(w -> segments.add(group.selectedIndex()));
        // ButtonGroup.select differs from the other setters here: it does fire onChange.
        group.select(2); assertEquals(List.of(2), segments);
        click(ui, group.children().get(1)); assertEquals(List.of(2, 1), segments);
        // Three segments give valid indexes 0 to 2, so 3 is rejected.
        assertThrows(IndexOutOfBoundsException.class, () -> group.select(3));
    }

    @Test void draggingADragBarMovesItsPanel() {
        Panel area = place(new Panel(), 0, 0, 800, 600);
        Panel floating = new Panel().draggable(true); floating.bounds(50, 50, 298, 122); area.add(floating);
        DragBar bar = new DragBar("drag"); bar.bounds(16, 16, 266, 32); floating.add(bar);
        // The bar spans 66 to 332 across and 66 to 98 down in absolute terms, so (100, 80) is on
        // it; moving by (100, 50) takes the panel from (50, 50) to (150, 100).
        press(ui, 100, 80); move(ui, 200, 130);                       // on the bar, then away from it
        assertEquals(150, floating.x()); assertEquals(100, floating.y());
        release(ui, 200, 130); move(ui, 300, 300);
        // The bar's x stays relative to its panel, so it is still 16 after the drag.
        assertEquals(150, floating.x()); assertEquals(16, bar.x());   // the bar rides along
    }

    @Test void statusBarLabelAndAvatarShowTheirNewText() {
        Label label = place(new Label("old label"), 10, 10, 200, 24);
        StatusBar status = place(new StatusBar("ready").right("UTF-8"), 0, 770, 1200, 30);
        // The test expects the two-character name drawn whole, and "Glass User" later drawn as
        // "GU".
        Avatar avatar = place(new Avatar("访客"), 10, 50, 42, 42);
        assertTrue(frame(ui, 0).containsAll(List.of("old label", "ready", "UTF-8", "访客")));
        label.text("new label"); status.text("[1] saved"); avatar.text("Glass User");
        List<String> texts = frame(ui, .1);
        assertTrue(texts.containsAll(List.of("new label", "[1] saved", "UTF-8", "GU")), texts.toString());
        // Neither old string may remain in the second frame, so the labels redraw rather than
        // accumulate.
        assertFalse(texts.contains("old label") || texts.contains("ready"));
    }
}
