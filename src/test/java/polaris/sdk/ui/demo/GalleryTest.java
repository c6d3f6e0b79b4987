/*
 * Builds the demo Gallery inside a headless Ui and drives it through widget ids and Drive's input
 * helpers, checking the line the StatusBar shows after each action. open clicks a sidebar row and
 * lays the page out both before and after the click, so the new page's widgets have positions for
 * the later hit tests. withText and ofType search depth-first from a widget, and page returns the
 * page viewport to search in.
 */
package polaris.sdk.ui.demo;

import static org.junit.jupiter.api.Assertions.*;
import static polaris.sdk.ui.Drive.*;

import org.junit.jupiter.api.Test;

import polaris.sdk.ui.Antialiasing;
import polaris.sdk.ui.Drive;
import polaris.sdk.ui.Ui;
import polaris.sdk.ui.UiEvent;
import polaris.sdk.ui.Widget;
import polaris.sdk.ui.controls.Breadcrumb;
import polaris.sdk.ui.controls.MessageBox;
import polaris.sdk.ui.controls.StatusBar;

/** The Gallery built in a real Ui as Main builds it, driven through its widgets' ids. */
class GalleryTest {
    /**
     * These fields are not final because one test replaces both to start the Gallery on another
     * page.
     */
    private Ui ui = Drive.ui();
    private Gallery gallery = new Gallery(ui, 0);

    /**
     * Returns the text of the first StatusBar among the root's direct children, or null if there
     * is none.
     */
    private String log() { for (Widget w : ui.root().children()) if (w instanceof StatusBar) return w.text(); return null; }
    /**
     * Checks only the end of the status line, past the bracketed counter, and shows the full line
     * if the check fails.
     */
    private void logged(String text) { assertTrue(log().endsWith("] " + text), log()); }
    /** Clicks sidebar row i (12 px padding, 43 px rows 12 apart) and lays the new page out. */
    private void open(int page) { Widget n = ui.find("navigation"); ui.layout(); click(ui, n.absoluteX() + 40, n.absoluteY() + 12 + page * 55 + 21); ui.layout(); }
    /**
     * Depth-first search that returns the first widget whose text equals the given text, or null.
     */
    private Widget withText(Widget w, String text) {
        if (w.text().equals(text)) return w;
        for (Widget c : w.children()) { Widget found = withText(c, text); if (found != null) return found; }
        return null;
    }
    /**
     * Depth-first search that returns the first widget of the given type, the start widget
     * included, or null.
     */
    private <T extends Widget> T ofType(Widget w, Class<T> type) {
        if (type.isInstance(w)) return type.cast(w);
        for (Widget c : w.children()) { T found = ofType(c, type); if (found != null) return found; }
        return null;
    }
    private Widget page() { return ui.find("pageViewport"); }

    @Test void sidebarSwitchesPagesAlsoWhenStartedOnALaterOne() {
        // A new Ui and a Gallery started on page 7, with one frame run before any input.
        ui = Drive.ui(); gallery = new Gallery(ui, 7); frame(ui, 1);
        open(0);
        // Leaving the overview page and coming back replaces its widgets, so the picker from page
        // 7 is gone.
        assertEquals("[2] 打开 概览", log()); assertNotNull(ui.find("overviewBlur")); assertNull(ui.find("colorPicker"));
        open(3);
        assertEquals("[3] 打开 数值反馈", log()); assertNotNull(ui.find("valueSlider"));
    }

    @Test void paletteRunsTheCommandTyped() {
        // Ctrl+K opens the command palette, and Enter runs the command that matches the typed
        // text.
        key(ui, 75, CTRL); type(ui, "数据"); key(ui, 10);
        logged("打开 数据视图"); assertEquals(0, ui.overlayCount());
        // The palette also opens from its button, found by id.
        click(ui, "openCommandPalette"); type(ui, "网格"); key(ui, 10);
        assertTrue(ui.background().grid());
    }

    @Test void appearanceToggleKeepsSigma() {
        ui.theme().sigma(7);
        click(ui, "themeToggle");
        // Switching the appearance keeps the sigma set before it.
        assertFalse(ui.theme().dark); assertEquals(7, ui.theme().sigma); logged("外观已切换；材质参数已保留");
    }

    @Test void overviewBlurSwitchRestoresSigma() {
        ui.theme().sigma(12);
        // Turning the blur off sets sigma to 0. Turning it on again brings back the earlier 12.
        click(ui, "overviewBlur"); assertEquals(0, ui.theme().sigma); logged("背景模糊 false");
        frame(ui, 1);
        click(ui, "overviewBlur"); assertEquals(12, ui.theme().sigma); logged("背景模糊 true");
    }

    @Test void basicRadioGroupLogs() {
        // Clicks the radio group's third option.
        open(1); click(ui, ui.find("radioGroup").children().get(2));
        logged("单选组 已变更");
    }

    @Test void inputsTextFieldLogs() {
        open(2); click(ui, "textEditor"); type(ui, "a");
        logged("输入框 已变更");
    }

    @Test void feedbackMessageBoxResultIsLogged() {
        open(3); click(ui, withText(page(), "消息框"));
        click(ui, ui.topOverlay().children().get(0));
        logged("消息框结果 true");
    }

    @Test void containersBreadcrumbLogsTheLevel() {
        open(4); Breadcrumb crumbs = ofType(page(), Breadcrumb.class);
        // Unpainted, "工作区" is measured at 1 em a char: segment 1 starts 4 + 42 + 24 px in.
        click(ui, crumbs.absoluteX() + 80, crumbs.absoluteY() + 15);
        logged("面包屑第 2 级");
    }

    @Test void dataTableEditIsLogged() {
        open(5); Widget table = ui.find("dataTable");
        float x = table.absoluteX() + 40, y = table.absoluteY() + 35 + 16;
        // A second DOWN with a click count of 2 makes a double click, which starts editing the
        // cell. Enter then commits "Q".
        click(ui, x, y); UiEvent second = pointer(UiEvent.Type.DOWN, x, y, 1); second.clicks = 2; ui.input(second); release(ui, x, y);
        type(ui, "Q"); key(ui, 10);
        logged("表格 [0,0] = Q");
    }

    @Test void menusFileMenuRunsNew() {
        open(6); click(ui, "fileMenu");
        // The offset reaches the first item of the file menu.
        Widget menu = ui.topOverlay(); click(ui, menu.absoluteX() + 40, menu.absoluteY() + 22);
        logged("新建项目"); assertEquals(0, ui.overlayCount());
    }

    @Test void pickersDatePickerLogsTheDay() {
        open(7); click(ui, "datePicker");
        // September 2026 starts its grid on Monday 31 August; row 2, column 3 is the 17th.
        Widget calendar = ui.topOverlay(); click(ui, calendar.absoluteX() + 8 + 3 * 36 + 10, calendar.absoluteY() + 66 + 2 * 32 + 10);
        logged("日期 2026-09-17");
    }

    @Test void drawingAntialiasingGroupSetsTheTheme() {
        // The first option of the quality group sets antialiasing to OFF.
        open(8); click(ui, ui.find("qualityAA").children().get(0));
        assertEquals(Antialiasing.OFF, ui.theme().antialiasing); logged("抗锯齿 OFF");
    }

    @Test void scenesSelectorSwitchesTheScene() {
        open(9); assertNotNull(ui.find("scene.selector"));
        click(ui, "scene.tab.chat");
        assertEquals(1, gallery.sceneExamples().selectedIndex());
        // The selected scene belongs to the selector itself, which is its parent.
        assertSame(gallery.sceneExamples(), gallery.sceneExamples().selectedScene().parent());
    }
}
