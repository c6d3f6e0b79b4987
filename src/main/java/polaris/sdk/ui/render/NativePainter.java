/*
 * Records UI draw calls as fixed 64-float records in a growable direct buffer and hands them to a
 * native backend in a single submit. A frame runs begin, then any mix of fill, stroke, line, ring,
 * glass, text and shaped-clip calls, then flush or flushWindow. Begin resets the record count, the
 * clip, the corner profile and the shaped-clip depth. Every draw goes through command, which culls
 * the draw, grows the buffer and writes the shared header (kind, box, color, current clip,
 * antialiasing, text contrast); the caller then fills its own slots. Text is laid out here from
 * glyph metrics that the atlas supplies as coverage or SDF glyphs.
 */
package polaris.sdk.ui.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import polaris.sdk.ui.Antialiasing;
import polaris.sdk.ui.BezierCorner;
import polaris.sdk.ui.Corner;
import polaris.sdk.ui.CornerRadii;
import polaris.sdk.ui.MotionValue;
import polaris.sdk.ui.Painter;
import polaris.sdk.ui.Rect;
import polaris.sdk.ui.TextMode;
import polaris.sdk.ui.Theme;

/** {@link Painter} implementation backed by a native batch and glyph atlas. */
public final class NativePainter implements Painter, AutoCloseable {
  /**
   * Floats per record: slot 0 holds the kind, 1-4 the box, 5 the radius, 6-9 RGBA, 18-21 the clip,
   * 28-35 corner radii and handles, 44 the independent-corner flag, and the rest hold per-kind
   * parameters.
   */
  public static final int STRIDE = 64;

  private final NativeBackend backend;
  private final GlyphAtlas atlas;
  /**
   * Starts with room for 8192 records and is doubled by command, up to 65,536 records; records are
   * written with absolute puts, so the position only matters at submit.
   */
  private FloatBuffer commands = allocate(8192);
  private int count;
  /**
   * Current rectangular clip, copied into every record; begin resets it to the full viewport.
   */
  private Rect clip = new Rect(0f, 0f, 1f, 1f);
  private float uiWidth;
  private float uiHeight;
  private boolean closed;
  private Theme settings = Theme.dark();
  /**
   * When non-null, rounding uses these per-corner radii instead of the uniform radius; each begin
   * clears it.
   */
  private CornerRadii cornerProfile;
  /**
   * Device pixels per UI unit, used for text pixel snapping and SDF selection; begin(4 args) and
   * flush recompute them.
   */
  private float dpiX = 1f;
  private float dpiY = 1f;
  /**
   * Count of open shaped clips; flush refuses to submit unless it is zero.
   */
  private int shapeDepth;

  public NativePainter(NativeBackend backend) {
    if (backend == null) throw new NullPointerException("backend");
    this.backend = backend;
    backend.check();
    this.atlas = new GlyphAtlas(backend);
  }

  /**
   * Byte size is records × 64 floats × 4 bytes in native order, so 8192 records take 2 MiB.
   */
  private static FloatBuffer allocate(int records) {
    return ByteBuffer.allocateDirect(records * STRIDE * Float.BYTES)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer();
  }

  /**
   * Example: 2560×1440 pixels for a 1280×720 UI gives dpiX = dpiY = 2, so text snapping and SDF
   * choice use the right scale before the first flush.
   */
  public void begin(float uiWidth, float uiHeight, int pixelWidth, int pixelHeight) {
    if (pixelWidth <= 0 || pixelHeight <= 0 || uiWidth <= 0 || uiHeight <= 0)
      throw new IllegalArgumentException("viewport");
    dpiX = pixelWidth / uiWidth;
    dpiY = pixelHeight / uiHeight;
    begin(uiWidth, uiHeight);
  }

  /** Sets finite global render quality and text settings. */
  @Override
  public void configure(Theme theme) {
    backend.check();
    if (closed) throw new IllegalStateException("Painter closed");
    if (theme == null) throw new NullPointerException("theme");
    if (theme.antialiasing == null || theme.textMode == null)
      throw new IllegalArgumentException("Missing render quality/text mode");
    // Limits are contrast 0.5–2, corner smoothing 0–1 and any finite letter spacing; every check
    // runs before anything is stored, so a rejected theme leaves the previous settings and the
    // atlas untouched.
    if (!Float.isFinite(theme.textContrast)
        || theme.textContrast < .5f
        || theme.textContrast > 2f
        || !Float.isFinite(theme.cornerSmoothing)
        || theme.cornerSmoothing < 0f
        || theme.cornerSmoothing > 1f
        || !Float.isFinite(theme.letterSpacing)) throw new IllegalArgumentException("Invalid global render settings");
    settings = theme;
    atlas.configure(theme);
  }

