/*
 * Stand-in for the host of the runtime that start.java was compiled for (package hsplet, which
 * can't be had): the part a web page's applet played. It opens window 0 as an AWT Frame, runs
 * start from its start label on a thread of its own, and passes the mouse to the program.
 * It sits in the unnamed package beside start, so that it can name it.
 */
import hsplet.Context;
import java.awt.Canvas;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

public class AlbumLauncher {
    /** args[0]: the album folder, by default the current one. */
    public static void main(String[] args) throws InterruptedException {
        Context context = new Context(new File(args.length > 0 ? args[0] : "."));
        Frame frame = new Frame();
        Canvas canvas = new Canvas() {
            @Override
            public void update(Graphics g) {
                paint(g);
            }

            @Override
            public void paint(Graphics g) {
                context.paint(g);
            }
        };
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                context.mouseMoved(e.getX(), e.getY());
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                context.mouseMoved(e.getX(), e.getY());
            }

            @Override
            public void mousePressed(MouseEvent e) {
                context.mouseMoved(e.getX(), e.getY());
                context.mouseButton(code(e), true);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                context.mouseButton(code(e), false);
            }
        };
        canvas.addMouseListener(mouse);
        canvas.addMouseMotionListener(mouse);
        frame.add(canvas);
        frame.setResizable(false);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        context.onDisplay = () -> EventQueue.invokeLater(() -> {
            if (!canvas.getSize().equals(context.size())) {
                canvas.setPreferredSize(context.size());
                frame.pack();
                frame.setVisible(true);
            }
            frame.setTitle(context.title);
            canvas.repaint();
        });
        context.start(new start(context)).join();
    }

    /** HSP's key code of a mouse button: 1 left, 2 right, 4 middle. */
    private static int code(MouseEvent e) {
        return e.getButton() == MouseEvent.BUTTON3 ? 2 : e.getButton() == MouseEvent.BUTTON2 ? 4 : 1;
    }
}
