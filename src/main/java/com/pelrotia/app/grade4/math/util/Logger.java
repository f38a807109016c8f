/*
 * Every method is a no-op: the logging methods return 0 and logException does nothing, so calls
 * such as AnalyticsHelper's debug lines produce no output. The enabled flag is not read by these
 * methods.
 */
package com.pelrotia.app.grade4.math.util;

public class Logger {

    public static boolean enabled = false;

    public static int verbose(Object tag, Object message) {
        return 0;
    }
    
    public static int debug(Object tag, Object message) {
        return 0;
    }
    
    public static int error(Object tag, Object message, Object throwable) {
        return 0;
    }
    
    public static int warning(Object tag, Object message) {
        return 0;
    }
    
    public static int trace(Object tag, Object message) {
        return 0;
    }
    
    public static int info(Object tag, Object message) {
        return 0;
    }

    public static void logException(Object tag, Object message, Object exception) {
    }

}
