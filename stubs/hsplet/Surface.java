/*
 * Stand-in for the runtime that start.java was compiled for (package hsplet, which can't be had):
 * a window or offscreen buffer with its own pixels, position, color, font and copy mode.
 */
package hsplet;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class Surface {
    public static final Font DEFAULT_FONT = new Font(Font.MONOSPACED, Font.PLAIN, 18);

    public BufferedImage image;
    public int x;
    public int y;
    public Color color = Color.BLACK;
    public Font font = DEFAULT_FONT;
    public int copyMode;
    public int copyWidth = 32;
    public int copyHeight = 32;
    public int alpha;

    public Surface(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.dispose();
    }
}
