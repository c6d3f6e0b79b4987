/*
 * Builds an interactive control gallery on a Ui. The constructor places the fixed chrome on the
 * root, registers command-palette commands and hooks window resizes to layout(). Picking a sidebar
 * entry leads to page(), which empties the viewport, inserts a fresh Page (or, for index 9, one
 * reused SceneExamples) and runs the matching builder. Each builder appends Section panels to the
 * current content through section(). Page arranges those sections in one or two columns, Section
 * stretches its full-width children, log() numbers every reported event in the status bar, and the
 * material and quality controls write straight into the shared ui.theme() object.
 */
package polaris.sdk.ui.demo;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.function.IntConsumer;

import polaris.sdk.ui.Antialiasing;
import polaris.sdk.ui.CornerRadii;
import polaris.sdk.ui.Painter;
import polaris.sdk.ui.TextMode;
import polaris.sdk.ui.Theme;
import polaris.sdk.ui.Ui;
import polaris.sdk.ui.Widget;
import polaris.sdk.ui.controls.Accordion;
import polaris.sdk.ui.controls.AutoComplete;
import polaris.sdk.ui.controls.Avatar;
import polaris.sdk.ui.controls.Badge;
import polaris.sdk.ui.controls.Breadcrumb;
import polaris.sdk.ui.controls.Button;
import polaris.sdk.ui.controls.ButtonGroup;
import polaris.sdk.ui.controls.Callout;
import polaris.sdk.ui.controls.Card;
import polaris.sdk.ui.controls.CheckBox;
import polaris.sdk.ui.controls.ColorPicker;
import polaris.sdk.ui.controls.ComboBox;
import polaris.sdk.ui.controls.ComboSelect;
import polaris.sdk.ui.controls.CommandPalette;
import polaris.sdk.ui.controls.ContextMenu;
import polaris.sdk.ui.controls.DatePicker;
import polaris.sdk.ui.controls.Dialog;
import polaris.sdk.ui.controls.DirectoryPicker;
import polaris.sdk.ui.controls.DragBar;
import polaris.sdk.ui.controls.DropDownMenu;
import polaris.sdk.ui.controls.FilePicker;
import polaris.sdk.ui.controls.GlassSettingsDialog;
import polaris.sdk.ui.controls.GridView;
import polaris.sdk.ui.controls.GroupBox;
import polaris.sdk.ui.controls.IconButton;
import polaris.sdk.ui.controls.KeyBindingField;
import polaris.sdk.ui.controls.Label;
import polaris.sdk.ui.controls.ListBox;
import polaris.sdk.ui.controls.ListItem;
import polaris.sdk.ui.controls.MenuBar;
import polaris.sdk.ui.controls.MessageBox;
import polaris.sdk.ui.controls.Modal;
import polaris.sdk.ui.controls.NavBar;
import polaris.sdk.ui.controls.Notification;
import polaris.sdk.ui.controls.NumberField;
import polaris.sdk.ui.controls.Paginator;
import polaris.sdk.ui.controls.Panel;
import polaris.sdk.ui.controls.PasswordField;
import polaris.sdk.ui.controls.PopupMenu;
import polaris.sdk.ui.controls.ProgressBar;
import polaris.sdk.ui.controls.PropertyGrid;
import polaris.sdk.ui.controls.RadioButton;
import polaris.sdk.ui.controls.RadioGroup;
import polaris.sdk.ui.controls.RangeSlider;
import polaris.sdk.ui.controls.RightClickMenu;
import polaris.sdk.ui.controls.RingProgress;
import polaris.sdk.ui.controls.ScrollBar;
import polaris.sdk.ui.controls.ScrollPane;
import polaris.sdk.ui.controls.SearchField;
import polaris.sdk.ui.controls.Separator;
import polaris.sdk.ui.controls.Sidebar;
import polaris.sdk.ui.controls.Slider;
import polaris.sdk.ui.controls.Spinner;
import polaris.sdk.ui.controls.SpinnerIndicator;
import polaris.sdk.ui.controls.SplitPane;
import polaris.sdk.ui.controls.StatusBar;
import polaris.sdk.ui.controls.Switch;
import polaris.sdk.ui.controls.TabPage;
import polaris.sdk.ui.controls.Table;
import polaris.sdk.ui.controls.TableCell;
import polaris.sdk.ui.controls.Tabs;
import polaris.sdk.ui.controls.TextArea;
import polaris.sdk.ui.controls.TextField;
import polaris.sdk.ui.controls.TimePicker;
import polaris.sdk.ui.controls.ToggleButton;
import polaris.sdk.ui.controls.ToolBar;
import polaris.sdk.ui.controls.Tooltip;
import polaris.sdk.ui.controls.TreeNode;
import polaris.sdk.ui.controls.TreeView;
import polaris.sdk.ui.samples.SceneExamples;

/** LiquidGlass 示例库应用层。 */
public final class Gallery {
    /**
     * Sidebar labels and page headings; an index into this array is the category that page()
     * switches on, and index 9 is handled specially there and in openScene(), so order and length
     * must stay in step with that switch.
     */
    public static final String[] PAGES = {
            "概览", "基础控件", "文本输入", "数值反馈", "容器导航", "数据视图", "菜单弹窗", "选择器", "绘制与配色", "场景示例"
    };

    private final Ui ui;
    /**
     * Built from PAGES, so a sidebar selection index is directly a page index.
     */
    private final Sidebar navigation = new Sidebar(PAGES);
    /**
     * Holds exactly one content panel at a time; page() clears it before adding the next one.
     */
    private final ScrollPane viewport = new ScrollPane();
    /**
     * Current page panel, null until the first page() call; section() adds to it, so every section
     * builder must run only after page() has assigned it.
     */
    private Panel content;
    /**
     * Created on the first visit to page 9 and reused afterwards; stays null until then.
     */
    private SceneExamples sceneExamples;
    private final Label heading = new Label();
    private final Label description = new Label();
    private final StatusBar status = new StatusBar("准备就绪");
    private final Button commandButton = new Button("命令面板  Ctrl K");
    private final IconButton themeButton = new IconButton("◐");
    /**
     * Index of the page last built by page(); openScene() compares it with 9 to avoid reselecting
     * the scene page.
     */
    private int category;
    /**
     * Pre-incremented by log(), so the first status message is numbered [1].
     */
    private int events;
    /**
     * Last positive blur sigma, restored when the overview blur switch is turned back on; the
     * default of 18 gives a usable value even if the theme started with sigma 0.
     */
    private float rememberedSigma = 18f;

