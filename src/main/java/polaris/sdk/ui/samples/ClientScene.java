/*
 * Demo settings panel that keeps a list of module records and shows each one as a tile with a
 * switch in a filterable grid, next to an inspector that edits one chosen module. selectModule
 * loads the inspector controls from a module, and each control's change listener writes back into
 * that same record. After any enabled flag changes, refresh syncs every tile switch, the count
 * caption and the inspector switch. filter hides tiles by category or search text, and ModuleGrid
 * lays out only the visible tiles. Save copies every module into a snapshot list, and restore
 * writes it back by index.
 */
package polaris.sdk.ui.samples;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import polaris.sdk.ui.controls.Button;
import polaris.sdk.ui.controls.CheckBox;
import polaris.sdk.ui.controls.ComboSelect;
import polaris.sdk.ui.controls.KeyBindingField;
import polaris.sdk.ui.controls.Label;
import polaris.sdk.ui.controls.ListBox;
import polaris.sdk.ui.controls.Panel;
import polaris.sdk.ui.controls.RangeSlider;
import polaris.sdk.ui.controls.ScrollPane;
import polaris.sdk.ui.controls.SearchField;
import polaris.sdk.ui.controls.Slider;
import polaris.sdk.ui.controls.Switch;

/**
 * A ClickGUI-shaped specimen: a module grid with toggles plus an inspector that
 * edits a selected module's settings. Purely a configuration surface.
 */
public final class ClientScene extends SceneSupport.AppScene {

    /**
     * Mutable per-module settings; name is the key selectModule searches by, and category is a row
     * index of the categories list (0 to 4 here). The strength, low and high defaults are the same
     * values the reset button writes back.
     */
    public static final class Module {
        public final String name, description;
        public final int category;
        public boolean enabled, hold;
        public double strength = 50, low = 25, high = 75;
        public int mode;
        public String shortcut = "";

        Module(String name, String description, int category, boolean enabled) {
            this.name = name;
            this.description = description;
            this.category = category;
            this.enabled = enabled;
        }
    }

    /**
     * Only the constructor adds to modules, and it builds tiles by walking modules, so index i of
     * both lists refers to the same module and the order never changes.
     */
    private final List<Module> modules = new ArrayList<>();
    private final List<ModuleTile> tiles = new ArrayList<>();
    private final ListBox categories = new ListBox("战斗", "移动", "视觉", "世界", "杂项");
    private final SearchField search = new SearchField();
    private final ComboSelect profile = new ComboSelect("默认演示", "录制布局", "全部关闭");
    private final Button save = new Button("保存快照");
    private final Label count = SceneSupport.caption("");
    private final Panel grid = new Panel(), inspector = new Panel();
    private final ScrollPane modulesScroll = new ScrollPane();
    private final ModuleGrid content = new ModuleGrid();
    private final Label selectedName = SceneSupport.title("HUD"), selectedNote = SceneSupport.caption("");
    private final Label strengthLabel = SceneSupport.caption("参数强度  /  50"), rangeLabel = SceneSupport.caption("区间  /  25 – 75");
    private final Switch enabled = new Switch("启用此模块");
    private final Slider strength = new Slider();
    private final RangeSlider range = new RangeSlider();
    private final ComboSelect mode = new ComboSelect("标准", "平滑", "自定义");
    private final KeyBindingField key = new KeyBindingField();
    private final CheckBox hold = new CheckBox("仅按住时启用");
    private final Button reset = new Button("重置当前参数"), restore = new Button("载入快照");
    /**
     * Row of the categories list that filter matches when the search box is empty; the selection
     * listener maps any negative index to 0.
     */
    private int category;
    /**
     * Module the inspector edits; the constructor calls selectModule before it returns, so this is
     * non-null from then on.
     */
    private Module selected;
    /**
     * Null until save is first clicked; afterwards it holds one Snapshot per module, in the order
     * of modules.
     */
    private List<Snapshot> snapshot;

    /**
     * Copy of a module's editable fields only; name, description and category are never captured
     * or restored.
     */
    private static final class Snapshot {
        final boolean enabled, hold;
        final double strength, low, high;
        final int mode;
        final String shortcut;

        Snapshot(Module m) {
            enabled = m.enabled;
            hold = m.hold;
            strength = m.strength;
            low = m.low;
            high = m.high;
            mode = m.mode;
            shortcut = m.shortcut;
        }

        void apply(Module m) {
            m.enabled = enabled;
            m.hold = hold;
            m.strength = strength;
            m.low = low;
            m.high = high;
            m.mode = mode;
            m.shortcut = shortcut;
        }
    }

