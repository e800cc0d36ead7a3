/*
 * Stand-in for the runtime that start.java was compiled for (package hsplet, which can't be had):
 * a compiled program, run from a label until it returns.
 */
package hsplet;

import hsplet.variable.Operand;

public abstract class RunnableCode {
    public abstract Operand run(int label);
}
