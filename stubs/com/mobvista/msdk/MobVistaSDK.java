/* Stand-in for the MobVista SDK; failNextLoad (test switch) makes the next MobVista video or native load fail. */
package com.mobvista.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDK {
    public static boolean failNextLoad;

    /**
     * Returns an empty map that ignores both ids, whereas the real SDK puts them into the map.
     */
    public Map<String, String> getMVConfigurationMap(String appId, String appKey) { return new HashMap<>(); }

    public void init(Map<String, String> config, Context context) {}

    public void preload(Map<String, Object> properties) {}
}
