/*
 * Holds the backdrop's grid switch and a pausable animation clock: each time call adds the step
 * since the previous call, so elapsed time advances only while animated and never jumps.
 */
package polaris.sdk.ui;

/** Animated desktop backdrop and fixed parallel-grid overlay. */
public final class BackgroundSettings {
  private boolean grid;
  private boolean animated = true;
  private double elapsed;
  private double previous = Double.NaN;

  public boolean grid() { return grid; }
  public BackgroundSettings grid(boolean value) { grid = value; return this; }
  public boolean animated() { return animated; }
  public BackgroundSettings animated(boolean value) { animated = value; return this; }
  public float time(double absoluteSeconds) {
    if (!Double.isFinite(absoluteSeconds)) throw new IllegalArgumentException("Background time must be finite");
    // The first call after a reset only records the time, and each step is clamped to 0..0.25 s,
    // so 1.0 then 5.0 adds 0.25 and a backwards step adds 0.
    if (!Double.isNaN(previous) && animated) elapsed += Math.max(0, Math.min(0.25, absoluteSeconds - previous));
    previous = absoluteSeconds;
    return (float) elapsed;
  }
  public void resetTime() { elapsed = 0; previous = Double.NaN; }
}
