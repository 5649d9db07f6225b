/*
 * Keeps a rolling in-memory text log and can also forward messages to an SLF4J logger. Every v, i,
 * d, w and e overload funnels into appendLog. That method adds a line "LEVEL tag : message", plus
 * any exception message, to a shared buffer and trims the buffer to its newest 20000 characters.
 * If console printing is on, it then sends the message and throwable to the logger at the matching
 * level. getLog returns the buffer's current contents as a string.
 */
package com.teldavia.android.utils.managers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogManager {

    private static final String TAG = "LogManager";

    // The maximum amount of logs to hold in memory.
    private static final int MAX_LOG_SIZE = 20000;

    // Whether to print to the console.
    private static volatile boolean printToConsole = true;

    /**
     * Shared by every caller; the initial capacity of 1000 only sizes the first allocation, while
     * MAX_LOG_SIZE is the real cap.
     */
    private static final StringBuffer logs = new StringBuffer(1000);

    /**
     * One logger named "LogManager"; the per-call tag is not passed to it, so tags appear only in
     * the in-memory buffer.
     */
    private static Logger logger = LoggerFactory.getLogger(TAG);

    /**
     * Turning this off stops only the forwarding to the logger; lines are still buffered.
     */
    public static void setPrintToConsole(boolean value) {
        printToConsole = value;
    }

    public static boolean getPrintToConsole() {
        return printToConsole;
    }

    public static String getLog() {
        return logs.toString();
    }

    /**
     * The Object overloads derive the tag from the object's class name.
     */
    public static void v(Object obj, String msg) {
        appendLog(LogType.VERBOSE, obj, msg, null);
    }

    public static void v(String tag, String msg) {
        appendLog(LogType.VERBOSE, tag, msg, null);
    }

    public static void v(String tag, String msg, Throwable tr) {
        appendLog(LogType.VERBOSE, tag, msg, tr);
    }

    /**
     * The Throwable-only overloads log an empty message, so the buffer line ends in " : " and the
     * exception message follows on the next line.
     */
    public static void v(String tag, Throwable tr) {
        appendLog(LogType.VERBOSE, tag, "", tr);
    }

    public static void i(Object obj, String msg) {
        appendLog(LogType.INFO, obj, msg, null);
    }

    public static void i(String tag, String msg) {
        appendLog(LogType.INFO, tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        appendLog(LogType.INFO, tag, msg, tr);
    }

    public static void i(String tag, Throwable tr) {
        appendLog(LogType.INFO, tag, "", tr);
    }

    public static void d(Object obj, String msg) {
        appendLog(LogType.DEBUG, obj, msg, null);
    }

    public static void d(String tag, String msg) {
        appendLog(LogType.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        appendLog(LogType.DEBUG, tag, msg, tr);
    }

    public static void d(String tag, Throwable tr) {
        appendLog(LogType.DEBUG, tag, "", tr);
    }

    public static void w(Object obj, String msg) {
        appendLog(LogType.WARNING, obj, msg, null);
    }

    public static void w(String tag, String msg) {
        appendLog(LogType.WARNING, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        appendLog(LogType.WARNING, tag, msg, tr);
    }

    public static void w(String tag, Throwable tr) {
        appendLog(LogType.WARNING, tag, "", tr);
    }

    public static void e(Object obj, String msg) {
        appendLog(LogType.ERROR, obj, msg, null);
    }

    public static void e(String tag, String msg) {
        appendLog(LogType.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        appendLog(LogType.ERROR, tag, msg, tr);
    }

    public static void e(String tag, Throwable tr) {
        appendLog(LogType.ERROR, tag, "", tr);
    }

    private static void appendLog(LogType logType, Object obj, String msg, Throwable tr) {
        // Anonymous classes have an empty simple name, so their full name, such as Outer$1, is
        // used instead.
        String className = obj.getClass().getSimpleName();
        if (className == null || className.length() == 0) {
            className = obj.getClass().getName();
        }
        appendLog(logType, className, msg, tr);
    }

    private static void appendLog(LogType logType, String tag, String msg, Throwable ex) {
        StringBuffer sb = logs;
        sb.append(logType.name() + " " + tag + " : " + msg + "\n");

        if (ex != null) {
            // Only the exception message is buffered, not its stack trace; the full throwable goes
            // to the logger.
            sb.append(ex.getMessage() + "\n");
        }
        int logSize = sb.length();
        // Drops the oldest characters, for example a length of 20050 deletes the first 50; the cut
        // can fall in the middle of a line.
        if (logSize > MAX_LOG_SIZE) {
            sb.delete(0, logSize - MAX_LOG_SIZE);
        }

        if (!printToConsole) return;

        // VERBOSE maps to SLF4J trace, its finest level; a null throwable is passed through as
        // null.
        switch (logType) {

            case DEBUG:
                logger.debug(msg, ex);
                break;
            case WARNING:
                logger.warn(msg, ex);
                break;
            case INFO:
                logger.info(msg, ex);
                break;
            case ERROR:
                logger.error(msg, ex);
                break;
            case VERBOSE:
                logger.trace(msg, ex);
                break;
            default:
                break;
        }

    }

    private enum LogType {
        ERROR, INFO, DEBUG, WARNING, VERBOSE;
    }

}
