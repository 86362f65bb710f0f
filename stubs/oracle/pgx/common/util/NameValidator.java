// Stand-in for the PGX client library: checks paths before they are used.
package oracle.pgx.common.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class NameValidator {

    /**
     * Fails unless the path names a directory that can be written to.
     */
    public static void validateDirectoryPath(String path) throws IOException {
        Path directory = Paths.get(path);
        if (!Files.isDirectory(directory) || !Files.isWritable(directory)) {
            throw new IOException("not a writable directory: " + path);
        }
    }
}
