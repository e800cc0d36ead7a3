/*
 * Stand-in for the runtime that start.java was compiled for (package hsplet, which can't be had):
 * HSP's click handler and note (text file) commands.
 */
package hsplet.function;

import hsplet.Context;
import hsplet.variable.Operand;
import hsplet.variable.Scalar;
import hsplet.variable.Variable;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BasicCommand {
    /** A label sets the click handler; int 0 clears it. jumpType is always null (goto). */
    public static void onclick(Context ctx, Object jumpType, Operand target, int ti) {
        ctx.setClickHandler(target instanceof Scalar && ((Scalar) target).isLabel() ? target.toInt(ti) : -1);
    }

    public static void notesel(Context ctx, Variable var, int vi) {
        ctx.note = var;
    }

    /** Reads the whole file from the album folder into the current note. */
    public static void noteload(Context ctx, String file, Operand size, int si) {
        try {
            ctx.note.assign(0, Scalar.fromValue(Files.readAllBytes(new File(ctx.folder, file).toPath())), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Line n of the current note, without CR or LF; "" past the last line. */
    public static void noteget(Context ctx, Variable var, int vi, int n) {
        List<byte[]> lines = lines(ctx);
        var.assign(vi, Scalar.fromValue(n < lines.size() ? lines.get(n) : new byte[0]), 0);
    }

    /** The current note's lines: a last newline starts no extra line. */
    static List<byte[]> lines(Context ctx) {
        byte[] text = ctx.note.toByteString(0);
        List<byte[]> lines = new ArrayList<>();
        int start = 0;
        for (int i = 0; i <= text.length; i++) {
            if (i == text.length ? i > start : text[i] == '\n') {
                int end = i > start && text[i - 1] == '\r' ? i - 1 : i;
                lines.add(Arrays.copyOfRange(text, start, end));
                start = i + 1;
            }
        }
        return lines;
    }
}
