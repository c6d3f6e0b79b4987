/* Stand-in for the renderer: a plain software version of the native library that NativeGpu
 * declares, written from its Java callers. JNI only: no OpenGL, no X11; it draws NativePainter's
 * records into an RGBA frame in memory and shows it on the canvas through AWT (swap). No blur,
 * refraction or shaders: glass is a flat translucent rounded rectangle. */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

typedef struct { int w, h; unsigned char *px; } Texture; /* RGBA page; px NULL = free slot */
typedef struct { float x0, y0, x1, y1; } Box;             /* pixels, right/bottom exclusive */

static jobject canvas, image;   /* global refs: the AWT canvas and the BufferedImage swap draws */
static unsigned char *frame;    /* RGBA, top row first, always opaque */
static int fw, fh, iw, ih;      /* frame size, image size */
static Texture *textures;
static int textureCount;

static float frost;             /* 0.3 while the blur radius (sigma) is above 0, else 0 */
static float clampf(float v, float lo, float hi) { return v < lo ? lo : v > hi ? hi : v; }
static float channel(jint argb, int shift) { return ((argb >> shift) & 255) / 255.f; }
static float mixf(float a, float b, float t) { return a + (b - a) * t; }
/* Coverage of a pixel whose centre lies d pixels outside an edge (d < 0 inside). */
static float cover(float d, int aa) { return aa ? clampf(.5f - d, 0, 1) : d <= 0; }

/* Reallocates the frame when the size changes; the new frame starts black. */
static void ensureFrame(int w, int h) {
  if (w == fw && h == fh && frame) return;
  free(frame); fw = w; fh = h; frame = calloc((size_t) w * h, 4);
  for (size_t i = 0; frame && i < (size_t) w * h; i++) frame[i * 4 + 3] = 255;
}

/* Source-over blend of a straight-alpha colour into the opaque frame. */
static void blend(int x, int y, const float *rgb, float a) {
  if (a <= 0) return;
  unsigned char *p = frame + ((size_t) y * fw + x) * 4;
  for (int c = 0; c < 3; c++) p[c] = (unsigned char) lrintf(mixf(p[c], clampf(rgb[c], 0, 1) * 255.f, clampf(a, 0, 1)));
}

/* Signed distance from (px, py) to a rounded rectangle; r = TL, TR, BR, BL radii and n their
 * superellipse exponents (2 = circular arc, larger = squarer corner). */
static float roundRect(float px, float py, float x, float y, float w, float h, const float *r, const float *n) {
  float qx = px - x - w / 2, qy = py - y - h / 2;
  int i = qx < 0 ? (qy < 0 ? 0 : 3) : (qy < 0 ? 1 : 2);
  float rad = r[i];
  qx = fabsf(qx) - w / 2 + rad; qy = fabsf(qy) - h / 2 + rad;
  float ox = fmaxf(qx, 0), oy = fmaxf(qy, 0);
  return powf(powf(ox, n[i]) + powf(oy, n[i]), 1 / n[i]) + fminf(fmaxf(qx, qy), 0) - rad;
}

/* Distance from (px, py) to the segment (ax, ay)-(bx, by). */
static float segment(float px, float py, float ax, float ay, float bx, float by) {
  float dx = bx - ax, dy = by - ay, len = dx * dx + dy * dy;
  float t = len > 0 ? clampf(((px - ax) * dx + (py - ay) * dy) / len, 0, 1) : 0;
  float ex = px - ax - t * dx, ey = py - ay - t * dy;
  return sqrtf(ex * ex + ey * ey);
}

static Box meet(Box a, Box b) {
  Box o = { fmaxf(a.x0, b.x0), fmaxf(a.y0, b.y0), fminf(a.x1, b.x1), fminf(a.y1, b.y1) };
  return o;
}

/* Bilinear alpha (coverage) of a texture page at texel coordinates (u, v); 0 outside. */
static float texel(const Texture *t, float u, float v) {
  u -= .5f; v -= .5f;
  int x = (int) floorf(u), y = (int) floorf(v); float fx = u - x, fy = v - y, s = 0;
  for (int j = 0; j < 2; j++) for (int i = 0; i < 2; i++) {
    int tx = x + i, ty = y + j;
    if (tx < 0 || ty < 0 || tx >= t->w || ty >= t->h) continue;
    s += t->px[((size_t) ty * t->w + tx) * 4 + 3] / 255.f * (i ? fx : 1 - fx) * (j ? fy : 1 - fy);
  }
  return s;
}

static void hsv(float h, float s, float v, float *rgb) {
  for (int c = 0; c < 3; c++) {
    float k = fmodf(5 - 2 * c + h * 6, 6); /* r, g, b take k = 5, 3, 1 in the usual formula */
    rgb[c] = v - v * s * clampf(fminf(k, 4 - k), 0, 1);
  }
}

