/*
 * Maps a long to -1, 0 or 1 by its sign, and orders two booleans with true placed first.
 */
package com.jalvalin.appinfo.utils;

public class MathUtils {
    
    public static int sign(long value){
        if(value == 0) return 0;
        return value<0 ? -1 : 1;
    }

    public static int sign(boolean v1, boolean v2) {
        if(v1 == v2) return 0;
        return v1 ? -1 : 1;
    }
}
