/*
 * A settings form that edits the live theme and keeps a separate saved copy of account fields and
 * theme. Theme controls write to the attached Ui's theme immediately, while account fields only
 * reach the saved fields when apply copies them; undo writes the saved values back into the
 * controls and installs a copy of savedTheme. attach captures the first theme and syncs controls,
 * and syncTheme clears ready while it sets controls so the appearance listener does not rebuild
 * the theme. layoutChildren places two panels side by side, or stacked below 760 wide, and sets h
 * to fit.
 */
package polaris.sdk.ui.samples;

import polaris.sdk.ui.Theme;
import polaris.sdk.ui.Ui;
import polaris.sdk.ui.controls.Avatar;
import polaris.sdk.ui.controls.Button;
import polaris.sdk.ui.controls.ButtonGroup;
import polaris.sdk.ui.controls.ColorPicker;
import polaris.sdk.ui.controls.ComboSelect;
import polaris.sdk.ui.controls.Label;
import polaris.sdk.ui.controls.Panel;
import polaris.sdk.ui.controls.Slider;
import polaris.sdk.ui.controls.Switch;
import polaris.sdk.ui.controls.TextField;

/** Settings: account fields, appearance, interaction preferences, apply and undo. */
public final class SettingsScene extends SceneSupport.AppScene {
    private final Panel identity = new Panel();
    private final Panel preferences = new Panel();
    private final Avatar avatar = new Avatar("访客");
    private final Label accountName = SceneSupport.title("Glass User");
    private final Label saved = SceneSupport.caption("尚未应用修改");
    private final Label help = SceneSupport.caption("外观设置作用于本窗口；账户与通知设置仅在此示例内保存。");
    private final TextField nickname = new TextField("Glass User");
    private final TextField signature = new TextField("让界面保持轻盈。");
    private final Switch notifications = new Switch("允许示例通知");
    private final Switch sounds = new Switch("消息声音选项（模拟）");
    private final Switch reduceMotion = new Switch("减少动态效果");
    private final ButtonGroup appearance = new ButtonGroup("深色", "浅色");
    private final ColorPicker accent = new ColorPicker();
    private final Slider fontSize = new Slider();
    private final Label fontLabel = SceneSupport.caption("字号 14 px");
    private final ComboSelect language = new ComboSelect("简体中文", "English · 仅记录选项");
    private final Button apply = new Button("应用设置").primary(true);
    private final Button undo = new Button("撤销未应用修改");
    private final Button test = new Button("发送测试通知");
    /**
     * Last applied values; they start equal to the controls' initial state, with sounds off and
     * the first language.
     */
    private String savedName = "Glass User";
    private String savedSignature = "让界面保持轻盈。";
    private boolean savedNotify = true;
    private boolean savedSound;
    private int savedLanguage;
    /**
     * Stays null until attach runs with a non-null Ui.
     */
    private Theme savedTheme;
    /**
     * Gates the appearance listener; false during construction and while syncTheme sets controls.
     */
    private boolean ready;
    private int applied;

