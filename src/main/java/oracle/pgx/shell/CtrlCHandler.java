package oracle.pgx.shell;

import java.util.Arrays;

import jline.console.ConsoleReader;

import sun.misc.Signal;
import sun.misc.SignalHandler;

/**
 * Ctrl+C interrupts the main thread, which stops the running line and goes back to the prompt. At the prompt,
 * where no line runs, it does nothing, so that the next line is not stopped.
 */
class CtrlCHandler implements SignalHandler {
    private final Thread mainThread;

    CtrlCHandler(Thread mainThread) {
        this.mainThread = mainThread;
    }

    @Override
    public void handle(Signal signal) {
        String reader = ConsoleReader.class.getName();
        if (Arrays.stream(mainThread.getStackTrace()).noneMatch(frame -> frame.getClassName().equals(reader))) {
            mainThread.interrupt();
        }
    }
}
