package oracle.pgx.shell;

import org.codehaus.groovy.runtime.InvokerHelper;

/**
 * Prints each result as Groovy shows it.
 */
public class DefaultResultInterceptor implements ResultInterceptor {
    @Override
    public String intercept(Object result) {
        // Uses Groovy's own rendering, e.g. a list shows as [1, 2, 3].
        return InvokerHelper.toString(result);
    }
}