/* Draws one record (64 floats, layout in NativePainter's STRIDE comment) clipped to clip. */
static void draw(const float *r, Box clip, float sx, float sy) {
  int kind = (int) r[0], aa = (int) r[27] != 0; /* Antialiasing.OFF is ordinal 0 */
  float s = (sx + sy) / 2, x = r[1] * sx, y = r[2] * sy, w = r[3] * sx, h = r[4] * sy;
  float color[3] = { r[6], r[7], r[8] }, alpha = r[9], radii[4], curve[4], t = r[10] * s, pad = t + 2;
  float grow = kind == 2 ? 0 : 1; /* a glyph stays inside its rect, or it samples its atlas neighbours */
  Box shape = { x - grow, y - grow, x + w + grow, y + h + grow };
  if (kind == 4) { Box line = { fminf(x, x + w) - pad, fminf(y, y + h) - pad, fmaxf(x, x + w) + pad, fmaxf(y, y + h) + pad }; shape = line; }
  Box b = meet(clip, shape);
  const Texture *page = NULL;
  if (kind == 2) {
    int id; memcpy(&id, &r[17], 4); /* the texture id is kept as the float's int bits */
    if (id < 1 || id > textureCount || !textures[id - 1].px) return;
    page = &textures[id - 1];
  }
  if (kind == 0 || kind == 1) for (int i = 0; i < 4; i++) {
    float v = r[44] != 0 ? r[28 + i] : r[5];   /* per-corner radii when slot 44 is set */
    radii[i] = v < 0 ? fminf(w, h) / 2 : clampf(v * s, 0, fminf(w, h) / 2); /* negative = pill */
    /* The handle k's Bezier passes (4 + 3k) / 8 of the radius out at its middle, a superellipse
     * 2^(-1/n): k = 0.5522848 gives 0.7071, n = 2, the circle; k = 1 gives 0.875, n = 5.19. */
    curve[i] = r[44] != 0 ? -logf(2) / logf((4 + 3 * r[32 + i]) / 8) : 2;
  }
  int ix0 = (int) ceilf(b.x0 - .5f), iy0 = (int) ceilf(b.y0 - .5f), ix1 = (int) ceilf(b.x1 - .5f), iy1 = (int) ceilf(b.y1 - .5f);
  for (int py = iy0; py < iy1; py++) for (int px = ix0; px < ix1; px++) {
    float cx = px + .5f, cy = py + .5f, d;
    switch (kind) {
    case 0: { /* glass: flat surface colour, tint (25) raises its opacity, and so does the blur mix
               * (22) while blur is on, standing in for the frosting; then a thin highlight */
      d = roundRect(cx, cy, x, y, w, h, radii, curve);
      blend(px, py, color, alpha * clampf(.45f + r[25] + frost * r[22], 0, 1) * cover(d, aa));
      blend(px, py, r + 36, r[39] * .3f * cover(fabsf(d + .5f) - .5f, aa));
      break; }
    case 1: /* rounded rect: slot 10 > 0 strokes that width inside the edge */
      d = roundRect(cx, cy, x, y, w, h, radii, curve);
      if (t > 0) d = fabsf(d + t / 2) - t / 2;
      blend(px, py, color, alpha * cover(d, aa));
      break;
    case 2: { /* glyph: page coverage over the uv rect (slots 13-16, fractions of 2048) */
      float u = (r[13] + (cx - x) / w * r[15]) * 2048, v = (r[14] + (cy - y) / h * r[16]) * 2048;
      blend(px, py, color, alpha * texel(page, u, v));
      break; }
    case 3: { /* ring: left, top, diameter, thickness (10), fraction drawn (11), start (12) */
      float dx = cx - x - w / 2, dy = cy - y - w / 2;
      d = fabsf(sqrtf(dx * dx + dy * dy) - (w - t) / 2) - t / 2;
      /* turns clockwise from 12 o'clock: (0.5, 0.25) is the lower half */
      float turn = atan2f(dx, -dy) / 6.2831853f, along = turn - r[12] - floorf(turn - r[12]);
      if (r[11] >= 1 || along <= r[11]) blend(px, py, color, alpha * cover(d, aa));
      break; }
    case 4: /* line of slot-10 thickness from (x, y) by (w, h) */
      blend(px, py, color, alpha * cover(segment(cx, cy, x, y, x + w, y + h) - t / 2, aa));
      break;
    case 5: { /* saturation left to right, value top to bottom, hue (11) as a fraction of a turn */
      float rgb[3];
      hsv(r[11] - floorf(r[11]), clampf((cx - x) / w, 0, 1), 1 - clampf((cy - y) / h, 0, 1), rgb);
      blend(px, py, rgb, alpha);
      break; }
    default: return; /* 9 backdrop: the frame already holds it */
    }
  }
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_polaris_sdk_ui_render_NativeGpu_##name

FN(jint, protocolVersion)(JNIEnv *e, jclass c) { return 0x5e64; }
FN(void, open)(JNIEnv *e, jclass c, jobject target, jstring jawt, jobjectArray shaders) {
  if (canvas) (*e)->DeleteGlobalRef(e, canvas);
  canvas = (*e)->NewGlobalRef(e, target);
}
FN(void, attach)(JNIEnv *e, jclass c, jobjectArray shaders) { } /* the host sizes each submit */
FN(jint, glError)(JNIEnv *e, jclass c) { return 0; }
FN(jstring, rendererString)(JNIEnv *e, jclass c) { return (*e)->NewStringUTF(e, "Software stand-in renderer (no GPU)"); }
FN(jstring, contextInfo)(JNIEnv *e, jclass c) { return (*e)->NewStringUTF(e, "stand-in 1.0, RGBA frame shown through AWT"); }

static jint call(JNIEnv *e, jobject o, const char *name) {
  jmethodID m = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), name, "()I");
  return (*e)->CallIntMethod(e, o, m);
}
FN(jlong, clientSize)(JNIEnv *e, jclass c) {
  if (!canvas) return 0;
  jint w = call(e, canvas, "getWidth"), h = call(e, canvas, "getHeight");
  return (jlong) w << 32 | (unsigned) h; /* e.g. 1360x870 is 0x0000055000000366 */
}