    /**
     * One palette instance, opened from the header button, the ui command action and the hints
     * section alike.
     */
    private final CommandPalette palette = new CommandPalette();
    private final Button materialButton = new Button("LiquidGlass 设置");
    /**
     * Single dialog instance reopened on every request, so it is not rebuilt per click.
     */
    private final GlassSettingsDialog materialDialog = new GlassSettingsDialog();

    /**
     * initialCategory is clamped into 0..PAGES.length-1 before selection, e.g. 12 opens page 9 and
     * -3 opens page 0.
     */
    public Gallery(Ui ui, int initialCategory) {
        this.ui = ui;
        navigation.id("navigation");
        // A negative index means no selection and is ignored, so page() only ever receives a valid
        // index.
        navigation.onSelection(i -> { if (i >= 0) page(i); });
        // The viewport's own padding of 16 matches the 16,16 offset that layout() gives the
        // content panel.
        viewport.glass(false).layout(Panel.Layout.COLUMN).padding(16).gap(0);
        viewport.id("pageViewport");
        Label brand = new Label("LiquidGlass").size(24).weight(600);
        brand.bounds(24, 22, 195, 30);
        ui.root().add(brand);
        Label build = new Label("BEZIER GLASS  /  2.4.5").size(9).color(ui.theme().muted);
        build.bounds(25, 58, 205, 20);
        ui.root().add(build);
        heading.size(25).weight(600);
        description.size(11);
        ui.root().add(heading);
        ui.root().add(description);
        ui.root().add(commandButton);
        ui.root().add(themeButton);
        ui.root().add(materialButton);
        ui.root().add(navigation);
        ui.root().add(viewport);
        ui.root().add(status);
        commandButton.id("openCommandPalette");
        commandButton.onClick(b -> palette.open(ui));
        themeButton.id("themeToggle");
        themeButton.tooltip("切换浅色 / 深色外观");
        themeButton.onClick(b -> { toggleAppearance(); log("外观已切换；材质参数已保留"); });
        materialButton.id("openMaterialSettings");
        materialButton.tooltip("调整模糊、折射、高光、色散、tint 和网格背景");
        materialButton.onClick(b -> openMaterialSettings());
        // Page commands go through navigation.select rather than calling page() directly, so the
        // sidebar highlight and the shown page change together through the selection handler.
        for (int i = 0; i < PAGES.length; i++) {
            final int page = i;
            palette.command("前往 · " + PAGES[i], () -> navigation.select(page));
        }
        palette.command("LiquidGlass 设置 · 模糊 / 折射 / tint", this::openMaterialSettings);
        // These toggles read the current state each time they run, so they stay correct after the
        // same setting was changed elsewhere, such as from the popup menu's grid entry.
        palette.command("显示 / 隐藏背景网格", () -> ui.background().grid(!ui.background().grid()));
        palette.command("暂停 / 继续背景动画", () -> ui.background().animated(!ui.background().animated()));
        // Routed through the theme button instead of toggleAppearance(), so the palette uses the
        // button's own action.
        palette.command("切换外观", themeButton::activate);
        palette.command("显示欢迎通知", () -> ui.notify("LiquidGlass UI", "68 种控件 · 解析 SDF · OpenGL"));
        // One command per scene; the captured index is passed to openScene(), which switches to
        // page 9 first when needed.
        for (int i = 0; i < SceneExamples.IDS.length; i++) {
            final int scene = i;
            palette.command("场景示例 · " + SceneExamples.TITLES[i], () -> openScene(scene));
        }
        // Lets the ui open the same palette from its command shortcut.
        ui.commandAction = () -> palette.open(ui);
        // Every window resize recomputes all chrome and content bounds from the new width and
        // height.
        ui.onResize = this::layout;
        // The selection is expected to build the first page; layout() runs once more afterwards so
        // the chrome has bounds regardless.
        navigation.select(Math.max(0, Math.min(PAGES.length - 1, initialCategory)));
        layout();
    }

    public void openMaterialSettings() { materialDialog.open(ui); }
    /**
     * Switches to page 9 only when it is not already shown, which relies on that selection
     * reaching page(9) and creating sceneExamples before select(scene) uses it; the viewport then
     * returns to the top.
     */
    public void openScene(int scene) { if (category != 9) navigation.select(9); sceneExamples.select(scene); viewport.scroll(0); }
    /**
     * Returns null until page 9 has been opened once.
     */
    public SceneExamples sceneExamples() { return sceneExamples; }

    /**
     * Keeps every theme field that is not reassigned below, such as sigma and refraction set by
     * the overview controls, and swaps only the colour fields for those of a fresh light or dark
     * theme; this is why the log says material parameters were kept.
     */
    private void toggleAppearance() {
        Theme current = ui.theme().copy();
        Theme next = current.dark ? Theme.light() : Theme.dark();
        // Flipping dark makes the next toggle pick the opposite base theme.
        current.dark = next.dark;
        current.text = next.text; current.muted = next.muted; current.accent = next.accent; current.accentText = next.accentText;
        current.surface = next.surface; current.field = next.field; current.hover = next.hover; current.border = next.border;
        current.selected = next.selected; current.danger = next.danger; current.success = next.success;
        current.shade = next.shade; current.background = next.background; current.backgroundAccent = next.backgroundAccent;
        current.highlight = next.highlight; current.shadow = next.shadow; current.disabledText = next.disabledText;
        current.warning = next.warning;
        // Installs the modified copy as the active theme in one step.
        ui.theme(current);
    }

