/*
 * Terminal front end of the shell: main hands AbstractConsole.run a factory that builds a Console
 * from each parsed Args, and the overrides supply the commands, history file, prompt and banner
 * the base class asks for.
 */
package oracle.pgx.shell;

import oracle.pgx.common.util.AuthConsole;
import oracle.pgx.shell.commands.Javadoc;
import oracle.pgx.shell.commands.LogLevel;
import oracle.pgx.shell.commands.TimingMode;
import oracle.pgx.shell.commands.VersionCommand;

import org.codehaus.groovy.tools.shell.IO;

/**
 * The PGX shell on the terminal.
 */
public class Console extends AbstractConsole {
    /**
     * Printed as is by --version, :version and the banner; ShellTest compares output against it.
     */
    static final String VERSION = "PGX Shell 1.0";

    public Console(IO io, Args args) {
        super(io, args, DEFAULT_RESULT_INTERCEPTOR, true, new AuthConsole(System.console()));
    }

    public static void main(String[] args) {
        run(args, Console::new);
    }

    public static void printVersion(IO io) {
        io.out.println(VERSION);
    }

    @Override
    protected Class[] getCommands() {
        return new Class[]{TimingMode.class, LogLevel.class, Javadoc.class, VersionCommand.class};
    }

    @Override
    protected String getHistoryFileName() {
        return ".pgx_history";
    }

    @Override
    protected String getInputPrompt() {
        return "pgx> ";
    }

    @Override
    protected void printVersionBanner(IO io) {
        printVersion(io);
    }
}
