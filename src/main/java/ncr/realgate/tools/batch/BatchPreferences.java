/*
 * Copies the system properties serverID, jdbc, user, password, iowPath, snapPath and tracePath
 * into the user Preferences node "<appName>/context", then exits with 200. Preferences.put rejects
 * null, so each property must be set.
 */
package ncr.realgate.tools.batch;

import java.util.prefs.Preferences;

/**
 * バッチで使用するPreferenceに、システムプロパティの値を格納するクラス.
 * 
 */
public class BatchPreferences {
    public static void main(String[] args) {
        Preferences prefs = Preferences.userRoot().node(System.getProperty("appName"));
        Preferences pref = prefs.node("context");
        pref.put("serverID", System.getProperty("serverID"));

        pref.put("jdbc", System.getProperty("jdbc"));
        pref.put("user", System.getProperty("user"));
        pref.put("password", System.getProperty("password"));

        pref.put("iowPath", System.getProperty("iowPath"));
        pref.put("snapPath", System.getProperty("snapPath"));
        pref.put("tracePath", System.getProperty("tracePath"));
        System.exit(200);
    }
}
