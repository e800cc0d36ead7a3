/*
 * Checks the grid for a note that fills exactly one page, and how thumbnails of odd shapes are
 * fitted into the 160x120 cells. The setup clicks past the title screen and waits for the
 * twentieth cell, so every test reads the finished grid.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GridLayoutTest {
    private RunningAlbum album;

    /** 20 lines, one page; the first three thumbnails are too tall, narrow, and flat. */
    @Before
    public void openGrid() throws Exception {
        StringBuilder note = new StringBuilder("0\tTall\t\ttall.png\tp.png\n1\tNarrow\t\tnarrow.png\tp.png\n"
                + "2\tFlat\t\tflat.png\tp.png\n");
        for (int i = 3; i < 20; i++) {
            note.append(i).append("\tPhoto\t\tred.png\tp.png\n");
        }
        album = new RunningAlbum()
                .text("config.txt", "Site\nlogo.png\n0,0,0\n")
                .image("logo.png", 20, 20, Color.WHITE)
                .text("note.txt", note.toString())
                .image("tall.png", 320, 240, Color.RED, Color.BLUE)
                .image("narrow.png", 60, 240, Color.GREEN)
                .image("flat.png", 200, 60, Color.YELLOW, Color.YELLOW, Color.YELLOW, Color.YELLOW, Color.MAGENTA)
                .image("red.png", 160, 120, Color.RED)
                .start();
        album.click(1000, 300, 1);
        // Slot 19 is column 4, row 3: x 10 + 4*170 = 690, y 10 + 3*130 = 400. Its left edge at
        // mid-height turns red once the last thumbnail is drawn.
        album.await("the last slot", () -> album.rgb(690, 400 + 60) == 0xff0000);
    }

    @After
    public void endAlbum() throws Exception {
        album.end();
    }

    @Test
    public void twentyLinesMakeOnePageButton() throws Exception {
        assertEquals("Page: 1", album.context.title);
        assertTrue("page 1's button pulses", album.levelsAt(991, 27).size() > 3);
        // With a second page, 979,60 would hold page 2's white outline; here it stays black.
        assertEquals("no second button", 0x000000, album.rgb(979, 60));
    }

    @Test
    public void thumbnailsAreFittedToTheirCells() {
        // 320x240 is scaled to 160x120: both halves show.
        assertEquals(0xff0000, album.rgb(10 + 40, 70));
        assertEquals(0x0000ff, album.rgb(10 + 120, 70));
        // 60x240 becomes 30x120, centered on black from x 65.
        assertEquals(0x000000, album.rgb(180 + 64, 70));
        // (160 - 30) / 2 = 65, so the green strip covers cell columns 65 to 94, which is 245 to
        // 274 on screen.
        assertEquals(0x00ff00, album.rgb(180 + 65, 70));
        assertEquals(0x00ff00, album.rgb(180 + 94, 129));
        assertEquals(0x000000, album.rgb(180 + 95, 70));
        // 200x60 keeps its width and is stretched to 120 tall; only its left 160 px show.
        assertEquals(0xffff00, album.rgb(350, 10));
        assertEquals(0xffff00, album.rgb(350 + 159, 129));
        // Magenta fills the flat image's last fifth, from x 160 of 200. That lies wholly outside
        // the 160 columns the cell shows, so none of it is counted.
        assertEquals(0, album.count(350, 10, 160, 120, 0xff00ff));
    }
}
