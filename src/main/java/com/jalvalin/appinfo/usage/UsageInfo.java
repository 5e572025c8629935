/*
 * Holds a package name, an app name and a usage time, all set by the constructor.
 */
package com.jalvalin.appinfo.usage;

public class UsageInfo {
    public String packageName, name;
    public long usageTime;

    public UsageInfo(String packageName, String name, long usageTime) {
        this.packageName = packageName;
        this.name = name;
        this.usageTime = usageTime;
    }
}
