/*
 * Stand-in for the runtime that start.java was compiled for (package hsplet, which can't be had):
 * HSP's string, note and math functions; strings are bytes.
 */
package hsplet.function;

import hsplet.Context;
import hsplet.variable.Operand;
import hsplet.variable.Variable;
import java.util.Arrays;

public class BasicFunction {
    public static int strlen(Context ctx, byte[] s) {
        return s.length;
    }

    /** The bytes from start, at most len; "" at or past the end. */
    public static byte[] strmid(Context ctx, byte[] s, int start, int len) {
        if (start < 0 || start >= s.length || len <= 0) {
            return new byte[0];
        }
        return Arrays.copyOfRange(s, start, start + Math.min(len, s.length - start));
    }

    /** The offset from start of the first match, else -1. */
    public static int instr(Context ctx, byte[] s, int start, byte[] search) {
        for (int i = Math.max(start, 0); i + search.length <= s.length; i++) {
            if (Arrays.equals(s, i, i + search.length, search, 0, search.length)) {
                return i - start;
            }
        }
        return -1;
    }

    public static int peek(Context ctx, Operand op, int oi, int offset) {
        return op.toByteString(oi)[offset] & 0xff;
    }

    /** C-style format of one value, taken as the type that the last conversion asks for. */
    public static String strf(Context ctx, String format, Operand op, int oi) {
        char conversion = format.charAt(format.length() - 1);
        Object value = "eEfgG".indexOf(conversion) >= 0 ? (Object) op.toDouble(oi)
                : conversion == 's' ? op.toString(oi) : (Object) op.toInt(oi);
        return String.format(format, value);
    }

    public static int length(Context ctx, Variable var, int vi) {
        return var.length();
    }

    /** The current note's line count. */
    public static int noteinfo(Context ctx, int mode) {
        return BasicCommand.lines(ctx).size();
    }

    public static double sin(double value) {
        return Math.sin(value);
    }
}
