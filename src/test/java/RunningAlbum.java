import static org.junit.Assert.fail;

import hsplet.Context;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

/**
 * An album made in a temporary folder and start running over it, joined to the runtime as the
 * launcher joins it: mouse events go in and window 0's picture comes out through the same calls.
 */
final class RunningAlbum {
    final Context context;
    private final File folder;
    private Thread program;

    RunningAlbum() throws IOException {
        folder = Files.createTempDirectory("album").toFile();
        context = new Context(folder);
    }

    RunningAlbum text(String name, String text) throws IOException {
        Files.write(new File(folder, name).toPath(), text.getBytes(Charset.forName("windows-31j")));
        return this;
    }

    /** An image of the given size in vertical stripes of equal width, one a color. */
    RunningAlbum image(String name, int width, int height, Color... stripes) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (int i = 0; i < stripes.length; i++) {
            g.setColor(stripes[i]);
            g.fillRect(width * i / stripes.length, 0, width / stripes.length + 1, height);
        }
        // PNG whatever the name, so that colors stay exact; the runtime reads images by content.
        ImageIO.write(image, "png", new File(folder, name));
        return this;
    }

    /** Starts the program and waits until the title screen is shown and waits for a click. */
    RunningAlbum start() {
        program = context.start(new start(context));
        await("the title screen", this::waitingForClick);
        return this;
    }

    void end() throws InterruptedException {
        program.interrupt();
        program.join(5000);
    }

    boolean waitingForClick() {
        return program.getState() == Thread.State.WAITING;
    }

    /** How many repeat loops the program has open. */
    int openLoops() throws ReflectiveOperationException {
        Field loops = Context.class.getDeclaredField("loops");
        loops.setAccessible(true);
        return ((Collection<?>) loops.get(context)).size();
    }

    BufferedImage shot() {
        BufferedImage shot = new BufferedImage(context.size().width, context.size().height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = shot.createGraphics();
        context.paint(g);
        g.dispose();
        return shot;
    }

    int rgb(int x, int y) {
        return shot().getRGB(x, y) & 0xffffff;
    }

    /** How many pixels of the color lie in the w x h box at x,y. */
    int count(int x, int y, int w, int h, int color) {
        BufferedImage shot = shot();
        int n = 0;
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                n += (shot.getRGB(i, j) & 0xffffff) == color ? 1 : 0;
            }
        }
        return n;
    }

    /** The colors that the pixel at x,y takes in 0.6 s. */
    Set<Integer> levelsAt(int x, int y) throws InterruptedException {
        Set<Integer> levels = new HashSet<>();
        for (int i = 0; i < 60; i++) {
            levels.add(rgb(x, y));
            Thread.sleep(10);
        }
        return levels;
    }

    /** Records the pixel at x,y each time window 0 is shown. */
    List<Integer> record(int x, int y) {
        List<Integer> seen = Collections.synchronizedList(new ArrayList<>());
        context.onDisplay = () -> seen.add(rgb(x, y));
        return seen;
    }

    void move(int x, int y) {
        context.mouseMoved(x, y);
    }

    /** Presses button code (1 left, 2 right) at x,y and holds it as a hand does. */
    void click(int x, int y, int code) throws InterruptedException {
        move(x, y);
        context.mouseButton(code, true);
        Thread.sleep(150);
        context.mouseButton(code, false);
    }

    void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
