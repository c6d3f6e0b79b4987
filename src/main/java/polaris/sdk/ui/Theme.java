/*
 * Holds a mutable visual style: packed colors, sizes, glass-effect parameters and text-rendering
 * options, all as public fields. Fluent setters return the same instance for chaining; the float
 * ones check ranges and throw IllegalArgumentException, while the color setters accept any int.
 * dark() and light() build the two presets, and copy() duplicates every field so a caller can
 * adjust a private instance. The static alpha and mix helpers work on a packed color channel by
 * channel, reading the top byte as alpha.
 */
package polaris.sdk.ui;

public final class Theme {
  /**
   * Colors are packed as 0xAARRGGBB, with alpha() and mix() treating the top byte as alpha.
   */
  public int text = 0xfff0f0f0;
  public int muted = 0xffbcbcbc;
  public int accent = 0xffe6e6e6;
  public int accentText = 0xff171717;
  public int surface = 0xff171717;
  public int field = 0x38777777;
  public int hover = 0x24ffffff;
  public int border = 0x247c7c7c;
  public int selected = 0x8ae0e0e0;
  public int danger = 0xffe6e6e6;
  public int success = 0xffe6e6e6;
  public int shade = 0x3d000000;
  public float radius = 9f;
  public float panelRadius = 18f;
  public float fontSize = 14f;
  public float rowHeight = 34f;

  /**
   * These fields are public, so writing them directly skips the range checks in the matching
   * setters.
   */
  public float blur = .98f;
  public float sigma = 18f;
  public float refraction = 10f;
  public float shine = .82f;
  public float dispersion = .85f;
  public float tint = .2f;
  public float surfaceOpacity = 1f;
  public float hoverTint = .025f;
  public float pressTint = .06f;
  public float selectedTint = .18f;

  public boolean dark = true;
  /**
   * Read from a system property when each Theme is constructed; Boolean.getBoolean yields true
   * only if the property equals "true" ignoring case.
   */
  public boolean reducedMotion = Boolean.getBoolean("liquidglass.reducedMotion");
  public Antialiasing antialiasing = Antialiasing.HIGH;
  public TextMode textMode = TextMode.AUTO;
  public boolean textPixelSnap = true;
  public boolean bezierCorners = true;
  public float textContrast = 1.05f;
  public float letterSpacing = 0f;
  public float cornerSmoothing = .55f;
  /**
   * Empty means unset; fonts() stores an empty string in place of null.
   */
  public String fontFamily = "";
  public String cjkFontFamily = "";

  public int background = 0xff151515;
  public int backgroundAccent = 0xff434343;
  public int highlight = 0xffffffff;
  public int shadow = 0xff000000;
  public int disabledText = 0xff858585;
  public int warning = 0xffe6e6e6;

  public Theme sigma(float v) {
    sigma = bounded("sigma", v, 0f, 32f);
    return this;
  }

  public Theme blur(float v) {
    blur = unit(v);
    return this;
  }

  public Theme refraction(float v) {
    refraction = bounded("refraction", v, 0f, 30f);
    return this;
  }

  public Theme shine(float v) {
    shine = bounded("shine", v, 0f, 1.5f);
    return this;
  }

  public Theme dispersion(float v) {
    dispersion = bounded("dispersion", v, 0f, 2f);
    return this;
  }

  public Theme opacity(float v) {
    surfaceOpacity = unit(v);
    return this;
  }

  /**
   * Bounds are inclusive, and isFinite rejects NaN and both infinities, since NaN would otherwise
   * slip past the comparisons; the message names the field and its range.
   */
  private static float bounded(String field, float value, float lo, float hi) {
    if (!Float.isFinite(value) || value < lo || value > hi) {
      throw new IllegalArgumentException(field + " must be " + lo + ".." + hi);
    }
    return value;
  }

  /**
   * Null is rejected at once so later readers of antialiasing never see null.
   */
  public Theme antialiasing(Antialiasing v) {
    if (v == null) {
      throw new NullPointerException("antialiasing");
    }
    antialiasing = v;
    return this;
  }

  public Theme textMode(TextMode v) {
    if (v == null) {
      throw new NullPointerException("text mode");
    }
    textMode = v;
    return this;
  }

  public Theme pixelSnap(boolean v) {
    textPixelSnap = v;
    return this;
  }

  public Theme textContrast(float v) {
    if (!Float.isFinite(v) || v < .5f || v > 2f) {
      throw new IllegalArgumentException("textContrast 0.5..2");
    }
    textContrast = v;
    return this;
  }

  public Theme letterSpacing(float v) {
    if (!Float.isFinite(v) || v < -2f || v > 12f) {
      throw new IllegalArgumentException("letterSpacing -2..12");
    }
    letterSpacing = v;
    return this;
  }

  /**
   * Null for either family is stored as an empty string, so both fields stay non-null.
   */
  public Theme fonts(String primary, String cjk) {
    fontFamily = primary == null ? "" : primary;
    cjkFontFamily = cjk == null ? "" : cjk;
    return this;
  }

  public Theme cornerSmoothing(float v) {
    if (!Float.isFinite(v) || v < 0f || v > 1f) {
      throw new IllegalArgumentException("corner smoothing 0..1");
    }
    cornerSmoothing = v;
    return this;
  }

  public Theme cubicCorners(boolean v) {
    bezierCorners = v;
    return this;
  }

  public Theme background(int v) {
    background = v;
    return this;
  }

  public Theme backgroundAccent(int v) {
    backgroundAccent = v;
    return this;
  }

  public Theme surface(int v) {
    surface = v;
    return this;
  }

