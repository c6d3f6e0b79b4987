/*
 * A chat sample scene with a contact column (search filter, contact list, auto-reply toggle) and a
 * room (header, scrolling transcript, composer, send and quick-reply buttons). Each contact owns
 * one history list and one draft string, addressed by its index in CONTACTS, and `current` picks
 * which one the room shows. Sending appends to the current history, rebuilds the bubbles through
 * refreshMessages and, with auto-reply on, queues a Reply. layoutChildren both places the widgets
 * and delivers due replies, so queued replies appear only when a layout pass runs. It also spends
 * scrollTicks to keep the timeline pinned to the bottom.
 */
package polaris.sdk.ui.samples;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Widget;
import polaris.sdk.ui.controls.Avatar;
import polaris.sdk.ui.controls.Button;
import polaris.sdk.ui.controls.CheckBox;
import polaris.sdk.ui.controls.IconButton;
import polaris.sdk.ui.controls.Label;
import polaris.sdk.ui.controls.ListBox;
import polaris.sdk.ui.controls.Panel;
import polaris.sdk.ui.controls.PopupMenu;
import polaris.sdk.ui.controls.ScrollPane;
import polaris.sdk.ui.controls.SearchField;
import polaris.sdk.ui.controls.TextArea;

/** 即时聊天模板：复用联系人会话、消息气泡、自动滚动和快捷回复。 */
public final class ChatScene extends SceneSupport.AppScene {
    /** Message 是示例数据模型：不要放入大量页面状态或 UI 引用。 */
    public static final class Message {
        public final String text;
        public final boolean own;
        public final String time;

        Message(String text, boolean own) {
            this.text = text;
            this.own = own;
            // The timestamp is taken once, at construction, in local HH:mm, so the seeded sample
            // messages show the time the scene was built.
            this.time = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
        }
    }

    public static final String[] CONTACTS = {"林间工作室", "小林", "产品讨论组", "文件助手"};
    private final Panel contacts = new Panel();
    private final Panel room = new Panel();
    private final SearchField search = new SearchField();
    private final ListBox contactList = new ListBox();
    /**
     * Maps a visible list row to a CONTACTS index; with the query "组" only index 2 matches, so row
     * 0 stands for contact 2.
     */
    private final List<Integer> filtered = new ArrayList<>();
    private final Avatar avatar = new Avatar("林");
    private final Label person = SceneSupport.title(CONTACTS[0]);
    private final Label presence = SceneSupport.caption("本地会话 · 示例消息");
    private final ScrollPane timeline = new ScrollPane();
    private final Transcript transcript = new Transcript();
    private final TextArea composer = new TextArea();
    private final Button send = new Button("发送").primary(true);
    private final Button quick = new Button("快捷消息");
    private final IconButton more = new IconButton("…");
    private final CheckBox autoReply = new CheckBox("本地自动回复");
    private final Label hint = SceneSupport.caption("Ctrl+Enter 发送 · 消息仅保存在当前窗口");
    private final Label counter = SceneSupport.caption("0 / 500");
    private final List<List<Message>> histories = new ArrayList<>();
    /**
     * Parallel to CONTACTS and filled with "" in the constructor, so restoring a draft on a switch
     * never hands null to the composer.
     */
    private final String[] drafts = new String[CONTACTS.length];
    private final List<Reply> replies = new ArrayList<>();
    private int current;
    /**
     * Remaining layout passes that must force the timeline to its end; refreshMessages resets it
     * to 4.
     */
    private int scrollTicks;

    /** 待投递的本地自动回复：目标会话与到期时间。 */
    private static final class Reply {
        final int contact;
        /**
         * Compared against clock() in replies(); the reply is delivered on the first layout pass
         * at or after this value.
         */
        final double due;

        Reply(int contact, double due) {
            this.contact = contact;
            this.due = due;
        }
    }

