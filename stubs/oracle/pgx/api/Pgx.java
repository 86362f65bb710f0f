// Stand-in for the PGX client library: hands out the instance that a client config points at.
package oracle.pgx.api;

import oracle.pgx.config.ClientConfig;

public final class Pgx {
    /** The base URL that stands for the embedded engine: none. */
    public static final String EMBEDDED_URL = "";

    public static ServerInstance getInstance(ClientConfig config) {
        return new ServerInstance(config);
    }
}
