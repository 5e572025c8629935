/*
 * Pairs a name with a flag marking it as a package rather than a class.
 */
package com.jalvalin.appinfo.parse;

public class ClassEntry {

    public String name;
    public boolean isPackage;

    public ClassEntry() {
    }

    public ClassEntry(String name, boolean isPackage) {
        this.name = name;
        this.isPackage = isPackage;
    }
}
