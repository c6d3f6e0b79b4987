/*
 * Wraps the native renderer as a single live object per process: the constructor loads the native
 * library through NativeLoader, rejects a mismatched protocol, assembles the shader sources, and
 * then either opens a window on an AWT Canvas or adopts the caller's current GL context before
 * checking for a GL error. Every operation first calls check(), which requires the backend to be
 * open and the caller to be the thread that constructed it. The window-only helpers (clientSize,
 * background, screenshot, swap) refuse to run on an attached context. close() releases the native
 * side and clears the process-wide flag so that another backend can be created.
 */
package polaris.sdk.ui.render;

import java.awt.Canvas;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;

import polaris.sdk.ui.Theme;

/** LiquidGlass implemented with raw OpenGL/GLSL compiled over JAWT/JNI. */
public final class NativeBackend implements AutoCloseable {
	/**
	 * Thread that constructed the backend; check() rejects every call made from any other thread.
	 */
	private final Thread owner = Thread.currentThread();
    private boolean closed;
    /**
     * True when created through open(Canvas); false for attachCurrentContext(), where the host
     * owns the framebuffer and presentation.
     */
    private final boolean window;
    /**
     * Process-wide guard, read and written only under the class lock; the constructor sets it, and
     * close() or a failed construction clears it.
     */
    private static boolean live;

    private NativeBackend(Canvas canvas) throws IOException {
        synchronized (NativeBackend.class) {
            // Throws before the try block, so a rejected second instance leaves the live
            // instance's flag untouched.
            if (live) throw new IllegalStateException("Only one NativeBackend may be alive per process");
			live = true;
        }
        window = canvas != null;
        try {
            String jawt = NativeLoader.load();
            // Reject a native library built for a different protocol.
            if (NativeGpu.protocolVersion() != 0x5e64)
                throw new IllegalStateException("Native backend/Java version mismatch: "
                    + "use a complete JAR matching native protocol 24164");
            String[] source = shaders();
            if (canvas != null)
                NativeGpu.open(canvas, jawt, source);
            else
                NativeGpu.attach(source);
            checkError();
        } catch (Throwable failure) {
            try {
                NativeGpu.close();
            } catch (Throwable ignored) {
                // Preserve the original initialization failure.
            }
            synchronized (NativeBackend.class) {
                live = false;
            }
            if (failure instanceof IOException) throw (IOException) failure;
            if (failure instanceof RuntimeException) throw (RuntimeException) failure;
            // IOException and RuntimeException propagate unchanged; anything else, such as a
            // linkage Error from loading the library, is wrapped in an IOException.
            throw new IOException(failure);
        }
	}

    public static NativeBackend open(Canvas canvas) throws IOException {
        // A null canvas would otherwise silently select the attach path in the constructor.
        if (canvas == null) throw new NullPointerException("canvas");
        return new NativeBackend(canvas);
	}

    /** Adopt an existing GL context current on the calling thread (external hosts). */
    public static NativeBackend attachCurrentContext() throws IOException {
        return new NativeBackend(null);
    }

    private static String resource(String name) throws IOException {
        // Reads the classpath resource under /shaders/ in 4096-byte chunks and decodes it as
        // UTF-8; a missing resource becomes an IOException.
        try (InputStream in = NativeBackend.class.getResourceAsStream("/shaders/" + name)) {
            if (in == null) throw new IOException("Missing shader " + name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) != -1; ) out.write(b, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static String[] shaders() throws IOException {
        String[] names = {"fullscreen.vert","background.frag","blur.frag","quad.vert",
            "glass.frag","shape.frag","text.frag"};
        String geometry = resource("geometry.glsl");
        String[] out = new String[names.length];
        for (int i = 0; i < names.length; i++)
            out[i] = resource(names[i]).replace("#include \"geometry.glsl\"", geometry);
        return out;
	}

	public void check() {
		if (closed) throw new IllegalStateException("Backend closed");
		if (Thread.currentThread() != owner) throw new IllegalStateException("Use backend on the context-owning thread");
	}
	public String renderer() { check(); return NativeGpu.rendererString(); }
	public String version() { check(); return NativeGpu.contextInfo(); }
    public long clientSize() { check(); if (!window) throw new IllegalStateException("Host supplies framebuffer dimensions"); return NativeGpu.clientSize(); }
    public void background(int width, int height, float time, boolean grid, boolean light) {
        background(width, height, time, grid, light ? Theme.light() : Theme.dark());
    }

    /** Render the standalone window background from a semantic theme. */
    public void background(int width, int height, float time, boolean grid, Theme theme) {
        check();
        if (!window) throw new IllegalStateException("background() is a standalone-demo helper");
        // The native call takes a light flag, so the theme's dark field is inverted here.
        NativeGpu.background(width, height, time, grid, !theme.dark,
            theme.background, theme.backgroundAccent);
    }
    void submit(FloatBuffer commands, int count, int targetFramebuffer, int flags, int pixelWidth, int pixelHeight,
        float uiWidth, float uiHeight, float sigma, float pointerX, float pointerY) {
		check();
        // NaN-safe predicate: true iff sigma is a usable finite blur radius.
        if (!(Float.isFinite(sigma) && sigma >= 0f && sigma <= 32f))
            throw new IllegalArgumentException("sigma must be 0..32");
        NativeGpu.submit(commands, count, targetFramebuffer, flags, pixelWidth, pixelHeight,
            uiWidth, uiHeight, sigma, pointerX, pointerY);
    }
    int texture(int width, int height) { check(); return NativeGpu.createTexture(width, height); }
    void upload(int texture, int x, int y, int width, int height, ByteBuffer pixels) {
        check(); NativeGpu.upload(texture, x, y, width, height, pixels); }
    void deleteTexture(int texture) { check(); NativeGpu.deleteTexture(texture); }
    public ByteBuffer screenshot(int width, int height) {
		check();
        if (!window) throw new IllegalStateException("Screenshot helper only reads the standalone window");
		// Four bytes per pixel; multiplyExact throws ArithmeticException on int overflow instead
		// of wrapping. For example, 1920 x 1080 gives 8,294,400 bytes.
		ByteBuffer pixels = ByteBuffer.allocateDirect(Math.multiplyExact(Math.multiplyExact(width, height), 4))
            .order(ByteOrder.nativeOrder());
		NativeGpu.readPixels(width, height, pixels);
		return pixels;
	}
    public void checkError() {
        check();
        int error = NativeGpu.glError();
        // Nonzero codes are reported in hex, so for example 1280 appears as 0x500.
        if (error != 0) throw new IllegalStateException("OpenGL error 0x" + Integer.toHexString(error));
    }
    public void swap() { check(); if (!window) throw new IllegalStateException("Host owns swap"); NativeGpu.swap(); }

    @Override public void close() {
        // Returns before check(), so closing again is a no-op from any thread.
        if (closed) return;
        check();
        NativeGpu.close();
        // closed and live change only after NativeGpu.close() returns.
        closed = true;
        synchronized (NativeBackend.class) {
            live = false;
        }
    }
}