    /** 构造功能界面，并为每个会话填充示例消息。 */
    public ChatScene() {
        super("林间消息", "即时聊天 / 会话切换、消息气泡、输入框、快捷回复与自动滚动");
        id("scene.chat");
        for (int i = 0; i < CONTACTS.length; i++) {
            histories.add(new ArrayList<>());
            drafts[i] = "";
        }
        histories.get(0).add(new Message("我们正在把日常界面拼成可交互示例。", false));
        histories.get(0).add(new Message("外卖、聊天和客户端设置都用同一套控件。", true));
        histories.get(0).add(new Message("试着发送一条消息，或者切换左侧的会话。", false));
        histories.get(1).add(new Message("你好，这里是小林的本地演示会话。", false));
        histories.get(2).add(new Message("欢迎进入产品讨论组。这里没有联网服务。", false));
        histories.get(3).add(new Message("可以把待办文字留在这里；关闭程序后不会保留。", false));
        SceneSupport.mount(this, contacts, "chat.contacts");
        SceneSupport.mount(this, room, "chat.room");

        SceneSupport.mount(contacts, search, "chat.search");
        search.placeholder("搜索会话");
        search.onChange(source -> filter());
        SceneSupport.mount(contacts, contactList, "chat.list");
        contactList.glass(false).padding(0).rowHeight(54).rowGap(8);
        contactList.onSelection(index -> {
            // The selection index can be -1 or outside the current filter result, so only valid
            // rows are translated through filtered.
            if (index >= 0 && index < filtered.size()) {
                selectContact(filtered.get(index));
            }
        });
        SceneSupport.mount(contacts, autoReply, "chat.autoReply");
        autoReply.selected(true);
        autoReply.onChange(source -> {
            // Unchecking drops every queued reply, and re-checking does not bring them back.
            if (!autoReply.selected()) {
                replies.clear();
            }
        });

        SceneSupport.mount(room, avatar, null);
        SceneSupport.mount(room, person, "chat.person");
        SceneSupport.mount(room, presence, "chat.presence");
        SceneSupport.mount(room, more, "chat.more");
        more.onClick(source -> {
            PopupMenu menu = new PopupMenu();
            // `current` is read when the item is chosen, so the notice and the clear action act on
            // whichever contact is shown at that moment.
            menu.item("查看会话说明", () -> SceneSupport.notice(this, CONTACTS[current], "本地消息模型，不连接真实账户或聊天服务。"));
            menu.item("清空当前会话", () -> {
                histories.get(current).clear();
                refreshMessages();
            });
            menu.open(ui, more.absoluteX(), more.absoluteY() + more.height() + 4);
        });
        SceneSupport.mount(room, timeline, "chat.timeline");
        timeline.glass(false).padding(0).gap(12).layout(Panel.Layout.COLUMN);
        timeline.add(transcript);

        SceneSupport.mount(room, composer, "chat.composer");
        composer.placeholder("输入消息…");
        composer.maxLength(500);
        composer.onSubmit(source -> send());
        composer.onChange(source -> {
            // Every edit is written into the current contact's draft slot, so switching contacts
            // never loses typed text.
            drafts[current] = composer.value();
            refreshSend();
        });
        SceneSupport.mount(room, send, "chat.send");
        send.onClick(source -> send());
        SceneSupport.mount(room, quick, "chat.quick");
        quick.onClick(source -> {
            PopupMenu menu = new PopupMenu();
            for (String text : new String[] {"收到了，谢谢。", "这个效果不错，继续。", "我们来测试一下消息滚动。"}) {
                menu.item(text, () -> {
                    composer.value(text);
                    // The draft is also set here, next to the programmatic value change, so the
                    // draft slot matches the composer.
                    drafts[current] = text;
                    refreshSend();
                    ui.focus(composer);
                });
            }
            menu.open(ui, quick.absoluteX(), quick.absoluteY() + quick.height() + 4);
        });
        SceneSupport.mount(room, hint, null);
        SceneSupport.mount(room, counter, "chat.counter");
        filter();
        refreshMessages();
        refreshSend();
    }

    /** 返回当前会话的序号。 */
    public int selectedContact() {
        return current;
    }

    /** 返回指定会话的只读消息列表。 */
    public List<Message> messages(int contact) {
        // This is a read-only view of the live list, so later messages show through it; an
        // out-of-range index makes List.get throw.
        return Collections.unmodifiableList(histories.get(contact));
    }

    /** 切换到指定会话，保存并恢复各会话的草稿；序号越界时抛出异常。 */
    public void selectContact(int contact) {
        if (contact < 0 || contact >= CONTACTS.length) {
            throw new IllegalArgumentException("contact");
        }
        // The outgoing draft must be saved before `current` changes; reversing the two steps would
        // store the old text under the new contact.
        drafts[current] = composer.value();
        current = contact;
        person.text(CONTACTS[current]);
        // The avatar shows the first UTF-16 unit of the contact name.
        avatar.text(CONTACTS[current].substring(0, 1));
        composer.value(drafts[current]);
        refreshMessages();
        refreshSend();
    }