    public SettingsScene() {
        super("偏好设置", "系统设置 / 账户表单、主题切换、配色、字号、开关与应用反馈");
        id("scene.settings");
        SceneSupport.mount(this, identity, "settings.identity");
        SceneSupport.mount(this, preferences, "settings.preferences");
        SceneSupport.mount(this, help, null);

        SceneSupport.mount(identity, avatar, null);
        SceneSupport.mount(identity, accountName, "settings.accountName");
        SceneSupport.mount(identity, SceneSupport.caption("本地演示账户"), "settings.local");
        SceneSupport.mount(identity, SceneSupport.caption("显示名称"), "settings.nameLabel");
        SceneSupport.mount(identity, nickname, "settings.nickname");
        nickname.maxLength(24);
        nickname.onChange(textField -> {
            // A blank or whitespace-only name shows a placeholder, but a non-blank name is shown
            // untrimmed.
            accountName.text(nickname.value().trim().isEmpty() ? "未命名" : nickname.value());
            avatar.text(nickname.value().trim().isEmpty() ? "?" : nickname.value());
        });
        SceneSupport.mount(identity, SceneSupport.caption("个人签名"), "settings.signatureLabel");
        SceneSupport.mount(identity, signature, "settings.signature");
        signature.maxLength(60);
        SceneSupport.mount(identity, SceneSupport.caption("语言偏好 · 仅保存，不切换翻译"), "settings.languageLabel");
        SceneSupport.mount(identity, language, "settings.language");
        SceneSupport.mount(identity, saved, "settings.saved");

        SceneSupport.mount(preferences, SceneSupport.title("外观与交互"), "settings.appearanceTitle");
        SceneSupport.mount(preferences, appearance, "settings.appearance");
        // Selected before the listener is registered, and ready is false anyway, so this changes
        // no theme.
        appearance.select(0);
        appearance.onChange(group -> {
            if (ready) changeAppearance(appearance.selectedIndex() == 0);
        });
        SceneSupport.mount(preferences, SceneSupport.caption("强调色"), "settings.accentLabel");
        SceneSupport.mount(preferences, accent, "settings.accent");
        accent.color(0xffe6e6e6);
        accent.onChange(picker -> {
            // Before attach ui is null, so picking a color only changes the picker.
            if (ui != null) {
                ui.theme().accent(accent.color());
                // Perceived luminance decides between dark and light accent text
                float luminance = (accent.color() >> 16 & 255) * 0.2126f +
                        (accent.color() >> 8 & 255) * 0.7152f +
                        (accent.color() & 255) * 0.0722f;
                // Channels are taken from bits 16, 8 and 0, alpha is ignored, and the weights sum
                // to 1. The initial 0xffe6e6e6 has 230 in each channel, so luminance is 230, above
                // 150, and dark text is chosen.
                ui.theme().accentText(luminance > 150 ? 0xff151515 : 0xfff5f5f5);
            }
        });
        SceneSupport.mount(preferences, fontLabel, "settings.fontLabel");
        SceneSupport.mount(preferences, fontSize, "settings.fontSize");
        // Slider covers 11 to 19, starting at 14.
        fontSize.range(11.0, 19.0).value(14.0);
        fontSize.onChange(slider -> {
            fontLabel.text("字号 " + Math.round(fontSize.value()) + " px");
            // The theme gets the raw slider value while the label rounds it: 14.6 shows as 15 px.
            if (ui != null) ui.theme().fontSize = (float) fontSize.value();
        });
        SceneSupport.mount(preferences, reduceMotion, "settings.reducedMotion");
        reduceMotion.onChange(toggle -> {
            if (ui != null) ui.theme().reducedMotion = reduceMotion.selected();
        });
        SceneSupport.mount(preferences, notifications, "settings.notifications");
        notifications.selected(true);
        SceneSupport.mount(preferences, sounds, "settings.sounds");
        SceneSupport.mount(preferences, test, "settings.test");
        test.onClick(button -> {
            // Checks the current switch, not the saved value.
            if (notifications.selected()) {
                SceneSupport.notice(this, "示例通知", "偏好设置已经连接到实际通知组件。");
            } else {
                saved.text("示例通知已关闭，未发送通知。");
            }
        });
        SceneSupport.mount(preferences, apply, "settings.apply");
        apply.onClick(button -> apply());
        SceneSupport.mount(preferences, undo, "settings.undo");
        undo.onClick(button -> undo());
    }

    @Override
    public void attach(Ui ui) {
        super.attach(ui);
        // Only the first attach with a non-null Ui captures the theme; a later attach keeps
        // savedTheme and does not resync the controls.
        if (ui != null && !ready) {
            // A copy, so later live edits do not alter the saved theme.
            savedTheme = ui.theme().copy();
            syncTheme();
            // Set after syncTheme, so syncing the appearance buttons cannot trigger
            // changeAppearance.
            ready = true;
        }
    }

    public int applyCount() { return applied; }
    public String savedName() { return savedName; }

    public void apply() {
        // A blank name rejects the whole apply: nothing is saved and the count does not change.
        if (nickname.value().trim().isEmpty()) {
            saved.text("名称不能为空。");
            return;
        }
        // The name is saved trimmed, while the field keeps its untrimmed text until undo; the
        // signature is saved as typed.
        savedName = nickname.value().trim();
        savedSignature = signature.value();
        savedNotify = notifications.selected();
        savedSound = sounds.selected();
        savedLanguage = language.selectedIndex();
        // Without a Ui the previous theme snapshot is kept.
        if (ui != null) savedTheme = ui.theme().copy();
        applied++;
        saved.text("已应用第 " + applied + " 次修改 · 当前窗口有效");
    }

    public void undo() {
        nickname.value(savedName);
        signature.value(savedSignature);
        notifications.selected(savedNotify);
        sounds.selected(savedSound);
        language.select(savedLanguage);
        // The labels are set straight from savedName, matching the field restored above.
        accountName.text(savedName);
        avatar.text(savedName);
        // Installs a copy so later live edits leave savedTheme intact; syncTheme then moves the
        // controls to the restored theme.
        if (ui != null && savedTheme != null) ui.theme(savedTheme.copy());
        syncTheme();
        saved.text("已恢复上次应用的设置。");
    }