    /**
     * Order matters here: content must be created and added to the viewport before the builder
     * runs, because section() appends to content; the generic description is set first and
     * replaced only for page 9.
     */
    public void page(int index) {
        category = index;
        heading.text(PAGES[index]);
        description.text("交互式控件展示  /  GPU 曲线 · 全局抗锯齿 · Java 8 / 21");
        // Non-scene pages are rebuilt from scratch on every visit, so their controls do not keep
        // state between visits and pick up current theme values when built.
        viewport.clear();
        if (index == 9) {
            // 场景示例只创建一次，之后切换页面时复用同一实例。
            if (sceneExamples == null) {
                sceneExamples = new SceneExamples();
                // Any scene change inside the examples scrolls the viewport back to the top.
                sceneExamples.onChange(c -> viewport.scroll(0));
            }
            content = sceneExamples;
        } else {
            content = new Page();
        }
        viewport.add(content);
        content.appear();
        viewport.scroll(0);
        // Each builder only appends sections; layout is applied afterwards.
        switch (index) {
            case 0: overview(); break;
            case 1: basic(); break;
            case 2: inputs(); break;
            case 3: feedback(); break;
            case 4: containers(); break;
            case 5: data(); break;
            case 6: menus(); break;
            case 7: pickers(); break;
            case 8: quality(); break;
            // Page 9 builds no sections; the reused SceneExamples already holds its content and
            // only the description changes.
            case 9: description.text("外卖 · 聊天 · 外挂面板 · 音乐 · 设置 · 文件 / 本地交互示例"); break;
        }
        // Runs after the builder so the freshly added content gets its width from the viewport.
        layout();
        log("打开 " + PAGES[index]);
    }

    /**
     * All bounds derive from the window size; at 1280 by 800, for example, the sidebar is 635
     * tall, the heading 586 wide, the viewport 1009 by 644 at 250,111, and the header buttons
     * start at x 862, 1035 and 1218.
     */
    private void layout() {
        float w = ui.width(), h = ui.height();
        navigation.bounds(16, 109, 206, Math.max(300, h - 165));
        heading.bounds(258, 23, Math.max(120, w - 694), 37);
        description.bounds(260, 65, w - 530, 25);
        materialButton.bounds(w - 418, 30, 161, 36);
        commandButton.bounds(w - 245, 30, 168, 36);
        themeButton.bounds(w - 62, 30, 37, 36);
        viewport.bounds(250, 111, w - 271, h - 156);
        // Width follows the viewport while height stays whatever the content computed in its own
        // layout, which for Page is the bottom of its lowest visible section.
        if (content != null) content.bounds(16, 16, viewport.contentWidth(), content.height());
        // Pinned to the bottom 30 pixels across the full window width.
        status.bounds(0, h - 30, w, 30);
        status.right("68 控件  ·  SDF / OpenGL 3.3+  ·  Java 8 / 21");
    }

    /**
     * span 2 forces a full row, 1 allows the two-column layout when
     * there is room.
     */
    private Section section(String title, String subtitle, int height) { return section(title, subtitle, height, 1); }
    /**
     * Sections are added in call order and Page lays them out in that order, so the order of calls
     * in a builder is the reading order on screen.
     */
    private Section section(String title, String subtitle, int height, int span) {
        Section s = new Section(title, subtitle, height, span);
        content.add(s);
        return s;
    }

    /**
     * Numbers each message, so repeated identical events remain distinguishable.
     */
    private void log(String text) { status.text("[" + (++events) + "] " + text); }
    /**
     * Attaches a generic listener that logs any change of w under the given source name.
     */
    private void watch(Widget w, String source) { w.onChange(x -> log(source + " 已变更")); }

    // -------------------- 章节 --------------------
    private void overview() {
        // Span 2 gives the headline its own full row even in two-column layout.
        Section s = section("让光线成为界面的一部分。", "保留式 Java 控件树，背景折射与模糊在 OpenGL 中完成。", 200, 2);
        s.at(new Label("68").size(49), 24, 82, 120, 65);
        s.at(new Label("种控件 / 统一事件模型").size(12), 25, 155, 240, 24);
        s.at(new Label("SDF").size(34), 225, 94, 150, 45);
        s.at(new Label("三次贝塞尔 · GPU 高光").size(12), 228, 155, 240, 24);
        s.at(new Label("8 / 21").size(34), 492, 94, 190, 45);
        s.at(new Label("离线运行 · Windows / Linux x64").size(12), 494, 155, 370, 24);

        Section material = section("材质控制台", "这些是实际控件，不是截图。", 298);
        // Re-reads sigma on every paint, so the switch also reflects blur changes made elsewhere,
        // for example in the material settings dialog.
        Switch blur = material.full(new Switch("背景模糊") {
            @Override protected void paint(Painter p) { selected = ui.theme().sigma > 0; super.paint(p); }
        }, 78, 34);
        blur.id("overviewBlur");
        blur.selected(ui.theme().sigma > 0);
        // Turning off stores the current sigma before zeroing it and turning on restores it; e.g.
        // sigma 24, off, then on gives 24 again. The positive check keeps an already-zero sigma
        // from overwriting the remembered value.
        blur.onChange(x -> {
            if (blur.selected()) ui.theme().sigma = rememberedSigma;
            else { if (ui.theme().sigma > 0) rememberedSigma = ui.theme().sigma; ui.theme().sigma = 0; }
            log("背景模糊 " + blur.selected());
        });
        Slider refraction = material.full(new Slider() {
            // Follows the theme's refraction on each paint except while pressed, so a drag in
            // progress is not pulled back by the theme value.
            @Override protected void paint(Painter p) { if (!pressed) value(ui.theme().refraction); super.paint(p); }
        }, 145, 31);
        // The slider spans 0 to 30 and starts at the theme's current refraction.
        refraction.range(0, 30).value(ui.theme().refraction);
        refraction.id("overviewRefraction");
        // Every slider change is written straight into the shared theme as a float.
        refraction.onChange(x -> ui.theme().refraction = (float) refraction.value());
        material.at(new Label("折射强度").size(12), 20, 122, 210, 22);
        TextField input = material.full(new TextField("Hello, LiquidGlass"), 205, 38);
        input.id("overviewInput");
        input.onChange(x -> log("文本：" + input.value()));
        material.at(new Label("鼠标移动可改变玻璃边缘的受光方向").size(11), 20, 261, 440, 23);

        Section interaction = section("轻触、选择与反馈", "键盘 Tab 可移动焦点，Ctrl K 打开命令面板。", 298);
        Button notify = interaction.at(new Button("发送通知").primary(true), 20, 82, 164, 38);
        notify.id("overviewNotify");
        notify.onClick(b -> ui.notify("操作成功", "玻璃、文本和事件已连接。"));
        IconButton open = interaction.at(new IconButton("↗"), 197, 82, 40, 38);
        open.tooltip("打开控件目录");
        open.onClick(b -> navigation.select(1));
        RadioGroup preset = interaction.full(new RadioGroup("通透", "柔和", "染色"), 142, 36);
        // The listener is attached after this select, so the initial choice does not change the
        // theme.
        preset.select(1);
        // Maps the three presets to blur 0.18, 0.98 and 1; any index other than 0 or 1 falls
        // through to 1.
        preset.onChange(x -> { ui.theme().blur = preset.selectedIndex()==0?.18f:(preset.selectedIndex()==1?.98f:1f); log("材质预设已更新"); });
        interaction.at(new ProgressBar().value(.68), 20, 221, 282, 10);
        // value is called on the return of at(), which is typed as the RingProgress passed in.
        interaction.at(new RingProgress(), 350, 198, 68, 68).value(.68);
        interaction.at(new Label("核心组件与展示程序集成完成").size(11), 20, 248, 320, 24);

        // Span 2 section whose only child is a stretched Callout.
        section("开始探索", "左侧切换分类，所有面板均支持裁剪和滚动。", 139, 2)
                .full(new Callout("关于这份库", "图形由 GPU 着色器绘制；字体使用系统字体缓存。平台验证范围详见 TEST-REPORT。"), 66, 55);
    }

