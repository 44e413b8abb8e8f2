package config;

/**
 * The server type from config.properties: 1 selects the dbsrms/ paths, any other value the rms/
 * paths.
 */
public class ServerConfig {
    private static final ServerConfig INSTANCE = new ServerConfig();

    private int serverType;

    private ServerConfig() {
        serverType = Integer.parseInt(AppConfig.load().getProperty("serverType").trim());
    }

    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    public int getServerType() {
        return serverType;
    }
}