    private void filter() {
        filtered.clear();
        List<String> rows = new ArrayList<>();
        // An empty query matches every contact, because String.contains("") is always true.
        String query = search.value().trim();
        for (int i = 0; i < CONTACTS.length; i++) {
            if (CONTACTS[i].contains(query)) {
                filtered.add(i);
                rows.add(CONTACTS[i]);
            }
        }
        contactList.items(rows);
        // If the current contact is filtered out, no row is selected: items() cleared the selection.
        int displayed = filtered.indexOf(current);
        if (displayed >= 0) {
            contactList.select(displayed);
        }
    }

    /** 发送当前输入；空消息或超过 500 字的消息会被忽略。 */
    public void send() {
        String text = composer.value().trim();
        // The limit counts code points of the trimmed text, so a character outside the BMP counts
        // once rather than twice.
        if (text.isEmpty() || text.codePointCount(0, text.length()) > 500) {
            return;
        }
        histories.get(current).add(new Message(text, true));
        composer.value("");
        drafts[current] = "";
        refreshMessages();
        refreshSend();
        if (autoReply.selected()) {
            // The Reply keeps the sending contact's index, so the answer lands in that
            // conversation even if the user switches away first.
            replies.add(new Reply(current, clock() + 0.7d));
        }
    }

    /** 更新字数计数，并在输入非空时启用发送按钮。 */
    private void refreshSend() {
        // The counter counts untrimmed code points while the button checks trimmed text: "   "
        // shows 3 / 500 with send disabled.
        int length = composer.value().codePointCount(0, composer.value().length());
        counter.text(length + " / 500");
        send.enabled(!composer.value().trim().isEmpty());
    }

    /** 按当前会话重建消息气泡，并在接下来几次布局中滚动到底部。 */
    private void refreshMessages() {
        transcript.clear();
        for (Message message : histories.get(current)) {
            transcript.add(new Bubble(message));
        }
        // The scroll is repeated over the next four layout passes rather than done once.
        scrollTicks = 4;
    }

    /** 投递已到期的自动回复，并更新当前会话的状态文字。 */
    private void replies() {
        // An explicit iterator lets due replies be removed during the walk without a
        // ConcurrentModificationException; replies for other contacts grow their history silently.
        for (Iterator<Reply> iterator = replies.iterator(); iterator.hasNext();) {
            Reply reply = iterator.next();
            if (clock() >= reply.due) {
                histories.get(reply.contact).add(new Message("收到。这是本地自动回复，用来演示气泡、滚动和状态更新。", false));
                iterator.remove();
                if (current == reply.contact) {
                    refreshMessages();
                }
            }
        }
        // Checked after delivery, so the status text reflects only replies still pending for the
        // contact on screen.
        boolean pending = false;
        for (Reply reply : replies) {
            pending |= reply.contact == current;
        }
        presence.text(pending ? "正在生成本地回复…" : "本地会话 · 示例消息");
    }

    /** 按宽度返回期望高度；窄于 760 时两栏上下堆叠，需要更高的高度。 */
    @Override
    public float preferredHeight(float width) {
        // For example, width 700 gives 760 and width 1000 gives 574, matching the h that
        // layoutChildren computes.
        return width < 760 ? 760 : 574;
    }

