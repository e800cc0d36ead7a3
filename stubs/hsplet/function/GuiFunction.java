/*
 * Stand-in for the runtime that start.java was compiled for (package hsplet, which can't be had):
 * HSP's mouse and window information functions.
 */
package hsplet.function;

import hsplet.Context;

public class GuiFunction {
    public static int mousex(Context ctx) {
        return ctx.mouseX;
    }

    public static int mousey(Context ctx) {
        return ctx.mouseY;
    }

    /** 12 the width, 13 the height of the current target. */
    public static int ginfo(Context ctx, int type) {
        return type == 12 ? ctx.target.image.getWidth() : ctx.target.image.getHeight();
    }
}
