/*
 * Holds one shared, mutable set of debug switches, all off or null by default; AppConfig.init
 * reads fakeVersionName to override the reported app version.
 */
package app.config;

public abstract class SettingsHolder {

    public static class DebugSettings {
        public String fakeVersionName = null;
        public boolean debugMode = false;
        public boolean verbose = false;
        public boolean logEnabled = false;
        public String proxyHost = null;
        public boolean useProxy = false;
        public boolean debugReport = false;
        public boolean autoRefresh = false;

    }

    public static DebugSettings settings = new DebugSettings();

}
