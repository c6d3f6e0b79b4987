/*
 * Holds shared layout spacing constants and splits a total width into equal columns after side
 * padding and gaps.
 */
package polaris.sdk.ui;

public final class Spacing {
  public static final float INSET = 16f;
  public static final float GAP = 12f;
  public static final float COMPACT_INSET = 4f;
  public static final float CONTROL_HEIGHT = 38f;
  public static final float LABEL_HEIGHT = 20f;

  private Spacing() {
  }

  public static float columnWidth(float total, float pad, float gap, int columns) {
    if (columns < 1) {
      throw new IllegalArgumentException("columns");
    }
    // Example: total 400, pad 16, gap 12 and 3 columns gives (400 - 32 - 24) / 3 = 114.67; a
    // negative result is clamped to zero.
    return Math.max(0f, (total - pad * 2f - gap * (columns - 1)) / columns);
  }
}
