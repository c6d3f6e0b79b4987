package polaris.sdk.ui;

public final class Rect {
  public final float x;
  public final float y;
  public final float w;
  public final float h;

  public Rect(float x, float y, float w, float h) {
    this.x = x;
    this.y = y;
    // Negative sizes are clamped to zero, so w and h are never negative and contains() is false
    // everywhere for such a rectangle.
    this.w = Math.max(0f, w);
    this.h = Math.max(0f, h);
  }

  public boolean contains(float px, float py) {
    // Half-open test: the left and top edges are inside, the right and bottom edges are not, so
    // adjacent rectangles never share a point.
    return px >= x && py >= y && px < x + w && py < y + h;
  }

  public Rect intersect(Rect other) {
    float left = Math.max(x, other.x), top = Math.max(y, other.y);
    return new Rect(left,
        top,
        Math.max(0f, Math.min(x + w, other.x + other.w) - left),
        Math.max(0f, Math.min(y + h, other.y + other.h) - top));
  }

  /** Returns this rectangle shrunk by amount on every side; the size never drops below zero. */
  public Rect inset(float amount) {
    return new Rect(x + amount, y + amount,
        Math.max(0f, w - amount * 2f), Math.max(0f, h - amount * 2f));
  }

  /** Returns true if an axis has no positive dimension. */
  public boolean empty() {
    return w <= 0f || h <= 0f;
  }
}
