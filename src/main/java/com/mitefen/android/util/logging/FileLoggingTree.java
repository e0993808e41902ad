/*
 * Timber tree that forwards app logs to logback, which writes them as HTML under the app's files
 * directory, rolling over daily and whenever the file passes 1MB, with five days kept. The
 * constructor runs configureLogger once. log then sends each message through the static SLF4J
 * logger, whose events reach the rolling appender via the root logger. getLogFileUri exposes the
 * active file as a file Uri.
 */
package com.mitefen.android.util.logging;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.html.HTMLLayout;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.encoder.LayoutWrappingEncoder;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedFNATP;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;
import ch.qos.logback.core.util.StatusPrinter;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import timber.log.Timber;

public class FileLoggingTree extends Timber.DebugTree {
    /**
     * This logger is obtained before configureLogger resets the context, but the reset keeps
     * logger instances, so its events still flow to the root logger's new appender.
     */
    public static final Logger mLogger = LoggerFactory.getLogger(FileLoggingTree.class);
    public RollingFileAppender<ILoggingEvent> rollingFileAppender;

    /**
     * Writes log files to the "logs" directory under the app's files directory.
     */
    public FileLoggingTree(Context context) {
        // configureLogger is final, so a subclass cannot override a method that runs before the
        // subclass's own constructor.
        configureLogger(context.getFilesDir() + "/logs");
    }

    public Uri getLogFileUri() {
        if (rollingFileAppender == null) {
            return null;
        }

        try {
            // new File throws if the appender has no file set, and any such exception yields null.
            File file = new File(rollingFileAppender.getFile());
            return Uri.fromFile(file);
        } catch (Exception ignored) { }

        return null;
    }

    public final void configureLogger(String logDirectory) {
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Reset detaches and stops earlier appenders, so calling this twice does not attach
        // duplicate appenders to root.
        lc.reset();

        rollingFileAppender = new RollingFileAppender<>();
        rollingFileAppender.setContext(lc);
        rollingFileAppender.setAppend(true);
        rollingFileAppender.setFile(logDirectory + "/myView-log-latest.html");

        SizeAndTimeBasedFNATP<ILoggingEvent> fileNamingAndTriggeringPolicy = new SizeAndTimeBasedFNATP<>();
        fileNamingAndTriggeringPolicy.setContext(lc);
        fileNamingAndTriggeringPolicy.setMaxFileSize("1MB");

        // setup the THE FILE logger:

        TimeBasedRollingPolicy<ILoggingEvent> rollingPolicy = new TimeBasedRollingPolicy<>();
        rollingPolicy.setContext(lc);
        // %d rolls over daily; %i numbers the files within a day, 0 and then 1, each time the
        // active file exceeds 1MB. maxHistory 5 then keeps five days of archives.
        rollingPolicy.setFileNamePattern(logDirectory + "/myView-log.%d{yyyy-MM-dd}.%i.html");
        rollingPolicy.setMaxHistory(5);
        rollingPolicy.setTimeBasedFileNamingAndTriggeringPolicy(fileNamingAndTriggeringPolicy);
        rollingPolicy.setParent(rollingFileAppender);
        rollingPolicy.start();

        HTMLLayout layout = new HTMLLayout();
        layout.setContext(lc);
        // HTMLLayout turns each conversion word into a table column: time, logger, thread and
        // message.
        layout.setPattern("%d{HH:mm:ss.SSS}%logger%thread%msg");
        layout.start();

        LayoutWrappingEncoder<ILoggingEvent> encoder = new LayoutWrappingEncoder<>();
        encoder.setContext(lc);
        encoder.setLayout(layout);
        encoder.start();

        rollingFileAppender.setRollingPolicy(rollingPolicy);
        rollingFileAppender.setEncoder(encoder);
        rollingFileAppender.start();

        // add the newly created appenders to the root logger;
        // qualify Logger to disambiguate from org.slf4j.Logger
        ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);

        // DEBUG lets debug, info, warn and error through, matching the four levels that log
        // forwards.
        root.setLevel(Level.DEBUG);
        root.addAppender(rollingFileAppender);

        // print any status messages (warnings, etc) encountered in logback config
        StatusPrinter.print(lc);
    }

    @Override
    public void log(int priority, String tag, String message, Throwable t) {
        // Verbose messages are dropped before formatting; ASSERT and any other value fall past
        // every case and also write nothing.
        if (priority == Log.VERBOSE) {
            return;
        }

        String output = "<br>" + tag + ": " + message + "<br>";

        switch (priority) {
            case Log.ERROR:
                mLogger.error(output);
                break;

            case Log.WARN:
                mLogger.warn(output);
                break;

            case Log.INFO:
                mLogger.info(output);
                break;

            case Log.DEBUG:
                mLogger.debug(output);
                break;
        }
    }
}
