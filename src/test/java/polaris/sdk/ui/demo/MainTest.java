/*
 * Checks the demo entry point from outside: the help flag must print the page and anti-aliasing
 * option syntax, and each rejected argument must end the process with status 1, print its message
 * plus a pointer to the log file, and write that same message into the log in the working
 * directory.
 */
package polaris.sdk.ui.demo;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
    @Test void helpPrintsTheOptions() {
        // System.out is swapped for an in-memory UTF-8 stream and restored in finally, so a
        // throwing main cannot leave later tests writing into the buffer.
        PrintStream old = System.out; ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, UTF_8));
        try { Main.main(new String[]{"--help"}); } finally { System.setOut(old); }
        String text = out.toString(UTF_8);
        assertTrue(text.contains("[--page=0..9]") && text.contains("[--aa=OFF|ANALYTIC|HIGH]"), text);
    }

    /** Runs in a child JVM, since a bad argument ends in System.exit(1); the log goes to its working directory. */
    @Test void badArgumentExitsWithStatusOne(@TempDir Path dir) throws Exception {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // Each pair holds an argument and the message it must produce; 12 lies outside the
        // accepted 0..9 page range.
        for (String[] bad : new String[][]{{"--bogus", "Unknown argument --bogus"}, {"--page=12", "Page must be 0..9"}}) {
            // The child reuses this JVM's java binary and class path, and merging stderr into
            // stdout lets one read capture every message.
            Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), Main.class.getName(), bad[0])
                    .directory(dir.toFile()).redirectErrorStream(true).start();
            String out = new String(process.getInputStream().readAllBytes(), UTF_8);
            assertEquals(1, process.waitFor(), out);
            assertTrue(out.contains(bad[1]) && out.contains("See liquidglass-ui.log"), out);
            assertTrue(Files.readString(dir.resolve("liquidglass-ui.log")).contains(bad[1]));
        }
    }
}
