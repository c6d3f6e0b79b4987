/*
 * Tests the overlay, navigation and paging controls: context and drop-down menus, modal and
 * message boxes, notifications, the command palette, the glass settings dialog, tabs, breadcrumbs
 * and the paginator. Actions are built with record, which logs an event name followed by the
 * overlay count, so a trailing 0 proves the overlay had closed before the action ran. children and
 * the anonymous Painter let tests find controls inside a dialog and capture painted text without a
 * real renderer.
 */
package polaris.sdk.ui.controls;

import static org.junit.jupiter.api.Assertions.*;
import static polaris.sdk.ui.Drive.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import polaris.sdk.ui.Drive;
import polaris.sdk.ui.MaterialPreset;
import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Rect;
import polaris.sdk.ui.Theme;
import polaris.sdk.ui.Ui;
import polaris.sdk.ui.UiEvent;
import polaris.sdk.ui.Widget;

class OverlayControlsTest {
    private final Ui ui = Drive.ui();
    private final List<String> log = new ArrayList<>();
    private <T extends Widget> T place(T w, float x, float y, float width, float height) { w.bounds(x, y, width, height); ui.root().add(w); return w; }
    /** Logs the event with the overlay count at that moment, so "x0" means it ran after closing. */
    private Runnable record(String event) { return () -> log.add(event + ui.overlayCount()); }
    /**
     * Collects the direct children of the given type, in order, without descending further.
     */
    private <T extends Widget> List<T> children(Widget parent, Class<T> type) {
        List<T> out = new ArrayList<>(); for (Widget c : parent.children()) if (type.isInstance(c)) out.add(type.cast(c)); return out;
    }

    @Test void rightClickOpensTheTargetsContextMenuAndAnItemRuns() {
        Button target = place(new Button("target"), 100, 100, 140, 38);
        ContextMenu menu = new ContextMenu(); menu.item("first", record("first")).item("second", record("second"));
        target.context(menu);
        // A button 3 press on the target opens its context menu, with the menu's left edge at the
        // pointer's x.
        ui.input(pointer(UiEvent.Type.DOWN, 150, 110, 3));
        assertSame(menu, ui.topOverlay()); assertEquals(150, menu.absoluteX());
        // The offset past the menu's padding and first row lands in the second item.
        click(ui, menu.absoluteX() + 40, menu.absoluteY() + 6 + 32 + 16);
        assertEquals(List.of("second0"), log);
    }

    @Test void dropDownOpensItsOwnMenuBelowIt() {
        MenuBar bar = place(new MenuBar(), 20, 20, 600, 44);
        PopupMenu menu = new PopupMenu().item("a", record("a"));
        DropDownMenu file = new DropDownMenu("File").menu(menu), edit = new DropDownMenu("Edit").item("b", record("b"));
        bar.add(file); bar.add(edit); ui.layout();
        // The menu bar lays its drop-downs out side by side, with no overlap.
        assertTrue(edit.absoluteX() >= file.absoluteX() + file.width());
        click(ui, file);
        assertSame(menu, ui.topOverlay());
        // The menu opens aligned to the drop-down's left edge and below it.
        assertEquals(file.absoluteX(), menu.absoluteX()); assertTrue(menu.absoluteY() >= file.absoluteY() + file.height());
        // Clicking the drop-down again while its menu is open closes the menu.
        click(ui, file); assertEquals(0, ui.overlayCount());
    }

    @Test void modalBlocksClicksBelowItAndEscapeClosesIt() {
        Button below = place(new Button("below"), 10, 10, 140, 38);
        int[] clicks = {0}; below.onClick(b -> clicks[0]++);
        Modal modal = new Modal("m"); TextField input = new TextField(); input.bounds(22, 78, 300, 38); modal.add(input);
        modal.open(ui);
        assertSame(input, ui.focused());
        // While the modal is open, a click on the button below it does not reach that button.
        click(ui, below); assertEquals(0, clicks[0]); assertSame(modal, ui.topOverlay());
        key(ui, 27); assertEquals(0, ui.overlayCount());
        // Once Escape has closed the modal, the same click reaches the button.
        click(ui, below); assertEquals(1, clicks[0]);
    }

    @Test void messageBoxReportsConfirmCancelAndEscapeAfterClosing() {
        MessageBox box = new MessageBox("t", "a long question that has to wrap inside the box width", r -> log.add(r + "" + ui.overlayCount()));
        box.open(ui); key(ui, 10);                                        // Enter on the focused confirm
        // The child at index 1 reports false.
        box.open(ui); click(ui, box.children().get(1));
        // Escape's result is not logged yet at this point.
        box.open(ui); key(ui, 27); assertEquals(List.of("true0", "false0"), log);
        // The Escape result arrives only once a frame runs, and the box is closed by then.
        frame(ui, 0); assertEquals(List.of("true0", "false0", "false0"), log);
    }

    @Test void notificationShowsANoticeWithoutTakingFocus() {
        TextField field = place(new TextField(), 10, 10, 200, 38);
        click(ui, field);
        new Notification("Saved", "done").show(ui);
        // The notice is not counted as an overlay and leaves focus in the field.
        assertSame(field, ui.focused()); assertEquals(0, ui.overlayCount());
        List<String> drawn = new ArrayList<>();
        // A stub Painter that only records text. textWidth estimates each character as 0.55 of the
        // font size.
        ui.render(new Painter() {
            public void clip(Rect r) {} public void glass(float x, float y, float w, float h, float r, Theme t, float f) {}
            public void fill(float x, float y, float w, float h, float r, int c) {} public void stroke(float x, float y, float w, float h, float r, float s, int c) {}
            public void line(float a, float b, float c, float d, float w, int k) {} public void ring(float a, float b, float c, float d, float e, float f, int k) {}
            public void colorPlane(float x, float y, float w, float h, float a) {} public void backdrop() {}
            public void text(String v, float x, float y, float s, int c) { drawn.add(v); } public float textWidth(String v, float s) { return v.length() * s * .55f; }
        }, 1200, 800, 1);
        assertTrue(drawn.contains("Saved") && drawn.contains("done"));
    }

