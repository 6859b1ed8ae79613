/*
 * Static helper that closes several resources in one call, for example at the end of a try block.
 */
package com.evretec.utils;

import java.io.Closeable;
import java.io.IOException;

public final class CloseUtils {

    /** Closes each non-null stream, ignoring IOException. */
    public static void closeIO(Closeable... closeables) {
        // A failure on one resource is printed and does not stop the remaining ones from being
        // closed.
        for (Closeable c : closeables) {
            if (c == null) {
                continue;
            }
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
