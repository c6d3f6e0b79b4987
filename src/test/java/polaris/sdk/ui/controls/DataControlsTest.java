/*
 * Exercises the data controls (grid, table, property grid, colour, date and time pickers, file and
 * directory browsers) by placing each on a window-sized Ui and feeding it pointer and key events.
 * Every placed widget bumps one shared counter on onChange, so tests can assert how many changes a
 * sequence of input produced. Pickers that open overlays are reached through ui.topOverlay(), and
 * file listings that arrive later are waited for by rendering frames until a condition holds.
 */
package polaris.sdk.ui.controls;

import static org.junit.jupiter.api.Assertions.*;
import static polaris.sdk.ui.Drive.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import polaris.sdk.ui.Drive;
import polaris.sdk.ui.Ui;
import polaris.sdk.ui.UiEvent;
import polaris.sdk.ui.Widget;

class DataControlsTest {
    private final Ui ui = Drive.ui();
    /**
     * Shared by every widget placed in a test, so its count sums the changes of all of them.
     */
    private int[] changes = {0};
    private <T extends Widget> T place(T w, float x, float y, float width, float height) { w.bounds(x, y, width, height); ui.root().add(w); w.onChange(c -> changes[0]++); return w; }
    /**
     * A plain click comes first, then a press carrying clicks 2 and its release, the order in
     * which a window reports a double click.
     */
    private void doubleClick(float x, float y) { click(ui, x, y); UiEvent e = pointer(UiEvent.Type.DOWN, x, y, 1); e.clicks = 2; ui.input(e); release(ui, x, y); }
    /** Renders frames until the condition holds, so posted results arrive; fails after 5 s. */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(5)) {
            // Frames are rendered at wall-clock seconds so posted tasks run between checks.
            assertTrue(System.currentTimeMillis() < end, "timed out"); frame(ui, System.nanoTime() / 1e9);
        }
    }

    @Test void gridClickReportsTheTileIndex() {
        GridView grid = place(new GridView(), 10, 10, 235, 196);
        grid.items("a", "b", "c", "d", "e", "f"); grid.columns(2);
        List<Integer> picks = new ArrayList<>(); grid.onSelection(picks::add);
        // Tile width is (235 − 2·8 − 8) / 2 = 105.5; x 180 is 170 into the grid, past the first
        // tile's right edge at 113.5, and y 100 is 90 in, past the first row's bottom at 60, so
        // the tile is row 1 × 2 + column 1 = 3.
        click(ui, 180, 100);                                  // padding 8, tiles 105.5 × 52, gap 8: column 1, row 1
        assertEquals(List.of(3), picks); assertEquals(1, changes[0]);
    }

    @Test void headerSortsAndDoubleClickEditsACell() {
        Table table = place(new Table().columns("name", "n"), 10, 10, 400, 203);
        table.row("b", "12").row("a", "8").row("c", "3");
        List<String> edits = new ArrayList<>(); table.onEdit((row, col, value) -> edits.add(row + "," + col + "=" + value));
        // The order 3, 8, 12 is numeric; a string sort would give 12, 3, 8.
        click(ui, 250, 20);                                   // header of "n": 3, 8, 12
        // The header takes 35 and rows 33, so this is the middle of the first shown row, "c".
        click(ui, 50, 10 + 35 + 16);
        // selectedRow reports the model index of "c", which was added third, not its shown
        // position; one change means the header click fired none.
        assertEquals(2, table.selectedRow()); assertEquals(1, changes[0]);
        doubleClick(50, 10 + 35 + 33 + 16);                   // "a", second shown
        assertInstanceOf(TableCell.class, ui.focused());
        type(ui, "z"); key(ui, 10);
        // The edit is reported against model row 1, where "a" was added, and focus returns from
        // the cell to the table.
        assertEquals(List.of("1,0=z"), edits); assertEquals("z", table.cell(1, 0).value()); assertSame(table, ui.focused());
        click(ui, 250, 20); click(ui, 50, 10 + 35 + 16);       // reversed: 12 first
        assertEquals(0, table.selectedRow());
    }

    @Test void propertyEditorsReportTypedValues() {
        PropertyGrid grid = place(new PropertyGrid(), 10, 10, 400, 202);
        grid.property("name", "x").property("blur", 18.0).property("on", false);
        List<String> log = new ArrayList<>(); grid.onPropertyChange((n, v) -> log.add(n + "=" + v + ":" + v.getClass().getSimpleName()));
        click(ui, grid.children().get(2));
        // Code 65 is VK_A, so Ctrl+A selects the old text and typing replaces it; each typed char
        // reports a value, hence 2.0 and then 20.0.
        click(ui, grid.children().get(1)); key(ui, 65, CTRL); type(ui, "20");
        click(ui, grid.children().get(0)); key(ui, 65, CTRL); type(ui, "y");
        // Each value keeps the type the property was created with: Boolean, Double and String.
        assertEquals(List.of("on=true:Boolean", "blur=2.0:Double", "blur=20.0:Double", "name=y:String"), log);
    }

    @Test void colorPickerHexFieldAndPlaneChangeTheColor() {
        ColorPicker picker = place(new ColorPicker(), 10, 10, 240, 38);
        click(ui, picker); Widget popup = ui.topOverlay();
        TextField hex = (TextField) ui.focused();
        key(ui, 65, CTRL); type(ui, "336699");
        // Six chars are typed but only one change is counted here.
        assertEquals(0xFF336699, picker.color()); assertEquals(1, changes[0]);
        float x = popup.absoluteX() + 100, y = popup.absoluteY() + 80;   // inside the plane, then dragged past its bottom left
        press(ui, x, y); move(ui, 0, 790); release(ui, 0, 790);
        // The drag past the plane's bottom left ends at opaque black, and the hex field shows the
        // alpha byte too.
        assertEquals(0xFF000000, picker.color()); assertEquals(3, changes[0]); assertEquals("#FF000000", hex.value());
    }

    @Test void pickedDateAndSteppedTimeAreReported() {
        DatePicker date = place(new DatePicker().value(LocalDate.of(2026, 9, 27)), 10, 10, 240, 41);
        click(ui, date); Widget calendar = ui.topOverlay();
        // The 1st's weekday from Monday gives its column; adding 9 days reaches the 10th.
        int index = LocalDate.of(2026, 9, 1).getDayOfWeek().getValue() - 1 + 9;   // the 10th, weeks from Monday
        // Cells are 36 wide and 32 high from an offset of (8, 66); adding half a cell aims at its
        // middle.
        click(ui, calendar.absoluteX() + 8 + index % 7 * 36 + 18, calendar.absoluteY() + 66 + index / 7 * 32 + 16);
        // Picking a day fires one change and closes the calendar.
        assertEquals(LocalDate.of(2026, 9, 10), date.value()); assertEquals(1, changes[0]); assertEquals(0, ui.overlayCount());
        TimePicker time = place(new TimePicker().value(LocalTime.of(14, 30)), 10, 60, 240, 41);
        // The picker spans x 10 to 250 with its middle at 130, so x 200 picks the minutes; 38 is
        // VK_UP.
        click(ui, 200, 80); key(ui, 38);                      // right of the colon: minutes
        assertEquals(LocalTime.of(14, 31), time.value());
        // 37 (VK_LEFT) switches to the hours and 40 (VK_DOWN) steps them back, making three
        // changes with the date's one.
        key(ui, 37); key(ui, 40);
        assertEquals(LocalTime.of(13, 31), time.value()); assertEquals(3, changes[0]);
    }

    @Test void pickersBrowseAFolderAndReportAFileAndADirectory(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("c")); Files.createDirectories(dir.resolve("b")); Files.writeString(dir.resolve("a.txt"), "");
        Files.writeString(dir.resolve("b/inner.txt"), "");
        String home = System.getProperty("user.home");
        // The pickers are expected to open in user.home, so it points at the temporary folder and
        // the finally block restores it.
        System.setProperty("user.home", dir.toString());
        try {
            List<Path> picked = new ArrayList<>();
            FilePicker files = place(new FilePicker(), 10, 10, 240, 40); files.onSelect(picked::add);
            click(ui, files); Widget browser = ui.topOverlay(); ListBox list = (ListBox) browser.children().get(0);
            await(() -> !list.items.isEmpty());
            // Folders come first, each with a trailing slash, then files.
            assertEquals(List.of("b/", "c/", "a.txt"), list.items);
            // The same point is the first list row in both browsers.
            float x = browser.absoluteX() + 100, row = browser.absoluteY() + 52 + 4 + 17;
            doubleClick(x, row);
            await(() -> list.items.equals(List.of("inner.txt")));
            doubleClick(x, row);
            // Double-clicking a file reports its path and closes the browser.
            assertEquals(List.of(dir.resolve("b/inner.txt")), picked); assertEquals(0, ui.overlayCount());

            DirectoryPicker folders = place(new DirectoryPicker(), 10, 60, 240, 40); folders.onSelect(picked::add);
            click(ui, folders); browser = ui.topOverlay(); ListBox dirs = (ListBox) browser.children().get(0);
            // The directory picker lists only the folders.
            await(() -> dirs.items.equals(List.of("b/", "c/")));
            doubleClick(x, browser.absoluteY() + 52 + 4 + 17); Label status = (Label) browser.children().get(3);
            // "b" holds a file but no folder, so the status label reports zero entries.
            await(() -> status.text().equals("0 项"));
            click(ui, browser.children().get(4));
            // The confirming button reports the folder being browsed, after the file picked
            // earlier.
            assertEquals(dir.resolve("b"), picked.get(1));
        } finally { System.setProperty("user.home", home); }
    }
}
