/*
 * Stand-in for the runtime that start.java was compiled for (package hsplet, which can't be had):
 * a jump to a label; the loop in start.run catches it and goes on there.
 */
package hsplet.function;

public class GotoException extends RuntimeException {
    public final int label;

    public GotoException(int label) {
        super("goto " + label, null, false, false);
        this.label = label;
    }
}
