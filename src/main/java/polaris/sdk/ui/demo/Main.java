/*
 * Reads command-line flags into window options and gallery settings, copies stdout and stderr into
 * a log file, and then starts the desktop window. The window's startup callback applies the
 * antialiasing and text modes to the theme and builds the gallery. It then opens the scene page
 * and the material settings if those flags were given. Any throwable from parsing, validation or
 * startup is printed with a hint to read the log, and the process exits with status 1.
 */
package polaris.sdk.ui.demo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Locale;

import polaris.sdk.ui.Antialiasing;
import polaris.sdk.ui.DesktopWindow;
import polaris.sdk.ui.TextMode;
import polaris.sdk.ui.samples.SceneExamples;

/** Runnable demonstration application for the LiquidGlass UI SDK. */
public final class Main {
    public static void main(String[] args) {
        // A help flag anywhere prints usage and returns before the log is set up and before other
        // arguments are checked.
        for (String arg : args) if (arg.equals("--help")) {
            System.out.println("LiquidGlass UI 2.4.5\njava -jar liquidglass-ui-demo.jar [--page=0..9] [--scene=food|chat|client|music|settings|files] [--frames=N] [--screenshot=file.png] [--no-animation] [--grid] [--light] [--material-settings] [--aa=OFF|ANALYTIC|HIGH] [--text=AUTO|COVERAGE|SDF]\nJava 8 / 21 builds; desktop x64; OpenGL 3.3+; Windows or Linux X11. Ctrl K opens commands."); return;
        }
        // The outer try turns every failure, including bad flag values, into a printed trace and
        // exit status 1.
        try {
            // If the log file cannot be opened, the IOException is swallowed and output keeps its
            // normal streams.
            try {
                // Opened without append, so each run replaces the previous log; autoflush keeps it
                // current up to a crash.
                final PrintStream log = new PrintStream(new FileOutputStream("liquidglass-ui.log"), true, "UTF-8");
                final PrintStream originalError = System.err;
                // Sends each write both to the original stderr and to the log; synchronized so
                // concurrent writers do not interleave within a single call.
                PrintStream tee = new PrintStream(new OutputStream() {
                    public synchronized void write(int value) { originalError.write(value); log.write(value); }
                    public synchronized void write(byte[] bytes, int off, int len) { originalError.write(bytes, off, len); log.write(bytes, off, len); }
                }, true, "UTF-8");
                // Both streams go through the tee, so normal output also appears on the original
                // stderr.
                System.setOut(tee); System.setErr(tee);
            } catch (IOException ignored) { }
            DesktopWindow.Options options = new DesktopWindow.Options();
            options.title = "LiquidGlass UI \u2014 SDF Graphics Library";
            int selectedPage = 0;
            int selectedScene = -1;
            boolean materialSettings = false;
            Antialiasing antialiasing = Antialiasing.HIGH;
            TextMode text = TextMode.AUTO;
            // Later flags override earlier ones; any unrecognized flag throws and ends in exit
            // status 1.
            for (String arg : args) {
                // Upper-cased so the value is case-insensitive; an unknown name makes valueOf
                // throw.
                if (arg.startsWith("--aa=")) antialiasing = Antialiasing.valueOf(arg.substring(5).toUpperCase(Locale.ROOT));
                else if (arg.startsWith("--text=")) text = TextMode.valueOf(arg.substring(7).toUpperCase(Locale.ROOT));
                else if (arg.startsWith("--scene=")) { selectedScene = SceneExamples.indexOf(arg.substring(8)); selectedPage = 9; }
                else if (arg.startsWith("--page=")) selectedPage = Integer.parseInt(arg.substring(7));
                else if (arg.startsWith("--frames=")) options.frames = Integer.parseInt(arg.substring(9));
                else if (arg.startsWith("--screenshot=")) options.screenshot = arg.substring(13);
                else if (arg.equals("--no-animation")) options.animate = false;
                else if (arg.equals("--grid")) options.grid = true;
                else if (arg.equals("--material-settings")) materialSettings = true;
                else if (arg.startsWith("--fps=")) options.maxFps = Integer.parseInt(arg.substring(6));
                else if (arg.equals("--reduce-motion")) System.setProperty("liquidglass.reducedMotion", "true");
                else if (arg.equals("--light")) options.light = true;
                else throw new IllegalArgumentException("Unknown argument " + arg);
            }
            // A valid scene forces page 9 even when a later page flag chose another page.
            if (selectedScene >= 0) selectedPage = 9;
            if (selectedPage < 0 || selectedPage > 9 || options.frames < 0) {
                throw new IllegalArgumentException("Page must be 0..9; frames must be nonnegative");
            }
            // A screenshot with no frame count defaults to rendering 8 frames.
            if (options.screenshot != null && options.frames == 0) options.frames = 8;
            // Copied into final locals so the startup lambda can capture them.
            final Antialiasing finalAntialiasing = antialiasing;
            final TextMode textMode = text;
            final int finalPage = selectedPage;
            final int finalScene = selectedScene;
            final boolean openMaterialSettings = materialSettings;
            DesktopWindow.run(options, ui -> {
                ui.theme().antialiasing(finalAntialiasing).textMode(textMode);
                Gallery gallery = new Gallery(ui, finalPage);
                if (finalScene >= 0) gallery.openScene(finalScene);
                if (openMaterialSettings) gallery.openMaterialSettings();
            });
        } catch (Throwable fault) {
            // Goes through the tee when it was installed, so the trace also lands in the log.
            fault.printStackTrace();
            System.err.println("See liquidglass-ui.log. Requires desktop x64 Java 8+ and OpenGL 3.3+.");
            System.exit(1);
        }
    }

    /**
     * Static entry point only; no instances.
     */
    private Main() { }
}