FN(void, background)(JNIEnv *e, jclass c, jint w, jint h, jfloat time, jboolean grid, jboolean light, jint primary, jint accent) {
  if (w <= 0 || h <= 0) return;
  ensureFrame(w, h);
  if (!frame) return;
  /* two soft accent glows that drift slowly with time over the primary colour */
  float m = (float) (w > h ? w : h), ax = w * (.28f + .06f * sinf(time * .4f)), ay = h * (.3f + .06f * cosf(time * .3f));
  float bx = w * (.78f - .05f * sinf(time * .3f)), by = h * (.75f + .05f * sinf(time * .5f)), ink = light ? 0 : 1;
  for (int py = 0; py < h; py++) for (int px = 0; px < w; px++) {
    float g1 = hypotf(px - ax, py - ay) / (.4f * m), g2 = hypotf(px - bx, py - by) / (.3f * m);
    float t = clampf(expf(-g1 * g1) + .7f * expf(-g2 * g2), 0, 1), lines = grid && (px % 40 == 0 || py % 40 == 0) ? .07f : 0;
    unsigned char *p = frame + ((size_t) py * w + px) * 4;
    for (int k = 0; k < 3; k++) p[k] = (unsigned char) lrintf(mixf(mixf(channel(primary, 16 - 8 * k), channel(accent, 16 - 8 * k), t), ink, lines) * 255);
  }
}

FN(void, submit)(JNIEnv *e, jclass c, jobject data, jint count, jint framebuffer, jint flags, jint gw, jint gh,
    jfloat uiWidth, jfloat uiHeight, jfloat sigma, jfloat pointerX, jfloat pointerY) {
  const float *records = (*e)->GetDirectBufferAddress(e, data);
  if (!records || gw <= 0 || gh <= 0 || uiWidth <= 0 || uiHeight <= 0) return;
  ensureFrame(gw, gh);
  if (!frame) return;
  float sx = gw / uiWidth, sy = gh / uiHeight;
  frost = sigma > 0 ? .3f : 0;
  Box stack[34] = { { 0, 0, (float) gw, (float) gh } }; /* shape clips (kinds 10/11) as rectangles */
  int depth = 0;
  for (int i = 0; i < count; i++) {
    const float *r = records + (size_t) i * 64;
    Box rect = { r[1] * sx, r[2] * sy, (r[1] + r[3]) * sx, (r[2] + r[4]) * sy };
    if (r[0] == 10) { if (depth < 33) { stack[depth + 1] = meet(stack[depth], rect); depth++; } continue; }
    if (r[0] == 11) { if (depth > 0) depth--; continue; }
    Box clip = { r[18] * sx, r[19] * sy, (r[18] + r[20]) * sx, (r[19] + r[21]) * sy };
    draw(r, meet(clip, stack[depth]), sx, sy);
  }
}