  /** Sets the corner profile for subsequent rounded shapes. */
  @Override
  public void corners(CornerRadii radii) {
    // Null returns to the uniform radius per shape; the value is not checked here, and rounding
    // reads one BezierCorner per Corner from it.
    cornerProfile = radii;
  }

  public void begin(float uiWidth, float uiHeight) {
    backend.check();
    if (closed) throw new IllegalStateException("Painter closed");
    if (uiWidth <= 0 || uiHeight <= 0) throw new IllegalArgumentException("viewport");
    count = 0;
    shapeDepth = 0;
    // Resets only position and limit; old record contents stay in the buffer and command zeroes
    // each record as it reuses it.
    commands.clear();
    cornerProfile = null;
    this.uiWidth = uiWidth;
    this.uiHeight = uiHeight;
    clip = new Rect(0f, 0f, uiWidth, uiHeight);
  }

  /** Submits the recorded commands to the given target. */
  public void flush(int targetFramebuffer, int flags, int pixelWidth, int pixelHeight, float sigma, float pointerX, float pointerY) {
    // Every pushShapeClip must be matched by a popShapeClip within the frame.
    if (shapeDepth != 0) throw new IllegalStateException("Unbalanced shaped clips: " + shapeDepth);
    // A zero-sized target submits nothing and keeps the recorded commands and the previous DPI.
    if (pixelWidth <= 0 || pixelHeight <= 0) return;
    dpiX = pixelWidth / uiWidth;
    dpiY = pixelHeight / uiHeight;
    // The native side reads from position 0, and count tells it how many records are valid.
    commands.position(0);
    backend.submit(
        commands,
        count,
        targetFramebuffer,
        flags,
        pixelWidth,
        pixelHeight,
        uiWidth,
        uiHeight,
        sigma,
        pointerX,
        pointerY);
  }

  /** Submits the recorded command list to the default framebuffer. */
  public void flushWindow(int pixelWidth, int pixelHeight, float sigma, float pointerX, float pointerY) {
    flush(0, 1029, pixelWidth, pixelHeight, sigma, pointerX, pointerY);
  }

  public int commandCount() {
    return count;
  }

  public int glyphCount() {
    return atlas.size();
  }

  public int sdfGlyphCount() {
    return atlas.sdfCount();
  }

  public String fontFamily() {
    return atlas.family();
  }

  @Override
  public void clip(Rect rect) {
    if (rect == null) throw new NullPointerException("clip");
    // Replaces the current clip rather than intersecting with it; only records created afterwards
    // see it, because command copies it into each one.
    clip = rect;
  }

  @Override
  public void pushShapeClip(Rect rect, float cornerRadius, CornerRadii corners) {
    if (rect == null)
      throw new NullPointerException("bounds");
    if (!Float.isFinite(rect.x)
        || !Float.isFinite(rect.y)
        || !Float.isFinite(rect.w)
        || !Float.isFinite(rect.h)
        || !Float.isFinite(cornerRadius)
        || rect.w < 0
        || rect.h < 0)
      throw new IllegalArgumentException("Invalid shaped clip");
    // Nesting deeper than 32 is rejected before any record is written.
    if (shapeDepth >= 32)
      throw new IllegalStateException("Maximum shaped-clip nesting is 32");
    // Shape-control kinds bypass culling, so this push record always exists and base is never -1
    // here.
    int base = command(10, rect.x, rect.y, rect.w, rect.h, 0xFFFFFFFF);
    // The corners argument is swapped in for this record only; the finally block restores the
    // caller's profile even if rounding throws.
    CornerRadii saved = cornerProfile;
    cornerProfile = corners;
    try {
      commands.put(base + 5, cornerRadius);
      rounding(base, cornerRadius, settings);
    } finally {
      cornerProfile = saved;
    }
    shapeDepth++;
  }

