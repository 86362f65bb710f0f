// Stand-in for the PGX client library: the messages of its errors, by key.
package oracle.pgx.common.util;

import java.text.MessageFormat;
import java.util.Map;

public final class ErrorMessages {
    private static final Map<String, String> MESSAGES = Map.of(
            "EMPTY_BUFFER_EXPECTED", "expected an empty buffer, but it holds: {0}",
            "INVALID_PATH", "invalid path {0}: an absolute path is expected");

    public static String getMessage(String key, Object... args) {
        return MessageFormat.format(MESSAGES.get(key), args);
    }
}
