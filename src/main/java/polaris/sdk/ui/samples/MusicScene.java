/*
 * Simulates a music player without audio: play, previous and next only change state, and elapsed
 * time advances inside layoutChildren from the difference between successive scene clock readings.
 * Track data lives in the parallel TRACKS and DURATIONS arrays, and every other piece of state
 * refers to a track by its index in them. filter rebuilds the visible list and the row-to-track
 * mapping, selectTrack switches track and resizes the progress range, and refresh copies the
 * current state into the labels, buttons and sliders. attach and the play button reset the clock
 * baseline so that time spent paused or detached is never counted.
 */
package polaris.sdk.ui.samples;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import polaris.sdk.ui.Ui;
import polaris.sdk.ui.controls.Badge;
import polaris.sdk.ui.controls.Button;
import polaris.sdk.ui.controls.Label;
import polaris.sdk.ui.controls.ListBox;
import polaris.sdk.ui.controls.Panel;
import polaris.sdk.ui.controls.SearchField;
import polaris.sdk.ui.controls.Slider;
import polaris.sdk.ui.controls.Switch;
import polaris.sdk.ui.controls.ToggleButton;

/** Calm music player with library search, favorites and repeat/shuffle modes. */
public final class MusicScene extends SceneSupport.AppScene {
    /**
     * Index i of TRACKS, DURATIONS and favorites describes one track; durations are in seconds, so
     * 204 is shown as 03:24.
     */
    public static final String[] TRACKS = {"Blue Hour", "Soft Current", "Afterglow", "Quiet Room", "Night Walk"};
    private static final int[] DURATIONS = {204, 187, 236, 168, 215};
    private final Panel album = new Panel(), playlist = new Panel(), transport = new Panel();
    private final SceneSupport.Artwork cover = new SceneSupport.Artwork("record");
    private final Label name = SceneSupport.title(TRACKS[0]), artist = SceneSupport.caption("Glass Sessions  /  本地示例曲目"),
            state = SceneSupport.caption("已暂停"), time = SceneSupport.caption("00:00 / 03:24");
    private final Badge type = new Badge("AMBIENT");
    private final ListBox tracks = new ListBox(TRACKS);
    private final SearchField search = new SearchField();
    /**
     * Maps each visible list row to a track index, for example a query of "night" leaves [4], so
     * row 0 means track 4.
     */
    private final List<Integer> filtered = new ArrayList<Integer>();
    private final ToggleButton like = new ToggleButton("收藏");
    private final Button previous = new Button("上一首"), play = new Button("播放").primary(true), next = new Button("下一首");
    private final Slider progress = new Slider(), volume = new Slider();
    private final Switch loop = new Switch("单曲循环"), shuffle = new Switch("随机播放");
    private final Label volumeLabel = SceneSupport.caption("音量 65%");
    private final Label disclaimer = SceneSupport.caption("仅演示播放状态、列表和进度联动；不含音频文件，不会发声。");
    private final boolean[] favorites = new boolean[TRACKS.length];
    /**
     * A fixed seed makes the shuffle order repeat the same way on every run.
     */
    private final Random random = new Random(42L);
    private int index;
    private boolean playing;
    /**
     * A lastTick of -1 means there is no baseline yet, and the next layout pass only records the
     * clock without adding time.
     */
    private double elapsed, lastTick = -1;

