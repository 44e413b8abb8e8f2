package config;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Objects;
import java.util.Properties;

/**
 * The app's settings from config.properties, which ships with the main code: the host of the
 * server, for the API and the chat socket alike.
 */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    private String host;

    private AppConfig() {
        host = load().getProperty("host");
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public String getHost() {
        return host;
    }

    /**
     * Reads config.properties through the class loader, as no Context is at hand.
     */
    static Properties load() {
        Properties properties = new Properties();
        try (InputStream in = AppConfig.class.getClassLoader().getResourceAsStream("config.properties")) {
            properties.load(Objects.requireNonNull(in, "config.properties is missing"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return properties;
    }
}
