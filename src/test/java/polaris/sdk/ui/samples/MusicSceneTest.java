/*
 * Controls the music sample through its buttons, track list and sliders, checking playback state
 * as frame times advance. Playback only moves when frames are pushed, so the helper steps the
 * clock in 0.1 s increments; sliders are dragged by press, move and release along their tracks.
 * The first track lasts 204 s (03:24), which the seek and end cases rely on.
 */
package polaris.sdk.ui.samples;

import static org.junit.jupiter.api.Assertions.*;
import static polaris.sdk.ui.Drive.*;

import org.junit.jupiter.api.Test;

import polaris.sdk.ui.Ui;
import polaris.sdk.ui.Widget;

class MusicSceneTest {
    private final MusicScene s = new MusicScene();
    private final Ui ui = FoodSceneTest.mount(s);
    private Widget find(String id) { return ui.find("music." + id); }
    private void tap(String id) { click(ui, find(id)); }
    private String text(String id) { return find(id).text(); }
    /**
     * Track rows are 57 px apart; the click lands 24 px into row i.
     */
    private void row(int i) { Widget w = find("tracks"); click(ui, w.absoluteX() + 30, w.absoluteY() + i * 57 + 24); }
    /** Drags a slider from one fraction of its track to another. */
    private void drag(String id, float from, float to) {
        // Each end of the track is inset by half the thumb size, capped at 25 or height minus 4,
        // plus 2; for a height of 30 that is min(25, 26) / 2 + 2 = 14.5 px, so fractions 0 and 1
        // reach the usable ends.
        Widget w = find(id); float in = Math.min(25, w.height() - 4) / 2 + 2, x = w.absoluteX() + in, len = w.width() - 2 * in, y = w.absoluteY() + w.height() / 2;
        press(ui, x + len * from, y); move(ui, x + len * to, y); release(ui, x + len * to, y);
    }
    /**
     * The epsilon keeps the final step despite drift from adding 0.1 repeatedly.
     */
    private void play(double from, double until) { for (double t = from; t <= until + 1e-9; t += .1) frame(ui, t); }

    @Test void playAdvancesTimeAndPauseStops() {
        tap("play"); play(.1, 2);
        // Two seconds of frames move the position by about two seconds; once paused it stays at 2
        // and the button label reverts.
        assertTrue(s.playing()); assertEquals(2, s.position(), .01); assertEquals("00:02 / 03:24", text("time"));
        tap("play"); play(2.1, 3);
        assertFalse(s.playing()); assertEquals(2, s.position(), .01); assertEquals("播放", text("play"));
        // Removing the playing scene and adding it back leaves playback stopped.
        tap("play"); ui.root().remove(s); ui.root().add(s);   // detaching stops playback and shows it
        assertFalse(s.playing()); assertEquals("播放", text("play"));
    }

    @Test void previousNextAndShuffleChangeTrack() {
        tap("next"); assertEquals(1, s.trackIndex()); assertEquals("Soft Current", text("track"));
        // Previous wraps from track 0 to the last, index 4, so there are five tracks.
        tap("previous"); tap("previous"); assertEquals(4, s.trackIndex());
        tap("shuffle");
        // With shuffle on, next never repeats the current track in five tries.
        for (int i = 0, last = 4; i < 5; i++, last = s.trackIndex()) { tap("next"); assertNotEquals(last, s.trackIndex()); }
    }

    @Test void atTheEndTheNextPlaysOrLoopRestarts() {
        // Dragging to the end sets 204 s; playing then moves to track 1 near 0, while with loop on
        // the end restarts the same track instead.
        drag("progress", .5f, 1); assertEquals(204, s.position(), .01);
        tap("play"); play(.1, .2); assertEquals(1, s.trackIndex()); assertTrue(s.position() < 1);
        tap("play"); tap("loop"); drag("progress", .5f, 1);
        tap("play"); play(.3, .4); assertEquals(1, s.trackIndex()); assertTrue(s.position() < 1);
    }

    @Test void likeIsKeptPerTrack() {
        tap("like"); tap("next");
        assertTrue(s.liked(0)); assertFalse(s.liked(1));
        tap("previous"); tap("like"); assertFalse(s.liked(0));
    }

    @Test void searchFiltersTheList() {
        tap("search"); type(ui, "night"); frame(ui, .1);
        row(0); assertEquals(4, s.trackIndex()); assertEquals("Night Walk", text("track"));
    }

    @Test void choosingARowMakesItCurrent() {
        drag("progress", .5f, .6f); double at = s.position(); assertTrue(at > 50);
        // Choosing the already current row keeps its position; another row starts from 0.
        row(0); assertEquals(at, s.position(), .01);
        row(2); assertEquals(2, s.trackIndex()); assertEquals(0, s.position(), .01);
    }

    @Test void volumeUpdatesItsLabel() {
        drag("volume", .65f, 0); assertEquals("音量 0% · 模拟", text("volumeLabel"));
    }

    @Test void draggingProgressSeeks() {
        drag("progress", 0, .5f);
        // Half of the 204 s track is 102 s, shown as 01:42, checked within 1 s.
        assertEquals(102, s.position(), 1); assertEquals("01:42 / 03:24", text("time"));
    }
}
