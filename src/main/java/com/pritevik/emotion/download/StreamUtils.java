/*
 * A single stream-copy helper that moves the data through a reused 1 KB buffer until the end of
 * the stream.
 */
package com.pritevik.emotion.download;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    /**
     * Copies every byte left in source to target. Neither stream is closed.
     */
    public static void copy(InputStream source, OutputStream target) throws IOException {
        byte[] buffer = new byte[1024];
        int count;
        // read may fill less than the buffer and blocks until data or the end arrives, so only
        // count bytes are written each pass.
        while ((count = source.read(buffer)) != -1) {
            target.write(buffer, 0, count);
        }
    }
}
