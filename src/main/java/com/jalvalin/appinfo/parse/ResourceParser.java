/*
 * Reads the resource table of an APK file through the ApkModule API and turns it into
 * ResourceEntry lists grouped by type name. setApkPath must be called before getPackageList or
 * parse, because both load the file from mApkPath again on each call and release the module with
 * destroy. getPackageList gives each package block as an id and name pair, and one of those ids is
 * what parse expects. getResources stands apart: it builds a Resources object from a class loader
 * for the APK.
 */
package com.jalvalin.appinfo.parse;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.reandroid.apk.ApkModule;
import com.reandroid.arsc.array.ResValueMapArray;
import com.reandroid.arsc.chunk.PackageBlock;
import com.reandroid.arsc.chunk.TableBlock;
import com.reandroid.arsc.item.StringItem;
import com.reandroid.arsc.value.Entry;
import com.reandroid.arsc.value.ResValue;
import com.reandroid.arsc.value.ValueType;
import com.jalvalin.appinfo.application.Dbg;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ResourceParser {
    private Context mContext;
    /**
     * Read by getPackageList and parse. If it is still null, new File(null) throws, the catch logs
     * the error, and both methods return null.
     */
    private String  mApkPath;
    private ApkModule mApkModule;

    public ResourceParser(Context context) {
        mContext = context;
    }

    /**
     * 获取包列表
     */
    public List<ResModule> getPackageList() {
        // Returns null on any failure, or when the table or the package list is absent. Otherwise
        // it returns one ResModule per package, in the order listPackages yields them, and the
        // list may be empty.
        ApkModule apkModule = null;
        try {
            apkModule = ApkModule.loadApkFile(new File(mApkPath));
            TableBlock tableBlock = apkModule.getTableBlock();
            if (tableBlock == null) {
                return null;
            }
            Iterable<PackageBlock> collection = tableBlock.listPackages();
            if (collection == null) {
                return null;
            }
            List<ResModule> list = new ArrayList<>();
            for (PackageBlock packageBlock : collection) {
                list.add(new ResModule(packageBlock.getId(), packageBlock.getName()));
            }
            apkModule.destroy();
            return list;
        } catch (Throwable throwable) {
            // Any Throwable, including a load failure, is logged through Dbg.print. The method
            // then falls through to the null return, after finally has released the module.
            Dbg.print(throwable.toString());
        } finally {
            if (apkModule != null) {
                try {
                    apkModule.destroy();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
        return null;
    }

    public Map<String, List<ResourceEntry>> parse(int packageId) {
        // Works in two passes. The first pass collects every resource of the package into a
        // LinkedHashMap keyed by resource id. The second pass converts each resource into a
        // ResourceEntry under its type key. A repeated id replaces the earlier value but keeps the
        // first position. The method returns null when the file, table or package can't be read,
        // or when the package has no resources.
        Map<String, List<ResourceEntry>> result = new HashMap<>();
        Map<Integer, com.reandroid.arsc.model.ResourceEntry> entryGroupMap = null;
        ApkModule apkModule = null;
        try {
            apkModule = ApkModule.loadApkFile(new File(mApkPath));
            TableBlock tableBlock = apkModule.getTableBlock();
            if (tableBlock == null) {
                apkModule.destroy();
                return null;
            }
            PackageBlock packageBlock = tableBlock.getPackageBlockById(packageId);
            if (packageBlock == null) {
                apkModule.destroy();
                return null;
            }
            // The map is created only after the package is found, so the null check below also
            // covers every failure before this point.
            entryGroupMap = new LinkedHashMap<>();
            Iterator<com.reandroid.arsc.model.ResourceEntry> resources = packageBlock.getResources();
            while (resources.hasNext()) {
                com.reandroid.arsc.model.ResourceEntry resource = resources.next();
                entryGroupMap.put(resource.getResourceId(), resource);
            }

        } catch (Throwable throwable) {
            Dbg.print(throwable.toString());
        }
        // If the first pass throws after some resources were added, the partial map is still
        // converted.
        if (entryGroupMap == null || entryGroupMap.isEmpty()) {
            return null;
        }
        for (Map.Entry<Integer, com.reandroid.arsc.model.ResourceEntry> entryGroupEntry : entryGroupMap.entrySet()) {
            try {
                int id = entryGroupEntry.getKey();
                com.reandroid.arsc.model.ResourceEntry entryGroup = entryGroupEntry.getValue();
                String type = entryGroup.getType();
                String name = entryGroup.getName();
                // The entry may be null. For most types that leaves value null, and for dimen the
                // getData call throws and is swallowed.
                Entry entry = entryGroup.get();
                // Resources without a type name get no row at all.
                if (type == null || type.isEmpty()) {
                    continue;
                }
                // Lists are created on first use, so the result only has keys for types that
                // actually occur.
                List<ResourceEntry> list = result.get(type);
                if (list == null) {
                    list = new ArrayList<>();
                    result.put(type, list);
                }
                ResValue resValue = entry == null ? null : entry.getResValue();
                ResourceEntry resourceEntry = new ResourceEntry();
                resourceEntry.id = id;
                resourceEntry.name = name;
                resourceEntry.type = type;
                // The listed types share the default branch with any unlisted type. A STRING-typed
                // value is stored as its string, and any other value as ResValue.toString().
                switch (type) {
                    case ResourceEntry.TYPE_ANIM:
                    case ResourceEntry.TYPE_ATTR:
                    case ResourceEntry.TYPE_BOOL:
                    case ResourceEntry.TYPE_FRACTION:
                    case ResourceEntry.TYPE_INTEGER:
                    case ResourceEntry.TYPE_ANIMATOR:
                    case ResourceEntry.TYPE_FONT:
                    case ResourceEntry.TYPE_INTERPOLATOR:
                    case ResourceEntry.TYPE_PLURALS:
                    default: {
                        if (resValue != null) {
                            if (resValue.getValueType() == ValueType.STRING) {
                                resourceEntry.value = resValue.getValueAsString();
                            } else {
                                resourceEntry.value = resValue.toString();
                            }
                        }
                        break;
                    }
                    case ResourceEntry.TYPE_COLOR: {
                        if (resValue != null) {
                            // Stores the raw data integer. ResourceEntry.toString later formats it
                            // as eight hex digits.
                            resourceEntry.value = resValue.getData();
                        }
                        break;
                    }
                    case ResourceEntry.TYPE_DIMEN: {
                        try {
                            // The data is a complex dimension. For example, 0x1001 has mantissa
                            // 16, integer radix and unit 1, so coerceToString gives "16.0dip". A
                            // null resValue makes getData throw, and value then stays null.
                            resourceEntry.value = TypedValue
                                    .coerceToString(TypedValue.TYPE_DIMENSION, resValue.getData());
                        } catch (Exception e) {
                        }

                        break;
                    }
                    case ResourceEntry.TYPE_DRAWABLE:
                    case ResourceEntry.TYPE_MIPMAP: {
                        // Stores the value's string form, and leaves value null when either the
                        // entry or its value is missing.
                        if (entry != null && resValue != null) {
                            String filePath = resValue.getValueAsString();
                            resourceEntry.value = filePath;
                        }
                        break;
                    }
                    case ResourceEntry.TYPE_MENU:
                    case ResourceEntry.TYPE_LAYOUT:
                    case ResourceEntry.TYPE_XML: {
                        if (resValue != null) {
                            resourceEntry.value = resValue.getValueAsString();
                        }
                        break;
                    }
                    case ResourceEntry.TYPE_STRING: {
                        if (resValue != null) {
                            // Reads the pool string that the data word points to. The value stays
                            // null when there is no pool item.
                            StringItem stringItem = resValue.getDataAsPoolString();
                            resourceEntry.value = stringItem == null ? null : stringItem.get();
                        }
                        break;
                    }
                    case ResourceEntry.TYPE_STYLE:
                    case ResourceEntry.TYPE_ARRAY: {
                        // Bag entries keep their items in a map array instead of a single
                        // ResValue. A missing or empty array leaves both value and data null.
                        if (entry != null) {
                            ResValueMapArray mapArray = entry.getResValueMapArray();
                            // Bag types keep their child count in value and their children as one
                            // line each in data.
                            if (mapArray != null && mapArray.size() != 0) {
                                resourceEntry.value = mapArray.size();
                                StringBuilder builder = new StringBuilder();
                                for (int i = 0; i < mapArray.size(); i++) {
                                    builder.append(mapArray.get(i).toString());
                                    builder.append('\n');
                                }
                                resourceEntry.data = builder.toString();
                            }
                        }
                        break;
                    }
                }
                // Added even when no value was set, so every typed resource gets a row. A throw
                // before this line drops only that one resource, and the loop continues.
                list.add(resourceEntry);
            } catch (Throwable throwable) {
                Dbg.print(throwable.toString());
            }
        }
        // The module is kept until the second pass has finished reading the entries taken from it.
        if (apkModule != null) {
            try {
                apkModule.destroy();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return result;
    }

    public void setApkPath(String apkPath) {
        mApkPath = apkPath;
    }

    public static Resources getResources(String apkPath) {
        // Passes the class loader that ClassParser.getClassLoader gives for the APK to a Resources
        // constructor that takes one ClassLoader, called through ClassParser.newInstance. The
        // method returns null when no loader comes back.
        DexClassLoader dexClassLoader = ClassParser.getClassLoader(apkPath);
        if (dexClassLoader != null) {
            return (Resources) ClassParser
                    .newInstance(Resources.class,
                            new Class<?>[]{ClassLoader.class},
                            new Object[]{dexClassLoader});
        }
        return null;
    }

}