    private void quality() {
        Section geom = section("全局抗锯齿与文字", "只处理 UI 边缘，不给整幅画面加模糊。", 340);
        geom.at(new Label("几何 / 文字抗锯齿").size(12), 16, 76, 350, 24);
        ButtonGroup aa = geom.full(new ButtonGroup("关闭", "解析 AA", "4 子样本"), 106, 36);
        aa.id("qualityAA");
        // Button positions correspond to Antialiasing ordinals, so the three labels must stay in
        // the enum's declaration order; values()[index] maps a click back to the constant.
        aa.select(ui.theme().antialiasing.ordinal());
        aa.onChange(x -> { ui.theme().antialiasing(Antialiasing.values()[aa.selectedIndex()]); log("抗锯齿 " + ui.theme().antialiasing); });
        geom.at(new Label("字体路径").size(12), 16, 156, 350, 24);
        ButtonGroup text = geom.full(new ButtonGroup("自动", "像素覆盖", "SDF"), 186, 36);
        text.id("qualityText");
        // Same ordinal mapping for TextMode, so the labels must follow that enum's order.
        text.select(ui.theme().textMode.ordinal());
        text.onChange(x -> { ui.theme().textMode(TextMode.values()[text.selectedIndex()]); log("文字路径 " + ui.theme().textMode); });
        Switch snap = geom.full(new Switch("小字号静止时对齐物理像素"), 234, 34);
        snap.id("qualitySnap");
        // Initial state comes from textPixelSnap while changes go through pixelSnap().
        snap.selected(ui.theme().textPixelSnap);
        snap.onChange(x -> ui.theme().pixelSnap(snap.selected()));
        geom.full(new TextField("清晰的中文输入 / sharp text 123"), 282, 38).id("qualityInput");

        Section corners = section("四段三次贝塞尔圆角", "每角一条三次曲线；圆形滑块仍然保持圆形。", 340);
        Button shape = corners.at(new Button("12 · 28 · 6 · 20"), 20, 81, 260, 72);
        shape.id("qualityAsymmetric");
        // Radii are given in the order the notification spells out: top-left 12, top-right 28,
        // bottom-right 6, bottom-left 20.
        shape.radius(12, 28, 6, 20);
        shape.onClick(b -> ui.notify("四角独立", "TL 12 / TR 28 / BR 6 / BL 20"));
        corners.at(new Label("曲率形状 / smoothing").size(12), 20, 179, 330, 25);
        Slider smooth = corners.full(new Slider().range(0, 1).value(ui.theme().cornerSmoothing), 211, 34);
        smooth.id("qualityCurve");
        smooth.onChange(x -> {
            // Updates the global smoothing and rebuilds this button's corners with the same radii,
            // e.g. a value of 0.5 gives CornerRadii.of(12, 28, 6, 20, 0.5).
            float s = (float) smooth.value(); ui.theme().cornerSmoothing(s);
            shape.corners(CornerRadii.of(12, 28, 6, 20, s));
        });
        corners.at(new Label("四个角的半径与曲线控制柄均可独立设置。\n描边、玻璃轮廓与高光共用同一距离函数。").size(12), 20, 266, 410, 45);

        Section typography = section("文本尺寸与缩放", "原生 DPI 覆盖 + 缩放用 SDF；不是 MSDF。", 270);
        typography.full(new Label("12px 中文 English Aa 012345").size(12), 80, 25);
        typography.full(new Label("16px 中文 English Aa 012345").size(16), 116, 29);
        typography.full(new Label("24px 中文 / LiquidGlass").size(24).weight(500), 159, 37);
        typography.full(new Label("36px 轻盈的光").size(36).weight(600), 205, 47);

        Section color = section("自定义配色", "ARGB；更改材质色，不叠额外底板。", 270);
        // Rows are 48 pixels apart, starting at 80.
        colorRow(color, "强调色", 80, ui.theme().accent, c -> ui.theme().accent(c));
        colorRow(color, "玻璃 tint", 128, ui.theme().surface, c -> ui.theme().surface(c));
        colorRow(color, "边缘高光", 176, ui.theme().highlight, c -> ui.theme().highlight(c));
        colorRow(color, "背景", 224, ui.theme().background, c -> ui.theme().background(c));
    }

    /**
     * The label sits 10 pixels lower to line up with the 36-pixel picker; the picker width is
     * max(180, section width - 163), e.g. 327 for the section's initial width of 490, and it is
     * placed with at(), so it is not re-stretched later.
     */
    private void colorRow(Section s, String name, float y, int color, IntConsumer action) {
        s.at(new Label(name).size(12), 20, y + 10, 120, 25);
        ColorPicker picker = s.at(new ColorPicker().color(color), 143, y, Math.max(180, s.width() - 163), 36);
        // The id is derived from the row's display name, and each change hands the picked ARGB
        // value to the row's action.
        picker.id("palette" + name); picker.onChange(x -> action.accept(picker.color()));
    }

