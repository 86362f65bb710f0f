/*
 * Defines the ":mv" command, which runs /bin/mv with the given arguments.
 */
package oracle.pgx.shell.commands;

import org.codehaus.groovy.tools.shell.Groovysh;

public class Mv extends AbstractUnixCommand {
    protected Mv(Groovysh shell) {
        super(shell, "mv");
    }
}
