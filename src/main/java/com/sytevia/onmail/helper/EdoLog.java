/*
 * Wraps android.util.Log with a level gate: each call logs only when its level constant is at
 * least LOG_LEVEL. The plain and Throwable overloads return Log's result, or 0 when gated. The
 * varargs overloads format the message with String.format first. printStackTrace is gated
 * separately by the Debug flag.
 */
package com.sytevia.onmail.helper;

import android.util.Log;

@SuppressWarnings("unused")
public class EdoLog {
    /**
     * Values match the android.util.Log priorities, from VERBOSE = 2 to ASSERT = 7; ASSERT has no
     * method here.
     */
    private final static byte VERBOSE = 2;
    private final static byte DEBUG = 3;
    private final static byte INFO = 4;
    private final static byte WARN = 5;
    private final static byte ERROR = 6;
    private final static byte ASSERT = 7;

    // above every level, so all logging is switched off
    public static final int LOG_LEVEL = EdoLog.ERROR + 2;
    /**
     * While this is false, printStackTrace does nothing.
     */
    public static final boolean Debug = false;

    /**
     * VERBOSE is 2 and LOG_LEVEL is 8, so 2 >= 8 is false and the call returns 0 without logging.
     */
    public static int v(String tag, String msg) {
        return EdoLog.VERBOSE >= LOG_LEVEL ? Log.v(tag, msg): 0;
    }

    public static int v(String tag, String msg, Throwable tr) {
        return EdoLog.VERBOSE >= LOG_LEVEL ? Log.v(tag, msg, tr): 0;
    }

    /**
     * Formatting happens only after the level check, so a gated call never pays for String.format.
     * An empty or null format logs nothing. A null args array logs the format text as is, without
     * substituting placeholders.
     */
    public static void v(String tag, String msgFmt, Object... args) {
        if(EdoLog.VERBOSE >= LOG_LEVEL) {
            if (null == msgFmt || 0 == msgFmt.length())
                return;

            if (null == args) {
                Log.v(tag, msgFmt);
            } else {
                msgFmt = String.format(msgFmt, args);
                Log.v(tag, msgFmt);
            }
        }
    }

    public static int d(String tag, String msg) {
        return EdoLog.DEBUG >= LOG_LEVEL ? Log.d(tag, msg): 0;
    }

    public static int d(String tag, String msg, Throwable tr) {
        return EdoLog.DEBUG >= LOG_LEVEL ? Log.d(tag, msg, tr): 0;
    }

    public static void d(String tag, String msgFmt, Object... args) {
        if(EdoLog.DEBUG >= LOG_LEVEL) {
            if (null == msgFmt || 0 == msgFmt.length())
                return;

            if (null == args) {
                Log.d(tag, msgFmt);
            } else {
                msgFmt = String.format(msgFmt, args);
                Log.d(tag, msgFmt);
            }
        }
    }

    public static int i(String tag, String msg) {
        return EdoLog.INFO >= LOG_LEVEL ? Log.i(tag, msg): 0;
    }

    public static int i(String tag, String msg, Throwable tr) {
        return EdoLog.INFO >= LOG_LEVEL ? Log.i(tag, msg, tr): 0;
    }

    public static void i(String tag, String msgFmt, Object... args) {
        if(EdoLog.INFO >= LOG_LEVEL) {
            if (null == msgFmt || 0 == msgFmt.length())
                return;

            if (null == args) {
                Log.i(tag, msgFmt);
            } else {
                msgFmt = String.format(msgFmt, args);
                Log.i(tag, msgFmt);
            }
        }
    }

    public static int w(String tag, String msg) {
        return EdoLog.WARN >= LOG_LEVEL ? Log.w(tag, msg): 0;
    }

    public static int w(String tag, String msg, Throwable tr) {
        return EdoLog.WARN >= LOG_LEVEL ? Log.w(tag, msg, tr): 0;
    }

    public static void w(String tag, String msgFmt, Object... args) {
        if(EdoLog.WARN >= LOG_LEVEL) {
            if (null == msgFmt || 0 == msgFmt.length())
                return;

            if (null == args) {
                Log.w(tag, msgFmt);
            } else {
                msgFmt = String.format(msgFmt, args);
                Log.w(tag, msgFmt);
            }
        }
    }

    public static int e(String tag, String msg) {
        return EdoLog.ERROR >= LOG_LEVEL ? Log.e(tag, msg): 0;
    }

    public static int e(String tag, String msg, Throwable tr) {
        return EdoLog.ERROR >= LOG_LEVEL ? Log.e(tag, msg, tr): 0;
    }

    /**
     * With e("Tag", "id = %s", "42"), the text becomes "id = 42" before Log.e, once ERROR (6)
     * reaches LOG_LEVEL. A format with more placeholders than args throws from String.format.
     */
    public static void e(String tag, String msgFmt, Object... args) {
        if(EdoLog.ERROR >= LOG_LEVEL) {
            if (null == msgFmt || 0 == msgFmt.length())
                return;

            if (null == args) {
                Log.e(tag, msgFmt);
            } else {
                msgFmt = String.format(msgFmt, args);
                Log.e(tag, msgFmt);
            }
        }
    }

    public static void printStackTrace(Exception ex){
        if(Debug){
            ex.printStackTrace();
        }
    }

}
