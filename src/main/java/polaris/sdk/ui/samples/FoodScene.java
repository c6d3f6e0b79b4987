/*
 * Runs a local food-ordering demo scene: a filterable menu of six fixed products feeds a Cart, and
 * a bag panel shows the cart, fees and totals and opens a confirmation modal. NAMES, PRICES and
 * CATEGORIES are parallel arrays indexed by product number, shared by Cart, Product and CartLine.
 * Every control that changes cart state (add buttons, quantity spinners, fulfillment, coupon)
 * updates the Cart and then calls refresh(), which pushes cart values back into the labels and
 * spinners. Search and category changes only toggle product visibility, and layoutChildren packs
 * the visible products into a one- or two-column grid.
 */
package polaris.sdk.ui.samples;

import java.util.Arrays;
import java.util.Locale;

import polaris.sdk.ui.controls.Button;
import polaris.sdk.ui.controls.ButtonGroup;
import polaris.sdk.ui.controls.CheckBox;
import polaris.sdk.ui.controls.Label;
import polaris.sdk.ui.controls.Modal;
import polaris.sdk.ui.controls.Panel;
import polaris.sdk.ui.controls.ScrollPane;
import polaris.sdk.ui.controls.SearchField;
import polaris.sdk.ui.controls.Spinner;
import polaris.sdk.ui.controls.TextField;

/**
 * Functional local food-ordering sample. It does not connect to a merchant
 * system, collect payment, or create a real order.
 */
public final class FoodScene extends SceneSupport.AppScene {

  /**
   * NAMES.length sizes the cart, product and cart-line arrays, so PRICES and CATEGORIES must keep
   * the same length and order.
   */
  public static final String[] NAMES = {"照烧鸡腿饭", "香煎牛肉饭", "南瓜浓汤", "田园轻食碗",
      "冰柠檬茶", "燕麦拿铁"};

  /**
   * Prices are integers passed to SceneSupport.money for display, so cart sums stay in whole
   * integer units with no rounding.
   */
  private static final int[] PRICES = {2400, 3200, 1200, 1800, 800, 1600};
  /**
   * Category values 1 to 3 line up with the non-zero indices of the categories button group, where
   * index 0 means show everything.
   */
  private static final int[] CATEGORIES = {1, 1, 2, 2, 3, 3};

  /**
   * Holds all order math as plain integers with no UI references, so totals can be read from
   * outside through cart().
   */
  public static final class Cart {
    private final int[] quantities = new int[NAMES.length];
    private int fulfillment; // 0 delivery, 1 pickup
    private boolean coupon;

    public int quantity(int index) { return quantities[index]; }
    /**
     * Clamps to 0..20, so asking for 25 stores 20 and asking for -1 stores 0; this keeps
     * addProduct from going past the spinner range.
     */
    public void quantity(int index, int value) {
      quantities[index] = Math.max(0, Math.min(20, value));
    }
    public int count() {
      int sum = 0;
      for (int quantity : quantities) {
        sum += quantity;
      }
      return sum;
    }
    public int subtotal() {
      int sum = 0;
      for (int index = 0; index < quantities.length; index++) {
        sum += quantities[index] * PRICES[index];
      }
      return sum;
    }
    /**
     * Delivery adds a flat 300 only when the cart is non-empty, so an empty cart totals 0 rather
     * than 300.
     */
    public int fee() { return count() == 0 || fulfillment == 1 ? 0 : 300; }
    /**
     * The coupon only applies at a subtotal of 3000 or more: one beef rice (3200) with the coupon
     * on and delivery gives 3200 + 300 - 400 = 3100.
     */
    public int discount() { return coupon && subtotal() >= 3000 ? 400 : 0; }
    public int total() { return subtotal() + fee() - discount(); }
    /**
     * Any mode other than 1 falls back to delivery.
     */
    public void fulfillment(int mode) { fulfillment = mode == 1 ? 1 : 0; }
    public void coupon(boolean coupon) { this.coupon = coupon; }
    /**
     * Resets quantities only; the fulfillment choice and the coupon flag stay as they were.
     */
    public void clear() { Arrays.fill(quantities, 0); }
  }

