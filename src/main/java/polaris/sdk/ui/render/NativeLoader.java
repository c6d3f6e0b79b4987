/*
 * Prepares the native side for NativeBackend. It accepts only x64 Windows or Linux and finds the
 * JAWT library under the running JDK's java.home. On the first successful call it extracts the
 * bundled renderer library from the JAR into a temporary directory and loads it. The method is
 * synchronized, and the loaded flag makes extraction happen once, while each call still looks up
 * and returns the canonical JAWT path.
 */
package polaris.sdk.ui.render;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

/** Locates the JDK's JAWT library and loads the bundled native renderer. */
final class NativeLoader {
    /**
     * Set only after System.load succeeds, so a failed extraction or load is retried on the next
     * call.
     */
    private static boolean loaded;

    static synchronized String load() throws IOException {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
        if (!"amd64".equals(arch) && !"x86_64".equals(arch))
            throw new IOException("示例只打包了 x64 原生库，当前 Java 架构为 " + arch + "。");
        boolean windows = os.startsWith("windows"), linux = os.contains("linux");
        if (!windows && !linux)
            throw new IOException("离线示例目前只打包 Windows x64 / Linux x64 原生库。");

        File home = new File(System.getProperty("java.home"));
        String jawt = windows ? "jawt.dll" : "libjawt.so";
		// Candidate subdirectories of java.home, tried in order; the first existing file wins.
		String[] roots = windows ? new String[] {"bin", "jre/bin"} :
            new String[] {"lib", "lib/amd64", "lib/x86_64", "jre/lib/amd64"};
        File jawtFile = null;
		for (String root : roots) {
            File candidate = new File(new File(home, root), jawt);
            if (candidate.isFile()) { jawtFile = candidate; break; }
        }
        if (jawtFile == null)
            throw new IOException("没有在 " + home + " 中找到 " + jawt + "；需要桌面版 Java，而不是 headless-only JRE。");

        String library = windows ? "liquidglass-ui.dll" : "libliquidglass-ui.so";
        String resource = "/natives/" + (windows ? "windows-x64/" : "linux-x64/") + library;
        // The JAWT lookup runs on every call; only extraction and loading are skipped once done.
        if (loaded) return jawtFile.getCanonicalPath();

        Path directory = Files.createTempDirectory("liquidglass-ui-");
        // The directory is registered before the file, and deleteOnExit removes entries in reverse
        // registration order, so the file goes first and the directory can then be removed.
        directory.toFile().deleteOnExit();
        Path file = directory.resolve(library);
        try (InputStream in = NativeLoader.class.getResourceAsStream(resource)) {
            if (in == null) throw new IOException("JAR 缺少原生资源：" + resource);
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
        }
        file.toFile().deleteOnExit();
		System.load(file.toAbsolutePath().toString());
        loaded = true;
        return jawtFile.getCanonicalPath();
    }

    private NativeLoader() {}
}
