package oracle.pgx.shell;

import org.apache.commons.lang3.StringUtils;

/**
 * Names of the shell's javadoc data.
 */
public final class JavadocConverter {

    /**
     * The key of a method as a user types it, e.g. {@code m(String, int)} gives {@code m(String,int)}.
     */
    public static String sanitizeKey(String method) {
        // Removes every kind of whitespace, including tabs and newlines; null gives null.
        return StringUtils.deleteWhitespace(method);
    }
}
