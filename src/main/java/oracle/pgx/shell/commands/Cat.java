/*
 * Defines the ":cat" command, which runs /bin/cat with the given arguments.
 */
package oracle.pgx.shell.commands;

import org.codehaus.groovy.tools.shell.Groovysh;

public class Cat extends AbstractUnixCommand {
    protected Cat(Groovysh shell) {
        super(shell, "cat");
    }
}
