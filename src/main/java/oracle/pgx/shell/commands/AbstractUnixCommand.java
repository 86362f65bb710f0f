package oracle.pgx.shell.commands;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import jline.console.completer.FileNameCompleter;

import oracle.pgx.common.util.ErrorMessages;
import oracle.pgx.common.util.FileUtils;

import org.codehaus.groovy.tools.shell.CommandSupport;
import org.codehaus.groovy.tools.shell.Groovysh;

/**
 *
 * Utility for extending shell support to allow execution a restricted set of
 * UNIX commands.
 *
 * Each command is builtin so that can be invoked using defined name instead of
 * command line. This is in contrast to general ability of invoking command line
 * commands from Groovy (what does not work in pgx-shell) or from Unix shell as
 * executable with sufficient abilities. This functionality is neccessary for
 * pgx-shell to allow Unix-like interaction with local file system from pgx-shell.
 *
 */
public abstract class AbstractUnixCommand extends CommandSupport {

    private static List<String> validateCommands(List<String> command) {
        return command;
    }

    private static ProcessBuilder buildProcess(List<String> commands) {
        return new ProcessBuilder(commands);
    }

    private final String path;

    private AbstractUnixCommand(Groovysh shell, String command, String path) {
        super(shell, ":" + command, command);

        // Only absolute executable paths are accepted, so the program is never looked up through
        // PATH.
        if (Paths.get(path).isAbsolute()) {
            this.path = path;
        } else {
            throw new IllegalArgumentException(ErrorMessages.getMessage("INVALID_PATH", path));
        }
    }

    protected AbstractUnixCommand(Groovysh shell, String command) {
        // The executable always comes from /bin, e.g. "ls" runs /bin/ls, registered as ":ls".
        this(shell, command, "/bin/" + command);
    }

    @Override
    public Object execute(@SuppressWarnings("rawtypes") List args) {
        try {
            // fail aborts the command, so a short argument list never starts a process.
            if (args.size() < minNumArgs()) {
                fail("expected at least " + minNumArgs() + " arguments. Got " + args.size());
            }

            List<String> command = new ArrayList<String>(args.size() + 1);
            command.add(path);
            command.addAll(args);
            ProcessBuilder builder = buildProcess(validateCommands(command));
            // stderr is merged into stdout so error text comes back as the command's output.
            builder.redirectErrorStream(true);

            Process process = builder.start();
            // Closing stdin gives commands that read input an immediate end-of-file instead of a
            // wait.
            process.getOutputStream().close();

            try (InputStream is = process.getInputStream()) {
                // Output is drained on another thread so a process that fills its pipe cannot
                // stall waitFor.
                FutureTask<String> reader = new FutureTask<>(() -> FileUtils.toString(is));
                new Thread(reader).start();
                // Waits at most 5 seconds; on timeout, whatever output was read becomes the
                // failure message.
                boolean status = process.waitFor(5, TimeUnit.SECONDS);
                String stdout = reader.get();

                if (!status) {
                    fail(stdout);
                }
                return stdout;
            }
        } catch (InterruptedException | ExecutionException | IOException e) {
            fail(e.getMessage());
        }

        return null;
    }

    int minNumArgs() {
        return 0;
    }

    /**
     * Create completors for the command, defaults to using Files completer.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    protected List createCompleters() {
        // One file-name completer for each of the first ten arguments; the trailing null ends the
        // list.
        List list = new ArrayList();
        for (int i = 0; i < 10; i++) {
            list.add(new FileNameCompleter());
        }
        list.add(null);
        return list;
    }


}
