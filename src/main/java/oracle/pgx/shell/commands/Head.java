/*
 * Defines the ":head" command, which runs /bin/head and requires at least one argument.
 */
package oracle.pgx.shell.commands;

import org.codehaus.groovy.tools.shell.Groovysh;

public class Head extends AbstractUnixCommand {
    protected Head(Groovysh shell) {
        super(shell, "head");
    }

    @Override
    int minNumArgs() {
        return 1;
    }
}
