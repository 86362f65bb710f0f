package oracle.pgx.shell;

import groovy.lang.Closure;

import java.io.IOException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.codehaus.groovy.tools.shell.IO;
import org.codehaus.groovy.tools.shell.InteractiveShellRunner;

/**
 * Error handler of the runner: prints the error in red and its stack trace as --stacktrace says, asking
 * the user first when it says ASK.
 */
class OnError extends Closure<Object> {
    private final InteractiveShellRunner runner;
    private final IO io;
    private final Stacktrace stacktrace;

    OnError(InteractiveShellRunner runner, IO io, Stacktrace stacktrace) {
        super(runner);
        this.runner = runner;
        this.io = io;
        this.stacktrace = stacktrace;
    }

    public Object doCall(Throwable cause) throws IOException {
        // getMessage gives the short class name and the message, e.g. "ArithmeticException:
        // Division by zero".
        io.err.println(AbstractConsole.makeRed(ExceptionUtils.getMessage(cause)));
        // Flushed before the question below, so the error shows ahead of it.
        io.err.flush();
        boolean print = stacktrace == Stacktrace.ON;
        if (stacktrace == Stacktrace.ASK) {
            // Only "y" or "Y" prints; Enter alone, any other answer, or null at end of input means
            // no.
            print = "y".equalsIgnoreCase(runner.getReader().readLine("print the stack trace? [y/N] "));
        }
        if (print) {
            cause.printStackTrace(io.err);
            io.err.flush();
        }
        return null;
    }
}