    private void basic() {
        Section buttons = section("按钮家族", "Button / IconButton / ToggleButton / ButtonGroup", 256);
        Button primary = buttons.at(new Button("主要操作").primary(true), 18, 79, 155, 38);
        primary.id("basicButton");
        primary.onClick(b -> { log("按钮点击"); ui.notify("Button", "收到点击事件"); });
        buttons.at(new Button("普通按钮"), 184, 79, 150, 38).onClick(b -> log("普通按钮点击"));
        buttons.at(new IconButton("+"), 346, 79, 38, 38);
        ToggleButton toggle = buttons.at(new ToggleButton("切换状态"), 18, 134, 170, 36);
        toggle.id("basicToggle"); watch(toggle, "切换按钮");
        buttons.at(new Button("禁用状态"), 205, 134, 170, 36).enabled(false);
        ButtonGroup group = buttons.full(new ButtonGroup("日", "周", "月"), 194, 35);
        // watch is attached after select, so the initial selection is not logged.
        group.select(1); watch(group, "按钮组");

        Section choices = section("选择控件", "CheckBox / RadioButton / Switch / RadioGroup", 256);
        CheckBox check = choices.at(new CheckBox("启用自动保存"), 20, 80, 270, 34);
        check.id("basicCheckbox"); watch(check, "复选框");
        watch(choices.at(new RadioButton("单选按钮"), 20, 124, 200, 34), "单选按钮");
        Switch sw = choices.at(new Switch("后台通知"), 245, 124, 220, 34);
        sw.id("basicSwitch");
        sw.selected(true); watch(sw, "开关");
        RadioGroup r = choices.full(new RadioGroup("标准", "高级", "自定义"), 190, 36);
        r.id("radioGroup");
        r.select(0); watch(r, "单选组");

        Section info = section("信息与装饰", "Label / Avatar / Badge / Separator / ListItem", 247);
        info.at(new Avatar("LG"), 20, 85, 56, 56);
        info.at(new Label("Polaris workspace").size(17), 91, 88, 300, 32);
        info.at(new Label("原生 OpenGL 界面组件").size(12), 91, 120, 300, 24);
        info.at(new Badge("8"), 397, 91, 31, 24);
        info.full(new Separator(), 159, 1);
        ListItem item = info.full(new ListItem("可选择的列表项"), 185, 36); watch(item, "列表项");

        Section cards = section("卡片与悬停提示", "Card / Tooltip", 247);
        Card card = cards.full(new Card("工作区卡片").subtitle("可在其中组合任意子控件"), 77, 125);
        Button cardAction = new Button("查看详情");
        // Added to the Card rather than the section, so these bounds are in the Card's
        // coordinates.
        cardAction.bounds(17, 76, 142, 34);
        cardAction.tooltip("这是延迟显示的 Tooltip，跟随当前指针。");
        // A null callback gives the message box no result handler.
        cardAction.onClick(b -> new MessageBox("卡片", "此按钮属于 Card 的子控件。", null).open(ui));
        card.add(cardAction);
        cards.at(new Tooltip("也可直接创建 Tooltip 控件"), 20, 211, 300, 28);
    }

    private void inputs() {
        Section edit = section("文本编辑", "选择 / 剪贴板 / 撤销重做 / 键盘光标", 330);
        TextField tf = edit.full(new TextField("可编辑文本"), 82, 38);
        tf.id("textEditor");
        tf.tooltip("支持 Ctrl A / C / V / X / Z / Y"); watch(tf, "输入框");
        PasswordField pf = edit.full(new PasswordField("liquidglass"), 137, 38);
        pf.id("passwordEditor"); watch(pf, "密码框");
        SearchField sf = edit.full(new SearchField(), 192, 38);
        sf.placeholder("搜索内容（右侧 × 清空）"); watch(sf, "搜索框");
        KeyBindingField hotkey = edit.full(new KeyBindingField(), 247, 38);
        hotkey.id("hotkeyEditor"); watch(hotkey, "快捷键");

        Section area = section("多行文本框", "换行、选择、滚动及 IME 提交文本", 330);
        TextArea ta = area.full(new TextArea("LiquidGlass UI\n\n文字最后绘制，保持清晰。\n支持选择、撤销、剪贴板与滚动。\n\n这里可以继续输入…"), 80, 220);
        ta.id("textArea"); watch(ta, "多行文本");

        Section choices = section("选择与建议", "只读下拉、可编辑组合框、搜索建议", 282);
        ComboSelect cs = choices.full(new ComboSelect("默认模式", "高对比度", "自定义"), 80, 38);
        cs.id("comboSelect"); watch(cs, "下拉框");
        ComboBox cb = choices.full(new ComboBox("北京", "上海", "东京", "杭州", "深圳"), 138, 38);
        cb.id("editableCombo"); watch(cb, "组合框");
        AutoComplete ac = choices.full(new AutoComplete("Button 按钮", "Blur 背景模糊", "Badge 徽章", "Breadcrumb 面包屑", "Card 卡片", "CommandPalette 命令面板"), 196, 38);
        ac.placeholder("输入 b 或 card 显示建议"); ac.id("autocomplete"); watch(ac, "搜索建议");

        Section numbers = section("数字输入", "横向加减 / 无底板 / 连续动效", 282);
        NumberField nf = numbers.full(new NumberField(128.5), 80, 38);
        // Values are kept between 0 and 9999 and shown with two decimals.
        nf.range(0.0, 9999.0).decimals(2); nf.id("numberField"); watch(nf, "数字输入");
        Spinner sp = numbers.full(new Spinner(8.0), 142, 38);
        // Spinner steps by 1 within 0 to 100, starting from 8.
        sp.range(0.0, 100.0).step(1.0); sp.id("numberSpinner"); watch(sp, "微调器");
        numbers.full(new Callout("数值提交", "方向键调整；失去焦点后校验范围。"), 204, 60);
    }

