/*
 * Static wrappers over android.util.Log that add the category tag and the formatting; the private
 * constructor keeps the class from being instantiated.
 */
package com.melleza.bpscatalog.debug.log;

import android.util.Log;

/**
 * Logs under the category's name as tag. Messages are formatted with String.format.
 */
public final class DpsLog {

    private DpsLog() {}

    public static void e(DpsLogCategory category, Throwable throwable) {
        // With no message given, the throwable's toString becomes the message, or "null" when the
        // throwable is null.
        Log.e(category.name(), String.valueOf(throwable), throwable);
    }

    public static void e(DpsLogCategory category, Throwable throwable, String format, Object... args) {
        // The message goes through String.format, so a literal percent sign must be written as
        // "%%".
        Log.e(category.name(), String.format(format, args), throwable);
    }

    public static void w(DpsLogCategory category, String format, Object... args) {
        Log.w(category.name(), String.format(format, args));
    }

    public static void w(DpsLogCategory category, Throwable throwable, String format, Object... args) {
        Log.w(category.name(), String.format(format, args), throwable);
    }
}
