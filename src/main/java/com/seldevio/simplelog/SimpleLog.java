package com.seldevio.simplelog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * SimpleLog class is a simple way to show and store errors and trace eventes in
 * application<br>
 * <br>
 * SimpleLog logs are saved in the separated Thread to not block program
 * execution
 */
public class SimpleLog {
    /**
     * Instance of log
     */
    private static SimpleLog instance;
    /**
     * List of entries for thread, synchronized as callers add to it while the thread removes
     */
    private List<String> list = Collections.synchronizedList(new ArrayList<String>());

    /**
     * log writer thread
     */
    private LogThread log;
    /**
     * Log file name
     */
    private String logfile;
    /**
     * holder for filter of log basing
     */
    private LogLevel level = LogLevel.lvError;
    /**
     * Contains line separator
     */
    private String lineSeparator = System.getProperty("line.separator");

    /**
     * 
     * @return Get instance of logg
     */
    public static synchronized SimpleLog getInstance() {

        // Lazily creates one shared instance, so every caller logs into the same list and writer
        // thread.
        if (instance == null) {
            instance = new SimpleLog();
        }
        return instance;

    }

    /**
     * Sets current log level to filter messages by importance. sorted by level
     * {@code lvError} {@code lvWarning}{@code lvTrace} <br>
     * <b>Level lvError</b>: only error messages (Only exceptions messages)<br>
     * <b>Level lvWarning</b>: warning and above messages (warning,
     * error)<br>
     * <b>Level lvTrace</b>: all messages (all message are logged)
     * 
     * @param level
     *            to filtration messages
     */
    public void setLevel(LogLevel level) {
        this.level = level;
    }

    /**
     * @param state
     *            Set state of log, if true log will be saved in file
     * @param filename
     *            is a file name to save log
     * 
     */
    public synchronized void setEnable(Boolean state, String filename) {
        // Stored before starting, because the writer thread takes the file name when it is
        // created.
        logfile = filename;
        if (state) {

            startLogging();

        } else {
            stopLogging();
        }

    }

    /**
     * log warning message
     * 
     * @param classlog
     *            is a class where message came
     * @param msg
     *            short message describe in one line
     */
    public synchronized void warn(Class<?> classlog, String msg) {
        // Printed before the level check, so the console shows the message at every level.
        System.out.println(msg);

        // Relies on the declared enum order. At lvError, 0 < 1, so the warning is not queued.
        if (level.ordinal() < LogLevel.lvWarning.ordinal()) {
            return;
        }
        StringBuffer str = new StringBuffer();
        str.append(new SimpleDateFormat().format(Calendar.getInstance()
                .getTime()));
        str.append(" ");
        str.append("WARNING");
        str.append(" ");
        str.append(classlog.getName());
        str.append(" ");
        str.append(msg);
        str.append(lineSeparator);
        list.add(str.toString());
        // Entries are still queued when no writer exists.
        if (log != null) {
            // notify requires holding the log's monitor, and it wakes the wait inside
            // LogThread.run.
            synchronized (log) {
                log.notify();
            }
        }

    }

    /**
     * log trace message
     * 
     * @param classlog
     *            - a class where message came
     * @param msg
     *            - short message describe in one line
     */
    public synchronized void trace(Class<?> classlog, String msg) {
        System.out.println(msg);
        if (level.ordinal() < LogLevel.lvTrace.ordinal()) {
            return;
        }
        StringBuffer str = new StringBuffer();
        str.append(new SimpleDateFormat().format(Calendar.getInstance()
                .getTime()));
        str.append(" ");
        // The two trailing spaces pad TRACE to seven characters, the width of WARNING.
        str.append("TRACE  ");
        str.append(" ");
        str.append(classlog.getName());
        str.append(" ");
        str.append(msg);
        str.append(lineSeparator);
        list.add(str.toString());
        if (log != null) {
            synchronized (log) {
                log.notify();
            }
        }
    }

    /**
     * log error as bug report, regardless of log level.
     * 
     * @param error
     *            is any Exception in formatted in string as bug report
     */
    public synchronized void err(Exception error) {
        System.out.println(error);
        // No level check, so errors are queued at every level.
        StringBuffer str = new StringBuffer();
        str.append("!BUG REPORT");
        str.append(lineSeparator);
        str.append("!Date     :");
        str.append(new SimpleDateFormat().format(Calendar.getInstance()
                .getTime()));
        str.append(lineSeparator);
        str.append("!Message  :");
        // A null message is appended as the text "null".
        str.append(error.getMessage());
        str.append(lineSeparator);
        str.append("!ClassName:");
        str.append(error.getClass().getName());
        str.append(lineSeparator);
        str.append("!Stack    :");
        str.append(lineSeparator);
        for (int i = 0; i < error.getStackTrace().length; ++i) {
            str.append("!         :");
            str.append(error.getStackTrace()[i]);
            str.append(lineSeparator);
        }
        // With no stack frames, a blank line takes the place of the frame lines.
        if (error.getStackTrace().length == 0) {
            str.append(lineSeparator);
        }
        list.add(str.toString());
        if (log != null) {
            synchronized (log) {
                log.notify();
            }

        }

    }

    /**
     * create thread for writing
     */
    private void startLogging() {
        // A writer already running is stopped first, so only one writer takes entries.
        stopLogging();
        // The writer shares this list, so entries queued before logging was enabled are written
        // once it starts.
        log = new LogThread(list, logfile);
        // A daemon thread never keeps the JVM from exiting.
        log.setDaemon(true);
        log.setName("LOG-Writer");
        log.startLogging();

    }

    /**
     * signal to Thread to stop it self
     */
    private void stopLogging() {
        if (log != null) {
            log.stopLogging();
            // waits until the writer has ended, so no entry is taken by two writers
            try {
                log.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Log levels definition {@code lvError} {@code lvWarning}{@code lvTrace} <br>
     * <b>Level lvError</b>: only error messages (Only exceptions messages)<br>
     * <b>Level lvWarning</b>: warning and above messages (warning,
     * error)<br>
     * <b>Level lvTrace</b>: all messages (all message are logged)
     */
    public enum LogLevel {
        /**
         * Order matters, because warn and trace compare ordinals, from lvError = 0 to lvTrace = 2.
         */
        lvError, lvWarning, lvTrace
    }
}