    public MusicScene() {
        super("Glass Music", "播放器 / 播放暂停、队列、拖动进度、收藏与播放模式");
        id("scene.music");
        SceneSupport.mount(this, album, "music.album");
        SceneSupport.mount(this, playlist, "music.playlist");
        SceneSupport.mount(this, transport, "music.transport");
        SceneSupport.mount(this, disclaimer, null);
        SceneSupport.mount(album, cover, null);
        SceneSupport.mount(album, name, "music.track");
        SceneSupport.mount(album, artist, null);
        SceneSupport.mount(album, type, null);
        SceneSupport.mount(album, like, "music.like");
        like.onChange(source -> favorites[index] = like.selected());
        SceneSupport.mount(album, state, "music.state");

        SceneSupport.mount(playlist, search, "music.search");
        search.placeholder("搜索示例曲目…");
        search.onChange(source -> filter());
        SceneSupport.mount(playlist, tracks, "music.tracks");
        tracks.glass(false).padding(0).rowHeight(49).rowGap(8);
        // The listener receives a row in the filtered list, not a track index; rows outside that
        // list, such as a negative one, are ignored.
        tracks.onSelection(i -> {
            if (i >= 0 && i < filtered.size()) selectTrack(filtered.get(i));
        });
        SceneSupport.mount(playlist, loop, "music.loop");
        SceneSupport.mount(playlist, shuffle, "music.shuffle");
        SceneSupport.mount(playlist, volumeLabel, "music.volumeLabel");
        SceneSupport.mount(playlist, volume, "music.volume");
        volume.range(0, 100).value(65);
        volume.onChange(source -> volumeLabel.text("音量 " + Math.round(volume.value()) + "% · 模拟"));

        SceneSupport.mount(transport, previous, "music.previous");
        previous.onClick(source -> change(-1));
        SceneSupport.mount(transport, play, "music.play");
        // Setting the baseline to now when toggling keeps the time spent paused from being added
        // on the next layout pass.
        play.onClick(source -> {
            playing = !playing;
            lastTick = clock();
            refresh();
        });
        SceneSupport.mount(transport, next, "music.next");
        next.onClick(source -> change(1));
        SceneSupport.mount(transport, progress, "music.progress");
        // The upper bound follows the current track's duration: 204 for track 0 here, and it is
        // reset in selectTrack.
        progress.range(0, DURATIONS[0]).continuous();
        // Dragging the slider seeks by writing its value straight into elapsed.
        progress.onChange(source -> {
            elapsed = progress.value();
            refresh();
        });
        SceneSupport.mount(transport, time, "music.time");
        // filter runs before refresh so that the list is filled and track 0's row is selected at
        // startup.
        filter();
        refresh();
    }

    public boolean playing() { return playing; }
    public int trackIndex() { return index; }
    public double position() { return elapsed; }
    public boolean liked(int i) { return favorites[i]; }

    /**
     * Throws on an index outside 0..4; choosing the current track again keeps its position but
     * still resets the slider range and refreshes.
     */
    public void selectTrack(int value) {
        if (value < 0 || value >= TRACKS.length) throw new IllegalArgumentException("track");
        if (index != value) {
            index = value;
            elapsed = 0;
        }
        progress.range(0, DURATIONS[index]);
        refresh();
    }

    /**
     * Matches the trimmed query as a case-insensitive substring, so an empty query shows all
     * tracks, and each row reads, for example, "02   Soft Current    3:07" (187 s = 3 min 7 s).
     * The current track's row is reselected only while it stays visible.
     */
    private void filter() {
        filtered.clear();
        List<String> labels = new ArrayList<String>();
        String query = search.value().trim().toLowerCase(Locale.ROOT);
        for (int i = 0; i < TRACKS.length; i++) {
            if (TRACKS[i].toLowerCase(Locale.ROOT).contains(query)) {
                filtered.add(i);
                labels.add(String.format(Locale.ROOT, "%02d   %s    %d:%02d", i + 1, TRACKS[i],
                        DURATIONS[i] / 60, DURATIONS[i] % 60));
            }
        }
        tracks.items(labels);
        if (filtered.contains(index)) tracks.select(filtered.indexOf(index));
    }

    /**
     * In shuffle mode direction is ignored and index+1+nextInt(n-1) never returns index, e.g. at
     * index 4 the result is 0..3. Otherwise adding the length keeps the value non-negative, so
     * previous from track 0 gives (0-1+5)%5 = 4.
     */
    private void change(int direction) {
        int target = shuffle.selected()
                ? (index + 1 + random.nextInt(TRACKS.length - 1)) % TRACKS.length
                : (index + direction + TRACKS.length) % TRACKS.length;
        selectTrack(target);
        if (filtered.contains(index)) tracks.select(filtered.indexOf(index));
    }