FN(jint, createTexture)(JNIEnv *e, jclass c, jint w, jint h) {
  int id = 0;
  while (id < textureCount && textures[id].px) id++;
  if (id == textureCount) {
    Texture *grown = realloc(textures, sizeof(Texture) * (textureCount + 1));
    if (!grown) return 0;
    textures = grown; textures[textureCount++].px = NULL;
  }
  textures[id].px = calloc((size_t) w * h, 4);
  textures[id].w = w; textures[id].h = h;
  return textures[id].px ? id + 1 : 0; /* ids start at 1 */
}
FN(void, upload)(JNIEnv *e, jclass c, jint id, jint x, jint y, jint w, jint h, jobject pixels) {
  const unsigned char *src = (*e)->GetDirectBufferAddress(e, pixels);
  if (!src || id < 1 || id > textureCount || !textures[id - 1].px) return;
  Texture *t = &textures[id - 1];
  for (int j = 0; j < h; j++) for (int i = 0; i < w; i++)
    if (x + i >= 0 && y + j >= 0 && x + i < t->w && y + j < t->h)
      memcpy(t->px + ((size_t) (y + j) * t->w + x + i) * 4, src + ((size_t) j * w + i) * 4, 4);
}
FN(void, deleteTexture)(JNIEnv *e, jclass c, jint id) {
  if (id < 1 || id > textureCount) return;
  free(textures[id - 1].px); textures[id - 1].px = NULL;
}

FN(void, readPixels)(JNIEnv *e, jclass c, jint w, jint h, jobject destination) {
  unsigned char *dst = (*e)->GetDirectBufferAddress(e, destination);
  if (!dst) return;
  memset(dst, 0, (size_t) w * h * 4);
  for (int y = 0; frame && y < h && y < fh; y++) /* bottom row first, as glReadPixels gives them */
    memcpy(dst + (size_t) y * w * 4, frame + (size_t) (fh - 1 - y) * fw * 4, (size_t) (w < fw ? w : fw) * 4);
}

/* Copies the frame into a cached TYPE_INT_RGB BufferedImage and draws it on the canvas. */
FN(void, swap)(JNIEnv *e, jclass c) {
  if (!canvas || !frame) return;
  if (!image || iw != fw || ih != fh) {
    if (image) (*e)->DeleteGlobalRef(e, image);
    jclass type = (*e)->FindClass(e, "java/awt/image/BufferedImage");
    jobject made = (*e)->NewObject(e, type, (*e)->GetMethodID(e, type, "<init>", "(III)V"), fw, fh, 1);
    if (!made) { image = NULL; return; }
    image = (*e)->NewGlobalRef(e, made); iw = fw; ih = fh;
  }
  jclass type = (*e)->GetObjectClass(e, image);
  jobject raster = (*e)->CallObjectMethod(e, image, (*e)->GetMethodID(e, type, "getRaster", "()Ljava/awt/image/WritableRaster;"));
  jobject buffer = (*e)->CallObjectMethod(e, raster, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, raster), "getDataBuffer", "()Ljava/awt/image/DataBuffer;"));
  jintArray array = (*e)->CallObjectMethod(e, buffer, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, buffer), "getData", "()[I"));
  jint *out = array ? (*e)->GetPrimitiveArrayCritical(e, array, NULL) : NULL;
  if (!out) return;
  for (size_t i = 0; i < (size_t) fw * fh; i++) out[i] = frame[i * 4] << 16 | frame[i * 4 + 1] << 8 | frame[i * 4 + 2];
  (*e)->ReleasePrimitiveArrayCritical(e, array, out, 0);
  jobject g = (*e)->CallObjectMethod(e, canvas, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, canvas), "getGraphics", "()Ljava/awt/Graphics;"));
  if (!g) return; /* not displayable (yet) */
  jclass graphics = (*e)->GetObjectClass(e, g);
  (*e)->CallBooleanMethod(e, g, (*e)->GetMethodID(e, graphics, "drawImage", "(Ljava/awt/Image;IILjava/awt/image/ImageObserver;)Z"), image, 0, 0, NULL);
  (*e)->CallVoidMethod(e, g, (*e)->GetMethodID(e, graphics, "dispose", "()V"));
  jclass toolkit = (*e)->FindClass(e, "java/awt/Toolkit");
  jobject kit = (*e)->CallStaticObjectMethod(e, toolkit, (*e)->GetStaticMethodID(e, toolkit, "getDefaultToolkit", "()Ljava/awt/Toolkit;"));
  (*e)->CallVoidMethod(e, kit, (*e)->GetMethodID(e, toolkit, "sync", "()V")); /* flush to the display */
}

/* Frees everything; also called after a failed start, before open or attach. */
FN(void, close)(JNIEnv *e, jclass c) {
  if (canvas) (*e)->DeleteGlobalRef(e, canvas);
  if (image) (*e)->DeleteGlobalRef(e, image);
  for (int i = 0; i < textureCount; i++) free(textures[i].px);
  free(textures); free(frame);
  canvas = image = NULL; textures = NULL; frame = NULL; textureCount = fw = fh = iw = ih = 0;
}
