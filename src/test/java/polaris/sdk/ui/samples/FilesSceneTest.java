/*
 * Walks the file-manager sample through its tree, breadcrumb, table, grid, name dialog and context
 * menu, checking folder ids, shown counts and the entries list. Helpers turn row names and menu
 * items into fixed pixel offsets, so a change in row heights breaks the clicks before any
 * assertion. The root shows six entries: creating one makes seven, deleting a folder makes five.
 */
package polaris.sdk.ui.samples;

import static org.junit.jupiter.api.Assertions.*;
import static polaris.sdk.ui.Drive.*;

import org.junit.jupiter.api.Test;

import polaris.sdk.ui.Ui;
import polaris.sdk.ui.UiEvent;
import polaris.sdk.ui.Widget;
import polaris.sdk.ui.controls.Table;
import polaris.sdk.ui.controls.TreeView;

class FilesSceneTest {
    private final FilesScene s = new FilesScene();
    private final Ui ui = FoodSceneTest.mount(s);
    private Widget find(String id) { return ui.find("files." + id); }
    private void tap(String id) { click(ui, find(id)); }
    private boolean has(String name) { return s.entries().stream().anyMatch(e -> e.name.equals(name)); }
    /** Clicks a row by name; clicks 2 is a double click, button 3 a right click. */
    private void row(String name, int clicks, int button) {
        // Layout runs first so absolute positions are current; row r is clicked 51 + 33 * r px
        // below the table top.
        Table t = (Table) find("table"); ui.layout();
        // Only a row whose column 0 equals the name is clicked; with no match no event is sent at
        // all.
        for (int r = 0; r < t.rowCount(); r++) if (t.cell(r, 0).value().equals(name)) for (int c = 1; c <= clicks; c++) {
            // The click count rises with each press, so the second press of a double click reports
            // clicks = 2.
            UiEvent e = pointer(UiEvent.Type.DOWN, t.absoluteX() + 40, t.absoluteY() + 51 + r * 33, button); e.clicks = c;
            ui.input(e); ui.input(pointer(UiEvent.Type.UP, e.x, e.y, button));
        }
    }
    /**
     * Vertical offsets of context-menu items; the tests pick items 0, 1 and 3.
     */
    private void menu(int item) { Widget m = ui.topOverlay(); click(ui, m.absoluteX() + 40, m.absoluteY() + new int[] {22, 54, 0, 95}[item]); }
    /** Commits a name in the name dialog; returns its hint, or null once closed. */
    private String name(String value) {
        // Ctrl+A (65) then backspace (8) empties the field, so each call replaces the name rather
        // than appending to it.
        tap("nameInput"); key(ui, 65, CTRL); key(ui, 8); ui.input(UiEvent.text(value)); tap("nameCommit");
        // A refused name keeps the dialog open with its hint in child 1; an accepted one closes it
        // and find returns null.
        Widget dialog = find("nameDialog"); return dialog == null ? null : dialog.children().get(1).text();
    }

    @Test void treeBreadcrumbAndUpNavigate() {
        Widget tree = find("tree");
        // The click 49 px down the tree picks the row for folder 1, which shows one entry.
        click(ui, tree.absoluteX() + 60, tree.absoluteY() + 49); assertEquals(1, s.currentFolder()); assertEquals(1, s.shownCount());
        // The left end of the breadcrumb is its root segment, leading back to folder 0.
        frame(ui, .1); Widget path = find("breadcrumb"); click(ui, path.absoluteX() + 10, path.absoluteY() + 14);
        assertEquals(0, s.currentFolder());
        row("项目", 2, 1); assertEquals(2, s.currentFolder()); tap("up"); assertEquals(0, s.currentFolder());
    }

    @Test void searchFiltersTheFolder() {
        tap("search"); type(ui, "md"); assertEquals(1, s.shownCount());
    }

    @Test void listAndGridViews() {
        click(ui, find("views").children().get(1));
        assertFalse(find("table").visible()); assertTrue(find("grid").visible());
        // The first grid tile is entry 4, and open on that selected folder enters it.
        Widget grid = find("grid"); click(ui, grid.absoluteX() + 30, grid.absoluteY() + 26); assertEquals(4, s.selectedId());
        tap("open"); assertEquals(4, s.currentFolder());
    }

    @Test void createAndRenameRefuseBadNames() {
        tap("create");
        // Refused in turn: a sibling's name, a path separator, blank text, and 21 emoji, which are
        // 42 UTF-16 chars and so over the 40 limit though only 21 code points.
        assertEquals("当前目录已有同名项目", name("文档")); assertEquals("名称不能包含路径或保留字符", name("a/b"));
        assertEquals("名称不能为空", name(" ")); assertEquals("名称不能超过 40 个字符", name("😀".repeat(21)));
        assertNull(name("归档")); assertTrue(has("归档")); assertEquals(7, s.shownCount());
        // The new folder also appears in the tree, making six visible rows.
        assertEquals(6, ((TreeView) find("tree")).visibleRows());
        row("归档", 1, 1); tap("rename");
        // Rename refuses a sibling's name but accepts a fresh one, replacing the old entry instead
        // of adding another.
        assertEquals("当前目录已有同名项目", name("项目")); assertNull(name("Archive")); assertTrue(has("Archive")); assertFalse(has("归档"));
    }

    @Test void openAndDoubleClick() {
        row("开始阅读.md", 1, 1); tap("open");
        // Opening a file shows a details dialog whose text includes its size; clicking its second
        // child closes it.
        assertTrue(find("details").children().get(0).text().contains("8 KB"));
        click(ui, find("details").children().get(1)); assertNull(find("details"));
        row("项目", 2, 1); assertEquals(2, s.currentFolder());
        row("界面草稿.json", 2, 1); assertNotNull(find("details"));
    }

    @Test void contextMenuOpensRenamesDeletes() {
        // Button 3 on the selected row opens the context menu: item 0 opens, item 1 renames, item
        // 3 deletes.
        row("文档", 1, 1); row("文档", 1, 3); menu(0); assertEquals(1, s.currentFolder());
        tap("create"); name("草稿"); tap("up");
        row("设计", 1, 1); row("设计", 1, 3); menu(1); name("Design"); assertTrue(has("Design"));
        row("文档", 1, 1); row("文档", 1, 3); menu(3);
        // Deleting a folder removes its contents too, including the draft created inside it.
        assertFalse(has("文档") || has("会议记录.md") || has("草稿")); assertEquals(5, s.shownCount());
    }
}
