// Stand-in for the PGX client library: builds the settings a client connects with; unset ones are left out.
package oracle.pgx.config;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ClientConfigBuilder {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public static ClientConfigBuilder forBaseUrl(String baseUrl) {
        return new ClientConfigBuilder().set("base_url", baseUrl);
    }

    public ClientConfigBuilder setUsername(String username) {
        return set("username", username);
    }

    public ClientConfigBuilder setPassword(String password) {
        return set("password", password);
    }

    public ClientConfigBuilder setAccessToken(String accessToken) {
        return set("access_token", accessToken);
    }

    public ClientConfigBuilder setPrefetchSize(Integer prefetchSize) {
        return set("prefetch_size", prefetchSize);
    }

    public ClientConfigBuilder setUploadBatchSize(Integer uploadBatchSize) {
        return set("upload_batch_size", uploadBatchSize);
    }

    public ClientConfigBuilder setRemoteFutureTimeout(Integer millis) {
        return set("remote_future_timeout", millis);
    }

    public ClientConfigBuilder setRemoteFuturePendingRetryInterval(Integer millis) {
        return set("remote_future_pending_retry_interval", millis);
    }

    public ClientConfigBuilder setEnableCctrace(boolean enable) {
        return set("cctrace", enable);
    }

    public ClientConfigBuilder setMaxClientHttpConnections(Integer maxConnections) {
        return set("max_client_http_connections", maxConnections);
    }

    public ClientConfigBuilder setClientServerInteractionMode(InteractionMode mode) {
        return set("interaction_mode", mode);
    }

    public ClientConfig build() {
        return new ClientConfig(new LinkedHashMap<>(values));
    }

    private ClientConfigBuilder set(String key, Object value) {
        if (value != null) {
            values.put(key, value);
        }
        return this;
    }
}
