package oracle.pgx.shell;

/**
 * Receives the result of each line and says what the shell prints for it.
 */
public interface ResultInterceptor {
    /**
     * @return the text to print after the result prompt, or null to print nothing
     */
    String intercept(Object result);
}
