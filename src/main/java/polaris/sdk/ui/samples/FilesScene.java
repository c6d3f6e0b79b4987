/*
 * Keeps an in-memory list of entries linked by parent id, with 0 as the root, and shows the
 * current folder's children in a table or grid beside a folder tree and a breadcrumb. navigate
 * sets the current folder, clears search and selection, then calls refresh, which filters by
 * parent and search text, sorts, and reloads table, grid, breadcrumb and the up button. The
 * selection is an entry id in `selected`, set from table or grid events and reset to -1 on every
 * refresh. Create, rename and delete change `entries`, then call refresh and rebuildTree, because
 * the tree is rebuilt whole.
 */
package polaris.sdk.ui.samples;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import polaris.sdk.ui.UiEvent;
import polaris.sdk.ui.controls.Breadcrumb;
import polaris.sdk.ui.controls.Button;
import polaris.sdk.ui.controls.ButtonGroup;
import polaris.sdk.ui.controls.GridView;
import polaris.sdk.ui.controls.Label;
import polaris.sdk.ui.controls.Modal;
import polaris.sdk.ui.controls.Panel;
import polaris.sdk.ui.controls.PopupMenu;
import polaris.sdk.ui.controls.ProgressBar;
import polaris.sdk.ui.controls.SearchField;
import polaris.sdk.ui.controls.Table;
import polaris.sdk.ui.controls.TextField;
import polaris.sdk.ui.controls.TreeNode;
import polaris.sdk.ui.controls.TreeView;

/** Parent-child virtual files; no filesystem access is made. */
public final class FilesScene extends SceneSupport.AppScene {
    /**
     * One virtual item; parent 0 means it sits at the root, and only the name changes after
     * construction, through renaming.
     */
    public static final class Entry {
        public final int id;
        public final int parent;
        public String name;
        public final boolean folder;
        public final int kilobytes;
        Entry(int id, int parent, String name, boolean folder, int kilobytes) {
            this.id = id;
            this.parent = parent;
            this.name = name;
            this.folder = folder;
            this.kilobytes = kilobytes;
        }
    }

    private final List<Entry> entries = new ArrayList<Entry>();
    /**
     * Starts above the seeded ids 1 to 9, so each created folder gets a fresh id.
     */
    private int nextId = 10;
    /**
     * Id of the folder being shown; 0 is the root, which has no Entry of its own.
     */
    private int folder;
    private int selected = -1;
    private final Panel folders = new Panel();
    private final Panel body = new Panel();
    private TreeView tree;
    private final Breadcrumb path = new Breadcrumb("工作空间");
    private final SearchField search = new SearchField();
    private final Button up = new Button("上一级");
    private final Button create = new Button("新建文件夹");
    private final Button rename = new Button("重命名");
    private final Button open = new Button("打开 / 详情");
    private final ButtonGroup views = new ButtonGroup("列表", "网格");
    private final FileTable table = new FileTable();
    private final GridView grid = new GridView();
    /**
     * The current folder's children after filtering and sorting, in the same order as the table
     * rows and grid items, so a grid index maps to an entry through this list.
     */
    private final List<Entry> shown = new ArrayList<Entry>();
    private final Label summary = SceneSupport.caption("");
    private final Label storage = SceneSupport.caption("虚拟文件，不读取或修改磁盘。");
    private final ProgressBar usage = new ProgressBar();