    private void syncTheme() {
        if (ui == null) return;
        // Restoring the previous flag keeps ready false when called from attach and true when
        // called from undo.
        boolean oldReady = ready;
        ready = false;
        appearance.select(ui.theme().dark ? 0 : 1);
        accent.color(ui.theme().accent);
        fontSize.value(ui.theme().fontSize);
        reduceMotion.selected(ui.theme().reducedMotion);
        fontLabel.text("字号 " + Math.round(ui.theme().fontSize) + " px");
        ready = oldReady;
    }

    private void changeAppearance(boolean dark) {
        if (ui == null) return;
        // Starts from a copy, so fields not overwritten below, such as fontSize and reducedMotion,
        // keep their current values.
        Theme t = ui.theme().copy();
        Theme base = dark ? Theme.dark() : Theme.light();
        t.dark = dark;
        t.text = base.text;
        t.muted = base.muted;
        t.surface = base.surface;
        t.field = base.field;
        t.border = base.border;
        t.selected = base.selected;
        t.accent = base.accent;
        t.accentText = base.accentText;
        t.background = base.background;
        t.backgroundAccent = base.backgroundAccent;
        t.disabledText = base.disabledText;
        t.shade = base.shade;
        t.highlight = base.highlight;
        t.shadow = base.shadow;
        ui.theme(t);
        // The preset replaces the accent, so the picker is moved to match it.
        accent.color(t.accent);
    }

    @Override
    public float preferredHeight(float availableWidth) { return availableWidth < 760 ? 1070 : 592; }

    @Override
    protected void layoutChildren() {
        header();
        boolean stacked = w < 760;
        // Side by side the left panel is the smaller of 350 and 40 percent of w, and the right
        // panel takes the rest after a 12 gap: at w 1040 that is 350 and 678, and at w 800 it is
        // 320 and 468.
        float leftWidth = stacked ? w : Math.min(350, w * 0.4f);
        float rightWidth = stacked ? w : w - leftWidth - 12;
        SceneSupport.place(identity, 0, 76, leftWidth, 466);
        // When stacked, the preferences panel starts at 554, which is 76 + 466 + 12.
        SceneSupport.place(preferences, stacked ? 0 : leftWidth + 12, stacked ? 554 : 76, rightWidth, 466);

        SceneSupport.place(avatar, 16, 16, 52, 52);
        SceneSupport.place(accountName, 80, 20, leftWidth - 96, 28);
        // Captions without fields are found by the ids given in the constructor, so those ids must
        // stay in step.
        SceneSupport.place(find("settings.local"), 80, 51, leftWidth - 96, 22);
        SceneSupport.place(find("settings.nameLabel"), 16, 99, leftWidth - 32, 22);
        SceneSupport.place(nickname, 16, 131, leftWidth - 32, 38);
        SceneSupport.place(find("settings.signatureLabel"), 16, 185, leftWidth - 32, 22);
        SceneSupport.place(signature, 16, 217, leftWidth - 32, 38);
        SceneSupport.place(find("settings.languageLabel"), 16, 275, leftWidth - 32, 22);
        SceneSupport.place(language, 16, 307, leftWidth - 32, 38);
        SceneSupport.place(saved, 16, 390, leftWidth - 32, 45);

        SceneSupport.place(find("settings.appearanceTitle"), 16, 16, rightWidth - 32, 28);
        SceneSupport.place(appearance, 16, 59, rightWidth - 32, 38);
        SceneSupport.place(find("settings.accentLabel"), 16, 117, 100, 22);
        SceneSupport.place(accent, 128, 109, rightWidth - 144, 36);
        SceneSupport.place(fontLabel, 16, 165, 140, 22);
        SceneSupport.place(fontSize, 163, 155, rightWidth - 179, 32);
        SceneSupport.place(reduceMotion, 16, 205, rightWidth - 32, 32);
        SceneSupport.place(notifications, 16, 249, rightWidth - 32, 32);
        SceneSupport.place(sounds, 16, 293, rightWidth - 32, 32);
        SceneSupport.place(test, 16, 337, rightWidth - 32, 34);
        // Left margin 16, gap 12 and right margin 16 make 44, and the buttons split the rest: at
        // rightWidth 678 each is 317 wide, with apply at x 345.
        SceneSupport.place(undo, 16, 401, (rightWidth - 44) / 2, 40);
        SceneSupport.place(apply, 28 + (rightWidth - 44) / 2, 401, (rightWidth - 44) / 2, 40);

        // Bottom is 542 side by side and 1020 stacked, so h becomes 592 or 1070, the same as
        // preferredHeight.
        float bottom = Math.max(identity.y() + identity.height(), preferences.y() + preferences.height());
        SceneSupport.place(help, 0, bottom + 16, w, 28);
        h = bottom + 50;
    }
}
