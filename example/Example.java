import com.seldevio.simplelog.SimpleLog;

/**
 * Stores a warning, a trace and an error in the file named on the command line.
 */
public class Example {
    public static void main(String[] args) throws InterruptedException {
        SimpleLog log = SimpleLog.getInstance();
        log.setLevel(SimpleLog.LogLevel.lvTrace);
        log.setEnable(true, args[0]);
        log.warn(Example.class, "disk almost full");
        log.trace(Example.class, "entering main");
        try {
            Integer.parseInt("x");
        } catch (NumberFormatException e) {
            log.err(e);
        }
        // the writer is a daemon thread: give it a moment before the program ends
        Thread.sleep(500);
        log.setEnable(false, args[0]);
    }
}