  private final Cart cart = new Cart();
  private final Panel menu = new Panel();
  private final Panel bag = new Panel();
  private final SearchField search = new SearchField();
  private final ButtonGroup categories = new ButtonGroup("全部", "主食", "轻食", "饮品");
  private final Product[] products = new Product[NAMES.length];
  private final ScrollPane cartScroll = new ScrollPane();
  private final Label bagTitle = SceneSupport.title("购物袋");
  private final Label empty = SceneSupport.caption("还没有商品，点一下「加入」。");
  private final Label sum = SceneSupport.title("¥0.00");
  private final Label details = SceneSupport.caption("");
  private final ButtonGroup fulfillment = new ButtonGroup("配送", "到店自取");
  private final CheckBox coupon = new CheckBox("满 30 减 4 · 演示优惠");
  private final TextField note = new TextField();
  private final Button checkout = new Button("模拟下单").primary(true);
  private final CartLine[] lines = new CartLine[NAMES.length];
  private final Label orderState =
      SceneSupport.caption("不连接商家，不收款，不产生真实订单。");
  /**
   * Selected category index from the button group, with 0 meaning all categories; filter()
   * compares it against CATEGORIES.
   */
  private int category;
  /**
   * Counts confirmed demo orders and supplies the sequence number in lastOrder.
   */
  private int orders;
  private String lastOrder = "";

  public FoodScene() {
    super("食光小馆", "外卖点餐 / 菜单筛选、购物袋、价格计算与确认订单");
    id("scene.food");
    SceneSupport.mount(this, menu, "food.menu");
    SceneSupport.mount(this, bag, "food.bag");

    SceneSupport.mount(menu, search, "food.search");
    search.placeholder("搜索餐品名称");
    search.onChange(source -> filter());
    SceneSupport.mount(menu, categories, "food.categories");
    categories.select(0);
    categories.onChange(source -> { category = categories.selectedIndex(); filter(); });
    for (int i = 0; i < products.length; i++) {
      products[i] = new Product(i);
      menu.add(products[i]);
    }

    SceneSupport.mount(bag, bagTitle, null);
    SceneSupport.mount(bag, cartScroll, "food.cart");
    cartScroll.glass(false).padding(0).gap(8)
        .layout(Panel.Layout.COLUMN);
    cartScroll.add(empty);
    empty.bounds(0, 0, 240, 32);
    for (int i = 0; i < lines.length; i++) {
      lines[i] = new CartLine(i);
      cartScroll.add(lines[i]);
    }

    SceneSupport.mount(bag, fulfillment, "food.fulfillment");
    fulfillment.select(0);
    fulfillment.onChange(source -> {
      cart.fulfillment(fulfillment.selectedIndex());
      refresh();
    });
    SceneSupport.mount(bag, coupon, "food.coupon");
    coupon.onChange(source -> { cart.coupon(coupon.selected()); refresh(); });
    SceneSupport.mount(bag, note, "food.note");
    note.placeholder("备注：少冰、不要香菜等");
    note.maxLength(160);
    SceneSupport.mount(bag, details, "food.details");
    SceneSupport.mount(bag, sum, "food.total");
    SceneSupport.mount(bag, checkout, "food.checkout");
    checkout.onClick(source -> confirm());
    SceneSupport.mount(this, orderState, "food.orderState");
    // Initial refresh hides all cart lines, shows the empty hint and disables checkout before any
    // input arrives.
    refresh();
  }

  public Cart cart() { return cart; }
  public int orderCount() { return orders; }
  public String lastOrder() { return lastOrder; }
  public int visibleProducts() {
    int count = 0;
    for (Product product : products) {
      if (product.visible()) {
        count++;
      }
    }
    return count;
  }

  /**
   * Goes through the clamping setter, so repeated clicks stop at 20 without error.
   */
  public void addProduct(int index) {
    cart.quantity(index, cart.quantity(index) + 1);
    refresh();
  }

  private void filter() {
    // Lowercasing with Locale.ROOT keeps matching independent of the default locale, and an empty
    // query matches every name because contains("") is true.
    String query = search.value().trim().toLowerCase(Locale.ROOT);
    for (int i = 0; i < products.length; i++) {
      // Only visibility changes here; neither refresh() nor a relayout is triggered directly.
      products[i].visible((category == 0 || CATEGORIES[i] == category) &&
          NAMES[i].toLowerCase(Locale.ROOT).contains(query));
    }
  }