    public ClientScene() {
        super("POLARIS / ClickGUI", "外挂风格客户端面板 / 仅演示配置界面，不接入游戏或执行模块");
        id("scene.client");
        modules.add(new Module("KillAura", "目标配置界面 · 无游戏逻辑", 0, false));
        modules.add(new Module("Velocity", "受击参数界面 · 无游戏逻辑", 0, false));
        modules.add(new Module("AutoClicker", "点击参数界面 · 不执行点击", 0, false));
        modules.add(new Module("Sprint", "疾跑选项界面", 1, true));
        modules.add(new Module("Speed", "移动选项界面", 1, false));
        modules.add(new Module("Flight", "飞行选项界面", 1, false));
        modules.add(new Module("HUD", "屏幕信息组件", 2, true));
        modules.add(new Module("ESP", "轮廓显示选项", 2, false));
        modules.add(new Module("Fullbright", "亮度选项界面", 2, false));
        modules.add(new Module("Scaffold", "方块放置选项", 3, false));
        modules.add(new Module("AutoTool", "工具选项界面", 3, false));
        modules.add(new Module("ChestStealer", "容器选项界面", 3, false));
        modules.add(new Module("Notifications", "消息与状态提示", 4, true));
        modules.add(new Module("Theme", "外观参数界面", 4, true));
        modules.add(new Module("IRC", "聊天配置界面 · 不联网", 4, false));

        // The tiles must exist before the final filter and refresh run, so modules are filled
        // first, listeners are wired next, and initial selection happens at the end.
        SceneSupport.mount(this, search, "client.search");
        search.placeholder("搜索模块…");
        search.onChange(source -> filter());
        SceneSupport.mount(this, profile, "client.profile");
        profile.onChange(source -> applyProfile(profile.selectedIndex()));
        SceneSupport.mount(this, save, "client.save");
        // Each click replaces the previous snapshot with a new one, and it is the only place
        // restore becomes clickable, since restore starts disabled.
        save.onClick(source -> {
            snapshot = new ArrayList<>();
            for (Module m : modules) snapshot.add(new Snapshot(m));
            restore.enabled(true);
            SceneSupport.notice(this, "配置快照已保存", "仅保存在本次展示窗口中。");
        });
        SceneSupport.mount(this, count, "client.count");

        SceneSupport.mount(this, categories, "client.categories");
        categories.glass(false).padding(0).rowHeight(45).rowGap(8);
        categories.onSelection(i -> {
            category = Math.max(0, i);
            filter();
        });
        SceneSupport.mount(this, grid, "client.modules");
        SceneSupport.mount(grid, modulesScroll, "client.moduleScroll");
        modulesScroll.glass(false).padding(0).layout(Panel.Layout.COLUMN);
        modulesScroll.add(content);
        for (Module module : modules) {
            ModuleTile t = new ModuleTile(module);
            tiles.add(t);
            content.add(t);
        }
        SceneSupport.mount(this, inspector, "client.inspector");
        SceneSupport.mount(inspector, selectedName, "client.selected");
        SceneSupport.mount(inspector, selectedNote, null);
        SceneSupport.mount(inspector, enabled, "client.enabled");
        // Writing the flag is followed by refresh so the grid tile for the same module and the
        // count caption match the inspector switch.
        enabled.onChange(source -> {
            if (selected != null) {
                selected.enabled = enabled.selected();
                refresh();
            }
        });
        strength.range(0, 100).continuous();
        SceneSupport.mount(inspector, strengthLabel, null);
        SceneSupport.mount(inspector, strength, "client.strength");
        // The label shows the rounded value, so a slider value of 49.6 reads as 50.
        strength.onChange(source -> {
            selected.strength = strength.value();
            refreshLabels();
        });
        range.range(0, 100);
        SceneSupport.mount(inspector, rangeLabel, null);
        SceneSupport.mount(inspector, range, "client.range");
        range.onChange(source -> {
            selected.low = range.low();
            selected.high = range.high();
            refreshLabels();
        });
        SceneSupport.mount(inspector, mode, "client.mode");
        mode.onChange(source -> {
            if (selected != null) selected.mode = mode.selectedIndex();
        });
        SceneSupport.mount(inspector, key, "client.key");
        key.onChange(source -> {
            if (selected != null) selected.shortcut = key.value();
        });
        SceneSupport.mount(inspector, hold, "client.hold");
        hold.onChange(source -> selected.hold = hold.selected());
        SceneSupport.mount(inspector, reset, "client.reset");
        // Settings go back to their defaults but the enabled flag is kept; selectModule then
        // pushes the new values into every inspector control and label.
        reset.onClick(source -> {
            selected.strength = 50;
            selected.low = 25;
            selected.high = 75;
            selected.mode = 0;
            selected.shortcut = "";
            selected.hold = false;
            selectModule(selected.name);
        });
        SceneSupport.mount(inspector, restore, "client.restore");
        restore.enabled(false);
        // Entry i of the snapshot is applied to module i, which relies on the fixed order of
        // modules; refresh follows because restored enabled flags can differ from the tile
        // switches.
        restore.onClick(source -> {
            if (snapshot != null) {
                for (int i = 0; i < modules.size(); i++) snapshot.get(i).apply(modules.get(i));
                selectModule(selected.name);
                refresh();
            }
        });
        // Selecting row 0, loading KillAura and refreshing puts the inspector, the tiles and the
        // count caption in line with the initial module data.
        categories.select(0);
        selectModule("KillAura");
        refresh();
    }

