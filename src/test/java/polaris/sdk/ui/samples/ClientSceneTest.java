/*
 * Exercises the client sample's module tiles and inspector: category and text filters decide which
 * tiles are visible, tile switches and the inspector edit the same Module objects, and profiles,
 * snapshots and reset rewrite module fields in bulk. Four of the fifteen modules start enabled,
 * which the count assertions build on.
 */
package polaris.sdk.ui.samples;

import static org.junit.jupiter.api.Assertions.*;
import static polaris.sdk.ui.Drive.*;

import org.junit.jupiter.api.Test;

import polaris.sdk.ui.*;
import polaris.sdk.ui.controls.Switch;

class ClientSceneTest {
    private final ClientScene client = new ClientScene();
    private final Ui ui = FoodSceneTest.mount(client);
    /**
     * Fails with the module's name when no Module matches, so a renamed module shows up clearly.
     */
    private ClientScene.Module module(String name) { for (ClientScene.Module m : client.modules()) if (m.name.equals(name)) return m; throw new AssertionError(name); }
    /**
     * A tile counts as shown when the parent of its switch is visible, since filtering hides the
     * whole tile.
     */
    private boolean shown(String name) { return ui.find("client.toggle." + name).parent().visible(); }
    private void at(String id, float fraction) { FoodSceneTest.at(ui, id, fraction); }
    /**
     * One frame lets the combo's popup lay out before its row is clicked.
     */
    private void choose(String comboId, int row) { click(ui, comboId); frame(ui, .1); FoodSceneTest.menuRow(ui, row); }

    @Test void categoriesAndSearchFilterTheTiles() {
        // Category rows are 53 px high, so 2 * 53 + 22 lands inside the third row; that category
        // holds HUD, ESP and Fullbright but not KillAura.
        Widget list = ui.find("client.categories"); click(ui, list.absoluteX() + 40, list.absoluteY() + 2 * 53 + 22);
        assertTrue(shown("HUD") && shown("ESP") && shown("Fullbright")); assertFalse(shown("KillAura"));
        // "sp" must match ESP as well as Sprint and Speed, so the text filter ignores case.
        click(ui, "client.search"); type(ui, "sp");
        assertTrue(shown("Sprint") && shown("Speed") && shown("ESP")); assertFalse(shown("HUD"));
    }

    @Test void aTileSwitchTogglesItsModuleAndTheCount() {
        click(ui, "client.toggle.KillAura");
        assertTrue(module("KillAura").enabled); assertEquals(5, client.enabledCount());
        assertEquals("5 / 15 已启用 · 界面模拟", ui.find("client.count").text());
    }

    @Test void theInspectorEditsTheModuleItLoaded() {
        click(ui, "client.inspect.Velocity"); frame(ui, .1);
        ClientScene.Module v = module("Velocity"); assertSame(v, client.selectedModule());
        click(ui, "client.enabled"); assertTrue(v.enabled); assertTrue(((Switch) ui.find("client.toggle.Velocity")).selected());
        // A click at 99% of the track yields the full 100; near the left of the range slider only
        // the low end moves, to 0, while high stays 75.
        at("client.strength", .99f); assertEquals(100, v.strength, 1e-9);
        at("client.range", .01f); assertEquals(0, v.low, 1e-9); assertEquals(75, v.high, 1e-9);
        choose("client.mode", 2); assertEquals(2, v.mode);
        // Key code 70 with Ctrl is recorded as the text "Ctrl+F".
        click(ui, "client.key"); key(ui, 70, CTRL); assertEquals("Ctrl+F", v.shortcut);
        click(ui, "client.hold"); assertTrue(v.hold);
        // KillAura keeping mode 0 and strength 50 shows the inspector edits stayed on Velocity.
        frame(ui, .2); assertEquals(0, module("KillAura").mode); assertEquals(50, module("KillAura").strength, 1e-9);
    }

    @Test void aProfileChangesWhichModulesAreOn() {
        // Profile row 2 turns every module off; row 1 enables exactly four, including ESP and
        // Notifications but not Sprint, and the tile switches follow.
        choose("client.profile", 2); assertEquals(0, client.enabledCount());
        choose("client.profile", 1); assertEquals(4, client.enabledCount());
        assertTrue(module("ESP").enabled && module("Notifications").enabled && !module("Sprint").enabled);
        assertTrue(((Switch) ui.find("client.toggle.ESP")).selected());
    }

    @Test void saveSnapshotEnablesRestoreWhichBringsTheValuesBack() {
        assertFalse(ui.find("client.restore").enabled());
        // Restore stays disabled until a snapshot exists.
        click(ui, "client.save"); assertTrue(ui.find("client.restore").enabled());
        click(ui, "client.toggle.KillAura"); at("client.strength", .99f); click(ui, "client.hold");
        // Changes made after the snapshot are undone: KillAura is off again, without hold, at
        // strength 50, with four modules enabled.
        click(ui, "client.restore");
        ClientScene.Module k = module("KillAura");
        assertFalse(k.enabled || k.hold); assertEquals(50, k.strength, 1e-9); assertEquals(4, client.enabledCount());
        assertFalse(((Switch) ui.find("client.toggle.KillAura")).selected());
    }

    @Test void resetRestoresTheDefaults() {
        // Key code 71 without a modifier is stored as a shortcut, which reset must clear to an
        // empty string.
        at("client.strength", .99f); click(ui, "client.hold"); click(ui, "client.key"); key(ui, 71);
        click(ui, "client.reset");
        ClientScene.Module k = module("KillAura");
        assertEquals(50, k.strength, 1e-9); assertFalse(k.hold); assertEquals("", k.shortcut);
        // Child 3 of the slider's parent is its caption, which must show the reset value 50.
        assertEquals("参数强度  /  50", ui.find("client.strength").parent().children().get(3).text());
    }
}
