/*
 * Packs and parses 32-bit ARGB colour ints, with alpha in the top byte and each channel
 * range-checked before shifting.
 */
package polaris.sdk.ui;

/** Packed ARGB helpers. */
public final class Colors {
  public static final int BLACK = 0xFF000000, WHITE = 0xFFFFFFFF, TRANSPARENT = 0;
  public static int rgb(int red, int green, int blue) { return rgba(red, green, blue, 255); }
  public static int rgba(int red, int green, int blue, int alpha) {
    check(red); check(green); check(blue); check(alpha);
    return alpha << 24 | red << 16 | green << 8 | blue;
  }
  public static int hex(String color) {
    if (color == null) throw new NullPointerException("color");
    String value = color.startsWith("#") ? color.substring(1) : color;
    if (!value.matches("[0-9a-fA-F]{6}([0-9a-fA-F]{2})?")) throw new IllegalArgumentException("Expected RRGGBB or AARRGGBB");
    // A long is used because eight hex digits such as 80FF0000 exceed the positive int range.
    long parsed = Long.parseLong(value, 16);
    // Six digits get opaque alpha ORed in, so FF0000 gives 0xFFFF0000; eight digits are kept as
    // AARRGGBB, so 80FF0000 has alpha 0x80.
    return (int) (value.length() == 6 ? parsed | 0xFF000000L : parsed);
  }
  private static void check(int value) { if (value < 0 || value > 255) throw new IllegalArgumentException("Channel must be 0..255"); }
  private Colors() {}
}