  /**
   * Sets the surface color, like surface(int); overload resolution sends an int argument here and
   * a float argument such as .2f to tint(float), which sets the tint amount instead.
   */
  public Theme tint(int v) {
    surface = v;
    return this;
  }

  public Theme tint(float v) {
    tint = unit(v);
    return this;
  }

  public Theme text(int v) {
    text = v;
    return this;
  }

  public Theme muted(int v) {
    muted = v;
    return this;
  }

  public Theme accent(int v) {
    accent = v;
    return this;
  }

  public Theme accentText(int v) {
    accentText = v;
    return this;
  }

  public Theme highlight(int v) {
    highlight = v;
    return this;
  }

  public Theme shadow(int v) {
    shadow = v;
    return this;
  }

  public Theme border(int v) {
    border = v;
    return this;
  }

  public Theme field(int v) {
    field = v;
    return this;
  }

  public Theme selected(int v) {
    selected = v;
    return this;
  }

  public Theme disabledText(int v) {
    disabledText = v;
    return this;
  }

  public Theme danger(int v) {
    danger = v;
    return this;
  }

  public Theme success(int v) {
    success = v;
    return this;
  }

  public Theme warning(int v) {
    warning = v;
    return this;
  }

  public Theme hoverTint(float v) {
    hoverTint = unit(v);
    return this;
  }

  public Theme pressTint(float v) {
    pressTint = unit(v);
    return this;
  }

  public Theme selectedTint(float v) {
    selectedTint = unit(v);
    return this;
  }

  /**
   * Shared 0..1 inclusive check for the blend amounts; unlike bounded, its message does not name
   * the field.
   */
  private static float unit(float value) {
    if (!Float.isFinite(value) || value < 0f || value > 1f) {
      throw new IllegalArgumentException("amount must be 0..1");
    }
    return value;
  }

  /**
   * The dark preset is simply the field defaults.
   */
  public static Theme dark() {
    return new Theme();
  }

  /**
   * Changes only colors, the dark flag and the tint amount; radii, sizes, glass parameters and
   * text options keep their defaults.
   */
  public static Theme light() {
    Theme theme = new Theme();
    theme.dark = false;
    theme.text = 0xff202020;
    theme.muted = 0xff606060;
    theme.accent = 0xff222222;
    theme.accentText = 0xfff4f4f4;
    theme.surface = 0xfffafafa;
    theme.tint = .26f;
    theme.field = 0x28777777;
    theme.hover = 0x16000000;
    theme.border = 0x264b4b4b;
    theme.selected = 0x99383838;
    theme.danger = 0xff333333;
    theme.success = 0xff333333;
    theme.shade = 0x26000000;
    theme.background = 0xffdddddd;
    theme.backgroundAccent = 0xfffafafa;
    theme.disabledText = 0xff888888;
    theme.warning = 0xff333333;
    return theme;
  }


  /**
   * Each field is assigned explicitly, so a field added to Theme must be added here too or copies
   * silently keep its default. reducedMotion is copied over the value the constructor read from
   * the system property.
   */
  public Theme copy() {
    Theme copy = new Theme();
    copy.text = text;
    copy.muted = muted;
    copy.accent = accent;
    copy.accentText = accentText;
    copy.surface = surface;
    copy.field = field;
    copy.hover = hover;
    copy.border = border;
    copy.selected = selected;
    copy.danger = danger;
    copy.success = success;
    copy.shade = shade;
    copy.radius = radius;
    copy.panelRadius = panelRadius;
    copy.fontSize = fontSize;
    copy.rowHeight = rowHeight;
    copy.blur = blur;
    copy.sigma = sigma;
    copy.refraction = refraction;
    copy.shine = shine;
    copy.dispersion = dispersion;
    copy.tint = tint;
    copy.surfaceOpacity = surfaceOpacity;
    copy.hoverTint = hoverTint;
    copy.pressTint = pressTint;
    copy.selectedTint = selectedTint;
    copy.antialiasing = antialiasing;
    copy.textMode = textMode;
    copy.textPixelSnap = textPixelSnap;
    copy.bezierCorners = bezierCorners;
    copy.textContrast = textContrast;
    copy.letterSpacing = letterSpacing;
    copy.cornerSmoothing = cornerSmoothing;
    copy.fontFamily = fontFamily;
    copy.cjkFontFamily = cjkFontFamily;
    copy.background = background;
    copy.backgroundAccent = backgroundAccent;
    copy.highlight = highlight;
    copy.shadow = shadow;
    copy.disabledText = disabledText;
    copy.warning = warning;
    copy.dark = dark;
    copy.reducedMotion = reducedMotion;
    return copy;
  }

  /**
   * Scales only the alpha byte and keeps RGB; opacity is clamped to 0..1. Example: 0x80ffffff at
   * opacity 0.5 gives round(128 * 0.5) = 64, so 0x40ffffff.
   */
  public static int alpha(int color, float opacity) {
    return Math.round((color >>> 24) * Math.max(0f, Math.min(1f, opacity))) << 24
        | color & 0x00ffffff;
  }

  /**
   * Interpolates all four channels linearly, alpha included. Example: channel 0x00 toward 0xff at
   * fraction 0.5 gives round(127.5) = 128, so 0x80.
   */
  public static int mix(int color, int highlightColor, float fraction) {
    float t = MotionValue.clamp(fraction);
    int out = 0;
    // Shifts 0, 8, 16 and 24 select blue, green, red and alpha in turn, and each rounded result is
    // OR-ed back into its own byte.
    for (int shift = 0; shift <= 24; shift += 8) {
      int a = color >>> shift & 0xff, b = highlightColor >>> shift & 0xff;
      out |= Math.round(a * (1f - t) + b * t) << shift;
    }
    return out;
  }
}