    /** 布局联系人栏与会话区，同时处理到期的自动回复。 */
    @Override
    protected void layoutChildren() {
        header();
        replies();
        // Narrow: the contact panel spans the full width at height 174, and the room starts at 76
        // + 174 + 12 = 262. Wide: contacts are 216 wide, and the room sits at x = 228 with width w
        // - 228 (772 when w = 1000).
        boolean narrow = w < 760;
        float leftWidth = narrow ? w : 216;
        float roomWidth = narrow ? w : w - leftWidth - 12;
        SceneSupport.place(contacts, 0, 76, leftWidth, narrow ? 174 : 498);
        SceneSupport.place(room, narrow ? 0 : leftWidth + 12, narrow ? 262 : 76, roomWidth, 498);
        SceneSupport.place(search, 16, 16, leftWidth - 32, 34);
        SceneSupport.place(contactList, 16, 62, leftWidth - 32, narrow ? 62 : 368);
        SceneSupport.place(autoReply, 16, narrow ? 136 : 448, leftWidth - 32, 30);
        SceneSupport.place(avatar, 16, 16, 42, 42);
        SceneSupport.place(person, 70, 16, roomWidth - 138, 25);
        SceneSupport.place(presence, 70, 43, roomWidth - 138, 21);
        SceneSupport.place(more, roomWidth - 50, 20, 34, 34);
        SceneSupport.place(timeline, 16, 80, roomWidth - 32, 258);
        // The transcript takes the timeline's content width but keeps the height computed by its
        // own layout.
        transcript.bounds(0, 0, timeline.contentWidth(), transcript.height());
        SceneSupport.place(composer, 16, 350, roomWidth - 32, 72);
        SceneSupport.place(quick, 16, 434, 112, 36);
        SceneSupport.place(send, roomWidth - 112, 434, 96, 36);
        SceneSupport.place(counter, roomWidth - 216, 445, 92, 21);
        SceneSupport.place(hint, 16, 480, roomWidth - 32, 18);
        if (scrollTicks > 0) {
            // Float.MAX_VALUE requests the farthest offset so the newest bubble is visible.
            timeline.scroll(Float.MAX_VALUE);
            scrollTicks--;
        }
        // Wide gives 76 + 498 = 574 and narrow gives 262 + 498 = 760, the same values
        // preferredHeight reports.
        h = room.y() + room.height();
    }

    /** 消息气泡的纵向容器。 */
    private static final class Transcript extends Panel {
        Transcript() {
            glass(false);
            padding(0);
            clipChildren(false);
        }

        /** 按文字长度确定气泡宽度，自己发送的消息靠右排列。 */
        @Override
        protected void layoutChildren() {
            float y = 0;
            for (Widget widget : children) {
                Bubble bubble = (Bubble) widget;
                // Width is about 9 px per code point plus 32, clamped to [180, 0.85·w]: 10 code
                // points give 122, raised to 180, while 100 give 932, capped by 0.85·w.
                float bubbleWidth = Math.min(w * 0.85f, Math.max(180, bubble.message.text.codePointCount(0, bubble.message.text.length()) * 9 + 32));
                bubble.prepare(bubbleWidth);
                // Own messages are right-aligned; Math.max keeps x from going negative when the
                // bubble is wider than the transcript.
                SceneSupport.place(bubble, bubble.message.own ? Math.max(0, w - bubbleWidth) : 0, y, bubbleWidth, bubble.height());
                y += bubble.height() + 12;
            }
            // y already includes a trailing 12 px gap; the floor of 1 keeps an empty transcript
            // from having zero height.
            h = Math.max(1, y);
        }
    }

    /** 单条消息的气泡，显示正文、发送方与时间。 */
    private static final class Bubble extends Panel {
        final Message message;
        final Label body = new Label().size(13);
        final Label time = SceneSupport.caption("");

        Bubble(Message message) {
            this.message = message;
            SceneSupport.mount(this, body, null);
            SceneSupport.mount(this, time, null);
            time.text((message.own ? "我" : "对方") + "  " + message.time);
            h = 76;
        }

        void prepare(float bubbleWidth) {
            // Characters per line come from (bubbleWidth - 32) / 7, with at least 12; a 180 px
            // bubble wraps at 21.
            String wrapped = SceneSupport.wrap(message.text, Math.max(12, (int) ((bubbleWidth - 32) / 7)));
            body.text(wrapped);
            // 12 top padding, 18 per line and 26 for the time row; one line gives 56. The -1 limit
            // keeps trailing empty lines so they are counted. The 76 set in the constructor
            // applies only until prepare runs.
            h = 12 + wrapped.split("\n", -1).length * 18 + 26;
        }

        @Override
        protected void layoutChildren() {
            // The body fills the space above the 22 px time row, and the time label sits 22 px
            // above the bottom edge.
            SceneSupport.place(body, 16, 12, w - 32, h - 36);
            SceneSupport.place(time, 16, h - 22, w - 32, 18);
        }

        /** 自己发送的消息使用强调色着色。 */
        @Override
        protected void paint(Painter painter) {
            glassPart(painter, ax, ay, w, h, theme().radius, message.own ? 0.16f : 0.035f, theme().accent, message.own ? 0.22f : 0f, theme().blur);
        }
    }
}
