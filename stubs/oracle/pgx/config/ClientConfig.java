// Stand-in for the PGX client library: the settings a client connects with. Secrets are not shown.
package oracle.pgx.config;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ClientConfig {
    private final Map<String, Object> values;

    ClientConfig(Map<String, Object> values) {
        this.values = values;
    }

    public String getBaseUrl() {
        return (String) values.get("base_url");
    }

    @Override
    public String toString() {
        Map<String, Object> shown = new LinkedHashMap<>(values);
        shown.replaceAll((key, value) -> key.equals("password") || key.equals("access_token") ? "****" : value);
        return "client config " + shown;
    }
}
