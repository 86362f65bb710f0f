/*
 * Lists three modes, ON, OFF and ASK, with no behaviour of their own.
 */
package oracle.pgx.shell;

public enum Stacktrace {
    ON,OFF,ASK
}
