/*
 * Shows six sample scenes behind one tab group, with only the selected scene attached below the
 * tabs. Scenes are created on first use and cached, so each keeps its state between switches. Tab
 * changes call select, which swaps the attached scene, calls appear on it and signals changed so
 * that listeners such as the launcher's scroll reset run.
 */
package polaris.sdk.ui.samples;

import polaris.sdk.ui.Widget;
import polaris.sdk.ui.controls.ButtonGroup;
import polaris.sdk.ui.controls.Label;
import polaris.sdk.ui.controls.Panel;

/** Six mutually exclusive scene applications over one shared widget set. */
public final class SceneExamples extends Panel {
    public static final String[] IDS = {"food", "chat", "client", "music", "settings", "files"};
    public static final String[] TITLES = {"外卖点餐", "即时聊天", "外挂面板", "音乐播放", "系统设置", "文件管理"};
    private final ButtonGroup selector = new ButtonGroup(TITLES);
    private final Label note = SceneSupport.caption("同一套控件，不同的生活场景。各示例数据仅保存在当前窗口。");
    /**
     * Holds one instance per tab once it is first opened, so switching back reuses that instance
     * instead of starting over.
     */
    private final SceneSupport.AppScene[] scenes = new SceneSupport.AppScene[IDS.length];
    private SceneSupport.AppScene active;
    private int selected;

    public SceneExamples() {
        glass(false);
        padding(0);
        gap(SceneSupport.GAP);
        clipChildren(false);
        id("sceneExamples");
        SceneSupport.mount(this, selector, "scene.selector");
        SceneSupport.mount(this, note, "scene.note");
        for (int i = 0; i < IDS.length; i++) selector.children().get(i).id("scene.tab." + IDS[i]);
        selector.onChange(source -> select(selector.selectedIndex()));
        select(0);
    }

    public int selectedIndex() { return selected; }
    public Widget selectedScene() { return active; }
    /**
     * Builds the scene on the first request and returns the same instance after that.
     */
    public Widget scene(int index) {
        if (index < 0 || index >= IDS.length) throw new IllegalArgumentException("scene index");
        if (scenes[index] == null) switch (index) {
            case 0: scenes[index] = new FoodScene(); break;
            case 1: scenes[index] = new ChatScene(); break;
            case 2: scenes[index] = new ClientScene(); break;
            case 3: scenes[index] = new MusicScene(); break;
            case 4: scenes[index] = new SettingsScene(); break;
            case 5: scenes[index] = new FilesScene(); break;
            default: throw new AssertionError();
        }
        return scenes[index];
    }

    public void select(int index) {
        if (index < 0 || index >= IDS.length) throw new IllegalArgumentException("scene index");
        // Choosing the active tab again only syncs the tab group; on the first call active is
        // null, so the scene is still attached.
        if (active != null && selected == index) {
            if (selector.selectedIndex() != index) selector.select(index);
            return;
        }
        if (active != null) remove(active);
        selected = index;
        active = (SceneSupport.AppScene) scene(index);
        add(active);
        active.appear();
        // If the group's select triggers its change listener, the nested select call hits the
        // early return above, because selected already equals index.
        if (selector.selectedIndex() != index) selector.select(index);
        changed();
    }

    /**
     * Accepts an id in any letter case or a number from 0 to 5: "MUSIC" and "3" both return 3, and
     * "7" throws.
     */
    public static int indexOf(String value) {
        for (int i = 0; i < IDS.length; i++) if (IDS[i].equalsIgnoreCase(value)) return i;
        try {
            int i = Integer.parseInt(value);
            if (i >= 0 && i < IDS.length) return i;
        } catch (NumberFormatException ignored) {}
        throw new IllegalArgumentException("Scene must be food, chat, client, music, settings, files or 0..5");
    }

    /**
     * The 44 px tabs and the note at 58 are followed by the scene at 98, and the total height
     * grows with the scene's preferred height.
     */
    @Override protected void layoutChildren() {
        SceneSupport.place(selector, 0, 0, w, 44);
        SceneSupport.place(note, 0, 58, w, 22);
        float height = active.preferredHeight(w);
        SceneSupport.place(active, 0, 98, w, height);
        h = 98 + height;
    }
}
