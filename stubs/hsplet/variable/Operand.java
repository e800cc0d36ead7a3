/*
 * Stand-in for the runtime that start.java was compiled for (package hsplet, which can't be had):
 * an HSP value, an array of int (Integer), double (Double) or string (byte[]) elements.
 */
package hsplet.variable;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Operand {
    /** Text is bytes in windows-31j, as in HSP. */
    public static final Charset TEXT = Charset.forName("windows-31j");
    private static final Pattern NUMBER = Pattern.compile("^[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
    private static final Scalar ONE = Scalar.fromValue(1);

    /** Element i: an Integer, a Double or a byte[] string. */
    abstract Object get(int i);

    /** Only a variable's storage changes an element in place. */
    void set(int i, Object value) {
        throw new UnsupportedOperationException("a constant can't be changed");
    }

    public int toInt(int i) {
        Object v = get(i);
        if (v instanceof byte[]) {
            byte[] s = (byte[]) v;
            int k = s.length > 0 && (s[0] == '-' || s[0] == '+') ? 1 : 0;
            int n = 0;
            while (k < s.length && s[k] >= '0' && s[k] <= '9') {
                n = n * 10 + s[k++] - '0';
            }
            return s.length > 0 && s[0] == '-' ? -n : n;
        }
        return ((Number) v).intValue();
    }

    public double toDouble(int i) {
        Object v = get(i);
        if (v instanceof byte[]) {
            Matcher m = NUMBER.matcher(new String((byte[]) v, TEXT));
            return m.find() ? Double.parseDouble(m.group()) : 0;
        }
        return ((Number) v).doubleValue();
    }

    public String toString(int i) {
        return new String(toByteString(i), TEXT);
    }

    public byte[] toByteString(int i) {
        Object v = get(i);
        if (v instanceof byte[]) {
            return (byte[]) v;
        }
        return (v instanceof Double ? String.format(Locale.ROOT, "%f", v) : v.toString()).getBytes(TEXT);
    }

    public Scalar dup(int i) {
        return new Scalar(get(i), false);
    }

    public Operand add(int i, Operand o, int oi) {
        return new Scalar(compute('+', get(i), o, oi), false);
    }

    public Operand sub(int i, Operand o, int oi) {
        return new Scalar(compute('-', get(i), o, oi), false);
    }

    public Operand mul(int i, Operand o, int oi) {
        return new Scalar(compute('*', get(i), o, oi), false);
    }

    public Operand div(int i, Operand o, int oi) {
        return new Scalar(compute('/', get(i), o, oi), false);
    }

    public Operand mod(int i, Operand o, int oi) {
        return new Scalar(compute('%', get(i), o, oi), false);
    }

    public Operand and(int i, Operand o, int oi) {
        return new Scalar(compute('&', get(i), o, oi), false);
    }

    public Operand or(int i, Operand o, int oi) {
        return new Scalar(compute('|', get(i), o, oi), false);
    }

    public Operand eq(int i, Operand o, int oi) {
        return new Scalar(compute('=', get(i), o, oi), false);
    }

    public Operand ne(int i, Operand o, int oi) {
        return new Scalar(compute('!', get(i), o, oi), false);
    }

    public Operand gt(int i, Operand o, int oi) {
        return new Scalar(compute('>', get(i), o, oi), false);
    }

    public Operand ge(int i, Operand o, int oi) {
        return new Scalar(compute('G', get(i), o, oi), false);
    }

    public Operand lt(int i, Operand o, int oi) {
        return new Scalar(compute('<', get(i), o, oi), false);
    }

    public Operand le(int i, Operand o, int oi) {
        return new Scalar(compute('L', get(i), o, oi), false);
    }

    public void inc(int i) {
        set(i, compute('+', get(i), ONE, 0));
    }

    public void dec(int i) {
        set(i, compute('-', get(i), ONE, 0));
    }

    public void assignAdd(int i, Operand o, int oi) {
        set(i, compute('+', get(i), o, oi));
    }

    public void assignSub(int i, Operand o, int oi) {
        set(i, compute('-', get(i), o, oi));
    }

    public void assignMul(int i, Operand o, int oi) {
        set(i, compute('*', get(i), o, oi));
    }

    /**
     * HSP's rule: the result takes the type of the left value and the right one is converted to
     * it; a comparison gives int 1 or 0.
     */
    private static Object compute(char op, Object left, Operand o, int oi) {
        int order;
        if (left instanceof byte[]) {
            byte[] a = (byte[]) left;
            byte[] b = o.toByteString(oi);
            if (op == '+') {
                byte[] joined = Arrays.copyOf(a, a.length + b.length);
                System.arraycopy(b, 0, joined, a.length, b.length);
                return joined;
            }
            order = Arrays.compareUnsigned(a, b);
        } else if (left instanceof Double) {
            double a = (Double) left;
            double b = o.toDouble(oi);
            switch (op) {
                case '+': return a + b;
                case '-': return a - b;
                case '*': return a * b;
                case '/': return a / b;
                case '%': return a % b;
                default: order = Double.compare(a, b);
            }
        } else {
            int a = (Integer) left;
            int b = o.toInt(oi);
            switch (op) {
                case '+': return a + b;
                case '-': return a - b;
                case '*': return a * b;
                case '/': return a / b;
                case '%': return a % b;
                case '&': return a & b;
                case '|': return a | b;
                default: order = Integer.compare(a, b);
            }
        }
        switch (op) {
            case '=': return order == 0 ? 1 : 0;
            case '!': return order != 0 ? 1 : 0;
            case '>': return order > 0 ? 1 : 0;
            case 'G': return order >= 0 ? 1 : 0;
            case '<': return order < 0 ? 1 : 0;
            case 'L': return order <= 0 ? 1 : 0;
            default: throw new UnsupportedOperationException("no " + op + " for this type");
        }
    }
}
