/*
 * Wraps another Painter and forwards each call after mapping coordinates through a uniform scale
 * about a pivot plus a translation, multiplying color alpha by a fixed opacity. Rectangular clips
 * are intersected with a boundary rectangle. Theme, shape-clip pop, backdrop and text-width calls
 * pass through unchanged, so text is measured in unscaled units while its drawing carries the
 * scale as a factor. Wrappers can nest, with their text factors multiplying.
 */
package polaris.sdk.ui;

public final class TransformPainter implements Painter {
  private final Painter p;
  private final float scale, dx, dy, alpha;
  private final Rect boundary;

  public TransformPainter(Painter p, float px, float py, float scale, float tx, float ty, float opacity,
      Rect boundary) {
    this.p = p;
    this.scale = scale;
    // Maps v to v * scale + px * (1 - scale) + tx, which keeps the pivot fixed. Example: px 100,
    // scale 0.5, tx 0 sends 100 to 100 and 200 to 150.
    dx = px * (1f - scale) + tx;
    dy = py * (1f - scale) + ty;
    // Clamped once here so every ink() call and colorPlane opacity uses the same value.
    alpha = MotionValue.clamp(opacity);
    this.boundary = boundary;
  }

  private float x(float v) {
    return v * scale + dx;
  }

  private float y(float v) {
    return v * scale + dy;
  }

  private int ink(int c) {
    return Theme.alpha(c, alpha);
  }

  @Override
  public void configure(Theme theme) {
    p.configure(theme);
  }

  @Override
  public void corners(CornerRadii radii) {
    p.corners(radii == null ? null : radii.scale(scale));
  }

  @Override
  public void clip(Rect r) {
    // A clip equal to the boundary, by reference or by all four fields, is forwarded unmapped; any
    // other rectangle is mapped and then intersected so drawing never leaves the boundary. The
    // boundary must be non-null here.
    boolean boundaryClip = r == boundary
        || r.x == boundary.x && r.y == boundary.y && r.w == boundary.w
            && r.h == boundary.h;
    p.clip(boundaryClip ? boundary
        : new Rect(x(r.x), y(r.y), r.w * scale, r.h * scale).intersect(boundary));
  }

  @Override
  public void pushShapeClip(Rect r, float radius, CornerRadii fourRadii) {
    // A negative radius is forwarded unchanged rather than scaled.
    p.pushShapeClip(new Rect(x(r.x), y(r.y), r.w * scale, r.h * scale),
        radius < 0f ? radius : radius * scale, fourRadii == null ? null : fourRadii.scale(scale));
  }

  @Override
  public void popShapeClip() {
    p.popShapeClip();
  }

  @Override
  public void glass(float x, float y, float w, float h, float r, Theme theme, float blur) {
    // Works on a copy so the caller's theme keeps its opacity and refraction; the blur argument is
    // forwarded unscaled.
    Theme t = theme.copy();
    t.surfaceOpacity *= alpha;
    t.refraction *= scale;
    p.glass(x(x),
        y(y),
        w * scale,
        h * scale,
        r < 0f ? r : r * scale,
        t,
        blur);
  }

  @Override
  public void fill(float x, float y, float w, float h, float r, int c) {
    p.fill(x(x), y(y), w * scale, h * scale, r * scale, ink(c));
  }

  @Override
  public void stroke(float x, float y, float w, float h, float r, float sw, int c) {
    p.stroke(x(x), y(y), w * scale, h * scale, r * scale, sw * scale, ink(c));
  }

  @Override
  public void line(float x0, float y0, float x1, float y1, float sw, int c) {
    p.line(x(x0), y(y0), x(x1), y(y1), sw * scale, ink(c));
  }

  @Override
  public void ring(float x, float y, float diameter, float thickness, float sweep, float start, int c) {
    // The sweep and start values are passed on unscaled.
    p.ring(x(x), y(y), diameter * scale, thickness * scale, sweep, start, ink(c));
  }

  @Override
  public void colorPlane(float x, float y, float w, float h, float hue) {
    // Routed to colorPlaneAlpha so this wrapper's opacity applies; no scale changes the hue.
    p.colorPlaneAlpha(x(x), y(y), w * scale, h * scale, hue, alpha);
  }

  @Override
  public void colorPlaneAlpha(float x, float y, float w, float h, float hue, float opacity) {
    p.colorPlaneAlpha(x(x), y(y), w * scale, h * scale, hue, alpha * opacity);
  }

  @Override
  public void text(String s, float x, float y, float sz, int c) {
    // The size stays sz and the scale travels as the factor, letting the inner painter lay the
    // glyphs out at full size.
    p.textScaled(s, x(x), y(y), sz, ink(c), scale);
  }

  @Override
  public void textScaled(String s, float x, float y, float sz, int c, float factor) {
    // Multiplying by the incoming factor lets nested transforms compound their scales.
    p.textScaled(s, x(x), y(y), sz, ink(c), scale * factor);
  }

  @Override
  public void textWeight(String s, float x, float y, float sz, int c, int w) {
    p.textWeightScaled(s, x(x), y(y), sz, ink(c), w, scale);
  }

  @Override
  public void textWeightScaled(String s, float x, float y, float sz, int c, int w, float factor) {
    p.textWeightScaled(s, x(x), y(y), sz, ink(c), w, scale * factor);
  }

  @Override
  public float textWidth(String s, float sz) {
    // Unscaled on purpose: callers measure in their own coordinates, the same space as the x and y
    // they pass in.
    return p.textWidth(s, sz);
  }

  @Override
  public float textWidth(String s, float sz, int w) {
    return p.textWidth(s, sz, w);
  }

  @Override
  public void backdrop() {
    p.backdrop();
  }
}
