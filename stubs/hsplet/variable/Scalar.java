/*
 * Stand-in for the runtime that start.java was compiled for (package hsplet, which can't be had):
 * a single constant value, or a label that onclick jumps to.
 */
package hsplet.variable;

public final class Scalar extends Operand {
    private final Object value;
    private final boolean label;

    Scalar(Object value, boolean label) {
        this.value = value;
        this.label = label;
    }

    public static Scalar fromValue(int value) {
        return new Scalar(value, false);
    }

    public static Scalar fromValue(double value) {
        return new Scalar(value, false);
    }

    public static Scalar fromValue(String value) {
        return new Scalar(value.getBytes(TEXT), false);
    }

    public static Scalar fromValue(byte[] value) {
        return new Scalar(value, false);
    }

    public static Scalar fromLabel(int label) {
        return new Scalar(label, true);
    }

    public boolean isLabel() {
        return label;
    }

    @Override
    Object get(int i) {
        return value;
    }
}
