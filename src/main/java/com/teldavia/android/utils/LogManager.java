/*
 * Collects log messages in a static in-memory text buffer capped at MAX_LOG_SIZE characters, and
 * can also forward each message to an SLF4J logger. Every level method (v, i, d, w, e) calls
 * appendLog, either with a tag string or with an object whose class name becomes the tag. Each
 * entry is written as "LEVEL TAG : message" plus the throwable's message on the next line, and
 * then the oldest characters are trimmed. getLog returns a snapshot of the buffer. Console
 * forwarding is switched by a shared volatile flag and passes on only the message and throwable,
 * not the tag.
 */
package com.teldavia.android.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogManager {
    /**
     * The limit counts characters, not entries, so trimming can cut the oldest entry partway
     * through a line.
     */
    private static final int MAX_LOG_SIZE = 20000;
    private static final String TAG = LogManager.class.getSimpleName();
    /**
     * Shared by all threads; StringBuffer synchronizes each single append, delete or toString
     * call.
     */
    private static final StringBuffer logs = new StringBuffer(1000);
    /**
     * volatile, so a change made on one thread is seen by logging calls on other threads.
     */
    private static volatile boolean printToConsole = true;
    private static Logger logger = LoggerFactory.getLogger(TAG);

    public static void setPrintToConsole(boolean shouldPrint) {
        printToConsole = shouldPrint;
    }

    public static boolean getPrintToConsole() {
        return printToConsole;
    }

    public static String getLog() {
        return logs.toString();
    }

    public static void v(Object o, String message){
        appendLog(LogType.VERBOSE, o, message, null);
    }

    public static void v(String TAG, String message){
        appendLog(LogType.VERBOSE, TAG, message, null);
    }

    public static void v(String TAG, String message, Throwable t){
        appendLog(LogType.VERBOSE, TAG, message, t);
    }

    /**
     * Throwable-only overloads log an empty message, so the buffered line ends in " : " and the
     * throwable's message follows on the next line.
     */
    public static void v(String TAG, Throwable t){
        appendLog(LogType.VERBOSE, TAG, "", t);
    }



    public static void i(Object o, String message){
        appendLog(LogType.INFO, o, message, null);
    }

    public static void i(String TAG, String message){
        appendLog(LogType.INFO, TAG, message, null);
    }

    public static void i(String TAG, String message, Throwable t){
        appendLog(LogType.INFO, TAG, message, t);
    }

    public static void i(String TAG, Throwable t){
        appendLog(LogType.INFO, TAG, "", t);
    }


    public static void d(Object o, String message){
        appendLog(LogType.DEBUG, o, message, null);
    }

    public static void d(String TAG, String message){
        appendLog(LogType.DEBUG, TAG, message, null);
    }

    public static void d(String TAG, String message, Throwable t){
        appendLog(LogType.DEBUG, TAG, message, t);
    }

    public static void d(String TAG, Throwable t){
        appendLog(LogType.DEBUG, TAG, "", t);
    }


    public static void w(Object o, String message){
        appendLog(LogType.WARNING, o, message, null);
    }

    public static void w(String TAG, String message){
        appendLog(LogType.WARNING, TAG, message, null);
    }

    public static void w(String TAG, String message, Throwable t){
        appendLog(LogType.WARNING, TAG, message, t);
    }

    public static void w(String TAG, Throwable t){
        appendLog(LogType.WARNING, TAG, "", t);
    }


    public static void e(Object o, String message){
        appendLog(LogType.ERROR, o, message, null);
    }

    public static void e(String TAG, String message){
        appendLog(LogType.ERROR, TAG, message, null);
    }

    public static void e(String TAG, String message, Throwable t){
        appendLog(LogType.ERROR, TAG, message, t);
    }

    public static void e(String TAG, Throwable t){
        appendLog(LogType.ERROR, TAG, "", t);
    }


    /**
     * getSimpleName returns an empty string for anonymous classes, so the full class name is used
     * then; o must be non-null because its class is read.
     */
    private static void appendLog(LogType messageType, Object o, String message, Throwable t){
        String TAG = o.getClass().getSimpleName();
        if (TAG == null || TAG.length() == 0)
            TAG = o.getClass().getName();

        appendLog(messageType, TAG, message, t);
    }

    private static void appendLog(LogType messageType, String TAG, String message, Throwable throwable){

        logs.append(messageType.name() + " " + TAG + " : " + message + "\n");
        // Only the throwable's message is stored, not its stack trace, and a null message is
        // written as "null".
        if (throwable != null)
            logs.append(throwable.getMessage() + "\n");

        int size = logs.length();

        // Keep only the newest MAX_LOG_SIZE characters
        if (size > MAX_LOG_SIZE) {

            // Example: size 20050 gives end 50, so characters 0 to 49 are removed and the newest
            // 20000 remain.
            int end = size-MAX_LOG_SIZE;
            logs.delete(0, end);
        }

        // The console path uses one logger named after this class, ignores TAG, and maps VERBOSE
        // to trace.
        if (printToConsole) {
            switch (messageType) {
                case DEBUG:
                    logger.debug(message, throwable);
                    break;
                case WARNING:
                    logger.warn(message, throwable);
                    break;
                case INFO:
                    logger.info(message, throwable);
                    break;
                case ERROR:
                    logger.error(message, throwable);
                    break;
                case VERBOSE:
                    logger.trace(message, throwable);
                    break;
            }
        }
    }

    /**
     * Each constant's name() is written at the start of its buffered entry.
     */
    private enum LogType{
        ERROR, INFO, DEBUG, WARNING, VERBOSE
    }
}