  private void refresh() {
    empty.visible(cart.count() == 0);
    bagTitle.text("购物袋  /  " + cart.count());
    for (int i = 0; i < lines.length; i++) {
      lines[i].visible(cart.quantity(i) > 0);
      // Skips the spinner being edited so typing in it is not overwritten while its own change
      // handler runs refresh().
      if (!lines[i].quantity.focused()) {
        lines[i].quantity.number(cart.quantity(i));
      }
    }
    sum.text(SceneSupport.money(cart.total()));
    details.text("商品 " + SceneSupport.money(cart.subtotal()) + "  /  运费 " + SceneSupport.money(cart.fee()) +
        (cart.discount() > 0 ? "\n优惠 −" + SceneSupport.money(cart.discount()) : ""));
    checkout.enabled(cart.count() > 0);
    checkout.text(cart.count() > 0 ? "模拟下单 · " + cart.count() + " 件" : "先选择餐品");
  }

  /**
   * The modal needs the attached ui to open, so without it, or with an empty cart, nothing
   * happens.
   */
  private void confirm() {
    if (ui == null || cart.count() == 0) {
      return;
    }
    // Count, total and note are captured now, so the commit handler records what the modal showed
    // even if the cart changes while it is open.
    final int total = cart.total();
    final int count = cart.count();
    final String noteText = note.value();
    Modal modal = new Modal("确认演示订单");
    modal.id("food.confirm");
    modal.bounds(0, 0, 458, 258);
    Label label = new Label("共 " + count + " 件餐品  /  " + SceneSupport.money(total) + "\n" +
        (fulfillment.selectedIndex() == 0 ? "配送至演示地址" : "到店自取") +
        "\n这是本地交互演示，不会付款或下单。").size(14);
    SceneSupport.place(label, 16, 72, 426, 84);
    modal.add(label);
    Button cancel = new Button("返回修改");
    Button commit = new Button("确认模拟").primary(true);
    cancel.id("food.cancel");
    commit.id("food.commit");
    SceneSupport.place(cancel, 16, 199, 184, 40);
    SceneSupport.place(commit, 212, 199, 230, 40);
    modal.add(cancel);
    modal.add(commit);
    cancel.onClick(source -> modal.close());
    commit.onClick(source -> {
      orders++;
      // The sequence is zero-padded to three digits, so the 7th order reads LG-007 and the 1000th
      // grows to four digits.
      lastOrder = "LG-" + String.format(Locale.ROOT, "%03d", orders) + " · " + count +
          " 件 · " + SceneSupport.money(total);
      // A note made only of spaces is left out of the order text, but a non-blank note is appended
      // untrimmed.
      if (!noteText.trim().isEmpty()) {
        lastOrder += " · " + noteText;
      }
      // Clearing the cart and calling refresh() before closing resets the bag to its empty state.
      cart.clear();
      refresh();
      orderState.text("已创建演示订单 " + lastOrder);
      modal.close();
      SceneSupport.notice(this, "模拟订单已确认", "仅保存在当前窗口，不涉及真实交易。");
    });
    modal.open(ui);
  }

  @Override
  public float preferredHeight(float width) {
    boolean stacked = width < 800;
    float mainWidth = stacked ? width : width - 298;
    int columns = mainWidth < 500 ? 1 : 2;
    // Ceiling division: five visible products in two columns need 3 rows.
    int rows = (visibleProducts() + columns - 1) / columns;
    float menuHeight = Math.max(458, 112 + rows * 110 + 6);
    return 76 + (stacked ? menuHeight + 12 + 458 : Math.max(menuHeight, 458)) + 44;
  }

