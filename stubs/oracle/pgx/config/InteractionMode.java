// Stand-in for the PGX client library: how the client waits for the server's answers.
package oracle.pgx.config;

public enum InteractionMode {
    BLOCKING, POLLING
}