    private void feedback() {
        Section sliders = section("滑块与范围", "Slider / RangeSlider / ScrollBar", 270);
        Slider slider = sliders.at(new Slider(), 20, 89, 385, 32);
        slider.id("valueSlider"); watch(slider, "滑动条");
        RangeSlider range = sliders.at(new RangeSlider(), 20, 160, 385, 32);
        range.id("rangeSlider");
        // Starts with the range 20 to 78 selected.
        range.values(20.0, 78.0); watch(range, "范围滑块");
        sliders.at(new Label("拖动两端 / 整段；空格切换手柄").size(11), 21, 207, 380, 25);
        ScrollBar sb = sliders.at(new ScrollBar(), 438, 81, 13, 153);
        sb.range(0.0, 100.0); watch(sb, "滚动条");

        Section progress = section("进度反馈", "ProgressBar / RingProgress / SpinnerIndicator", 270);
        progress.full(new ProgressBar().value(.62), 95, 12);
        progress.at(new Label("下载进度 62%").size(12), 20, 125, 280, 24);
        progress.at(new RingProgress(), 22, 164, 70, 70).value(.62);
        progress.at(new SpinnerIndicator(), 132, 180, 39, 39);
        progress.at(new Label("加载指示器").size(12), 192, 189, 230, 30);

        Section notices = section("提示与通知", "Callout / Notification / MessageBox", 257);
        notices.full(new Callout("变更已保存", "这是一条持久的面板内提示。"), 77, 65);
        Button notify = notices.at(new Button("弹出通知"), 20, 170, 173, 38);
        notify.id("showNotification");
        notify.onClick(b -> new Notification("操作完成", "通知会自动消失，不抢占输入焦点。").show(ui));
        // Unlike the message box in the cards section, this one logs its result.
        notices.at(new Button("消息框"), 212, 170, 173, 38).onClick(b -> new MessageBox("确认操作", "这是带确认 / 取消的消息框。", r -> log("消息框结果 " + r)).open(ui));

        // The draggable panel sits inside a section; the handle and help label below are added to
        // it and positioned in its coordinates.
        Panel drag = section("拖动条", "整块面板可拖动，指针离开后仍连续跟随", 257).at(new Panel().draggable(true), 65, 99, 298, 122);
        drag.id("floatingPanel");
        DragBar handle = new DragBar("拖动这条玻璃把手");
        handle.bounds(16, 16, 266, 32); handle.id("dragHandle"); drag.add(handle);
        Label help = new Label("空白处和把手都能拖动整个面板。");
        help.bounds(16, 60, 266, 25); drag.add(help);
    }

    private void containers() {
        Section groups = section("分组与折叠", "Panel / GroupBox / Accordion", 323);
        GroupBox group = groups.full(new GroupBox("渲染配置"), 75, 98);
        CheckBox groupCheck = new CheckBox("启用清晰前景");
        groupCheck.selected(true); groupCheck.bounds(16, 48, 310, 35); group.add(groupCheck);
        Accordion acc = groups.full(new Accordion("展开 / 收起面板"), 189, 106);
        acc.id("accordion");
        Label hidden = new Label("隐藏内容不参与命中或键盘导航。");
        hidden.bounds(16, 48, 390, 28); acc.add(hidden);

        Section split = section("分割与滚动", "SplitPane / ScrollPane", 323);
        SplitPane pane = split.full(new SplitPane(), 78, 115);
        pane.id("splitPane");
        Panel left = new Panel(), right = new Panel();
        Label leftText = new Label("左侧视图"), rightText = new Label("右侧视图");
        leftText.bounds(15, 45, 150, 24); rightText.bounds(15, 45, 150, 24);
        left.add(leftText); right.add(rightText);
        // The left panel is added before the right one.
        pane.add(left); pane.add(right);
        ScrollPane scroll = split.full(new ScrollPane(), 208, 92);
        scroll.id("nestedScroll");
        // Rows are 37 pixels apart, so the last sits at 16 + 17 * 37 = 645 and ends at 670, far
        // beyond the 92-pixel-tall pane.
        for (int i = 0; i < 18; i++) {
            Label row = new Label("滚动项目 " + (i + 1));
            row.bounds(16, 16 + i * 37, 290, 25); scroll.add(row);
        }

        Section tabs = section("标签页", "Tabs / TabPage", 250);
        Tabs tab = tabs.full(new Tabs(), 74, 152);
        tab.id("tabs");
        for (String name : new String[]{"概况", "活动", "设置"}) {
            TabPage page = new TabPage(name);
            Label t = new Label(name + "页面的内容");
            // Each page gets one label and is registered on the tabs in array order.
            t.bounds(16, 16, 330, 25); page.add(t); tab.page(page);
        }

        Section navs = section("导航组件", "NavBar / Breadcrumb / Paginator", 250);
        NavBar navBar = navs.full(new NavBar("首页", "项目", "团队"), 77, 36);
        navBar.select(0); watch(navBar, "导航栏");
        // The breadcrumb reports a zero-based level, logged one-based, so the first entry logs
        // level 1.
        navs.full(new Breadcrumb("工作区", "Polaris", "组件库"), 133, 30).onNavigate(i -> log("面包屑第 " + (i + 1) + " 级"));
        Paginator paginator = navs.full(new Paginator().pages(12), 185, 34);
        paginator.id("paginator"); watch(paginator, "分页器");
    }

