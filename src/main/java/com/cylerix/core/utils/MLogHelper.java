/*
 * Renders a throwable's stack trace into a String, followed by each of its causes' own traces.
 * Printing goes through a PrintWriter over a StringWriter. An Exception while printing is itself
 * printed, and the method returns whatever text was written before it. A null argument therefore
 * returns "" after the NullPointerException is printed. Errors propagate once the writer is
 * closed.
 */
package com.cylerix.core.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MLogHelper {
    public static String getStackTraceString(Throwable ex) {
        Exception exception;
        String text = "";
        PrintWriter pw = null;
        StringWriter sw = null;
        try {
            sw = new StringWriter();
            PrintWriter pw2 = new PrintWriter(sw);
            try {
                ex.printStackTrace(pw2);
                // Causes are printed from the outside inward: for A caused by B caused by C, the
                // output is A's trace, then B's, then C's.
                for (Throwable cause = ex.getCause(); cause != null; cause = cause.getCause()) {
                    cause.printStackTrace(pw2);
                }
                pw2.close();
                pw = null;
            } catch (Exception e) {
                exception = e;
                pw = pw2;
                exception.printStackTrace();
                if (pw != null) {
                    pw.close();
                }
                if (sw != null) {
                    try {
                        text = sw.toString();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                return text;
            } catch (Throwable th) {
                // Only non-Exception throwables reach here, since Exceptions were caught above;
                // they leave the method after the writer is closed.
                pw = pw2;
                if (pw != null) {
                    pw.close();
                }
                throw th;
            }
        } catch (Exception e3) {
            exception = e3;
            exception.printStackTrace();
            if (pw != null) {
                pw.close();
            }
            if (sw != null) {
                text = sw.toString();
            }
            return text;
        }
        if (sw != null) {
            try {
                text = sw.toString();
            } catch (Exception e4) {
                e4.printStackTrace();
                return text;
            }
        }
        return text;
    }
}
