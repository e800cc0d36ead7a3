/*
 * Stand-in for the runtime that start.java was compiled for (package hsplet, which can't be had):
 * HSP's drawing commands, done with Java2D and ImageIO. Window 0 is the visible window; other ids
 * are offscreen buffers.
 */
package hsplet.function;

import hsplet.Context;
import hsplet.Surface;
import hsplet.variable.Operand;
import hsplet.variable.Scalar;
import hsplet.variable.Variable;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import javax.imageio.ImageIO;

public class GuiCommand {
    private static final Color[] CLS_COLORS = {Color.WHITE, Color.LIGHT_GRAY, Color.GRAY, Color.DARK_GRAY, Color.BLACK};

    public static void screen(Context ctx, int id, Operand w, int wi, Operand h, int hi, int mode, Operand x, int xi,
            Operand y, int yi, Operand sx, int sxi, Operand sy, int syi) {
        ctx.make(id, w.toInt(wi), h.toInt(hi));
    }

    /** (Re)makes buffer id, white, 640 x 480 where the size is left out, and selects it. */
    public static void buffer(Context ctx, int id, Operand w, int wi, Operand h, int hi) {
        ctx.make(id, w == null ? 640 : w.toInt(wi), h == null ? 480 : h.toInt(hi));
    }

    public static void gsel(Context ctx, int id, int mode) {
        ctx.target = ctx.surfaces.get(id);
    }

    /** Fills the target (0 white to 4 black) and resets its position, color, font and copy mode. */
    public static void cls(Context ctx, int mode) {
        Surface s = ctx.target;
        s.copyMode = 0;
        s.x = 0;
        s.y = 0;
        s.color = CLS_COLORS[mode];
        s.font = Surface.DEFAULT_FONT;
        boxf(ctx, 0, 0, null, 0, null, 0);
        s.color = Color.BLACK;
    }

    public static void pos(Context ctx, Operand x, int xi, Operand y, int yi) {
        ctx.target.x = x.toInt(xi);
        ctx.target.y = y.toInt(yi);
    }

    public static void color(Context ctx, int r, int g, int b) {
        ctx.target.color = new Color(r & 255, g & 255, b & 255);
    }

    /** An absent face falls back to Java's default. */
    public static void font(Context ctx, String name, Operand size, int si, int style) {
        ctx.target.font = new Font(name, style & 3, size.toInt(si));
    }

    /** The font mode of controls; this program places none. */
    public static void objmode(Context ctx, int mode, int tab) {
    }

    /** Fills x1..x2, y1..y2 inclusive; a left out end reaches the right or bottom edge. */
    public static void boxf(Context ctx, int x1, int y1, Operand x2, int x2i, Operand y2, int y2i) {
        BufferedImage image = ctx.target.image;
        int right = x2 == null ? image.getWidth() - 1 : x2.toInt(x2i);
        int bottom = y2 == null ? image.getHeight() - 1 : y2.toInt(y2i);
        Graphics2D g = ctx.graphics();
        g.fillRect(x1, y1, right - x1 + 1, bottom - y1 + 1);
        g.dispose();
    }

    public static void line(Context ctx, int x1, int y1, Operand x2, int x2i, Operand y2, int y2i) {
        Graphics2D g = ctx.graphics();
        g.drawLine(x1, y1, x2.toInt(x2i), y2.toInt(y2i));
        g.dispose();
    }

    /** Writes text with its top left at the position, which then moves down one line. */
    public static void mes(Context ctx, String text) {
        Graphics2D g = ctx.graphics();
        Surface s = ctx.target;
        g.drawString(text, s.x, s.y + g.getFontMetrics().getAscent());
        s.y += g.getFontMetrics().getHeight();
        g.dispose();
    }

    /** Mode 0 makes the target the image's size and draws it at 0,0; mode 1 draws it at the position. */
    public static void picload(Context ctx, String file, int mode) {
        BufferedImage picture;
        try {
            picture = ImageIO.read(new File(ctx.folder, file));
        } catch (IOException e) {
            throw new UncheckedIOException(file, e);
        }
        if (picture == null) {
            throw new UncheckedIOException(new IOException(file + ": not an image"));
        }
        Surface s = ctx.target;
        if (mode == 0) {
            s.image = new BufferedImage(picture.getWidth(), picture.getHeight(), BufferedImage.TYPE_INT_RGB);
        }
        Graphics2D g = ctx.graphics();
        g.drawImage(picture, mode == 0 ? 0 : s.x, mode == 0 ? 0 : s.y, null);
        g.dispose();
    }

    /** Mode 0 copies plainly, mode 3 blends at alpha/256; w x h is gcopy's default size. */
    public static void gmode(Context ctx, int mode, int w, int h, int alpha) {
        Surface s = ctx.target;
        s.copyMode = mode;
        s.copyWidth = w;
        s.copyHeight = h;
        s.alpha = Math.max(0, Math.min(256, alpha));
    }

    /** Copies w x h of buffer src from sx,sy to the target's position. */
    public static void gcopy(Context ctx, int src, int sx, int sy, Operand w, int wi, Operand h, int hi) {
        Surface s = ctx.target;
        BufferedImage from = ctx.surfaces.get(src).image;
        int left = Math.max(sx, 0);
        int top = Math.max(sy, 0);
        int right = Math.min(sx + (w == null ? s.copyWidth : w.toInt(wi)), from.getWidth());
        int bottom = Math.min(sy + (h == null ? s.copyHeight : h.toInt(hi)), from.getHeight());
        if (right <= left || bottom <= top) {
            return;
        }
        Graphics2D g = ctx.graphics();
        if (s.copyMode == 3) {
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, s.alpha / 256f));
        }
        int x = s.x + left - sx;
        int y = s.y + top - sy;
        g.drawImage(from, x, y, x + right - left, y + bottom - top, left, top, right, bottom, null);
        g.dispose();
    }

    /** Draws sw x sh of src scaled to dw x dh at the position; mode 1 is smooth. */
    public static void gzoom(Context ctx, int dw, int dh, int src, int sx, int sy, Operand sw, int swi, Operand sh,
            int shi, int mode) {
        Surface s = ctx.target;
        Graphics2D g = ctx.graphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, mode == 1
                ? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.drawImage(ctx.surfaces.get(src).image, s.x, s.y, s.x + dw, s.y + dh, sx, sy, sx + sw.toInt(swi),
                sy + sh.toInt(shi), null);
        g.dispose();
    }

    /** 0 hides further drawing of window 0; 1 shows it now and at each later wait. */
    public static void redraw(Context ctx, Operand mode, int mi, int x, int y, Operand w, int wi, Operand h, int hi) {
        ctx.redraw = mode.toInt(mi) == 1;
        if (ctx.redraw) {
            ctx.show();
        }
    }

    public static void title(Context ctx, String text) {
        ctx.title = text;
        ctx.onDisplay.run();
    }

    /** Mode 16 opens the document or URL with the desktop's opener; the target frame means nothing here. */
    public static void exec(Context ctx, String cmd, int mode, String target) {
        try {
            new ProcessBuilder("xdg-open", cmd).inheritIO().start();
        } catch (IOException e) {
            System.err.println("exec " + cmd + ": " + e.getMessage());
        }
    }

    /** 1 while the key is down, else 0: code 1 is the left mouse button, 2 the right. */
    public static void getkey(Context ctx, Variable var, int vi, int code) {
        var.assign(vi, Scalar.fromValue(ctx.buttons >> code & 1), 0);
    }
}