  @Override
  public void popShapeClip() {
    if (shapeDepth <= 0)
      throw new IllegalStateException("Shaped clip stack underflow");
    // Pops are recorded even when the clip is empty, so pushes and pops stay paired in the stream.
    command(11, 0f, 0f, 0f, 0f, 0xFFFFFFFF);
    shapeDepth--;
  }

  private int command(int kind, float x, float y, float w, float h, int argb) {
    boolean shapeControl = kind == 9 || kind == 10 || kind == 11;
    // Returns -1 for culled draws, and callers skip their extra slots when it does. Glass (kind 0)
    // skips the alpha test: a clear surface still carries its blur, refraction and highlight.
    if (!shapeControl && (clip.empty() || argb >>> 24 == 0 && kind != 0)) return -1;
    // Lines (kind 4) skip the box test because their w and h are endpoint deltas that may be
    // negative.
    if (!shapeControl && kind != 4 && new Rect(x, y, w, h).intersect(clip).empty()) return -1;
    if (count >= 65536)
      throw new IllegalStateException("UI draw command limit exceeded (65,536)");
    // Capacity is counted in floats; with 8192 records, the 8193rd draw doubles storage to 16,384
    // records, copying the old records from position 0.
    if ((count + 1) * STRIDE > commands.capacity()) {
      FloatBuffer enlarged = allocate(Math.min(65536, commands.capacity() / STRIDE * 2));
      commands.position(0);
      enlarged.put(commands);
      commands = enlarged;
    }
    int base = count++ * STRIDE;
    // Zeroes the whole record because the buffer is reused across frames and each kind leaves its
    // unused slots unwritten.
    for (int i = 0; i < STRIDE; i++) commands.put(base + i, 0f);
    commands.put(base, kind).put(base + 1, x).put(base + 2, y).put(base + 3, w).put(base + 4, h);
    // Unpacks ARGB into normalized RGBA: 0x80FF0000 becomes 1, 0, 0 with alpha 128/255 ≈ 0.502.
    commands.put(base + 6, ((argb >> 16) & 0xFF) / 255f).put(base + 7, ((argb >> 8) & 0xFF) / 255f)
        .put(base + 8, (argb & 0xFF) / 255f).put(base + 9, (argb >>> 24) / 255f);
    commands.put(base + 18, clip.x).put(base + 19, clip.y).put(base + 20, clip.w).put(base + 21, clip.h);
    commands.put(base + 27, settings.antialiasing.ordinal());
    commands.put(base + 45, settings.textContrast);
    return base;
  }

  @Override
  public void glass(float x, float y, float w, float h, float radius, Theme settings, float blur) {
    // The alpha byte comes from surfaceOpacity (0.5 × 255 = 127.5 rounds to 128) and RGB from the
    // surface color; this theme parameter shadows the settings field.
    int base = command(
        0, x, y, w, h,
        (Math.round(MotionValue.clamp(settings.surfaceOpacity) * 255f) << 24) | (settings.surface & 0x00FFFFFF));
    if (base >= 0) {
      commands.put(base + 5, radius).put(base + 22, blur).put(base + 23, settings.refraction)
          .put(base + 24, settings.shine).put(base + 25, settings.tint).put(base + 26, settings.dispersion)
          .put(base + 27, settings.antialiasing.ordinal());
      rounding(base, radius, settings);
      color(base + 36, settings.highlight);
      color(base + 40, settings.shadow);
    }
  }

  @Override
  public void fill(float x, float y, float w, float h, float radius, int argb) {
    // Empty or negative boxes are dropped before command, so they never take a record.
    if (w <= 0 || h <= 0) return;
    int base = command(1, x, y, w, h, argb);
    if (base >= 0) {
      commands.put(base + 5, radius);
      rounding(base, radius, settings);
    }
  }

  @Override
  public void stroke(float x, float y, float w, float h, float radius, float strokeWidth, int argb) {
    if (w <= 0 || h <= 0) return;
    // Strokes share kind 1 with fills and differ only by the width in slot 10, which stays 0 for
    // fills.
    int base = command(1, x, y, w, h, argb);
    if (base >= 0) {
      commands.put(base + 5, radius).put(base + 10, strokeWidth);
      rounding(base, radius, settings);
    }
  }

