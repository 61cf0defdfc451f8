/*
 * Holds logging setup for XLog. init calls XLog.init with Integer.MAX_VALUE as the level and
 * catches any exception so startup continues. configuration builds a fuller LogConfiguration with
 * a fixed tag, thread info, stack traces of depth 2, borders and the library's default formatters.
 */
package org.quatetix.tv.player.utils;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.formatter.border.DefaultBorderFormatter;
import com.elvishew.xlog.formatter.message.json.DefaultJsonFormatter;
import com.elvishew.xlog.formatter.message.throwable.DefaultThrowableFormatter;
import com.elvishew.xlog.formatter.message.xml.DefaultXmlFormatter;
import com.elvishew.xlog.formatter.stacktrace.DefaultStackTraceFormatter;
import com.elvishew.xlog.formatter.thread.DefaultThreadFormatter;

public class XLogBuilder {

    /**
     * XLog drops messages below the configured level, so this maximum filters out the standard
     * levels.
     */
    private static final int LOG_LEVEL = Integer.MAX_VALUE;

    private static final String TAG = "AURORA_TV";

    private LogConfiguration configuration() {
        LogConfiguration logConfiguration = new LogConfiguration.Builder()
                .logLevel(LOG_LEVEL)
                .tag(TAG)                                           // custom tag
                .enableThreadInfo()                                 // enable thread info
                .enableStackTrace(2)                                // enable stack trace, depth 2
                .enableBorder()                                     // enable border
                .jsonFormatter(new DefaultJsonFormatter())          // add json formatter
                .xmlFormatter(new DefaultXmlFormatter())            // add xml formatter
                .throwableFormatter(new DefaultThrowableFormatter())// add throwable formatter
                .threadFormatter(new DefaultThreadFormatter())      // add thread formatter
                .stackTraceFormatter(new DefaultStackTraceFormatter())  // add stack trace formatter
                .borderFormatter(new DefaultBorderFormatter())      // add border formatter
                .build();

        return logConfiguration;
    }

    public static void init() {
        // Prints the stack trace of any exception from initialization instead of letting it
        // propagate.
        try {
            XLog.init(Integer.MAX_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
