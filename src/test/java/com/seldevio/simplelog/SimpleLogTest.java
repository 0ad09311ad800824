package com.seldevio.simplelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.seldevio.simplelog.SimpleLog.LogLevel;

/**
 * Tests each call a caller makes on the shared log, reading the file the writer thread stores.
 */
public class SimpleLogTest {
    /**
     * Folder for the log files of one test
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The shared log under test
     */
    private SimpleLog log = SimpleLog.getInstance();

    /**
     * Each test starts with storing disabled; the test before it left nothing queued.
     */
    @Before
    public void disable() {
        log.setEnable(false, null);
    }

    /**
     * @return the file's content once it holds text, or after 5 s; with "" at once
     */
    private static String await(File file, String text) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        String stored;
        do {
            Thread.sleep(10);
            stored = new String(Files.readAllBytes(file.toPath()));
        } while (!stored.contains(text) && System.currentTimeMillis() < end);
        return stored;
    }

    /**
     * An entry logged through one reference reaches the file enabled through another.
     */
    @Test
    public void getInstanceSharesOneLog() throws Exception {
        File file = folder.newFile();
        log.setLevel(LogLevel.lvWarning);
        log.setEnable(true, file.getPath());
        SimpleLog.getInstance().warn(getClass(), "shared");
        assertTrue(await(file, "shared").endsWith(" shared" + System.lineSeparator()));
    }

    /**
     * lvError stores errors only, lvWarning warnings too, lvTrace all.
     */
    @Test
    public void setLevelFiltersEntries() throws Exception {
        File file = folder.newFile();
        log.setEnable(true, file.getPath());
        for (LogLevel level : LogLevel.values()) {
            log.setLevel(level);
            log.warn(getClass(), "warn-" + level);
            log.trace(getClass(), "trace-" + level);
            log.err(new Exception("err-" + level));
        }
        // entries are written in order, so all are stored once the last is
        String stored = await(file, "err-lvTrace");
        for (String kept : new String[] { "err-lvError", "warn-lvWarning", "err-lvWarning",
                "warn-lvTrace", "trace-lvTrace" }) {
            assertTrue(kept, stored.contains(kept));
        }
        for (String dropped : new String[] { "warn-lvError", "trace-lvError", "trace-lvWarning" }) {
            assertFalse(dropped, stored.contains(dropped));
        }
    }

    /**
     * Every entry of a burst from two threads is stored once, the last one too, also while one of
     * them switches storing from file to file.
     */
    @Test
    public void burstFromTwoThreadsStoresEveryEntry() throws Exception {
        log.setLevel(LogLevel.lvTrace);
        Thread warner = new Thread(() -> {
            for (int i = 0; i < 5000; ++i) {
                log.warn(getClass(), "w" + i);
            }
        });
        warner.start();
        List<File> files = new ArrayList<File>();
        for (int i = 0; i < 5000; ++i) {
            if (i % 100 == 0) {
                files.add(folder.newFile());
                log.setEnable(true, files.get(files.size() - 1).getPath());
            }
            log.trace(getClass(), "t" + i);
        }
        warner.join();
        // entries are written in order, so all are stored once the last is
        log.trace(getClass(), "t5000");
        await(files.get(files.size() - 1), " t5000");
        List<String> lines = new ArrayList<String>();
        for (File file : files) {
            lines.addAll(Files.readAllLines(file.toPath()));
        }
        Set<String> messages = new HashSet<String>();
        for (String line : lines) {
            messages.add(line.substring(line.lastIndexOf(' ') + 1));
        }
        assertEquals(10001, lines.size());
        assertEquals(10001, messages.size());
    }

    /**
     * Entries queued before enabling are written, over what the file held.
     */
    @Test
    public void enableWritesQueuedEntriesOverFile() throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), "old entry".getBytes());
        log.setLevel(LogLevel.lvWarning);
        log.warn(getClass(), "queued");
        log.setEnable(true, file.getPath());
        assertFalse(await(file, "queued").contains("old entry"));
    }

    /**
     * Entries logged after disabling, also right after enabling, stay queued until storing is
     * enabled again; disabling ends the writer thread.
     */
    @Test
    public void disableKeepsLaterEntriesFromFile() throws Exception {
        File first = folder.newFile();
        File second = folder.newFile();
        File third = folder.newFile();
        log.setLevel(LogLevel.lvWarning);
        log.setEnable(true, first.getPath());
        log.setEnable(false, first.getPath());
        log.warn(getClass(), "at once");
        log.setEnable(true, second.getPath());
        assertTrue(await(second, "at once").contains("at once"));
        log.setEnable(false, second.getPath());
        log.warn(getClass(), "later");
        log.setEnable(true, third.getPath());
        assertTrue(await(third, "later").contains("later"));
        assertEquals("", await(first, ""));
        assertFalse(await(second, "").contains("later"));
        log.setEnable(false, third.getPath());
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertFalse(thread.getName().equals("LOG-Writer"));
        }
    }

    /**
     * A file that cannot be opened is reported on the error stream; its entries stay queued.
     */
    @Test
    public void enableReportsFileThatCannotBeOpened() throws Exception {
        File reported = folder.newFile();
        File file = folder.newFile();
        PrintStream err = System.err;
        try (PrintStream report = new PrintStream(reported)) {
            System.setErr(report);
            log.setLevel(LogLevel.lvWarning);
            log.setEnable(true, new File(folder.getRoot(), "missing/app.log").getPath());
            log.warn(getClass(), "unopened");
            assertTrue(await(reported, "FileNotFoundException").contains("missing"));
        } finally {
            System.setErr(err);
        }
        log.setEnable(true, file.getPath());
        assertTrue(await(file, "unopened").contains("unopened"));
    }

    /**
     * A warning is stored as date, WARNING, class name and message.
     */
    @Test
    public void warnStoresOneLine() throws Exception {
        File file = folder.newFile();
        log.setLevel(LogLevel.lvWarning);
        log.setEnable(true, file.getPath());
        log.warn(getClass(), "careful");
        assertTrue(await(file, "careful").matches(
                ".+ WARNING " + Pattern.quote(getClass().getName() + " careful") + "\\R"));
    }

    /**
     * A trace is stored as date, TRACE padded to seven characters, class name and message,
     * also for an anonymous class.
     */
    @Test
    public void traceStoresOneLine() throws Exception {
        File file = folder.newFile();
        log.setLevel(LogLevel.lvTrace);
        log.setEnable(true, file.getPath());
        Class<?> anonymous = new Object() { }.getClass();
        log.trace(anonymous, "step");
        assertTrue(await(file, "step").matches(
                ".+ TRACE   " + Pattern.quote(anonymous.getName() + " step") + "\\R"));
    }

    /**
     * An error is stored as a bug report with a line a stack frame, or a blank line for none.
     */
    @Test
    public void errStoresBugReport() throws Exception {
        File file = folder.newFile();
        log.setLevel(LogLevel.lvError);
        log.setEnable(true, file.getPath());
        Exception error = new IllegalStateException("broken");
        Exception bare = new Exception((String) null);
        bare.setStackTrace(new StackTraceElement[0]);
        log.err(error);
        log.err(bare);
        String stored = await(file, "!ClassName:java.lang.Exception");
        List<String> expected = new ArrayList<String>(Arrays.asList("!BUG REPORT", "!Date     :<date>",
                "!Message  :broken", "!ClassName:java.lang.IllegalStateException", "!Stack    :"));
        for (StackTraceElement frame : error.getStackTrace()) {
            expected.add("!         :" + frame);
        }
        expected.addAll(Arrays.asList("!BUG REPORT", "!Date     :<date>", "!Message  :null",
                "!ClassName:java.lang.Exception", "!Stack    :", "", ""));
        assertEquals(expected,
                Arrays.asList(stored.replaceAll("!Date     :.+", "!Date     :<date>").split("\\R", -1)));
    }
}
