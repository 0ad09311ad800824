package com.seldevio.simplelog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * LogThread is a thread thats waits for new log entry's and flushes it on the
 * disk.
 */
class LogThread extends Thread {
    /**
     * Pending log entries processed by thread
     */
    private List<String> list;
    /**
     * logfile
     */
    private String logfile;
    /**
     * current status
     */
    private volatile Boolean running;

    /**
     * Create working thread for logging
     * 
     * @param list
     *            is shared provider of data that thread responsible for
     *            processing
     * @param logfile
     *            is where to save log file
     */
    public LogThread(List<String> list, String logfile) {

        this.list = list;
        this.logfile = logfile;
        running = true;
    }

    /**
     * Signal to stop thread
     */
    public void stopLogging() {
        running = false;
        // wakes the wait in run, so the thread ends and closes the file
        synchronized (this) {
            notify();
        }
    }

    /**
     * Start running
     */
    public void startLogging() {
        start();
    }

    @Override
    public void run() {
        FileOutputStream out = null;
        try {
            while (running) {
                if (list.size() > 0) {
                    if (out == null) {
                        // The file is opened on the first entry, not at start. FileOutputStream
                        // without append mode overwrites any existing file.
                        out = new FileOutputStream(logfile);
                    }

                    // Writes one entry per pass and removes it only after a successful write and
                    // flush. getBytes uses the platform default charset.
                    out.write(list.get(0).getBytes());
                    out.flush();
                    list.remove(0);

                }
                // Waits on this thread object's own monitor. SimpleLog wakes it by notifying
                // this same object.
                synchronized (this) {
                    // Checked holding that monitor, so an entry or a stop notified after the check
                    // wakes the wait.
                    if (running && list.size() == 0) {
                        try {
                            wait();
                        } catch (InterruptedException e) {

                            e.printStackTrace();
                        }
                    }
                }
            }
            // the file is only opened once an entry has been written
            if (out != null) {
                out.flush();
                out.close();
            }
        } catch (IOException e) {
            // a file that cannot be opened or written is reported, and closed
            e.printStackTrace();
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
        }
    }
}
