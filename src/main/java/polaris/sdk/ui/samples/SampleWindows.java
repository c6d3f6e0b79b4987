/*
 * Launches the desktop samples: arguments become DesktopWindow options, and the window content is
 * either the tabbed SceneExamples gallery or one fixed scene. The chosen content sits in a custom
 * panel inside a scroll pane, next to a settings button and a hint label. A shared layout runnable
 * places these three on the first run and on every window resize.
 */
package polaris.sdk.ui.samples;

import polaris.sdk.ui.DesktopWindow;
import polaris.sdk.ui.Widget;
import polaris.sdk.ui.controls.Button;
import polaris.sdk.ui.controls.GlassSettingsDialog;
import polaris.sdk.ui.controls.Label;
import polaris.sdk.ui.controls.Panel;
import polaris.sdk.ui.controls.ScrollPane;

/** Desktop gallery and single-scene launcher. */
public final class SampleWindows {
    private SampleWindows() {}

    /** A first argument that is not an option names the scene; otherwise the selector opens. */
    public static void main(String[] args) throws Exception {
        // For example, "music --light" opens only the music scene with the light option, and
        // "--grid" alone opens the gallery.
        if (args.length > 0 && !args[0].startsWith("--")) run(args[0], java.util.Arrays.copyOfRange(args, 1, args.length));
        else gallery(args);
    }

    public static void gallery(String[] args) throws Exception { run(-1, args); }
    public static void run(String scene, String[] args) throws Exception { run(SceneExamples.indexOf(scene), args); }

    /**
     * A sceneIndex of -1 selects the gallery; otherwise it names one scene from 0 to 5.
     */
    private static void run(int sceneIndex, String[] args) throws Exception {
        DesktopWindow.Options options = new DesktopWindow.Options();
        options.title = "LiquidGlass / " + (sceneIndex < 0 ? "场景示例" : SceneExamples.TITLES[sceneIndex]);
        options.width = 1180;
        options.height = 820;
        for (String arg : args) {
            if (arg.equals("--grid")) options.grid = true;
            else if (arg.equals("--light")) options.light = true;
            else if (arg.equals("--no-animation")) options.animate = false;
            else if (arg.startsWith("--frames=")) {
                // Removes the 9 characters of "--frames="; a value that is not a number fails in
                // parseInt with NumberFormatException.
                options.frames = Integer.parseInt(arg.substring(9));
                if (options.frames < 1) throw new IllegalArgumentException("frames must be positive");
            } else if (arg.startsWith("--screenshot=")) {
                // Removes the 13 characters of "--screenshot=".
                options.screenshot = arg.substring(13);
            } else throw new IllegalArgumentException("Unknown sample argument: " + arg);
        }
        // A screenshot with no --frames value (frames still 0) defaults to 18 frames.
        if (options.screenshot != null && options.frames == 0) options.frames = 18;
        DesktopWindow.run(options, ui -> {
            final SceneExamples selector = sceneIndex < 0 ? new SceneExamples() : null;
            final SceneSupport.AppScene fixed = sceneIndex < 0 ? null : create(sceneIndex);
            // A fixed scene is sized by its preferredHeight for the current width, while the
            // gallery keeps the height its own layout set. Copying that height into h lets the
            // scroll pane know how far to scroll.
            final Panel content = new Panel() {
                @Override
                protected void layoutChildren() {
                    Widget scene = selector != null ? selector : fixed;
                    float height = fixed != null ? fixed.preferredHeight(w) : scene.height();
                    scene.bounds(0, 0, w, height);
                    h = scene.height();
                }
            };
            content.glass(false).padding(0).clipChildren(false);
            content.add(selector != null ? selector : fixed);
            // These starting bounds apply only until the first layout pass.
            content.bounds(0, 0, 1100, 900);
            final ScrollPane scroll = new ScrollPane();
            scroll.glass(false).padding(16).gap(0).layout(Panel.Layout.COLUMN);
            scroll.add(content);
            ui.root().add(scroll);

            Button settings = new Button("LiquidGlass 设置");
            final GlassSettingsDialog dialog = new GlassSettingsDialog();
            settings.onClick(source -> dialog.open(ui));
            ui.root().add(settings);
            Label hint = new Label("本地交互示例 / 使用同一套图形库控件").size(12);
            ui.root().add(hint);
            // Switching tabs in the gallery scrolls back to the top.
            if (selector != null) selector.onChange(source -> scroll.scroll(0));

            Runnable layout = () -> {
                // The scroll pane starts below the 62 px header strip, and sizes are clamped at
                // zero for tiny windows.
                scroll.bounds(12, 62, Math.max(0, ui.width() - 24), Math.max(0, ui.height() - 74));
                settings.bounds(ui.width() - 208, 16, 180, 34);
                hint.bounds(28, 20, Math.max(0, ui.width() - 270), 28);
            };
            ui.onResize = layout;
            layout.run();
        });
    }

    /**
     * The case numbers follow the order of SceneExamples.IDS.
     */
    private static SceneSupport.AppScene create(int scene) {
        switch (scene) {
            case 0: return new FoodScene();
            case 1: return new ChatScene();
            case 2: return new ClientScene();
            case 3: return new MusicScene();
            case 4: return new SettingsScene();
            case 5: return new FilesScene();
            default: throw new IllegalArgumentException("scene");
        }
    }
}