  @Override
  public void line(float x1, float y1, float x2, float y2, float thickness, int argb) {
    int base = command(4, x1, y1, x2 - x1, y2 - y1, argb);
    if (base >= 0) commands.put(base + 10, thickness);
  }

  @Override
  public void ring(float x, float y, float diameter, float thickness, float sweep, float start, int argb) {
    // x and y are the ring's top-left corner (SceneSupport passes cx - r), so the cull box
    // covers it. Sweep and start are fractions of a turn: RingProgress passes its progress.
    int base = command(3, x, y, diameter, diameter, argb);
    if (base >= 0) {
      commands.put(base + 10, thickness).put(base + 11, sweep).put(base + 12, start);
    }
  }

  @Override
  public void colorPlane(float x, float y, float w, float h, float hue) {
    colorPlaneAlpha(x, y, w, h, hue, 1f);
  }

  @Override
  public void colorPlaneAlpha(float x, float y, float w, float h, float hue, float alpha) {
    // Hue goes in slot 11; the color is white adjusted by Theme.alpha, and a zero alpha byte culls
    // the plane like any other non-glass draw.
    int base = command(5, x, y, w, h, Theme.alpha(0xFFFFFFFF, alpha));
    if (base >= 0) commands.put(base + 11, hue);
  }

  @Override
  public void text(String text, float x, float y, float size, int argb) {
    textWeightScaled(text, x, y, size, argb, 400, 1f);
  }

  @Override
  public void textScaled(String text, float x, float y, float size, int argb, float scale) {
    textWeightScaled(text, x, y, size, argb, 400, scale);
  }

  @Override
  public void textWeight(String text, float x, float y, float size, int argb, int weight) {
    textWeightScaled(text, x, y, size, argb, weight, 1f);
  }

  private void color(int base, int argb) {
    commands.put(base, ((argb >> 16) & 0xFF) / 255f).put(base + 1, ((argb >> 8) & 0xFF) / 255f)
        .put(base + 2, (argb & 0xFF) / 255f).put(base + 3, (argb >>> 24) / 255f);
  }

  private void rounding(int base, float radius, Theme settings) {
    // Example: w=100, h=40, radius 10 with bezierCorners gives 10 < 19.999, so the flag is 1;
    // radius 20 gives 0.
    float maximum = Math.min(commands.get(base + 3), commands.get(base + 4));
    boolean independent = settings.bezierCorners && radius > 0f && radius < maximum * .5f - .001f;
    if (cornerProfile != null) {
      for (Corner corner : Corner.values()) {
        BezierCorner bezierCorner = cornerProfile.get(corner);
        commands.put(base + 28 + corner.ordinal(), bezierCorner.radius);
        commands.put(base + 32 + corner.ordinal(), bezierCorner.handle());
      }
      // A corner profile always marks the corners as independent.
      independent = true;
    } else {
      // A negative radius means half the shorter side, e.g. 20 for a 100×40 box; the handle rises
      // linearly from .5522848 at smoothing 0 to about 1 at smoothing 1.
      float smoothRadius = radius < 0f ? Math.min(commands.get(base + 3), commands.get(base + 4)) / 2f : radius;
      float r = smoothRadius;
      float handle = .5522848f + .44771525f * settings.cornerSmoothing;
      for (int i = 0; i < 4; i++) {
        commands.put(base + 28 + i, r).put(base + 32 + i, handle);
      }
    }
    commands.put(base + 44, independent ? 1f : 0f);
  }

  private GlyphAtlas.Glyph layoutGlyph(int codePoint, float size, int weight) {
    // AUTO switches to SDF once the size in device pixels exceeds 24: size 14 at dpiY 2 is 28, so
    // it gets an SDF glyph.
    boolean sdf = settings.textMode == TextMode.SDF
        || settings.textMode == TextMode.AUTO && size * dpiY > 24f;
    return atlas.get(codePoint, size, weight, dpiY, sdf, settings.antialiasing != Antialiasing.OFF);
  }

