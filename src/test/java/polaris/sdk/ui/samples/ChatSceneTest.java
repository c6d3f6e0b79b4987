/*
 * Drives the chat sample through UI events and advancing frame times: composing and sending, the
 * delayed automatic reply, contact search with per-contact drafts, and the quick-message and more
 * menus. Contact 0 starts with three messages, so a first send makes four and its reply five.
 */
package polaris.sdk.ui.samples;

import static org.junit.jupiter.api.Assertions.*;
import static polaris.sdk.ui.Drive.*;

import org.junit.jupiter.api.Test;

import polaris.sdk.ui.*;
import polaris.sdk.ui.controls.ScrollPane;

class ChatSceneTest {
    private final ChatScene chat = new ChatScene();
    /**
     * Field initialisers run once per test instance, so each test gets its own scene, mounted and
     * painted once.
     */
    private final Ui ui = FoodSceneTest.mount(chat);
    private String text(String id) { return ui.find(id).text(); }

    @Test void sentMessageAndItsAutomaticReplyAppear() {
        click(ui, "chat.composer"); type(ui, "你好 hi");
        // The counter shows typed characters against the 500 limit: "你好 hi" is two CJK characters,
        // a space and two letters, so 5.
        assertEquals("5 / 500", text("chat.counter")); assertTrue(ui.find("chat.send").enabled());
        // The reply is queued rather than immediate, so one frame after sending the list holds
        // only the user's own message as its fourth entry, and send stays disabled while the reply
        // is pending.
        click(ui, "chat.send"); frame(ui, .1);
        assertEquals(4, chat.messages(0).size()); assertTrue(chat.messages(0).get(3).own);
        assertEquals("正在生成本地回复…", text("chat.presence")); assertFalse(ui.find("chat.send").enabled());
        // Stepping frames up to about 1.4 s lets the queued reply arrive as a fifth message that
        // is not the user's own.
        for (double t = .2; t < 1.5; t += .1) frame(ui, t);
        assertEquals(5, chat.messages(0).size()); assertFalse(chat.messages(0).get(4).own);
        assertEquals("本地会话 · 示例消息", text("chat.presence"));
        ScrollPane timeline = (ScrollPane) ui.find("chat.timeline");
        assertEquals(5, timeline.children().get(0).children().size());
        // Asking to scroll to Float.MAX_VALUE clamps at the maximum, so an unchanged offset shows
        // the timeline was already at its end.
        float end = timeline.scroll(); timeline.scroll(Float.MAX_VALUE); assertTrue(end > 0 && timeline.scroll() == end); // at the end
    }

    @Test void ctrlEnterSendsAndUntickingAutoReplyDropsTheQueuedReply() {
        // Key code 10 is Enter; with Ctrl held it sends the message without clicking send.
        click(ui, "chat.composer"); type(ui, "ok"); key(ui, 10, CTRL);
        assertEquals(4, chat.messages(0).size());
        // Unticking auto-reply and then jumping to 2 s shows the queued reply is dropped rather
        // than delayed.
        click(ui, "chat.autoReply"); frame(ui, 2);
        assertEquals(4, chat.messages(0).size()); assertEquals("本地会话 · 示例消息", text("chat.presence"));
    }

    @Test void searchFiltersContactsAndEachContactKeepsItsDraft() {
        click(ui, "chat.composer"); type(ui, "draft");
        click(ui, "chat.search"); type(ui, "小");
        // The filter leaves one contact, so the first row position hits it; the composer is empty
        // there while "draft" stays with contact 0.
        Widget list = ui.find("chat.list"); click(ui, list.absoluteX() + 40, list.absoluteY() + 20); // the only row left
        assertEquals(1, chat.selectedContact()); assertEquals("小林", text("chat.person"));
        frame(ui, .1); assertEquals(1, ui.find("chat.timeline").children().get(0).children().size());
        assertEquals("", text("chat.composer"));
        // Key code 8 deletes the one-character query, restoring the full list so the first row is
        // contact 0 again.
        click(ui, "chat.search"); key(ui, 8);
        click(ui, list.absoluteX() + 40, list.absoluteY() + 20);
        assertEquals(0, chat.selectedContact()); assertEquals("draft", text("chat.composer"));
    }

    @Test void quickMessageFillsTheComposerAndFocusesIt() {
        click(ui, "chat.quick"); frame(ui, .1); FoodSceneTest.menuRow(ui, 1);
        assertEquals("这个效果不错，继续。", text("chat.composer")); assertSame(ui.find("chat.composer"), ui.focused());
        assertEquals(0, ui.overlayCount()); assertTrue(ui.find("chat.send").enabled());
    }

    @Test void moreMenuShowsTheNoticeOrClearsTheHistory() {
        click(ui, "chat.more"); frame(ui, .1); FoodSceneTest.menuRow(ui, 0);
        assertTrue(frame(ui, .2).contains("本地消息模型，不连接真实账户或聊天服务。"));
        click(ui, "chat.more"); frame(ui, .3); FoodSceneTest.menuRow(ui, 1);
        assertTrue(chat.messages(0).isEmpty()); frame(ui, .4);
        assertEquals(0, ui.find("chat.timeline").children().get(0).children().size());
    }
}
