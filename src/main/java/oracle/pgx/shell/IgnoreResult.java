/*
 * Result closure whose doCall returns null without printing, so the results it receives are not
 * shown.
 */
package oracle.pgx.shell;

import groovy.lang.Closure;

/**
 * Result hook that prints nothing.
 */
class IgnoreResult extends Closure<Object> {
    IgnoreResult(Object owner) {
        super(owner);
    }

    public Object doCall(Object result) {
        return null;
    }
}