    private void data() {
        Section lists = section("列表与网格", "ListBox / ListItem / GridView", 300);
        ListBox fileList = lists.at(new ListBox("Renderer.java", "Controls.java", "Theme.java", "README.md", "shaders/", "examples/", "native/", "tests/"), 18, 79, 210, 196);
        fileList.id("listBox"); watch(fileList, "列表");
        GridView grid = lists.at(new GridView(), 242, 79, 235, 196);
        grid.items("图片", "字体", "图标", "主题", "着色器", "项目");
        // With two columns the six items form three rows.
        grid.columns(2);
        grid.id("gridView"); watch(grid, "网格");

        Section tree = section("树状视图", "TreeView / TreeNode · 展开、选择与键盘导航", 300);
        TreeNode root = new TreeNode("LiquidGlassUI");
        TreeNode src = new TreeNode("src").node(new TreeNode("controls")).node(new TreeNode("render"));
        // Builds the tree LiquidGlassUI containing src (controls, render), resources (shaders) and
        // README.md.
        root.node(src).node(new TreeNode("resources").node(new TreeNode("shaders"))).node(new TreeNode("README.md"));
        TreeView treeView = tree.full(new TreeView().root(root), 77, 198);
        treeView.id("treeView"); watch(treeView, "树节点");

        Section table = section("表格", "Table / TableCell · 点击表头排序，双击单元格编辑", 307);
        Table dataTable = table.full(new Table().columns("控件", "类型", "数量"), 79, 203);
        // row() returns the table, so rows are chained in display order.
        dataTable.row("Button", "交互", "12").row("TextField", "输入", "8").row("Panel", "容器", "5")
                .row("Table", "数据", "3").row("Slider", "数值", "6");
        dataTable.id("dataTable");
        // Logs the row, column and new value of every committed cell edit.
        dataTable.onEdit((row, col, value) -> log("表格 [" + row + "," + col + "] = " + value));

        PropertyGrid props = section("属性表", "按数据类型生成布尔、数值与文本编辑器", 307).full(new PropertyGrid(), 79, 202);
        // The values are a String, a Double and a Boolean, which selects the editor kind per
        // property.
        props.property("项目名称", "LiquidGlass").property("模糊强度", 18.0).property("可见", true)
                .property("版本", "2.3 stepper-spacing").property("阴影", true);
        props.id("propertyGrid");
        props.onPropertyChange((name, value) -> log("属性 " + name + " = " + value));
        // A span 2 section holding one TableCell, watched like the other editable controls.
        watch(section("独立单元格", "TableCell 同时可以作为独立编辑控件", 141, 2)
                .at(new TableCell("可直接编辑的表格单元格"), 20, 76, 405, 37), "独立单元格");
    }

    /**
     * Returns a new menu on every call; menus() calls it twice, so the File dropdown and the popup
     * button get separate instances.
     */
    private PopupMenu commonMenu() {
        return new PopupMenu() {
            @Override protected void paint(Painter p) {
                // Index 3 is the "显示网格" entry, counting the separator as an entry. The check mark
                // is re-read from the background on every paint, so toggles made from the command
                // palette also show here. Reordering the items below requires changing this index.
                if (entries.size() > 3) entries.get(3).checked = Gallery.this.ui.background().grid();
                super.paint(p);
            }
        }.item("新建项目", () -> log("新建项目"))
         .item("保存配置", () -> ui.notify("示例命令", "已触发保存回调；演示不会写入文件。"))
         .separator()
         .checked("显示网格", ui.background().grid(), () -> { ui.background().grid(!ui.background().grid()); log("背景网格 " + ui.background().grid()); })
         .disabled("撤销（不可用）")
         .submenu("更多", new PopupMenu().item("关于 LiquidGlass", () -> new MessageBox("关于", "Java 8 / OpenGL / GPU SDF", null).open(ui)));
    }

    private void menus() {
        Section bars = section("菜单栏与工具栏", "MenuBar / DropDownMenu / ToolBar / StatusBar", 299);
        MenuBar menu = bars.full(new MenuBar(), 77, 44);
        // The File menu uses the shared menu content from commonMenu().
        DropDownMenu file = new DropDownMenu("文件").menu(commonMenu());
        file.id("fileMenu");
        menu.add(file);
        menu.add(new DropDownMenu("编辑").item("复制示例", () -> log("复制菜单命令")));
        // Routed through the theme button, like the matching palette command.
        menu.add(new DropDownMenu("视图").item("切换外观", themeButton::activate));
        ToolBar tools = bars.full(new ToolBar(), 142, 47);
        for (String icon : new String[]{"+", "↶", "↷", "⋯"}) {
            // Each toolbar button logs its own icon, captured per loop pass.
            IconButton b = new IconButton(icon); b.tooltip("工具 " + icon); b.onClick(x -> log("工具栏 " + icon)); tools.add(b);
        }
        bars.full(new StatusBar("Workspace ready").right("UTF-8"), 226, 29);

        Section popup = section("弹出与上下文菜单", "PopupMenu / ContextMenu / RightClickMenu", 299);
        Button popupAt = popup.full(new Button("打开弹出菜单"), 80, 38);
        popupAt.id("showPopup");
        // Built once per page build and reused for every click of the button.
        PopupMenu sharedPopup = commonMenu();
        // Opens at the button's absolute left edge, 5 pixels below its bottom.
        popupAt.onClick(b -> ui.popup(sharedPopup, b.absoluteX(), b.absoluteY() + b.height() + 5));
        RightClickMenu right = new RightClickMenu();
        right.item("右键命令 A", () -> log("RightClickMenu A"))
             .item("右键命令 B", () -> log("RightClickMenu B"));
        Button rightTarget = popup.full(new Button("在这里单击鼠标右键"), 139, 40);
        // The right-click menu is attached to this button as its context menu.
        rightTarget.id("rightClickTarget"); rightTarget.context(right);
        ContextMenu context = new ContextMenu();
        context.item("打开上下文命令", () -> log("ContextMenu"));
        popup.full(new Button("另一个上下文目标"), 202, 39).context(context);

        Section windows = section("窗口与反馈", "Dialog / Modal / MessageBox / Notification", 300);
        Button dialog = windows.full(new Button("非模态对话框"), 78, 38);
        dialog.id("showDialog");
        dialog.onClick(b -> {
            // A new dialog is built on each click, so earlier dialogs stay separate.
            Dialog d = new Dialog("非模态对话框");
            Label label = new Label("可以拖动标题栏；底层界面仍然可交互。");
            label.bounds(22, 81, 415, 55); d.add(label); d.open(ui);
        });
        Button modal = windows.full(new Button("模态对话框"), 133, 38);
        modal.id("showModal");
        modal.onClick(b -> {
            Modal m = new Modal("模态对话框");
            TextField input = new TextField("焦点被限制在这个窗口"); input.bounds(22, 78, 416, 39); m.add(input);
            // The close button is the only way this code provides to close the modal.
            Button close = new Button("完成").primary(true); close.bounds(315, 211, 120, 36); close.id("closeModal"); close.onClick(x -> m.close()); m.add(close);
            m.open(ui);
        });
        windows.at(new Button("消息框"), 18, 198, 204, 37).onClick(b -> new MessageBox("确认", "是否继续这个示例操作？", r -> log("确认结果 " + r)).open(ui));
        windows.at(new Button("通知框"), 238, 198, 204, 37).onClick(b -> new Notification("通知", "这条消息会自动消失。").show(ui));

        Section hints = section("提示与命令", "Callout / Tooltip / CommandPalette", 300);
        hints.full(new Callout("键盘也能操作", "Ctrl K 打开可搜索命令面板。"), 78, 68);
        hints.full(new Button("将指针停在这里"), 167, 38).tooltip("Tooltip 延迟出现，不会抢走焦点。");
        hints.full(new Button("打开命令面板"), 224, 38).onClick(b -> palette.open(ui));
    }

