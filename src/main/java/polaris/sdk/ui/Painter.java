/*
 * Drawing surface the Ui renders through. Implementations must provide clipping, glass, fills,
 * strokes, lines, rings, colour planes, text, text measuring and a backdrop call. The default
 * methods let a simpler backend ignore theme, corner and shape-clip setup and reduce alpha,
 * weighted and scaled text to the plain calls.
 */
package polaris.sdk.ui;

public interface Painter {
  /**
   * Both default to no-ops, so a backend may ignore theme and per-corner setup.
   */
  default void configure(Theme theme) { }
  default void corners(CornerRadii corners) { }
  void clip(Rect rect);
  /** Push a shape clip; backends without shape clipping may ignore it. */
  default void pushShapeClip(Rect opticalBounds, float cornerRadius, CornerRadii corners) { }
  default void popShapeClip() { }
  void glass(float x, float y, float w, float h, float radius, Theme theme, float blur);
  void fill(float x, float y, float w, float h, float radius, int color);
  void stroke(float x, float y, float w, float h, float radius, float width, int color);
  void line(float x1, float y1, float x2, float y2, float width, int color);
  void ring(float x, float y, float diameter, float thickness, float sweep, float start, int color);
  void colorPlane(float x, float y, float w, float h, float hue);
  /**
   * Alpha is ignored by default.
   */
  default void colorPlaneAlpha(float x, float y, float w, float h, float hue, float alpha) {
    // The alpha argument is dropped here.
    colorPlane(x, y, w, h, hue);
  }
  void text(String value, float x, float y, float size, int color);
  float textWidth(String value, float size);

  /** By default scaled text is drawn directly at its final size. */
  default void textScaled(String value, float x, float y, float size, int color, float rasterScale) {
    // The size is multiplied by the scale, so size 14 at scale 2 draws at 28.
    text(value, x, y, size * rasterScale, color);
  }
  /**
   * The weight argument is dropped and plain text is drawn.
   */
  default void textWeight(String value, float x, float y, float size, int color, int weight) { text(value, x, y, size, color); }
  default void textWeightScaled(String value, float x, float y, float size, int color,
      int weight, float scale) {
    // The weight argument is dropped while the scale is still applied through textScaled.
    textScaled(value, x, y, size, color, scale);
  }
  /**
   * By default the weight does not change the measured width.
   */
  default float textWidth(String value, float size, int weight) { return textWidth(value, size); }
  void backdrop();
}
