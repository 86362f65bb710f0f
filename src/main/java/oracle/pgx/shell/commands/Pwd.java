/*
 * Defines the ":pwd" command, which runs /bin/pwd with the given arguments.
 */
package oracle.pgx.shell.commands;

import org.codehaus.groovy.tools.shell.Groovysh;

public class Pwd extends AbstractUnixCommand {
    protected Pwd(Groovysh shell) {
        super(shell, "pwd");
    }
}
