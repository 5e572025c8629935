/*
 * Reads the class names in an APK's dex and turns their dotted names into a package tree. parse
 * keeps each outer class name, then walks its segments, recording each segment under the key of
 * the package path before it. Each key therefore maps to its direct child packages and classes. A
 * null result means the dex could not be opened or read. EntrySet only wraps a string set.
 */
package com.jalvalin.appinfo.parse;

import com.jalvalin.appinfo.application.Dbg;

import dalvik.system.DexFile;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DexFileParser {

    public static final String ROOT_DIR = "";

    public static Map<String, Set<String>> parse(File apkFile) {
        Set<String> classList = new HashSet<>();
        try {
            DexFile dex = new DexFile(apkFile);
            Enumeration<String> entries =  dex.entries();
            if (entries != null) {
                while (entries.hasMoreElements()) {
                    String item = entries.nextElement();
                    if (item == null || item.isEmpty()) continue;
                    // Names containing a dollar sign (nested and anonymous classes) are dropped,
                    // so the tree holds only outer classes.
                    if (item.contains("$")) continue;
                    classList.add(item);
                }
            }
            dex.close();
        }
        catch (Throwable e) {
            Dbg.print(e.toString());
            return null;
        }
        Dbg.print("classList", classList.size());

        // key: parent package path, value: children prefixed with 'p' (package) or 'c' (class)
        Map<String, Set<String>> allEntryMap = new HashMap<>();
        StringBuilder pkg = new StringBuilder();
        for (String name : classList) {
            String[] nameParts = name.split("\\.");
            int count = nameParts.length;
            // Count is zero only for names made of dots alone, since split drops trailing empty
            // strings.
            if (count == 0) continue;

            pkg.setLength(0);

            for (int partIndex = 0; partIndex < count; partIndex++) {
                String keyPkg = pkg.toString();

                Set<String> entries = allEntryMap.get(keyPkg);
                if (entries == null) {
                    entries = new HashSet<>();
                    allEntryMap.put(keyPkg, entries);
                }
                char head = partIndex==count-1? 'c' : 'p';
                // For "com.a.B", the loop adds "pcom" under the root key, "pa" under "com" and
                // "cB" under "com.a"; shared prefixes reuse existing sets.
                entries.add(head + nameParts[partIndex]);

                // The dot goes before every segment except the first, so keys never start with a
                // dot.
                if (partIndex > 0) pkg.append('.');
                pkg.append(nameParts[partIndex]);
            }
        }
        return allEntryMap;
    }

    public static class EntrySet {
        public Set<String> data = new HashSet<>();
        public EntrySet() {
        }
        public EntrySet(Set<String> data) {
            this.data = data;
        }
    }

}