    public FilesScene() {
        super("文件工作空间", "文件管理 / 目录树、面包屑、排序、筛选、列表网格与操作弹窗");
        id("scene.files");
        // Ids 1 to 4 are root folders, 5 and 6 are root files, and 7, 8 and 9 are files inside
        // folders 1, 2 and 3.
        entries.add(new Entry(1, 0, "文档", true, 0));
        entries.add(new Entry(2, 0, "项目", true, 0));
        entries.add(new Entry(3, 0, "设计", true, 0));
        entries.add(new Entry(4, 0, "下载", true, 0));
        entries.add(new Entry(5, 0, "开始阅读.md", false, 8));
        entries.add(new Entry(6, 0, "演示说明.txt", false, 4));
        entries.add(new Entry(7, 1, "会议记录.md", false, 12));
        entries.add(new Entry(8, 2, "界面草稿.json", false, 24));
        entries.add(new Entry(9, 3, "配色方案.txt", false, 3));

        SceneSupport.mount(this, folders, "files.folders");
        SceneSupport.mount(this, body, "files.body");
        SceneSupport.mount(this, storage, null);
        // Needs the seeded entries first; it also creates `tree`, which layoutChildren places.
        rebuildTree();

        SceneSupport.mount(body, path, "files.breadcrumb");
        // Segment i matches index i of pathIds, whose first element is always the root; inside
        // folder 2 the path is [0, 2], so segment 0 returns to the root.
        path.onNavigate(i -> navigate(pathIds().get(i)));
        SceneSupport.mount(body, up, "files.up");
        // The root has no Entry, so the guard keeps entry(0) from throwing.
        up.onClick(s -> { if (folder != 0) navigate(entry(folder).parent); });
        SceneSupport.mount(body, search, "files.search");
        search.placeholder("搜索当前目录…");
        search.onChange(s -> refresh());
        SceneSupport.mount(body, views, "files.views");
        views.select(0);
        views.onChange(s -> {
            // Both views always hold the same items; only one is visible.
            table.visible(views.selectedIndex() == 0);
            grid.visible(views.selectedIndex() == 1);
        });
        SceneSupport.mount(body, create, "files.create");
        create.onClick(s -> nameDialog(false));
        SceneSupport.mount(body, rename, "files.rename");
        rename.onClick(s -> nameDialog(true));
        SceneSupport.mount(body, open, "files.open");
        open.onClick(s -> openSelected());

        SceneSupport.mount(body, table, "files.table");
        table.columns("名称", "类型", "大小 KB").editable(false);
        table.onChange(s -> { selected = selectedFromTable(); refreshSelection(); });
        SceneSupport.mount(body, grid, "files.grid");
        grid.columns(3);
        grid.glass(false).padding(0);
        grid.onSelection(i -> {
            if (i >= 0 && i < shown.size()) { selected = shown.get(i).id; refreshSelection(); }
        });
        grid.visible(false);
        PopupMenu menu = new PopupMenu()
                .item("打开 / 查看详情", this::openSelected)
                .item("重命名", () -> nameDialog(true))
                .separator()
                .item("从演示中删除", this::deleteSelected);
        table.context(menu);
        grid.context(menu);
        SceneSupport.mount(body, summary, "files.summary");
        SceneSupport.mount(folders, usage, "files.usage");
        // The usage bar holds a fixed value and is not computed from the entries' sizes.
        usage.value(0.31);
        refresh();
    }

    public List<Entry> entries() { return Collections.unmodifiableList(entries); }
    public int currentFolder() { return folder; }
    public int selectedId() { return selected; }
    public int shownCount() { return shown.size(); }
    /**
     * Linear search by id; an unknown id throws instead of returning null, so callers must pass
     * ids that still exist.
     */
    private Entry entry(int id) {
        for (Entry e : entries) if (e.id == id) return e;
        throw new IllegalArgumentException("entry " + id);
    }

    public void navigate(int target) {
        // Target 0 is accepted without lookup; a file id is rejected, and an unknown id throws
        // from entry.
        if (target != 0 && !entry(target).folder) throw new IllegalArgumentException("not a folder");
        folder = target;
        search.value("");
        selected = -1;
        refresh();
    }

    /**
     * Walks parent links up from the current folder, prepending each id, then prepends the root;
     * for a new folder 10 inside folder 1 this yields [0, 1, 10].
     */
    private List<Integer> pathIds() {
        List<Integer> out = new ArrayList<Integer>();
        int current = folder;
        while (current != 0) {
            out.add(0, current);
            current = entry(current).parent;
        }
        out.add(0, 0);
        return out;
    }

    private void refresh() {
        shown.clear();
        // An empty query keeps every child, because any string contains the empty string; both
        // sides are lowercased with the root locale.
        String query = search.value().trim().toLowerCase(Locale.ROOT);
        for (Entry e : entries) {
            if (e.parent != folder) continue;
            if (e.name.toLowerCase(Locale.ROOT).contains(query)) shown.add(e);
        }
        // Folders sort before files, and items of the same kind sort by name ignoring case, so the
        // folder "项目" comes before the file "开始阅读.md".
        Collections.sort(shown, (a, b) -> a.folder == b.folder
                ? a.name.compareToIgnoreCase(b.name) : a.folder ? -1 : 1);
        table.reload(shown);
        List<String> names = new ArrayList<String>();
        for (Entry e : shown) names.add(e.name);
        grid.items(names);
        // Rows were replaced, so any previous selection no longer refers to a visible item.
        selected = -1;
        List<String> crumbs = new ArrayList<String>();
        for (int id : pathIds()) crumbs.add(id == 0 ? "工作空间" : entry(id).name);
        path.segments(crumbs.toArray(new String[0]));
        up.enabled(folder != 0);
        refreshSelection();
    }

