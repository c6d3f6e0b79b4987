/*
 * Flattens the expanded parts of one or more node trees into 30-pixel rows of node and depth, and
 * draws them with an animated selection highlight and expand arrows. The row list is rebuilt at
 * the start of every paint and every event, so expansion changes made anywhere show up at once.
 * The selection is stored as a node and found again by identity after each rebuild. `scroll` is
 * the clamped target offset, while `shownScroll` is the animated offset that both painting and
 * click hit-testing use. Clicks, the wheel, arrow keys and Enter all select rows through `choose`.
 */
package polaris.sdk.ui.controls;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.UiEvent;
import polaris.sdk.ui.Widget;

/**
 * Virtualized hierarchy navigator with smooth expansion and a moving selection lens.
 */
public class TreeView extends Widget {
    /**
     * Roots keep the order they were added in, and each one is drawn at depth 0.
     */
    private final List<TreeNode> roots = new ArrayList<TreeNode>();
    /**
     * Rebuilt by flatten; row i sits at content offset i * 30.
     */
    private final List<Row> rows = new ArrayList<Row>();
    /**
     * The selected node stays selected even when a collapse hides it; selectedRow is then -1.
     */
    private TreeNode selected;
    private float scroll;
    private float shownScroll;
    private int selectedRow = -1;

    public TreeView() { w = 260; h = 210; focusable = true; }

    public TreeView root(TreeNode root) {
        if (root == null) throw new NullPointerException("node");
        roots.add(root);
        return this;
    }

    public TreeNode selected() { return selected; }
    /**
     * Flattens first, so the count follows the current expansion state.
     */
    public int visibleRows() { flatten(); return rows.size(); }

    private void flatten() {
        rows.clear();
        for (TreeNode root : roots) walk(root, 0);
        selectedRow = -1;
        // Compared by identity with no break, so a node listed twice resolves to its last row.
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).node == selected) selectedRow = i;
        // Content has 4 px padding above and below, so 10 rows with h = 210 give 300 - 210 + 8 =
        // 98.
        float maxScroll = Math.max(0, rows.size() * 30 - h + 8);
        scroll = Math.max(0, Math.min(maxScroll, scroll));
    }

    private void walk(TreeNode node, int depth) {
        // A node that is its own descendant ends here instead of recursing without end.
        if (depth > 128) throw new IllegalStateException("Tree nesting limit is 128");
        rows.add(new Row(node, depth));
        if (node.expanded()) for (TreeNode child : node.nodes()) walk(child, depth + 1);
    }

    private void choose(int row) {
        // Ignores out-of-range rows, such as choose(0) on an empty tree.
        if (row < 0 || row >= rows.size()) return;
        selected = rows.get(row).node; selectedRow = row;
        // Scrolls only as far as needed: with h = 210, row 7 (y = 210) needs 240 <= scroll + 202,
        // so scroll becomes 38.
        float y = row * 30; if (y < scroll) scroll = y; if (y + 30 > scroll + h - 8) scroll = y + 30 - h + 8;
        changed();
    }

    @Override
    protected void paint(Painter p) {
        flatten(); surface(p); pushContentClip(p);
        try {
            // The target scroll is clamped by flatten, and the shown offset animates toward it.
            shownScroll = motion("scroll", scroll, 28, .98f);
            p.clip(rect().inset(4).intersect(clip));
            if (selectedRow >= 0) {
                float y = motion("selectedY", selectedRow * 30, 27, .82f);
                glassPart(p, ax + 5, ay + 4 + y - shownScroll, w - 10, 29, 8, theme().selectedTint, theme().accent, .26f, theme().blur);
            }
            // Skips rows above the viewport; shownScroll 95 starts drawing at row 3.
            int first = Math.max(0, (int) (shownScroll / 30));
            for (int i = first; i < rows.size(); i++) {
                Row row = rows.get(i);
                // Animation is keyed by node identity, so rows slide when nodes above them expand
                // or collapse.
                float y = ay + 4 + motion("row-" + System.identityHashCode(row.node), i * 30, 25, .96f) - shownScroll;
                if (y > ay + h) break;
                float x = ax + 10 + row.depth * 17;
                // The value 0 draws a right-pointing chevron and 1 a down-pointing one; values in
                // between rotate it smoothly.
                float arrow = row.node.nodes().isEmpty() ? 0 : motion("arrow-" + System.identityHashCode(row.node), row.node.expanded() ? 1 : 0, 25, .86f);
                if (!row.node.nodes().isEmpty()) {
                    float cx = x + 9, cy = y + 15;
                    p.line(cx - 3 - arrow, cy - 4 + 2 * arrow, cx + 2 - 2 * arrow, cy + 2 * arrow, 1.25f, theme().text);
                    p.line(cx + 2 - 2 * arrow, cy + 2 * arrow, cx - 3 + 7 * arrow, cy + 4 - 6 * arrow, 1.25f, theme().text);
                } else p.fill(x + 6, y + 13, 3, 3, 1.5f, theme().muted);
                p.text(row.node.text(), x + 23, y + 8, 13, ink());
            }
            p.clip(clip);
        } finally { popContentClip(p); p.clip(clip); }
    }

    @Override
    public void event(UiEvent e) {
        flatten();
        if (e.type == UiEvent.Type.DOWN && e.button == 1) {
            // Uses shownScroll so the click hits the row drawn under the pointer.
            int row = (int) ((e.y - ay - 4 + shownScroll) / 30);
            if (row >= 0 && row < rows.size()) {
                choose(row); Row item = rows.get(row);
                // A click left of the text start (x + 23), or any double click, toggles expansion
                // after selecting the row.
                if (e.x < ax + 33 + item.depth * 17 || e.clicks >= 2) item.node.expanded(!item.node.expanded());
            }
            e.handled = true;
        } else if (e.type == UiEvent.Type.WHEEL) {
            // Each wheel unit moves 60 px, clamped the same way as in flatten.
            scroll = Math.max(0, Math.min(Math.max(0, rows.size() * 30 - h + 8), scroll + e.wheel * 60));
            e.handled = true;
        } else if (e.type == UiEvent.Type.KEY) {
            // With no selection (-1), both Up and Down pick row 0.
            if (e.key == KeyEvent.VK_UP) choose(Math.max(0, selectedRow - 1));
            else if (e.key == KeyEvent.VK_DOWN) choose(Math.min(rows.size() - 1, selectedRow + 1));
            else if (selected != null && (e.key == KeyEvent.VK_RIGHT || e.key == KeyEvent.VK_LEFT)) { selected.expanded(e.key == KeyEvent.VK_RIGHT); changed(); }
            else if (e.key == KeyEvent.VK_ENTER && selected != null) { selected.expanded(!selected.expanded()); changed(); }
            else return;
            // Keys not matched above returned earlier and stay unhandled.
            e.handled = true;
        }
    }

    private static final class Row { TreeNode node; int depth; Row(TreeNode node, int depth) { this.node = node; this.depth = depth; } }
}