    /**
     * The list is read-only, but the Module objects in it are the live, mutable records.
     */
    public List<Module> modules() {
        return Collections.unmodifiableList(modules);
    }

    public Module selectedModule() {
        return selected;
    }

    public int enabledCount() {
        int n = 0;
        for (Module m : modules) if (m.enabled) n++;
        return n;
    }

    /**
     * Linear search by exact, case-sensitive name; the first match loads every inspector control
     * from the record, and no match throws IllegalArgumentException carrying the name.
     */
    public void selectModule(String name) {
        for (Module m : modules) if (m.name.equals(name)) {
            selected = m;
            selectedName.text(m.name);
            selectedNote.text(m.description);
            enabled.selected(m.enabled);
            strength.value(m.strength);
            range.values(m.low, m.high);
            mode.select(m.mode);
            key.value(m.shortcut);
            hold.selected(m.hold);
            refreshLabels();
            return;
        }
        throw new IllegalArgumentException(name);
    }

    /**
     * Math.round rounds halves up, so low 24.5 and high 75.4 display as 25 – 75.
     */
    private void refreshLabels() {
        strengthLabel.text("参数强度  /  " + Math.round(selected.strength));
        rangeLabel.text("区间  /  " + Math.round(selected.low) + " – " + Math.round(selected.high));
    }

    /**
     * Each tile switch is reset from its model, so after a profile or snapshot change the grid
     * matches the data.
     */
    private void refresh() {
        for (ModuleTile t : tiles) t.toggle.selected(t.model.enabled);
        count.text(enabledCount() + " / " + modules.size() + " 已启用 · 界面模拟");
        if (selected != null) enabled.selected(selected.enabled);
    }

    /**
     * With an empty query, every tile in the current category is shown, since any name contains
     * the empty string. With a non-empty query the category is ignored: the query matches the
     * lower-cased name or the description as written, so " Spe " becomes "spe" and shows Speed.
     */
    private void filter() {
        String query = search.value().trim().toLowerCase(Locale.ROOT);
        for (ModuleTile t : tiles) {
            t.visible((!query.isEmpty() || t.model.category == category)
                    && (t.model.name.toLowerCase(Locale.ROOT).contains(query) || t.model.description.contains(query)));
        }
    }

    /**
     * Overwrites every module's enabled flag. Index 0 enables exactly HUD, Sprint, Theme and
     * Notifications. Index 1 enables category 2 plus Notifications. Any other index, such as 2,
     * disables all.
     */
    private void applyProfile(int profileIndex) {
        for (Module m : modules) m.enabled
                = profileIndex == 0 ? (m.name.equals("HUD") || m.name.equals("Sprint") || m.name.equals("Theme") || m.name.equals("Notifications"))
                : profileIndex == 1 ? m.category == 2 || m.name.equals("Notifications") : false;
        refresh();
    }

    @Override
    public float preferredHeight(float width) {
        // Stacked layouts place the inspector below the grid, so they need the taller height.
        return width < 900 ? 1060 : 630;
    }

