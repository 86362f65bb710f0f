// Stand-in for the PGX client library: reads secrets from the terminal without echo.
package oracle.pgx.common.util;

import java.io.Console;

public class AuthConsole {
    private final Console console;

    public AuthConsole(Console console) {
        this.console = console;
    }

    /**
     * Reads a secret without echo; throws UnsupportedOperationException where there is no terminal.
     */
    public char[] readPassword(String prompt) {
        if (console == null) {
            throw new UnsupportedOperationException("no terminal to read a password from");
        }
        return console.readPassword("%s: ", prompt);
    }
}
