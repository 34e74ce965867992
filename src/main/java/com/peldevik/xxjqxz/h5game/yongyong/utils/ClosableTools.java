/*
 * Closes a stream without letting a null or a failing close disturb the caller; a failure only
 * prints a stack trace, so it fits a finally block.
 */
package com.peldevik.xxjqxz.h5game.yongyong.utils;

import java.io.Closeable;
import java.io.IOException;

public class ClosableTools {

    /**
     * Skips null and swallows the IOException.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
