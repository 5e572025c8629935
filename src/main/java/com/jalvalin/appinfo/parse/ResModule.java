package com.jalvalin.appinfo.parse;

/**
 * A package block of a resource table, listed by its name.
 */
public class ResModule {
    public final int packageId;
    public final String name;

    public ResModule(int packageId, String name) {
        this.packageId = packageId;
        this.name = name;
    }

    /**
     * Lists and spinners that show the object by its text show this name.
     */
    @Override
    public String toString() {
        return name;
    }
}
