/*
 * Stand-in for the runtime that start.java was compiled for (package hsplet, which can't be had):
 * a running program's state: loops, windows, the current note, the mouse and the click handler.
 * The host (the launcher, or a test) feeds it mouse events and paints what window 0 shows.
 */
package hsplet;

import hsplet.function.GotoException;
import hsplet.variable.Operand;
import hsplet.variable.Scalar;
import hsplet.variable.Variable;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;

public class Context {
    public final Variable stat = new Variable();
    /** The top bit tells the program that it runs on Java. */
    public final Operand hspstat = Scalar.fromValue(Integer.MIN_VALUE);
    /** The innermost loop's counter. */
    public final Variable cnt = new Variable();

    /** The album folder that files are read from. */
    public final File folder;
    public RunnableCode program;
    public Variable note;
    public final Map<Integer, Surface> surfaces = new HashMap<>();
    public Surface target;
    public boolean redraw = true;
    public long lastAwait;
    public volatile String title = "";
    /** Called when window 0 shows a new picture or title. */
    public volatile Runnable onDisplay = () -> { };
    public volatile int mouseX;
    public volatile int mouseY;
    /** Bit n is set while the button of HSP key code n is down: 1 left, 2 right, 4 middle. */
    public volatile int buttons;

    private final ArrayDeque<int[]> loops = new ArrayDeque<>();
    private final Object display = new Object();
    private BufferedImage shown = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
    private boolean drawn;
    private boolean clicked;
    private int clickLabel = -1;

    public Context(File folder) {
        this.folder = folder;
    }

    /** Runs the program from its start label on a thread of its own; interrupting it ends it. */
    public Thread start(RunnableCode code) {
        program = code;
        Thread thread = new Thread(() -> {
            try {
                code.run(0);
            } catch (CancellationException ended) {
                // the host ended the program
            }
        }, "program");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    public boolean startLoop(int count, int start) {
        if (count == 0) {
            return false;
        }
        loops.push(new int[] {start, count});
        cnt.assign(0, Scalar.fromValue(start), 0);
        return true;
    }

    public boolean nextLoop() {
        int[] loop = loops.peek();
        if (loop[1] > 0 && --loop[1] == 0) {
            endLoop();
            return false;
        }
        cnt.assign(0, Scalar.fromValue(++loop[0]), 0);
        return true;
    }

    public void endLoop() {
        loops.pop();
        if (!loops.isEmpty()) {
            cnt.assign(0, Scalar.fromValue(loops.peek()[0]), 0);
        }
    }

    /** (Re)makes window or buffer id, white, and selects it. */
    public void make(int id, int width, int height) {
        target = new Surface(width, height);
        surfaces.put(id, target);
        drawn |= id == 0;
    }

    /** A drawing target's graphics; drawing on window 0 marks it to be shown. */
    public Graphics2D graphics() {
        drawn |= target == surfaces.get(0);
        Graphics2D g = target.image.createGraphics();
        g.setColor(target.color);
        g.setFont(target.font);
        return g;
    }

    /** Shows window 0 as drawn so far. */
    public void show() {
        Surface window = surfaces.get(0);
        if (window == null || !drawn) {
            return;
        }
        synchronized (display) {
            if (shown.getWidth() != window.image.getWidth() || shown.getHeight() != window.image.getHeight()) {
                shown = new BufferedImage(window.image.getWidth(), window.image.getHeight(), BufferedImage.TYPE_INT_RGB);
            }
            shown.getRaster().setDataElements(0, 0, window.image.getRaster());
        }
        drawn = false;
        onDisplay.run();
    }

    public void paint(Graphics g) {
        synchronized (display) {
            g.drawImage(shown, 0, 0, null);
        }
    }

    public Dimension size() {
        synchronized (display) {
            return new Dimension(shown.getWidth(), shown.getHeight());
        }
    }

    public synchronized void setClickHandler(int label) {
        clickLabel = label;
    }

    public void mouseMoved(int x, int y) {
        mouseX = x;
        mouseY = y;
    }

    /** A press of any button is a click. */
    public synchronized void mouseButton(int code, boolean down) {
        buttons = down ? buttons | 1 << code : buttons & ~(1 << code);
        if (down) {
            clicked = true;
            notifyAll();
        }
    }

    /**
     * Shows window 0 while redraw is on and waits millis ms (below 0: until a jump). A click that
     * came meanwhile jumps to the click handler, or is dropped when none is set.
     */
    public synchronized void pause(long millis) {
        if (redraw) {
            show();
        }
        long end = System.currentTimeMillis() + millis;
        while (true) {
            if (clicked) {
                clicked = false;
                if (clickLabel >= 0) {
                    throw new GotoException(clickLabel);
                }
            }
            long left = end - System.currentTimeMillis();
            if (millis >= 0 && left <= 0) {
                return;
            }
            try {
                wait(millis < 0 ? 0 : left);
            } catch (InterruptedException e) {
                throw new CancellationException("program ended");
            }
        }
    }
}
