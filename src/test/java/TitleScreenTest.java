/*
 * Checks the title screen drawn from a config with CRLF line ends: the window title and 1024x600
 * size, the blue logo at 10,10 with the site title in red over it, and gray brand text at the top
 * right. Clicking that text hands a URL to the system's opener, the title screen stays up, and a
 * later click reaches the grid.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TitleScreenTest {
    private RunningAlbum album;

    @Before
    public void startAlbum() throws Exception {
        album = new RunningAlbum()
                .text("config.txt", "My Site\r\nlogo.png\r\n255,0,0\r\n")
                .image("logo.png", 200, 60, Color.BLUE)
                .text("note.txt", "0\tOne\t\tthumb.png\tphoto.png\n")
                .image("thumb.png", 160, 120, Color.GREEN)
                .image("photo.png", 400, 300, Color.GREEN)
                .start();
    }

    @After
    public void endAlbum() throws Exception {
        album.end();
    }

    @Test
    public void startShowsTheTitleScreenAndWaitsForAClick() {
        assertTrue(album.waitingForClick());
        assertEquals("My Site - Web Album 0.73", album.context.title);
        assertEquals(new Dimension(1024, 600), album.context.size());
        assertEquals(0x000000, album.rgb(500, 300));
        assertEquals(0x000000, album.rgb(9, 9));
        assertEquals(0x0000ff, album.rgb(10 + 199, 10 + 59));
        assertEquals(0x000000, album.rgb(10 + 200, 10 + 60));
        // The config's third line makes the site title red, and none of that red may reach above y
        // 10.
        assertTrue("site title in red at 10,10", album.count(10, 10, 100, 16, 0xff0000) > 20);
        assertEquals(0, album.count(0, 0, 1024, 10, 0xff0000));
        assertTrue("brand text in gray", album.count(944, 0, 80, 20, 0xa9a9a9) > 20);
    }

    @Test
    public void brandLinkOpensTheBlogAndTheTitleScreenStays() throws Exception {
        // XDG_OPEN_LOG must name the file the opener writes the URL to. The file is deleted first,
        // so only this click's output is seen.
        Path log = Paths.get(System.getenv("XDG_OPEN_LOG"));
        Files.deleteIfExists(log);
        album.click(1000, 10, 1);
        album.await("xdg-open to be run", () -> Files.exists(log));
        // The file can exist before its line is written, hence a second wait on its content.
        album.await("the URL", () -> new String(readAll(log)).equals("http://blog.example/\n"));
        assertEquals("My Site - Web Album 0.73", album.context.title);
        assertEquals(0x0000ff, album.rgb(100, 50));
        album.click(1000, 300, 1);
        album.await("the grid", () -> album.context.title.equals("Page: 1"));
    }

    private static byte[] readAll(Path path) {
        // Wrapped as unchecked so the read can sit inside a BooleanSupplier lambda.
        try {
            return Files.readAllBytes(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
