package polaris.sdk.ui.render;

import java.awt.Canvas;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * All native entry points, split from public state/lifecycle logic. Pure declarations
 * implemented by the bundled liquidglass-ui native library.
 */
final class NativeGpu {

	/** ABI version of the matching native library. */
	static native int protocolVersion();

	/** Standalone: create a window on {@code target} and render into it. */
	static native void open(Canvas target, String jawt, String[] shaders);

	/** External host: borrow the current GL context; the host owns presentation. */
	static native void attach(String[] shaders);

	/**
	 * This is called only in window mode; a host supplies its own size.
	 */
	static native long clientSize();
    static native void background(int width, int height, float time, boolean grid,
        boolean light, int primary, int accent);
    /**
     * NativeBackend validates sigma to 0..32 before forwarding here.
     */
    static native void submit(FloatBuffer commands, int count, int targetFramebuffer, int flags,
        int pixelWidth, int pixelHeight, float uiWidth, float uiHeight,
        float sigma, float pointerX, float pointerY);
    static native int createTexture(int width, int height);
    static native void upload(int texture, int x, int y, int width, int height,
        ByteBuffer pixels);
    static native void deleteTexture(int texture);
    static native void readPixels(int width, int height, ByteBuffer destination);
    static native void swap();
    static native String rendererString();
    static native String contextInfo();
    /**
     * Zero means no error, as NativeBackend.checkError treats it.
     */
    static native int glError();
    /**
     * This is also called after a failed initialization, possibly before open or attach succeeded
     * or before the library loaded.
     */
    static native void close();

    private NativeGpu() {}
}
