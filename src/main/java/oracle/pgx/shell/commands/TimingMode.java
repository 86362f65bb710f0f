/*
 * Shows or sets the Shell's timing flag. With no argument it reports the current state. Otherwise
 * it parses the first argument and stores the result with setTiming.
 */
package oracle.pgx.shell.commands;

import java.util.List;

import oracle.pgx.shell.Shell;

import org.codehaus.groovy.tools.shell.CommandSupport;
import org.codehaus.groovy.tools.shell.Groovysh;

/**
 * A mode which prints the time it takes to execute each Console line.
 *
 */
public class TimingMode extends CommandSupport {
    private final Shell shell;

    /**
     * Shell.execute compares line prefixes against both names, so changing either one changes
     * which lines are not timed.
     */
    public static final String COMMAND = ":timing";
    public static final String SHORT_COMMAND = ":t";

    protected TimingMode(Groovysh shell) {
        super(shell, COMMAND, SHORT_COMMAND);
        // The cast fails with ClassCastException unless the command is registered on a Shell.
        this.shell = (Shell) shell;
    }

    @Override
    public Object execute(@SuppressWarnings("rawtypes") List args) {
        if (args.size() == 0) {
            // only query the timing status
            return "timing is currently turned " + (shell.isTimingOn() ? "ON" : "OFF");
        }
        final String arg = (String) args.get(0);
        final boolean timing;
        if (arg.equalsIgnoreCase("on")) {
            timing = true;
        } else if (arg.equalsIgnoreCase("off")) {
            timing = false;
        } else {
            // Anything other than "on" or "off" goes to parseBoolean, so "TRUE" turns timing on,
            // while "yes" or "1" turns it off.
            timing = Boolean.parseBoolean(arg);
        }
        shell.setTiming(timing);
        return "timing turned " + (timing ? "ON" : "OFF");
    }

}
