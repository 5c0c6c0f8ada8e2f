/*
 * Keeps one process-wide IGGConfiguration, created eagerly with the class, so every caller of
 * configuration() reads and writes the same settings object.
 */
package com.syvitia.sdk;

/**
 * Holds the one configuration of the SDK.
 */
public class IGGConfigurationManager {

    private static final IGGConfigurationManager instance = new IGGConfigurationManager();

    private final IGGConfiguration configuration = new IGGConfiguration();

    public static IGGConfigurationManager sharedInstance() {
        return instance;
    }

    public IGGConfiguration configuration() {
        return configuration;
    }
}
