/*
 * Drives the grid over a 21-line note, which makes two pages. A click on the page list opens page
 * 1, hover frames a thumbnail and puts its line's title in the window title, and the page buttons
 * switch pages. A click on an empty cell does nothing, while a click on a filled one opens its
 * photo. Each test calls openGrid first, and cellX and cellY turn a slot index into the top-left
 * pixel of its cell.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GridTest {
    private static final int RED = 0xff0000;
    private static final int BLUE = 0x0000ff;
    private static final int GRAY = 0xa9a9a9;
    private RunningAlbum album;

    /** 21 lines: page 1 holds lines 0 to 19 with red thumbnails, page 2 line 20 with a blue one. */
    @Before
    public void startAlbum() throws Exception {
        StringBuilder note = new StringBuilder();
        for (int i = 0; i < 21; i++) {
            note.append(i).append("\tPhoto ").append(i).append("\t\t").append(i < 20 ? "red.png" : "blue.png")
                    .append("\tphoto.png\n");
        }
        album = new RunningAlbum()
                .text("config.txt", "Site\nlogo.png\n0,0,0\n")
                .image("logo.png", 200, 60, Color.WHITE)
                .text("note.txt", note.toString())
                .image("red.png", 160, 120, Color.RED)
                .image("blue.png", 160, 120, Color.BLUE)
                .image("photo.png", 400, 300, Color.GREEN)
                .image("menu.jpg", 512, 24, Color.GRAY)
                .start();
    }

    @After
    public void endAlbum() throws Exception {
        album.end();
    }

    /**
     * Opens the album with the mouse left on the page list and waits for the grid to answer: the
     * last slot's left edge is drawn last, and shown at the hover loop's first wait.
     */
    private void openGrid() throws InterruptedException {
        album.click(1000, 300, 1);
        awaitLastSlot(RED);
    }

    private void awaitLastSlot(int color) {
        album.await("the last slot", () -> album.rgb(cellX(19), cellY(19) + 60) == color);
    }

    private static int cellX(int slot) {
        // Five cells per row on a 170-pixel pitch: slot 7 gives 10 + 2*170 = 350.
        return 10 + slot % 5 * 170;
    }

    private static int cellY(int slot) {
        // Rows are 130 pixels apart, so slot 7 lies in row 1 at y 140.
        return 10 + slot / 5 * 130;
    }

    @Test
    public void clickOnTheTitleOpensTheFirstPage() throws Exception {
        List<Integer> logo = album.record(100, 40);
        openGrid();
        // record sampled a pixel inside the logo on every frame shown. Nine or more different
        // values mean the title faded over several frames rather than vanishing at once.
        assertTrue("the title fades out: " + logo, new HashSet<>(logo).size() >= 9);
        assertEquals("Page: 1", album.context.title);
        assertEquals(GRAY, album.rgb(969, 300));
        assertEquals(GRAY, album.rgb(1014, 300));
        assertEquals(GRAY, album.rgb(990, 10));
        assertEquals(GRAY, album.rgb(990, 570));
        assertEquals("page 2's button is an outline", 0xffffff, album.rgb(979, 60));
        assertEquals(0x000000, album.rgb(991, 57));
        assertEquals("no third button", 0x000000, album.rgb(979, 90));
        assertTrue("page 1's button pulses", album.levelsAt(991, 27).size() > 3);
        // Each 160x120 cell sits in a 170x130 pitch, so its opposite corners are red and the point
        // 165,125 from its origin falls in the black gap.
        for (int slot = 0; slot < 20; slot++) {
            assertEquals(RED, album.rgb(cellX(slot), cellY(slot)));
            assertEquals(RED, album.rgb(cellX(slot) + 159, cellY(slot) + 119));
            assertEquals(0x000000, album.rgb(cellX(slot) + 165, cellY(slot) + 125));
        }
    }

    @Test
    public void hoverFramesTheThumbnailAndTitlesIt() throws Exception {
        openGrid();
        album.move(260, 70);
        album.await("the title of line 1", () -> album.context.title.equals("Photo 1"));
        Set<Integer> frame = album.levelsAt(260, 8);
        assertTrue("the frame fades: " + frame, frame.size() > 3);
        album.move(90, 70);
        album.await("the title of line 0", () -> album.context.title.equals("Photo 0"));
        // Waits 100 ms so the check below sees frames shown after the pointer moved.
        Thread.sleep(100);
        assertEquals("the old frame is erased", Set.of(0), album.levelsAt(260, 8));
        assertTrue(album.levelsAt(90, 8).size() > 3);
        // On page 2 only slot 0 holds a line, so hovering slot 2 must clear the title.
        album.click(991, 57, 1);
        album.move(430, 70);
        album.await("no title past the last photo", () -> album.context.title.isEmpty());
    }

    @Test
    public void pageButtonShowsThatPage() throws Exception {
        openGrid();
        album.click(991, 57, 1);
        album.await("page 2's thumbnail", () -> album.rgb(cellX(0) + 80, cellY(0) + 60) == BLUE);
        awaitLastSlot(0);
        assertEquals("Page: 2", album.context.title);
        for (int slot = 1; slot < 20; slot++) {
            assertEquals(0, album.count(cellX(slot), cellY(slot), 160, 120, RED));
        }
        assertTrue("page 2's button pulses", album.levelsAt(991, 57).size() > 3);
        assertEquals("page 1's button is an outline", 0xffffff, album.rgb(979, 30));
        assertEquals(0x000000, album.rgb(991, 27));
        // openLoops reads the runtime's loop stack by reflection; zero means switching pages left
        // no repeat loop open.
        assertEquals("the page button loop is closed", 0, album.openLoops());
    }

    @Test
    public void clickOnNothingLeavesTheGrid() throws Exception {
        openGrid();
        // y 42 lies between page 1's button at 27 and page 2's at 57, so this click hits neither
        // button.
        album.click(991, 42, 1);
        album.click(991, 57, 1);
        awaitLastSlot(0);
        album.click(cellX(1) + 80, cellY(1) + 60, 1);
        // Half a second for anything the click on empty slot 1 might start; slot 0 must still show
        // blue and slot 1 stay black.
        Thread.sleep(500);
        assertEquals(BLUE, album.rgb(cellX(0) + 80, cellY(0) + 60));
        assertEquals(0, album.rgb(cellX(1) + 80, cellY(1) + 60));
        album.move(cellX(0) + 80, cellY(0) + 60);
        album.await("hover on line 20", () -> album.context.title.equals("Photo 20"));
        album.click(cellX(0) + 80, cellY(0) + 60, 1);
        album.await("the photo of line 20", () -> album.rgb(512, 300) == 0x00ff00);
    }
}