    @Override
    protected void layoutChildren() {
        // Below 900 wide the inspector spans the full width at y 562; otherwise it is a 270-wide
        // right column. For w = 1000 the grid is 1000 − 132 − 270 − 24 = 574 wide, and for stacked
        // w = 800 it is 800 − 132 − 12 = 656.
        header();
        boolean stacked = w < 900;
        float inspectorW = stacked ? w : 270, categoriesW = 132;
        float gridW = stacked ? w - categoriesW - 12 : w - categoriesW - inspectorW - 24;
        // The search box fills what the profile and save controls leave (346), but never shrinks
        // below 120; w = 1000 gives 654.
        SceneSupport.place(search, 0, 76, Math.max(120, w - 346), 36);
        SceneSupport.place(profile, w - 334, 76, 186, 36);
        SceneSupport.place(save, w - 136, 76, 136, 36);
        SceneSupport.place(categories, 0, 132, categoriesW, 360);
        SceneSupport.place(grid, categoriesW + 12, 132, gridW, 414);
        SceneSupport.place(modulesScroll, 16, 16, gridW - 32, 414 - 32);
        // The scroll content takes the scroll pane's content width but keeps its own height, which
        // ModuleGrid derives from its visible tiles.
        content.bounds(0, 0, modulesScroll.contentWidth(), content.height());
        SceneSupport.place(inspector, stacked ? 0 : w - inspectorW, stacked ? 562 : 132, inspectorW, 414);
        SceneSupport.place(selectedName, 16, 16, inspectorW - 32, 28);
        SceneSupport.place(selectedNote, 16, 49, inspectorW - 32, 22);
        SceneSupport.place(enabled, 16, 82, inspectorW - 32, 32);
        SceneSupport.place(strengthLabel, 16, 128, inspectorW - 32, 20);
        SceneSupport.place(strength, 16, 153, inspectorW - 32, 28);
        SceneSupport.place(rangeLabel, 16, 193, inspectorW - 32, 20);
        SceneSupport.place(range, 16, 217, inspectorW - 32, 28);
        SceneSupport.place(mode, 16, 257, inspectorW - 32, 32);
        SceneSupport.place(key, 16, 301, inspectorW - 32, 32);
        SceneSupport.place(hold, 16, 345, inspectorW - 32, 27);
        // This replaces the 414 height given by place with 458, so the buttons at y 399 with
        // height 36 end at 435, inside the panel.
        inspector.bounds(inspector.x(), inspector.y(), inspectorW, 458);
        // Two equal buttons with 16 outer margins and a 12 gap: for width 270 each is 113 wide and
        // restore starts at 141.
        SceneSupport.place(reset, 16, 399, (inspectorW - 44) / 2, 36);
        SceneSupport.place(restore, 28 + (inspectorW - 44) / 2, 399, (inspectorW - 44) / 2, 36);
        // The scene height is taken from whichever of grid or inspector ends lower, leaving 12
        // above the 22-high count caption and 6 below it.
        float bottom = Math.max(grid.y() + grid.height(), inspector.y() + inspector.height());
        SceneSupport.place(count, 0, bottom + 12, w, 22);
        h = bottom + 40;
    }

    private final class ModuleGrid extends Panel {
        ModuleGrid() {
            glass(false);
            padding(0);
            clipChildren(false);
        }

        @Override
        protected void layoutChildren() {
            // Two columns from 420 wide; for w = 500 each tile is (500 − 12) / 2 = 244. Hidden
            // tiles take no slot, so visible ones pack without gaps.
            int columns = w >= 420 ? 2 : 1, shown = 0;
            float tileW = (w - (columns - 1) * 12f) / columns;
            for (ModuleTile t : ClientScene.this.tiles) if (t.visible()) {
                SceneSupport.place(t, (shown % columns) * (tileW + 12), (shown / columns) * 112, tileW, 100);
                shown++;
            }
            // Rows are the ceiling of shown / columns at a 112 pitch (100 tile + 12 gap); 5 tiles
            // in 2 columns give 336, and an empty grid keeps a height of 1.
            h = Math.max(1, ((shown + columns - 1) / columns) * 112);
        }
    }

    /**
     * Toggling writes the model and refreshes the whole scene so the count and the inspector
     * switch follow; the settings button loads this module into the inspector.
     */
    private final class ModuleTile extends Panel {
        final Module model;
        final Switch toggle;
        final Label note;
        final Button settings = new Button("参数");

        ModuleTile(Module model) {
            this.model = model;
            toggle = new Switch(model.name);
            toggle.selected(model.enabled);
            note = SceneSupport.caption(model.description);
            SceneSupport.mount(this, toggle, "client.toggle." + model.name);
            SceneSupport.mount(this, note, null);
            SceneSupport.mount(this, settings, "client.inspect." + model.name);
            toggle.onChange(source -> {
                model.enabled = toggle.selected();
                ClientScene.this.refresh();
            });
            settings.onClick(source -> ClientScene.this.selectModule(model.name));
        }

        @Override
        protected void layoutChildren() {
            // The settings button is pinned to the tile's bottom-right corner, 12 from the right
            // edge, so it moves as the tile width changes.
            SceneSupport.place(toggle, 12, 10, w - 24, 30);
            SceneSupport.place(note, 12, 47, w - 24, 20);
            SceneSupport.place(settings, w - 74, 71, 62, 24);
        }
    }
}
