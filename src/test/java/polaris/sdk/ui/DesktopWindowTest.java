package polaris.sdk.ui;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import polaris.sdk.ui.controls.ListBox;
import polaris.sdk.ui.controls.Panel;
import polaris.sdk.ui.controls.TextField;

/** Opens a real window on the stand-in renderer (.ci/run provides the display through xvfb). */
class DesktopWindowTest {
    @Test void rendersFramesAndWritesTheScreenshotAtTheWindowSize(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display: run under xvfb-run -a");
        DesktopWindow.Options options = new DesktopWindow.Options();
        options.frames = 3; options.screenshot = dir.resolve("shot.png").toString();
        DesktopWindow.Session[] session = new DesktopWindow.Session[1];
        DesktopWindow.run(options, ui -> {
            session[0] = DesktopWindow.active();
            ui.root().add(new TextField("Hello, window").bounds(40, 40, 280, 38));
            ui.root().add(new ListBox("Apples", "Pears", "Plums").select(1).bounds(40, 100, 280, 160));
        });
        assertEquals(3, session[0].frames);
        assertNull(DesktopWindow.active());
        File shot = new File(options.screenshot); assertTrue(Files.size(shot.toPath()) > 0);
        BufferedImage image = ImageIO.read(shot);
        assertEquals(session[0].canvas.getWidth(), image.getWidth());
        assertEquals(session[0].canvas.getHeight(), image.getHeight());
        // The records reach the frame: the selection lens on "Pears" is lighter than the empty list below it.
        assertTrue((image.getRGB(300, 163) & 0xff) > (image.getRGB(300, 240) & 0xff) + 20);
    }

    @Test void clearGlassStillDrawsItsEdgeHighlight(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display: run under xvfb-run -a");
        DesktopWindow.Options options = new DesktopWindow.Options();
        options.frames = 2; options.animate = false; options.screenshot = dir.resolve("clear.png").toString();
        DesktopWindow.run(options, ui -> { ui.theme().opacity(0); ui.root().add(new Panel().bounds(100, 100, 300, 200)); });
        // Surface opacity 0 leaves no body, but the top edge still lights up against the backdrop above it.
        BufferedImage image = ImageIO.read(new File(options.screenshot));
        assertTrue((image.getRGB(250, 100) & 0xff) > (image.getRGB(250, 97) & 0xff) + 20);
    }
}
