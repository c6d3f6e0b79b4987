/*
 * Bundles one BezierCorner per corner into an immutable set; each factory builds all four corners
 * with shared smoothing, and with and scale return new sets rather than changing this one.
 */
package polaris.sdk.ui;

/** Independent clockwise corner radii. */
public final class CornerRadii {
  public final BezierCorner topLeft, topRight, bottomRight, bottomLeft;
  public CornerRadii(BezierCorner topLeft, BezierCorner topRight, BezierCorner bottomRight, BezierCorner bottomLeft) {
    // All four corners are required, so get never returns null.
    if (topLeft == null || topRight == null || bottomRight == null || bottomLeft == null) throw new NullPointerException("corners");
    this.topLeft=topLeft; this.topRight=topRight; this.bottomRight=bottomRight; this.bottomLeft=bottomLeft;
  }
  public static CornerRadii of(float topLeft, float topRight, float bottomRight, float bottomLeft) {
    // Without an explicit smoothing, every corner gets 0.55.
    return of(topLeft, topRight, bottomRight, bottomLeft, .55f);
  }
  public static CornerRadii of(float topLeft, float topRight, float bottomRight, float bottomLeft, float smoothing) {
    return new CornerRadii(new BezierCorner(topLeft, smoothing), new BezierCorner(topRight, smoothing),
      new BezierCorner(bottomRight, smoothing), new BezierCorner(bottomLeft, smoothing));
  }
  public static CornerRadii uniform(float radius, float smoothing) { return of(radius, radius, radius, radius, smoothing); }
  public BezierCorner get(Corner which) {
    switch (which) {
      case TOP_LEFT: return topLeft; case TOP_RIGHT: return topRight;
      case BOTTOM_RIGHT: return bottomRight; case BOTTOM_LEFT: return bottomLeft; default: throw new AssertionError(which);
    }
  }
  /**
   * Only the corner named by which is replaced; the other three instances are shared with this
   * set.
   */
  public CornerRadii with(Corner which, BezierCorner corner) {
    if (which == null || corner == null) throw new NullPointerException("corner");
    return new CornerRadii(which == Corner.TOP_LEFT ? corner : topLeft,
      which == Corner.TOP_RIGHT ? corner : topRight,
      which == Corner.BOTTOM_RIGHT ? corner : bottomRight,
      which == Corner.BOTTOM_LEFT ? corner : bottomLeft);
  }
  public CornerRadii scale(float factor) {
    // A factor of exactly 1 returns this same instance instead of a copy.
    if (factor == 1) return this;
    // Each radius is multiplied while smoothing is kept; the BezierCorner constructor still checks
    // the product, so factor -1 on radius 8 gives -8 and throws.
    return new CornerRadii(new BezierCorner(topLeft.radius*factor, topLeft.smoothing),
      new BezierCorner(topRight.radius*factor, topRight.smoothing),
      new BezierCorner(bottomRight.radius*factor, bottomRight.smoothing),
      new BezierCorner(bottomLeft.radius*factor, bottomLeft.smoothing));
  }
}
