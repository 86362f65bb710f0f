// Stand-in for the PGX client library: the embedded engine or a remote server. Neither is rebuilt: the
// instance keeps what it is given and shows it in toString.
package oracle.pgx.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import oracle.pgx.common.util.FileUtils;
import oracle.pgx.config.ClientConfig;

public class ServerInstance {
    private final ClientConfig config;
    private boolean engineRunning;
    private String engineConfig;

    ServerInstance(ClientConfig config) {
        this.config = config;
    }

    public boolean isEmbeddedInstance() {
        return config.getBaseUrl().equals(Pgx.EMBEDDED_URL);
    }

    public boolean isEngineRunning() {
        return engineRunning;
    }

    /**
     * Only sets a flag in this stub, whereas PGX starts the embedded engine here.
     */
    public void startEngine() {
        engineRunning = true;
    }

    public void startEngine(InputStream engineConfig) throws IOException {
        this.engineConfig = FileUtils.toString(engineConfig).trim();
        startEngine();
    }

    public PgxSession createSession(String name, Long idleTimeout, Long taskTimeout, TimeUnit unit) {
        return new PgxSession(name, idleTimeout, taskTimeout, unit);
    }

    /**
     * Only clears the flag here; PGX shuts the engine down.
     */
    public void shutdownEngineNowIfRunning() {
        engineRunning = false;
    }

    @Override
    public String toString() {
        String engine = engineRunning ? "engine running" : "engine stopped";
        if (engineConfig != null) {
            engine += " with config " + engineConfig;
        }
        return "ServerInstance[" + (isEmbeddedInstance() ? "embedded, " + engine : "remote") + ", " + config + "]";
    }
}
