package oracle.pgx.shell;

import java.util.Arrays;

import jline.console.ConsoleReader;

import org.codehaus.groovy.tools.shell.InteractiveShellRunner;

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

    /**
     * Drops a Ctrl+C that came as the last line ended. Called before each prompt; the lock keeps it from running
     * between the handler's look at the main thread and its interrupt.
     */
    static synchronized void dropPending() {
        Thread.interrupted();
    }

    @Override
    public void handle(Signal signal) {
        // Holds the same lock as dropPending, so a pending interrupt cannot be cleared between the
        // stack check and interrupt().
        synchronized (CtrlCHandler.class) {
            // The stack is checked instead of a flag: while the main thread reads at the prompt,
            // an interrupt would carry over into the next line.
            if (Arrays.stream(mainThread.getStackTrace()).noneMatch(CtrlCHandler::isReading)) {
                mainThread.interrupt();
            }
        }
    }

    private static boolean isReading(StackTraceElement frame) {
        // && binds tighter than ||: any ConsoleReader frame counts, but an InteractiveShellRunner
        // frame counts only in readLine.
        return frame.getClassName().equals(ConsoleReader.class.getName())
                || frame.getClassName().equals(InteractiveShellRunner.class.getName())
                && frame.getMethodName().equals("readLine");
    }
}
