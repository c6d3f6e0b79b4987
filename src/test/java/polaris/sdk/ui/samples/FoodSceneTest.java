/*
 * Tests the food-ordering sample and hosts the mounting and clicking helpers the other scene tests
 * share. Mounting sizes a scene to 1040 wide at its preferred height, lays it out and paints frame
 * 0; the click helpers compute positions from absolute coordinates, so they need a current layout.
 * The food cases cover checkout with its confirmation overlay, menu filtering, bag quantities and
 * fee and coupon arithmetic, with totals in cents.
 */
package polaris.sdk.ui.samples;

import static org.junit.jupiter.api.Assertions.*;
import static polaris.sdk.ui.Drive.*;

import org.junit.jupiter.api.Test;

import polaris.sdk.ui.*;

class FoodSceneTest {
    /** Mounts a scene as SampleWindows does and paints it once. */
    static Ui mount(SceneSupport.AppScene scene) {
        // Layout must run before frame 0 so every widget has a position before the first paint and
        // the first click.
        Ui ui = Drive.ui(); ui.root().add(scene); scene.bounds(0, 0, 1040, scene.preferredHeight(1040)); ui.layout(); frame(ui, 0); return ui;
    }
    /** Clicks a widget at a fraction of its width, on its middle line. */
    static void at(Ui ui, String id, float fraction) { Widget w = ui.find(id); ui.layout(); click(ui, w.absoluteX() + w.width() * fraction, w.absoluteY() + w.height() / 2); }
    /** Clicks row i of the open popup menu (rows 32 high below a 6 px pad). */
    static void menuRow(Ui ui, int i) { Widget m = ui.topOverlay(); click(ui, m.absoluteX() + 40, m.absoluteY() + 6 + i * 32 + 16); }
    /**
     * A segmented control keeps one child per option, so clicking child index picks that option.
     */
    static void segment(Ui ui, String id, int index) { click(ui, ui.find(id).children().get(index)); }

    private final FoodScene food = new FoodScene();
    private final Ui ui = mount(food);

    @Test void twoDishesConfirmedRecordOrderLg001AndEmptyTheBag() {
        click(ui, "food.add.0"); click(ui, "food.add.1");
        click(ui, "food.note"); type(ui, "少冰");
        click(ui, "food.checkout"); frame(ui, .1);
        click(ui, "food.commit");
        // The first order is numbered LG-001, sums the two dishes to ¥59.00 and carries the note
        // into its summary.
        assertEquals("LG-001 · 2 件 · ¥59.00 · 少冰", food.lastOrder());
        assertEquals(1, food.orderCount()); assertEquals(0, food.cart().count()); assertEquals(0, ui.overlayCount());
        // The notice appears on a later frame, after the overlay has closed and the bag emptied,
        // and checkout is then disabled.
        assertTrue(frame(ui, .2).contains("模拟订单已确认"));
        assertFalse(ui.find("food.checkout").enabled());
    }

    @Test void cancelInTheConfirmationGoesBackToTheBag() {
        click(ui, "food.add.2"); click(ui, "food.checkout"); frame(ui, .1);
        click(ui, "food.cancel");
        assertEquals(0, ui.overlayCount()); assertEquals(0, food.orderCount()); assertEquals(1, food.cart().count());
    }

    @Test void categoryAndSearchFilterTheMenu() {
        // Category 3 holds two products; the search applies on top of it and stays applied when
        // switching back to category 0.
        segment(ui, "food.categories", 3); assertEquals(2, food.visibleProducts());
        click(ui, "food.search"); type(ui, "拿铁"); assertEquals(1, food.visibleProducts());
        segment(ui, "food.categories", 0); assertEquals(1, food.visibleProducts());
        // Clearing the search with the glyph at the field's right edge restores all six products.
        at(ui, "food.search", .99f); // the clear glyph
        assertEquals(6, food.visibleProducts());
    }

    @Test void bagSpinnersChangeAmountsAndALineAtZeroDisappears() {
        click(ui, "food.add.0"); frame(ui, .1);
        // 95% of the width hits the spinner's plus and 5% its minus; two minuses from 2 reach 0,
        // and after a frame the line's row is hidden.
        at(ui, "food.qty.0", .95f); assertEquals(2, food.cart().quantity(0));   // plus, then minus twice
        at(ui, "food.qty.0", .05f); at(ui, "food.qty.0", .05f);
        assertEquals(0, food.cart().quantity(0)); frame(ui, .2);
        assertFalse(ui.find("food.qty.0").parent().visible()); assertEquals(0, food.cart().count());
    }

    @Test void pickupDropsTheFeeAndTheCouponTakesFourOffFromThirty() {
        click(ui, "food.add.0"); click(ui, "food.coupon");
        // In cents: 2400 plus a 300 fee is 2700, under 3000, so the ticked coupon takes nothing;
        // pickup drops the fee to 2400; adding item 4 makes 3200, which earns 400 off for 2800.
        assertEquals(2700, food.cart().total());                       // 24 + 3 fee, under 30: no coupon
        segment(ui, "food.fulfillment", 1); assertEquals(2400, food.cart().total());
        click(ui, "food.add.4"); assertEquals(2800, food.cart().total()); // 32 - 4
        assertTrue(ui.find("food.details").text().contains("优惠 −¥4.00"));
    }
}