    private void refreshSelection() {
        rename.enabled(selected >= 0);
        open.enabled(selected >= 0);
        // Looks up the selected name, so `selected` must be -1 or an existing id here.
        summary.text(shown.size() + " 个项目" + (selected >= 0 ? "  ·  选中 " + entry(selected).name : "") + "  /  仅内存数据");
    }

    /**
     * Maps the table row back to an entry by its name in column 0, searching only the shown
     * entries; validateName keeps names unique within a folder, ignoring case.
     */
    private int selectedFromTable() {
        int row = table.selectedRow();
        if (row < 0 || row >= table.rowCount()) return -1;
        String name = table.cell(row, 0).value();
        for (Entry e : shown) if (e.name.equals(name)) return e.id;
        return -1;
    }

    /**
     * A selected folder is entered; a file gets a details modal, which is only opened when the
     * scene is attached to a ui.
     */
    public void openSelected() {
        if (selected < 0) return;
        Entry item = entry(selected);
        if (item.folder) { navigate(item.id); return; }
        Modal details = new Modal("文件详情 · 本地示例");
        details.bounds(0, 0, 440, 247);
        details.id("files.details");
        Label info = new Label("名称：" + item.name + "\n类型：演示文档\n大小：" + item.kilobytes
                + " KB\n这里没有对应的真实磁盘文件。").size(14);
        SceneSupport.place(info, 16, 72, 408, 108);
        details.add(info);
        Button close = new Button("关闭");
        SceneSupport.place(close, 308, 197, 116, 34);
        close.onClick(s -> details.close());
        details.add(close);
        if (ui != null) details.open(ui);
    }

    /**
     * Returns an empty string when the name is acceptable, otherwise the message to show. Length
     * is checked on the name as given, while duplicates are compared trimmed and ignoring case
     * among the current folder's items, skipping exceptId so renaming an item to its own name
     * passes; create passes -1, which matches no entry id.
     */
    private String validateName(String name, int exceptId) {
        if (name.trim().isEmpty()) return "名称不能为空";
        if (name.length() > 40) return "名称不能超过 40 个字符";
        if (name.matches(".*[\\\\/:*?\"<>|].*")) return "名称不能包含路径或保留字符";
        for (Entry e : entries) {
            if (e.parent == folder && e.id != exceptId
                    && e.name.equalsIgnoreCase(name.trim())) return "当前目录已有同名项目";
        }
        return "";
    }

    private void nameDialog(boolean existing) {
        if (ui == null || (existing && selected < 0)) return;
        // Captured when the dialog opens, so a later selection change does not redirect the
        // rename.
        final int target = existing ? selected : -1;
        Modal dialog = new Modal(existing ? "重命名演示项目" : "新建演示文件夹");
        dialog.id("files.nameDialog");
        dialog.bounds(0, 0, 440, 245);
        TextField input = new TextField(existing ? entry(target).name : "新建文件夹");
        input.maxLength(40);
        input.id("files.nameInput");
        SceneSupport.place(input, 16, 75, 408, 38);
        dialog.add(input);
        Label hint = SceneSupport.caption("只修改内存中的项目，不写入磁盘。");
        SceneSupport.place(hint, 16, 131, 408, 28);
        dialog.add(hint);
        Button cancel = new Button("取消");
        Button confirm = new Button(existing ? "保存名称" : "创建").primary(true);
        confirm.id("files.nameCommit");
        SceneSupport.place(cancel, 16, 189, 128, 38);
        SceneSupport.place(confirm, 156, 189, 268, 38);
        dialog.add(cancel);
        dialog.add(confirm);
        cancel.onClick(s -> dialog.close());
        // Shared by the confirm button and Enter in the field; on a validation error the dialog
        // stays open and the hint shows the message.
        Runnable commit = () -> {
            String name = input.value().trim();
            String error = validateName(name, target);
            if (!error.isEmpty()) { hint.text(error); return; }
            // Renaming keeps id and parent; creating always adds an empty folder of 0 KB in the
            // current folder.
            if (existing) entry(target).name = name;
            else entries.add(new Entry(nextId++, folder, name, true, 0));
            refresh();
            // The tree shows folder names, so it must be rebuilt after any name or folder change.
            rebuildTree();
            dialog.close();
        };
        confirm.onClick(s -> commit.run());
        input.onSubmit(s -> commit.run());
        dialog.open(ui);
        // Runs after open so the whole proposed name is selected and typing replaces it.
        input.selectAll();
    }