  @Override
  protected void layoutChildren() {
    header();
    boolean stacked = w < 800;
    float bagWidth = stacked ? w : 286;
    float menuWidth = stacked ? w : w - bagWidth - 12;
    // The height given here is provisional; menu.bounds below resizes it to fit the visible grid.
    SceneSupport.place(menu, 0, 76, menuWidth, stacked ? 474 : 458);
    SceneSupport.place(bag, stacked ? 0 : menuWidth + 12, stacked ? 562 : 76, bagWidth, 458);
    SceneSupport.place(search, 16, 16, menuWidth - 32, 34);
    SceneSupport.place(categories, 16, 62, menuWidth - 32, 38);
    int columns = menuWidth < 500 ? 1 : 2;
    int shown = 0;
    // Cells share the inner width minus 12-pixel gutters, and hidden products are skipped so the
    // visible ones pack without gaps.
    float cellWidth = (menuWidth - 32 - (columns - 1) * 12) / columns;
    for (Product product : products) {
      if (!product.visible()) {
        continue;
      }
      SceneSupport.place(product, 16 + (shown % columns) * (cellWidth + 12),
          112 + (shown / columns) * 110, cellWidth, 98);
      shown++;
    }
    float menuHeight = Math.max(458, 112 + ((shown + columns - 1) / columns) * 110 + 6);
    menu.bounds(menu.x(), menu.y(), menuWidth, menuHeight);
    if (stacked) {
      // When stacked, the bag moves to sit 12 pixels below the final menu height rather than at
      // its provisional 562.
      bag.bounds(0, 76 + menuHeight + 12, bagWidth, 458);
    }
    SceneSupport.place(bagTitle, 16, 16, bagWidth - 32, 28);
    SceneSupport.place(cartScroll, 16, 56, bagWidth - 32, 153);
    SceneSupport.place(fulfillment, 16, 221, bagWidth - 32, 36);
    SceneSupport.place(coupon, 16, 269, bagWidth - 32, 28);
    SceneSupport.place(note, 16, 309, bagWidth - 32, 34);
    SceneSupport.place(details, 16, 355, bagWidth - 140, 35);
    SceneSupport.place(sum, bagWidth - 122, 361, 106, 28);
    SceneSupport.place(checkout, 16, 403, bagWidth - 32, 39);
    float bottom = Math.max(menu.y() + menu.height(), bag.y() + bag.height());
    SceneSupport.place(orderState, 0, bottom + 16, w, 24);
    // The scene sets its own height from its lowest panel plus the order-state line.
    h = bottom + 44f;
  }

  private final class Product extends Panel {
    final int index;
    final SceneSupport.Artwork art;
    final Label name;
    final Label description;
    final Label price;
    final Button add = new Button("加入 +");

    Product(int index) {
      this.index = index;
      id("food.product." + index);
      // Drinks (category 3) get the cup artwork and everything else the bowl.
      art = new SceneSupport.Artwork(CATEGORIES[index] == 3 ? "cup" : "bowl");
      name = new Label(NAMES[index]).size(14).weight(500);
      // The description is picked by product index, and index 5 falls through to the last branch.
      description = SceneSupport.caption(
          index == 0 ? "经典热食 · 单人份" : index == 1 ? "现煎牛肉 · 单人份" :
          index == 2 ? "暖胃浓汤 · 一人份" : index == 3 ? "蔬菜谷物 · 轻负担" :
          index == 4 ? "清爽柠檬 · 450ml" : "燕麦咖啡 · 350ml");
      price = new Label(SceneSupport.money(PRICES[index])).size(14).weight(600);
      SceneSupport.mount(this, art, null);
      SceneSupport.mount(this, name, null);
      SceneSupport.mount(this, description, null);
      SceneSupport.mount(this, price, null);
      SceneSupport.mount(this, add, "food.add." + index);
      add.onClick(source -> addProduct(index));
    }

    @Override
    protected void layoutChildren() {
      SceneSupport.place(art, 12, 12, 58, 58);
      SceneSupport.place(name, 82, 12, w - 94, 24);
      SceneSupport.place(description, 82, 38, w - 94, 20);
      SceneSupport.place(price, 12, 75, w - 108, 20);
      SceneSupport.place(add, w - 88, 64, 76, 28);
    }
  }

  private final class CartLine extends Panel {
    final Spinner quantity = new Spinner();
    final Label name;
    final Label price;

    CartLine(final int index) {
      glass(false).padding(0);
      // A fixed height lets the cart scroll's column layout stack lines at 45-pixel rows.
      h = 45;
      name = new Label(NAMES[index]).size(12);
      price = SceneSupport.caption(SceneSupport.money(PRICES[index]));
      // Spinner limits match Cart's 0..20 clamp, so manual entry and the add button agree on
      // bounds.
      quantity.range(0, 20).step(1).decimals(0);
      SceneSupport.mount(this, name, null);
      SceneSupport.mount(this, price, null);
      SceneSupport.mount(this, quantity, "food.qty." + index);
      quantity.onChange(source -> {
        // Rounding turns the spinner's number into a whole quantity, and setting 0 hides this line
        // on the next refresh().
        cart.quantity(index, (int) Math.round(quantity.number()));
        refresh();
      });
    }

    @Override
    protected void layoutChildren() {
      SceneSupport.place(name, 0, 2, w - 118, 20);
      SceneSupport.place(price, 0, 23, w - 118, 18);
      SceneSupport.place(quantity, w - 114, 7, 114, 32);
    }
  }
}
