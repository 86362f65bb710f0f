/*
 * Defines ":version" (or ":v"), which has Console print the version to this command's IO. Any
 * arguments are ignored.
 */
package oracle.pgx.shell.commands;

import java.util.List;

import oracle.pgx.shell.Console;

import org.codehaus.groovy.tools.shell.CommandSupport;
import org.codehaus.groovy.tools.shell.Groovysh;

/**
 * Command that prints the PGX version.
 *
 */
public class VersionCommand extends CommandSupport {
    protected VersionCommand(Groovysh shell) {
        super(shell, ":version", ":v");
    }

    public Object execute(List args) {
        Console.printVersion(io);
        // The version is already written by Console, so nothing else is returned.
        return null;
    }
}
