package polaris.sdk.ui;

/** Cubic Bezier corner. Smoothing 0 uses the circular-arc handle length; higher values lengthen the handles. */
public final class BezierCorner {
  public final float radius, smoothing;
  public BezierCorner(float radius, float smoothing) {
    if (!Float.isFinite(radius) || radius < 0) throw new IllegalArgumentException("radius must be finite and >= 0");
    if (!Float.isFinite(smoothing) || smoothing < 0 || smoothing > 1) throw new IllegalArgumentException("smoothing must be 0..1");
    this.radius = radius;
    this.smoothing = smoothing;
  }
  /**
   * Smoothing 0 gives 0.5522848, the circular-arc handle. Smoothing 1 gives about 1.0, so the
   * handles reach the full radius.
   */
  public float handle() { return 0.5522848f + 0.44771525f * smoothing; }
}
