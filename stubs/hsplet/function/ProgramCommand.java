/*
 * Stand-in for the runtime that start.java was compiled for (package hsplet, which can't be had):
 * HSP's program flow commands.
 */
package hsplet.function;

import hsplet.Context;
import hsplet.variable.Operand;
import hsplet.variable.Scalar;
import hsplet.variable.Variable;

public class ProgramCommand {
    /** var becomes a string array of l1 elements (0 means 1), each "". */
    public static void sdim(Context ctx, Variable var, int vi, Operand size, int si, int l1, int l2, int l3, int l4) {
        var.dim(l1, Scalar.fromValue(""));
    }

    /** HSP's gosub: runs the label in the same program and returns its result. */
    public static Operand call(Context ctx, int label) {
        return ctx.program.run(label);
    }

    /** Waits until a click jumps to the click handler. */
    public static void stop(Context ctx) {
        ctx.pause(-1);
    }

    /** Waits n x 10 ms. */
    public static void wait(Context ctx, Operand n, int ni) {
        ctx.pause(n.toInt(ni) * 10L);
    }

    /** Waits until n ms after the previous await. */
    public static void await(Context ctx, Operand n, int ni) {
        long now = System.currentTimeMillis();
        long due = ctx.lastAwait + n.toInt(ni);
        ctx.lastAwait = Math.max(now, due);
        ctx.pause(Math.max(0, due - now));
    }
}
