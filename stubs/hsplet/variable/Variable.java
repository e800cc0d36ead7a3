/*
 * Stand-in for the runtime that start.java was compiled for (package hsplet, which can't be had):
 * HSP's variable, a one-dimension array of int, double or string; a new one is int 0.
 */
package hsplet.variable;

import java.util.Arrays;

public class Variable extends Operand {
    private Object[] items = {0};

    /** The storage: in-place changes through it change the variable. */
    public final Operand value = new Operand() {
        @Override
        Object get(int i) {
            return items[i];
        }

        @Override
        void set(int i, Object v) {
            items[i] = v;
        }
    };

    @Override
    Object get(int i) {
        return items[i];
    }

    /** A value of another type at element 0 remakes the variable; an index past the end grows it. */
    public void assign(int i, Operand src, int si) {
        Object v = src.get(si);
        if (i == 0 && v.getClass() != items[0].getClass()) {
            items = new Object[] {v};
            return;
        }
        if (i >= items.length) {
            int old = items.length;
            items = Arrays.copyOf(items, i + 1);
            Object zero = items[0] instanceof byte[] ? new byte[0] : items[0] instanceof Double ? (Object) 0D : 0;
            Arrays.fill(items, old, i, zero);
        }
        items[i] = v;
    }

    /** An operand that reads element i of this variable whenever it is used. */
    public Operand ref(int i) {
        return new Operand() {
            @Override
            Object get(int unused) {
                return items[i];
            }
        };
    }

    /** Remakes the variable with count elements (at least one), each a copy of init. */
    public void dim(int count, Operand init) {
        items = new Object[Math.max(count, 1)];
        Arrays.fill(items, init.get(0));
    }

    public int length() {
        return items.length;
    }
}
