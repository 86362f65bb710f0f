// Stand-in for the PGX client library: a session on the engine or server, keeping what it is given.
package oracle.pgx.api;

import java.util.concurrent.TimeUnit;

public class PgxSession {
    final String name;
    private final Long idleTimeout;
    private final Long taskTimeout;
    private final TimeUnit unit;
    private String keystore;
    private boolean destroyed;

    PgxSession(String name, Long idleTimeout, Long taskTimeout, TimeUnit unit) {
        this.name = name;
        this.idleTimeout = idleTimeout;
        this.taskTimeout = taskTimeout;
        this.unit = unit;
    }

    public Analyst createAnalyst() {
        return new Analyst(this);
    }

    /**
     * This stub keeps only the path and ignores the password, whereas PGX registers the keystore
     * with the session.
     */
    public void registerKeystore(String keystorePath, char[] keystorePassword) {
        keystore = keystorePath;
    }

    public void destroyAsync() {
        destroyed = true;
    }

    private String timeout(Long timeout) {
        return timeout == null ? "default" : timeout + " " + unit;
    }

    @Override
    public String toString() {
        return "PgxSession[name=" + name + ", idle timeout=" + timeout(idleTimeout) + ", task timeout="
                + timeout(taskTimeout) + (keystore == null ? "" : ", registered keystore " + keystore)
                + (destroyed ? ", destroyed" : "") + "]";
    }
}