  @Override
  public void textWeightScaled(String text, float x, float y, float size, int argb, int weight, float scale) {
    if (text == null || text.isEmpty() || size <= 0 || scale <= 0) return;
    // Snaps the start point only for unscaled coverage text, with y snapped at the baseline 0.84 ×
    // size below the top. Example: size 10, y 3.3, dpiY 2 gives (3.3 + 8.4) × 2 = 23.4, which
    // rounds to 23, so y becomes 11.5 − 8.4 = 3.1.
    if (settings.textPixelSnap && Math.abs(scale - 1f) < .001f && (settings.textMode == TextMode.COVERAGE
        || settings.textMode == TextMode.AUTO && size * dpiY <= 24f)) {
      x = Math.round(x * dpiX) / dpiX;
      y = Math.round((y + size * .84f) * dpiY) / dpiY - size * .84f;
    }
    float pen = x;
    float line = y;
    // A scale more than .018 away from 1 counts as zooming, which forces outline glyphs in AUTO
    // mode.
    boolean zooming = Math.abs(scale - 1f) > .018f;
    for (int i = 0; i < text.length();) {
      int codePoint = text.codePointAt(i);
      i += Character.charCount(codePoint);
      if (codePoint == '\n') {
        pen = x;
        line += (size + 5f) * scale;
        continue;
      }
      GlyphAtlas.Glyph glyph = layoutGlyph(codePoint, size, weight);
      GlyphAtlas.Glyph used = glyph;
      if (settings.textMode == TextMode.AUTO) {
        // In AUTO mode the SDF glyph is fetched for every character but drawn only when zooming or
        // large; the pen still advances by glyph, so spacing is the same whichever bitmap is
        // drawn.
        GlyphAtlas.Glyph outline = atlas.get(codePoint, size, weight, dpiY, true, true);
        if (zooming || size * dpiY > 24f) used = outline;
      }
      float width = used.w / used.emPixels * size * scale;
      float height = used.h / used.emPixels * size * scale;
      float gx = pen + used.offsetXEm * size * scale;
      float baseline = 0.84f * size;
      float gy = line + (baseline + used.offsetYEm * size) * scale;
      // Per-glyph snapping applies only to non-SDF glyphs drawn at scale 1.
      if (settings.textPixelSnap && !used.sdf && Math.abs(scale - 1f) < .001f) {
        gx = Math.round(gx * dpiX) / dpiX;
        gy = Math.round(gy * dpiY) / dpiY;
      }
      int base = command(2, gx, gy, width, height, argb);
      if (base >= 0) {
        // The texture id is stored as raw int bits via intBitsToFloat, so the float buffer carries
        // it unchanged.
        commands.put(base + 11, used.sdf ? 1f : 0f).put(base + 12, used.range)
            .put(base + 13, used.x / 2048f).put(base + 14, used.y / 2048f)
            .put(base + 15, used.w / 2048f).put(base + 16, used.h / 2048f)
            .put(base + 17, Float.intBitsToFloat(used.texture));
      }
      // Letter spacing is added only when another non-newline character follows, so it never
      // widens a line's end; the whole step is multiplied by scale.
      pen += (glyph.advanceEm * size + (i < text.length() && text.charAt(i) != '\n' ? settings.letterSpacing : 0f)) * scale;
    }
  }

  @Override
  public float textWidth(String text, float size) {
    return textWidth(text, size, 400);
  }

  @Override
  public float textWidth(String text, float size, int weight) {
    // Measures at scale 1 without snapping and returns the widest line: for "ab\nc" that is the
    // larger of advance(a) + spacing + advance(b) and advance(c).
    if (text == null || text.isEmpty()) return 0f;
    float pen = 0f;
    float widest = 0f;
    for (int i = 0; i < text.length();) {
      int codePoint = text.codePointAt(i);
      i += Character.charCount(codePoint);
      if (codePoint == '\n') {
        widest = Math.max(widest, pen);
        pen = 0f;
      } else pen += layoutGlyph(codePoint, size, weight).advanceEm * size
            + (i < text.length() && text.charAt(i) != '\n' ? settings.letterSpacing : 0f);
    }
    return Math.max(widest, pen);
  }

  @Override
  public void backdrop() {
    // Recorded as a shape-control kind, so the clip never culls it.
    command(9, 0f, 0f, 0f, 0f, 0xFFFFFFFF);
  }

  @Override
  public void close() {
    // Repeat calls do nothing; only the atlas is closed here, and begin and configure throw
    // afterwards.
    if (closed) return;
    atlas.close();
    closed = true;
  }
}