    public void deleteSelected() {
        if (selected < 0) return;
        // Collects the selected id plus every descendant, whatever its depth.
        Set<Integer> doomed = new HashSet<Integer>();
        doomed.add(selected);
        boolean grew;
        // Repeats passes until one adds nothing, so children listed before their parent are still
        // caught; deleting folder 1 holding folder 10 with file 11 adds 7 and 10, then 11, then
        // stops.
        do {
            grew = false;
            for (Entry e : entries) if (doomed.contains(e.parent) && doomed.add(e.id)) grew = true;
        } while (grew);
        // Removal goes through the iterator so the list can shrink while it is being walked.
        Iterator<Entry> it = entries.iterator();
        while (it.hasNext()) if (doomed.contains(it.next().id)) it.remove();
        refresh();
        rebuildTree();
        SceneSupport.notice(this, "演示项目已删除", "真实文件与目录没有被读取或更改。");
    }

    /**
     * Discards the old tree and builds a new one from the root folders; the new tree is positioned
     * at the next layout.
     */
    private void rebuildTree() {
        if (tree != null) folders.remove(tree);
        tree = new TreeView();
        tree.id("files.tree");
        TreeNode root = new TreeNode("工作空间").data(0);
        for (Entry e : entries) if (e.folder && e.parent == 0) root.node(node(e));
        tree.root(root);
        // Each node's data is the folder id, and the root's data is 0, so selecting it returns to
        // the root.
        tree.onChange(s -> { if (tree.selected() != null) navigate((Integer) tree.selected().data()); });
        folders.add(tree);
    }

    /**
     * Recurses into child folders only; files never appear in the tree.
     */
    private TreeNode node(Entry e) {
        TreeNode n = new TreeNode(e.name).data(e.id);
        for (Entry c : entries) if (c.folder && c.parent == e.id) n.node(node(c));
        return n;
    }

    @Override public float preferredHeight(float width) { return width < 760 ? 746 : 574; }

    /**
     * Below 760 wide the folder panel sits above the body at full width; otherwise it is 216 wide
     * on the left with a 12 gap.
     */
    @Override protected void layoutChildren() {
        header();
        boolean narrow = w < 760;
        float leftWidth = narrow ? w : 216;
        float rightWidth = narrow ? w : w - leftWidth - 12;
        SceneSupport.place(folders, 0, 76, leftWidth, narrow ? 160 : 450);
        SceneSupport.place(tree, 16, 16, leftWidth - 32, narrow ? 100 : 365);
        SceneSupport.place(usage, 16, folders.height() - 32, leftWidth - 32, 8);
        SceneSupport.place(body, narrow ? 0 : leftWidth + 12, narrow ? 248 : 76, rightWidth, 450);
        SceneSupport.place(path, 16, 16, rightWidth - 140, 28);
        SceneSupport.place(up, rightWidth - 112, 12, 96, 32);
        SceneSupport.place(search, 16, 58, rightWidth - 212, 34);
        SceneSupport.place(views, rightWidth - 184, 58, 168, 34);
        SceneSupport.place(create, 16, 104, 132, 32);
        SceneSupport.place(rename, 160, 104, 100, 32);
        SceneSupport.place(open, 272, 104, 124, 32);
        SceneSupport.place(table, 16, 148, rightWidth - 32, 247);
        SceneSupport.place(grid, 16, 148, rightWidth - 32, 247);
        // Narrow bodies get two grid columns instead of three.
        grid.columns(rightWidth < 600 ? 2 : 3);
        SceneSupport.place(summary, 16, 412, rightWidth - 32, 22);
        SceneSupport.place(storage, 0, body.y() + body.height() + 16, w, 24);
        // Gives 76 + 450 + 48 = 574 when wide and 248 + 450 + 48 = 746 when narrow, the same
        // heights preferredHeight reports.
        h = body.y() + body.height() + 48;
    }

    private final class FileTable extends Table {
        /**
         * Clears rows and resets scroll and sort state before adding one row per entry; folders
         * show a dash instead of a size.
         */
        void reload(List<Entry> items) {
            data.clear();
            selected = -1;
            scroll = 0;
            sortColumn = -1;
            for (Entry e : items) row(e.name, e.folder ? "文件夹" : "文件", e.folder ? "—" : String.valueOf(e.kilobytes));
        }

        @Override public void event(UiEvent event) {
            // The table handles the event first, so the clicked row is selected before
            // selectedFromTable reads it.
            super.event(event);
            // Only a double left click opens an item. Clicks on the table's header never open
            // anything.
            if (event.type == UiEvent.Type.DOWN && event.button == 1 && event.clicks >= 2
                    && event.y >= ay + HEADER) {
                FilesScene.this.selected = FilesScene.this.selectedFromTable();
                FilesScene.this.openSelected();
            }
        }
    }
}
