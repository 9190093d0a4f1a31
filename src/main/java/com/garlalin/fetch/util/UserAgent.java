/*
 * Keeps a process-wide base user-agent string, seeded from the http.agent system property, and a
 * client app name in static fields. getuA joins them with the fixed version string into one value.
 */
package com.garlalin.fetch.util;

import android.util.Log;

public class UserAgent
{
    private static String uA             = System.getProperty("http.agent");
    private static String appName        = "";

    public static void setuA( String ua)
    {
        uA = ua;

        Log.d("Fetcher/UserAgent", "Adnet Version - " + getVersionName());
        Log.d("Fetcher/UserAgent", "Client App Name - " + getAppName());
    }

    public static String getuA()
    {
        // With uA "X" and app name "Demo" the result is "X [Z_AP/Demo;Z_V/3.4.0]"; an empty app
        // name drops the Z_AP part and gives "X [Z_V/3.4.0]".
        return uA + " ["
                + (getAppName().length() > 0 ? "Z_AP/" + getAppName() + ";" : "")
                + "Z_V/" + getVersionName()
                + "]";
    }

    public static String getVersionName()
    {
        return "3.4.0";
    }

    public static void setAppName(String name)
    {
        appName = name;
    }

    public static String getAppName()
    {
        return appName;
    }
}
