/*
 * Defines the ":cp" command, which runs /bin/cp with the given arguments.
 */
package oracle.pgx.shell.commands;

import org.codehaus.groovy.tools.shell.Groovysh;

public class Cp extends AbstractUnixCommand {
    protected Cp(Groovysh shell) {
        super(shell, "cp");
    }
}
