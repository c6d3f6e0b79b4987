/*
 * Rasterizes single code points with Java2D into padded bitmaps and packs them into 2048 x 2048
 * backend textures. Each glyph's placement and metrics are cached under a key of family, code
 * point, size, weight and mode. `configure` resolves the Latin and CJK families only when the
 * requested names change. `get` picks a family by code-point range and falls back when that font
 * lacks the glyph. It then draws the glyph, optionally encodes a signed distance field, uploads
 * RGBA pixels and moves a shelf-packing cursor on the newest page. The caches never evict: past
 * 18,000 glyphs or 12 pages they throw, and `close` deletes all textures.
 */
package polaris.sdk.ui.render;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import polaris.sdk.ui.Theme;

final class GlyphAtlas implements AutoCloseable {
    static final int SIZE = 2048;
    private final NativeBackend backend;
    /**
     * Keys include the resolved family name, so entries made before a family change stay cached
     * but are no longer hit.
     */
    private final Map<String, Glyph> glyphs = new HashMap<String, Glyph>();
    private final Map<String, Font> fonts = new HashMap<String, Font>();
    /**
     * Only the last page receives new glyphs; earlier pages are never revisited.
     */
    private final List<Page> pages = new ArrayList<Page>();
    private final FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, true);
    /**
     * Installed family names are read once, when the atlas is built.
     */
    private final Set<String> available = new HashSet<String>(Arrays.asList(
            GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()));
    /**
     * The requested names are remembered so that configure does nothing when a theme repeats the
     * same request.
     */
    private String latin, cjk, requestedLatin, requestedCjk;
    private int sdfCount;

    GlyphAtlas(NativeBackend backend) { this.backend = backend; configure(Theme.dark()); }

    void configure(Theme theme) {
        // Null is treated as empty, and empty means the system property decides.
        String latinRequest = theme.fontFamily == null ? "" : theme.fontFamily;
        String cjkRequest = theme.cjkFontFamily == null ? "" : theme.cjkFontFamily;
        if (latinRequest.equals(requestedLatin) && cjkRequest.equals(requestedCjk)) return;
        requestedLatin = latinRequest; requestedCjk = cjkRequest;
        latin = choose(latinRequest.isEmpty() ? System.getProperty("liquidglass.font") : latinRequest,
                "Segoe UI Variable Text", "Segoe UI", "SF Pro Text", "Inter", "Helvetica Neue", "Noto Sans", "DejaVu Sans", Font.SANS_SERIF);
        cjk = choose(cjkRequest.isEmpty() ? System.getProperty("liquidglass.cjkFont") : cjkRequest,
                "PingFang SC", "Microsoft YaHei UI", "Microsoft YaHei", "Noto Sans CJK SC", "WenQuanYi Micro Hei", Font.DIALOG);
    }

    private String choose(String preferred, String... defaults) {
        // Matches case-insensitively against the trimmed name and returns the installed spelling.
        if (preferred != null) for (String name : available) if (name.equalsIgnoreCase(preferred.trim())) return name;
        // Defaults must match exactly and are tried in order.
        for (String name : defaults) if (available.contains(name)) return name;
        return Font.DIALOG;
    }

    private Font font(String family, float size, int weight) {
        String key = family + ':' + size + ':' + weight;
        Font value = fonts.get(key);
        if (value == null) {
            Map<TextAttribute, Object> attrs = new HashMap<TextAttribute, Object>();
            attrs.put(TextAttribute.FAMILY, family);
            attrs.put(TextAttribute.SIZE, Float.valueOf(size));
            // Weights 600 and up map to semibold and 500-599 to medium; so 550 gives medium.
            attrs.put(TextAttribute.WEIGHT, weight >= 600 ? TextAttribute.WEIGHT_SEMIBOLD : weight >= 500 ? TextAttribute.WEIGHT_MEDIUM : TextAttribute.WEIGHT_REGULAR);
            value = new Font(attrs);
            fonts.put(key, value);
        }
        return value;
    }

    Glyph get(int cp, float fontSize, int weight, float zoom, boolean sdf, boolean smooth) {
        // SDF glyphs always render at 64 px and are scaled when drawn; otherwise size times zoom
        // is rounded to a quarter pixel and clamped to 4..256, e.g. 13 * 1.1 = 14.3 gives 57.2,
        // which rounds to 57, so 14.25.
        float em = sdf ? 64f : Math.max(4f, Math.min(256f, Math.round(fontSize * zoom * 4f) / 4f));
        // Code points from U+2E80 upward use the CJK family.
        String requested = cp >= 0x2E80 ? cjk : latin;
        // The last part is true whenever sdf is set, because SDF glyphs are always drawn
        // antialiased.
        String key = requested + ':' + cp + ':' + em + ':' + weight + ':' + sdf + ':' + (sdf || smooth);
        Glyph cached = glyphs.get(key);
        if (cached != null) return cached;
        if (glyphs.size() >= 18000) throw new IllegalStateException("Glyph cache exceeds 18,000 entries; avoid unbounded runtime font/size changes");
        Font font = font(requested, em, weight);
        // Falls back to the other family and then to the logical dialog font, but the cache key
        // keeps the requested family.
        if (!font.canDisplay(cp)) { font = font(cp >= 0x2E80 ? latin : cjk, em, weight); if (!font.canDisplay(cp)) font = font(Font.DIALOG, em, weight); }
        String text = new String(Character.toChars(cp));
        GlyphVector vector = font.createGlyphVector(frc, text);
        Rectangle b = vector.getPixelBounds(frc, 0, 0);
        // SDF padding of 10 leaves room for the 8 px distance range; an inkless glyph such as a
        // space still gets a 1 + 4 = 5 px cell.
        int pad = sdf ? 10 : 2, w = Math.max(1, b.width) + pad * 2, h = Math.max(1, b.height) + pad * 2;
        // The +2 leaves room for the 1 px gutters around each cell.
        if (w + 2 >= SIZE || h + 2 >= SIZE) throw new IllegalStateException("Glyph exceeds atlas page");
        Page page = pages.isEmpty() ? newPage() : pages.get(pages.size() - 1);
        // When the glyph does not fit on the current shelf, a new shelf starts below the tallest
        // glyph on it, plus a 1 px gap.
        if (page.x + w >= SIZE) { page.x = 1; page.y += page.row + 1; page.row = 0; }
        // A new page starts at (1, 1), and any glyph that passed the size check fits there.
        if (page.y + h >= SIZE) page = newPage();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, sdf || smooth ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        // Offsets the drawing so the ink's top-left corner lands at (pad, pad).
        g.setColor(Color.WHITE); g.drawGlyphVector(vector, pad - b.x, pad - b.y); g.dispose();
        float[] coverage = new float[w * h];
        // Coverage is taken from the alpha channel only.
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) coverage[y * w + x] = (image.getRGB(x, y) >>> 24) / 255f;
        byte[] sdfMask = sdf ? SignedDistanceField.encode(coverage, w, h, 8f) : null;
        ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
        for (int i = 0; i < coverage.length; i++) {
            byte field = sdfMask == null ? (byte) 255 : sdfMask[i];
            // RGB carries the distance field (255 without SDF) and A carries the raw coverage, in
            // R, G, B, A byte order.
            pixels.put(field).put(field).put(field).put((byte) Math.round(coverage[i] * 255f)); }
        // Flip sets the limit to the written length before upload.
        pixels.flip();
        backend.upload(page.texture, page.x, page.y, w, h, pixels);
        Glyph out = new Glyph(); out.texture = page.texture; out.x = page.x; out.y = page.y; out.w = w; out.h = h;
        // Offsets are stored in em units so any draw size can scale them: b.x = 1, pad 2, em 16
        // gives -1/16.
        out.emPixels = em; out.offsetXEm = (b.x - pad) / em; out.offsetYEm = (b.y - pad) / em;
        // The advance is the pen position after the last glyph, so it includes the font's side
        // bearings.
        out.advanceEm = (float) vector.getGlyphPosition(vector.getNumGlyphs()).getX() / em;
        out.sdf = sdf; out.range = sdf ? 8f : 0f;
        glyphs.put(key, out); if (sdf) sdfCount++;
        // Moves the cursor past the cell plus a 1 px gutter; row tracks the tallest cell on the
        // shelf.
        page.x += w + 1; page.row = Math.max(page.row, h); return out;
    }

    /**
     * Each page is a fresh SIZE x SIZE texture from the backend.
     */
    private Page newPage() { if (pages.size() >= 12) throw new IllegalStateException("Glyph atlas exceeds 12 pages"); Page page = new Page(backend.texture(SIZE, SIZE)); pages.add(page); return page; }
    int size() { return glyphs.size(); }
    int sdfCount() { return sdfCount; }
    String family() { return latin + " / " + cjk + " (native-DPI coverage + scalar SDF)"; }

    /**
     * Deletes every page texture and empties all caches, so a later get starts with a new first
     * page.
     */
    @Override public void close() { for (Page page : pages) backend.deleteTexture(page.texture); pages.clear(); glyphs.clear(); fonts.clear(); }
    static final class Glyph { int texture, x, y, w, h; float advanceEm, offsetXEm, offsetYEm, emPixels, range; boolean sdf; }
    /**
     * The cursor starts at (1, 1), which leaves a 1 px border on the top and left edges.
     */
    private static final class Page { int texture, x = 1, y = 1, row; Page(int texture) { this.texture = texture; } }
}