    private void refresh() {
        name.text(TRACKS[index]);
        play.text(playing ? "暂停" : "播放");
        state.text(playing ? "播放进度模拟中" : "已暂停 · 无音频输出");
        like.selected(favorites[index]);
        time.text(clockText(elapsed) + " / " + clockText(DURATIONS[index]));
        progress.value(elapsed);
    }

    /**
     * Fractions are truncated, so 215.9 seconds shows as 03:35.
     */
    private static String clockText(double seconds) {
        int total = (int) seconds;
        return String.format(Locale.ROOT, "%02d:%02d", total / 60, total % 60);
    }

    @Override
    public void attach(Ui owner) {
        // Detaching with no owner stops playback and shows it paused, and dropping the baseline
        // keeps detached time from being counted.
        if (owner == null) { playing = false; refresh(); }
        // Any attach clears the baseline, so the first layout pass afterwards adds no time.
        lastTick = -1;
        super.attach(owner);
    }

    /**
     * These are the totals that layoutChildren computes for h: stacked panels end at 840, which
     * gives 852+134 = 986, and side-by-side panels end at 452, which gives 464+134 = 598.
     */
    @Override public float preferredHeight(float available) { return available < 760 ? 986 : 598; }

    @Override
    protected void layoutChildren() {
        header();
        double now = clock();
        if (lastTick >= 0 && playing) {
            // Each pass adds at most 0.2 s and never a negative amount, so a long frame gap or a
            // clock that goes backwards cannot jump the position.
            elapsed += Math.min(0.2, Math.max(0, now - lastTick));
            // At the end of a track, loop mode restarts it; otherwise change(1) moves on (randomly
            // when shuffle is on) and selectTrack resets elapsed to 0.
            if (elapsed >= DURATIONS[index]) {
                if (loop.selected()) elapsed = 0;
                else change(1);
            }
            refresh();
        }
        lastTick = now;
        // Under 760 px wide, the playlist panel drops below the album panel instead of sitting
        // beside it.
        boolean stacked = w < 760;
        float albumWidth = stacked ? w : Math.min(340, w * 0.37F);
        float playlistWidth = stacked ? w : w - albumWidth - 12;
        SceneSupport.place(album, 0, 76, albumWidth, 376);
        SceneSupport.place(playlist, stacked ? 0 : albumWidth + 12, stacked ? 464 : 76, playlistWidth, 376);
        SceneSupport.place(cover, 16, 16, albumWidth - 32, 224);
        SceneSupport.place(name, 16, 256, albumWidth - 32, 27);
        SceneSupport.place(artist, 16, 292, albumWidth - 32, 21);
        SceneSupport.place(type, 16, 331, 95, 25);
        SceneSupport.place(like, albumWidth - 110, 326, 94, 32);
        // The state label gets zero height and is hidden, although refresh still keeps its text
        // current.
        SceneSupport.place(state, 16, album.height() - 2, albumWidth - 32, 0);
        state.visible(false);
        SceneSupport.place(search, 16, 16, playlistWidth - 32, 34);
        SceneSupport.place(tracks, 16, 62, playlistWidth - 32, 230);
        SceneSupport.place(loop, 16, 309, (playlistWidth - 44) / 2, 30);
        SceneSupport.place(shuffle, 28 + (playlistWidth - 44) / 2, 309, (playlistWidth - 44) / 2, 30);
        SceneSupport.place(volumeLabel, 16, 350, 152, 22);
        SceneSupport.place(volume, 174, 346, playlistWidth - 190, 27);
        // The transport bar sits 12 px below whichever column ends lower.
        float y = Math.max(album.y() + album.height(), playlist.y() + playlist.height()) + 12;
        SceneSupport.place(transport, 0, y, w, 92);
        SceneSupport.place(previous, 16, 16, 88, 32);
        SceneSupport.place(play, 116, 16, 100, 32);
        SceneSupport.place(next, 228, 16, 88, 32);
        SceneSupport.place(time, w - 152, 23, 136, 22);
        SceneSupport.place(progress, 16, 58, w - 32, 22);
        SceneSupport.place(disclaimer, 0, y + 108, w, 22);
        // The disclaimer sits 108 px below the 92 px transport bar, and 134 leaves room for its 22
        // px height plus a small margin.
        h = y + 134;
    }
}