    private void pickers() {
        Section colors = section("颜色选择器", "ColorPicker · GPU 颜色面板、色相、透明度和十六进制", 235);
        ColorPicker picker = colors.full(new ColorPicker(), 86, 42);
        // Logs the ARGB colour as eight hexadecimal digits.
        picker.id("colorPicker"); picker.onChange(x -> log(String.format("颜色 #%08X", picker.color())));
        colors.full(new Callout("颜色模型", "点击按钮打开饱和度 / 明度平面。"), 154, 62);

        Section time = section("日期与时间", "DatePicker / TimePicker", 235);
        DatePicker date = time.full(new DatePicker().value(LocalDate.of(2026, 9, 27)), 85, 41);
        date.id("datePicker"); date.onChange(x -> log("日期 " + date.value()));
        TimePicker clock = time.full(new TimePicker().value(LocalTime.of(14, 30)), 154, 41);
        clock.id("timePicker"); clock.onChange(x -> log("时间 " + clock.value()));

        Section files = section("文件与目录", "只读本地浏览，不会上传、删除或覆盖内容。", 257, 2);
        FilePicker file = files.full(new FilePicker(), 82, 40);
        // Each picker reports the chosen path through its select callback, logged as-is.
        file.id("filePicker"); file.onSelect(path -> log("文件 " + path));
        DirectoryPicker directory = files.full(new DirectoryPicker(), 143, 40);
        directory.id("directoryPicker"); directory.onSelect(path -> log("目录 " + path));
        files.at(new Label("目录内容异步读取；高频操作不会阻塞渲染线程。最多显示 2000 项。").size(12), 20, 205, 850, 26);
    }

    /**
     * Card-like panel with a title and subtitle painted at its top; its width starts at 490 and
     * its height is fixed by the builder, and children added through full() are re-stretched to
     * the current width on every layout.
     */
    private static final class Section extends Panel {
        final String title, subtitle; final int span;
        /**
         * Keyed by widget identity; the value is the horizontal margin kept on both sides of a
         * stretched child, always 16 as used here.
         */
        private final java.util.Map<Widget, Integer> full = new java.util.IdentityHashMap<Widget, Integer>();
        Section(String title, String subtitle, int height, int span) {
            // The 490 default is only a starting width; Page.layoutChildren overrides it with the
            // column width.
            this.title = title; this.subtitle = subtitle; this.span = span; h = height; w = 490;
        }
        <T extends Widget> T at(T child, float x, float y, float width, float height) {
            // Sets bounds before add and returns the child with its own type, so callers can keep
            // configuring it.
            child.bounds(x, y, width, height); add(child); return child;
        }
        <T extends Widget> T full(T child, float y, float height) {
            // Initial width is w - 32, i.e. 458 at the 490 default; recording the child lets later
            // layouts widen or narrow it.
            at(child, 16, y, w - 32, height); full.put(child, 16); return child;
        }
        @Override protected void layoutChildren() {
            for (java.util.Map.Entry<Widget, Integer> e : full.entrySet()) {
                Widget c = e.getKey();
                // Keeps y and height and recomputes x and width from the margin; at width 600 a
                // child gets x 16 and width 568, and anything under 32 wide collapses to 0.
                c.bounds(e.getValue(), c.y(), Math.max(0, w - e.getValue() * 2), c.height());
            }
        }
        @Override protected void paint(Painter p) {
            // Title and subtitle are drawn after the base panel, 16 and 44 pixels below its
            // absolute top, which is why builders start children at around y 75.
            super.paint(p);
            p.textWeight(title, ax + 16, ay + 16, 16, theme().text, 600);
            p.text(subtitle, ax + 16, ay + 44, 11.5f, theme().muted);
        }
    }

    private static final class Page extends Panel {
        /**
         * A transparent, unpadded container; visible surfaces come from the sections.
         */
        Page() { glass = false; padding = 0; }
        @Override protected void layoutChildren() {
            // Below 860 pixels wide every section takes a full row.
            float y = 0, rowHeight = 0; int column = 0; boolean singleColumn = w < 860;
            for (Widget child : children) {
                // Every child is assumed to be a Section, which holds because in this file content
                // is filled only through section().
                Section s = (Section) child;
                if (singleColumn || s.span == 2) {
                    // A full row first closes any half-filled row, advancing by that row's tallest
                    // section plus the 12-pixel gap.
                    if (column > 0) { y += rowHeight + 12; column = 0; rowHeight = 0; }
                    s.bounds(0, y, w, s.height()); y += s.height() + 12;
                } else {
                    // Half width leaves a 12-pixel gutter, e.g. at w 1009 each column is 498.5
                    // wide and the second starts at x 510.5.
                    float cw = (w - 12) / 2; s.bounds(column * (cw + 12), y, cw, s.height());
                    rowHeight = Math.max(rowHeight, s.height());
                    // A completed pair advances y by the taller of the two plus 12.
                    column++; if (column == 2) { y += rowHeight + 12; column = 0; rowHeight = 0; }
                }
            }
            // Height is the lowest bottom edge of any visible section, so a lone section left in
            // an unfinished row still counts, and layout() reads this value back through
            // content.height().
            h = 0; for (Widget child : children) if (child.visible()) h = Math.max(h, child.y() + child.height());
        }
    }
}