    @Test void paletteFiltersOnTypedTextAndEnterRunsTheHighlightAfterClosing() {
        CommandPalette palette = new CommandPalette();
        palette.command("Alpha one", record("one")).command("Beta two", record("two")).command("alpha three", record("three"));
        // Opening an already open palette does not stack a second overlay.
        palette.open(ui); palette.open(ui);
        assertEquals(1, ui.overlayCount());
        // "ALPHA" matches both Alpha entries regardless of case.
        type(ui, "ALPHA"); key(ui, 40); key(ui, 40);                      // two matches: Down clamps at the second
        key(ui, 10);
        assertEquals(List.of("three0"), log);
        // With no matches Enter runs nothing and the palette stays open.
        palette.open(ui); type(ui, "zzz"); key(ui, 10);
        assertEquals(1, ui.overlayCount()); assertEquals(1, log.size());
    }

    @Test void materialDialogWritesTheCurrentThemeWithinRangeAndAppliesAPreset() {
        GlassSettingsDialog dialog = new GlassSettingsDialog(); dialog.open(ui);
        // The theme is set after the dialog opens. The frame that follows lets the dialog work on
        // this theme object.
        Theme current = Theme.light(); int surface = current.surface; ui.theme(current);
        frame(ui, 0);
        List<Slider> sliders = children(dialog, Slider.class);
        // Index 0 is the sigma slider and index 4 the tint slider.
        Slider sigma = sliders.get(0), tint = sliders.get(4);
        float y = sigma.absoluteY() + 16;
        // Dragging far past the track end clamps sigma at its upper bound, 32.
        press(ui, sigma.absoluteX() + 200, y); move(ui, sigma.absoluteX() + 900, y); release(ui, sigma.absoluteX() + 900, y);
        assertEquals(32, current.sigma);
        click(ui, tint.absoluteX() + 1, tint.absoluteY() + 16);
        // Tint drops to 0, but the theme's surface color is left alone.
        assertEquals(0, current.tint); assertEquals(surface, current.surface);
        // The first switch turns the background grid on.
        click(ui, children(dialog, Switch.class).get(0)); assertTrue(ui.background().grid());
        click(ui, children(dialog, Button.class).stream().filter(b -> b.text().equals(MaterialPreset.NORMAL.displayName())).findFirst().get());
        assertEquals(0, current.sigma); assertEquals(0, current.refraction);
        // After a frame the slider shows the preset's sigma.
        frame(ui, 1); assertEquals(0, sigma.value());                     // shows the preset's values
    }

    @Test void clickingATabShowsItsPage() {
        Tabs tabs = place(new Tabs(), 10, 10, 400, 200);
        TabPage first = new TabPage("one"), second = new TabPage("two");
        Button inFirst = new Button("x"); inFirst.bounds(16, 16, 100, 38); first.add(inFirst);
        int[] clicks = {0}, changes = {0}; inFirst.onClick(b -> clicks[0]++); tabs.onChange(t -> changes[0]++);
        tabs.page(first).page(second); ui.layout();
        assertTrue(first.visible()); assertFalse(second.visible());
        // The tab strip is 400 - 16 = 384 px wide inside padding 8. Three quarters along lands in
        // the second of two tabs.
        click(ui, 10 + 8 + 384 * .75f, 10 + 8 + 18);
        assertFalse(first.visible()); assertTrue(second.visible()); assertEquals(1, changes[0]);
        // A button on the now hidden page no longer takes clicks.
        click(ui, inFirst); assertEquals(0, clicks[0]);
    }

    @Test void breadcrumbClickReportsTheSegmentIndex() {
        Breadcrumb crumbs = place(new Breadcrumb("Home", "Docs", "File"), 10, 10, 400, 30);
        crumbs.onNavigate(i -> log.add("" + i));
        float home = 14 * .55f * 4;                                       // estimated width of "Home"
        // Segment 1 starts 4 + the width of "Home" + 24 px in, so adding 5 lands inside it.
        click(ui, 10 + 4 + home + 24 + 5, 25);
        // A click beyond all the segments reports nothing.
        click(ui, 10 + 390, 25);                                          // past the last segment
        // After replacing the segments, a click near the left edge reports segment 0.
        crumbs.segments("A", "B"); click(ui, 10 + 6, 25);
        assertEquals(List.of("1", "0"), log);
    }

    @Test void paginatorNextMovesThePageAndFiresOnChange() {
        Paginator pager = place(new Paginator().pages(12), 10, 10, 400, 34);
        int[] changes = {0}; pager.onChange(p -> changes[0]++);
        float next = 10 + 9 * 40 + 17;                                    // 8 page buttons fit between previous and next
        click(ui, next, 27); assertEquals(1, pager.page()); assertEquals(1, changes[0]);
        for (int i = 0; i < 11; i++) click(ui, next, 27);
        // Pages are numbered 0 to 11 for 12 pages, so the last of the eleven clicks is already at
        // 11 and fires nothing.
        assertEquals(11, pager.page()); assertEquals(11, changes[0]);          // the last click changed nothing
        // A click near the left edge hits the previous button.
        click(ui, 10 + 17, 27); assertEquals(10, pager.page());
    }
}
