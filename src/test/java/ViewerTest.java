/*
 * Exercises the photo viewer opened from page 1 of a four-line note whose photos are fitted to the
 * 1024x600 window in different ways. One is shrunk by height, one is kept at its size, one is
 * shrunk by width and one is shrunk twice. open, showMenu and close move between grid, viewer and
 * menu, and each waits on the pixel or title that proves the move has finished. memoLines counts
 * the text lines in the memo panel, which right clicks slide in and out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ViewerTest {
    /**
     * THUMB is the Color.LIGHT_GRAY of t.png, MENU the Color.GRAY of menu.jpg, and MEMO_ICON the
     * yellow of memo.jpg.
     */
    private static final int THUMB = 0xc0c0c0;
    private static final int MENU = 0x808080;
    private static final int MEMO_ICON = 0xffff00;
    private RunningAlbum album;

    @Before
    public void openGrid() throws Exception {
        album = new RunningAlbum()
                .text("config.txt", "Site\nlogo.png\n0,0,0\n")
                .image("logo.png", 20, 20, Color.WHITE)
                .text("note.txt", "0\tBig\tFirst line{br}Second line\tt.png\ta-big-photo-with-a-long-name.png\n"
                        + "1\tSmall\t\tt.png\tsmall.png\n"
                        + "2\tWide\tOne line only\tt.png\twide.png\n"
                        + "3\tHuge\t\tt.png\thuge.png\n")
                .image("t.png", 160, 120, Color.LIGHT_GRAY)
                .image("a-big-photo-with-a-long-name.png", 2000, 1500, Color.RED)
                .image("small.png", 400, 300, Color.BLUE)
                .image("wide.png", 1600, 500, Color.GREEN)
                .image("huge.png", 3000, 1000, Color.RED, Color.BLUE, Color.RED)
                .image("menu.jpg", 512, 24, Color.GRAY)
                .image("memo.jpg", 24, 24, Color.YELLOW)
                .start();
        album.click(1000, 300, 1);
        album.move(90, 70);
        album.await("the grid", () -> album.context.title.equals("Big"));
    }

    @After
    public void endAlbum() throws Exception {
        album.end();
    }

    /** Clicks the thumbnail of a line on page 1 and waits until its photo has faded in. */
    private void open(int line, String title, int color) throws InterruptedException {
        // 90 + 170*line is the middle of that line's cell in page 1's first row.
        album.click(90 + 170 * line, 70, 1);
        album.await(title, () -> album.context.title.equals(title) && album.rgb(512, 300) == color);
        Thread.sleep(100);
        // Moving to 600,300 keeps the pointer away from the top strip where the menu appears.
        album.move(600, 300);
    }

    private void showMenu() {
        album.move(600, 10);
        album.await("the menu", () -> album.rgb(520, 10) == MENU);
    }

    private void close() throws InterruptedException {
        album.click(600, 300, 1);
        // 512,300 falls in the black gap between grid columns 2 (x 350 to 509) and 3 (from 520).
        // Black there, with the thumbnail back, means the photo is gone.
        album.await("the grid again", () -> album.rgb(90, 70) == THUMB && album.rgb(512, 300) == 0);
    }

    /** The bands of rows with full white text in the memo's text area. */
    private int memoLines() {
        BufferedImage shot = album.shot();
        int bands = 0;
        boolean inBand = false;
        for (int y = 5; y < 150; y++) {
            boolean white = false;
            for (int x = 10; x < 400; x++) {
                white |= (shot.getRGB(x, y) & 0xffffff) == 0xffffff;
            }
            // A band is counted when a row with white follows one without, so two text lines with
            // dark rows between them count 2.
            bands += white && !inBand ? 1 : 0;
            inBand = white;
        }
        return bands;
    }

    @Test
    public void thumbnailClickFadesInTheFittedPhoto() throws Exception {
        List<Integer> center = album.record(512, 300);
        open(0, "Big", 0xff0000);
        assertTrue("fades in: " + center, new HashSet<>(center).size() >= 9);
        // 2000x1500 is scaled by 600/1500 to 800x600 and centred: (1024 - 800) / 2 = 112, so
        // columns 112 to 911 are red and 111 and 912 black.
        assertEquals(0x000000, album.rgb(111, 300));
        assertEquals(0xff0000, album.rgb(112, 0));
        assertEquals(0xff0000, album.rgb(911, 599));
        assertEquals(0x000000, album.rgb(912, 300));
        assertEquals(MEMO_ICON, album.rgb(5, 5));
    }

    @Test
    public void fitAndMemoBranches() throws Exception {
        open(1, "Small", 0x0000ff);
        // 400x300 already fits and is only centred: x runs from (1024 - 400) / 2 = 312 to 711, and
        // y from (600 - 300) / 2 = 150 to 449.
        assertEquals(0x0000ff, album.rgb(312, 150));
        assertEquals(0x0000ff, album.rgb(711, 449));
        assertEquals(0x000000, album.rgb(311, 150));
        assertEquals(0x000000, album.rgb(712, 449));
        assertEquals("no memo, no icon", 0x000000, album.rgb(5, 5));
        close();
        open(2, "Wide", 0x00ff00);
        // 1600x500 is scaled by 1024/1600 to 1024x320 and centred from y (600 - 320) / 2 = 140 to
        // 459.
        assertEquals(0x00ff00, album.rgb(0, 140));
        assertEquals(0x00ff00, album.rgb(1023, 459));
        assertEquals(0x000000, album.rgb(0, 139));
        assertEquals(0x000000, album.rgb(1023, 460));
        assertEquals(MEMO_ICON, album.rgb(5, 5));
        album.click(600, 300, 2);
        album.await("a memo of one line", () -> memoLines() == 1);
        close();
        // 3000x1000 is too tall, and 1800x600 after the height step still too wide: the whole
        // photo becomes 1024x341, its middle third blue.
        open(3, "Huge", 0x0000ff);
        assertEquals(0xff0000, album.rgb(1, 300));
        assertEquals(0xff0000, album.rgb(1022, 300));
        // Centring the 341-row photo leaves row 129 above it black.
        assertEquals(0x000000, album.rgb(512, 129));
    }

    @Test
    public void menuShowsNearTheTop() throws Exception {
        open(1, "Small", 0x0000ff);
        showMenu();
        album.move(600, 300);
        album.await("no menu", () -> album.rgb(520, 10) == 0);
        assertEquals(0x0000ff, album.rgb(512, 300));
    }

    @Test
    public void rightClickSlidesTheMemoInAndOut() throws Exception {
        open(0, "Big", 0xff0000);
        List<Integer> row63 = album.record(300, 63);
        album.click(600, 300, 2);
        album.await("two memo lines", () -> memoLines() == 2);
        int border = album.rgb(511, 200);
        // Red has no blue, so a blue channel above 64 shows white mixed into the pixel.
        assertTrue("a white border blended over the photo", border != 0xff0000 && (border & 0xff) > 64);
        // row63 sampled y 63 on every frame of the slide, so finding the border's colour there
        // means the border crossed that row on its way down to 200.
        assertTrue("slides down from the top", row63.contains(border));
        album.click(600, 300, 2);
        album.await("the memo gone", () -> memoLines() == 0 && album.rgb(511, 200) == 0xff0000);
    }

    @Test
    public void playMovesOnAndWraps() throws Exception {
        open(2, "Wide", 0x00ff00);
        showMenu();
        album.click(600, 10, 1);
        album.await("the first line after the last", () -> album.context.title.equals("Big"));
        album.await("the next line after a while", () -> album.context.title.equals("Small"));
    }

    @Test
    public void stopEndsPlay() throws Exception {
        open(0, "Big", 0xff0000);
        showMenu();
        album.click(600, 10, 1);
        album.await("the next photo", () -> album.context.title.equals("Small") && album.rgb(512, 300) == 0x0000ff);
        album.click(625, 10, 1);
        album.await("stop... in red", () -> album.count(0, 0, 60, 16, 0xff0000) > 10);
        // Six seconds with no change of title or photo means play is no longer moving on.
        Thread.sleep(6000);
        assertEquals("Small", album.context.title);
        assertEquals(0x0000ff, album.rgb(512, 300));
    }

    @Test
    public void otherClickClosesTheViewer() throws Exception {
        open(0, "Big", 0xff0000);
        album.click(600, 300, 2);
        album.await("the memo", () -> memoLines() == 2);
        close();
        album.move(260, 70);
        // Hovering slot 1 answers again, so the grid's hover handling works after the viewer
        // closes.
        album.await("hover again", () -> album.context.title.equals("Small"));
    }
}
