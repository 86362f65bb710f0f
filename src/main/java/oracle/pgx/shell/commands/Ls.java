/*
 * Defines the ":ls" command, which runs /bin/ls with the given arguments.
 */
package oracle.pgx.shell.commands;

import org.codehaus.groovy.tools.shell.Groovysh;

public class Ls extends AbstractUnixCommand {
    protected Ls(Groovysh shell) {
        super(shell, "ls");
    }
}
