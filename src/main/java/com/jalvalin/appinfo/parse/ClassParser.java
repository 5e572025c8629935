/*
 * Renders a loaded class as colored, Java-like source text and provides reflection helpers. A
 * caller picks the class with setPackage (an installed package) or setDexFile (a dex or APK path)
 * and then calls parse(). parse() loads the class and walks its fields, constructors, methods and
 * nested classes. As a side effect, that walk records every non-primitive type it prints into
 * mImportedClasses. Only after the walk does parse() emit the package line, then the import lines,
 * then the class body. The static helpers load classes through a package context or a
 * DexClassLoader, create instances, read public fields, invoke public methods, and list
 * superclasses or interfaces.
 */
package com.jalvalin.appinfo.parse;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClassParser {

    /**
     * Used only to create the target package's context when parse() follows the package route.
     */
    private Context mContext;
    private String packageName;
    private String dexPath;
    private String className;
    /**
     * Class loaded by the last parse(); makeClassName returns null while this is unset.
     */
    private Class mClass;
    /**
     * Cleared at the start of each parse(); being a HashSet, the import lines come out in no
     * particular order.
     */
    private Set<String> mImportedClasses = new HashSet<>(); //保存用到的系统类及导入的类
    private static int colorKey = Color.parseColor("#0000c0"); //蓝色
    private static int colorType = Color.parseColor("#8000FF"); //蓝色偏香一点
    private static int colorString = Color.parseColor("#ff0000"); //红色
    /**
     * Simple names at which getSuperClassList stops climbing.
     */
    private static List<String> mSystemClasses = makeSystemClassList();

    /**
     * Only simple names are stored, so a class named Activity in any package also matches.
     */
    private static List<String> makeSystemClassList() {
        List<String> classes = new ArrayList<>();
        classes.add(Activity.class.getSimpleName());
        classes.add(AppCompatActivity.class.getSimpleName());
        classes.add(FragmentActivity.class.getSimpleName());
        classes.add(Service.class.getSimpleName());
        classes.add(BroadcastReceiver.class.getSimpleName());
        classes.add(ContentProvider.class.getSimpleName());
        return classes;
    }

    public ClassParser(Context context) {
        mContext = context;
    }

    /**
     * parse() takes the package route whenever packageName is non-null.
     */
    public void setPackage(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }

    /**
     * setDexFile does not reset packageName, so a package set earlier still takes precedence in
     * parse().
     */
    public void setDexFile(String dexPath, String className) {
        this.dexPath = dexPath;
        this.className = className;
    }

    /**
     * Returns null when the class cannot be loaded. Otherwise returns the package line, the
     * imports and the class body, each block followed by a blank line.
     */
    public CharSequence parse() {
        mImportedClasses.clear();
        if (this.packageName != null) {
            mClass = forClass(mContext, packageName, this.className);
        }
        else {
            mClass = null;
            ClassLoader loader = getClassLoader(this.dexPath);
            try {
                mClass = loader.loadClass(className);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (mClass == null) {
            return null;
        }

        SpannableStringBuilder output = new SpannableStringBuilder();
        // The body is built before anything else because makeClassName fills mImportedClasses
        // while the body is written; the import block depends on it.
        SpannableStringBuilder classInfo = parseClass(mClass, 0);

        if (mClass.getPackage() != null) {
            SpannableStringBuilder main = new SpannableStringBuilder();
            main.append(makeSpanString("package ", colorKey));
            main.append(mClass.getPackage().getName()).append('\n');
            main.append('\n');
            output.append(main);
        }
        // Entries are canonical names, so this drops the class itself only when className is given
        // in that form, as for a top-level class.
        mImportedClasses.remove(this.className);

        if (!mImportedClasses.isEmpty()) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            for (String cls : mImportedClasses) {
                builder.append(makeSpanString("import ", colorKey)).append(cls).append('\n');
            }
            builder.append('\n');
            output.append(builder);
        }

        output.append(classInfo);
        return output;
    }

    /**
     * Returns null when no package context can be created or when loading throws; the error is
     * only printed.
     */
    public static Class forClass(Context context, String appPackageName, String className) {
        Class clazz = null;
        ClassLoader loader = getClassLoader(context, appPackageName);
        if (loader != null) {
            try {
                clazz = loader.loadClass(className);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return clazz;
    }

    public static Context getPackageContext(Context context, String packageName) {
        try {
            // CONTEXT_INCLUDE_CODE makes the returned context's class loader able to load the
            // package's code; CONTEXT_IGNORE_SECURITY is passed along with it. Any failure yields
            // null.
            return context.createPackageContext(
                    packageName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY
            );
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ClassLoader getClassLoader(Context context, String packageName) {
        Context packageContext = getPackageContext(context, packageName);
        if (packageContext != null) {
            return packageContext.getClassLoader();
        }
        return null;
    }

    public static DexClassLoader getClassLoader(String dexPath) {
        try {
            // The optimized-output directory is the dex path plus a suffix, e.g. "/x/base.apk"
            // gives "/x/base.apk.tmp".
            String tempPath = dexPath + ".tmp";
            // The parent is the system class loader, so classes resolve against platform classes
            // rather than this app's own loader.
            return new DexClassLoader(dexPath, tempPath, null, DexClassLoader.getSystemClassLoader());
        }
        catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes four sections separated by blank lines, each indented one level deeper: declared
     * fields, public constructors only, declared methods, and nested classes rendered recursively.
     * Fields and methods include every access level, but inherited members are left out.
     */
    private SpannableStringBuilder parseClass(Class clazz, int level) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(parseClassBase(clazz, level)).append(" {\n");

        Field[] fields = clazz.getDeclaredFields();
        if (fields.length > 0) {
            for (Field field : fields) {
                builder.append(parseField(field, level + 1));
            }
        }
        builder.append('\n');

        Constructor[] constructors = clazz.getConstructors();
        if (constructors.length > 0) {
            for (Constructor cons : constructors) {
                builder.append(parseConstructor(cons, level + 1));
            }
        }
        builder.append('\n');

        Method[] methods = clazz.getDeclaredMethods();
        if (methods.length > 0) {
            for (Method method : methods) {
                builder.append(parseMethod(method, level + 1));
            }
        }
        builder.append('\n');

        Class[] classes = clazz.getDeclaredClasses();
        if (classes.length > 0) {
            for (Class cls : classes) {
                builder.append(parseClass(cls, level + 1));
                builder.append('\n');
            }
        }
        // The closing brace is indented to the class's own level, e.g. 4 spaces at level 1.
        builder.append(generateSpace(level * 4) + "}\n");

        return builder;
    }

    private CharSequence parseClassBase(Class clazz, int level) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        int mod = clazz.getModifiers();

        builder.append(generateSpace(level * 4));
        String modStr = Modifier.toString(mod);
        // Modifier.toString lists abstract and static for interfaces, e.g. a nested "public
        // abstract static interface" is shown as "public interface".
        if (Modifier.isInterface(mod)) {
            builder.append(makeSpanString(modStr.replace("abstract ", "").replace("static ", ""), colorKey)).append(' ');
        }
        else {
            builder.append(makeSpanString(modStr, colorKey));
            builder.append(' ').append(makeSpanString("class", colorKey)).append(' ');
        }
        builder.append(makeClassName(clazz));

        Class superClazz = clazz.getSuperclass();
        // Object, interfaces and primitives have no superclass, so they get no extends clause.
        if (superClazz != null) {
            builder.append(makeSpanString(" extends ", colorKey)).append(makeClassName(superClazz));
        }

        Class<?>[] interfaces = clazz.getInterfaces();
        if (interfaces.length > 0) {
            builder.append(makeSpanString(" implements ", colorKey));
            for (int i=0; i<interfaces.length; i++) {
                if (i > 0) builder.append(", ");
                builder.append(makeClassName(interfaces[i]));
            }
        }

        return builder;
    }

    private static SpannableString makeSpanString(String text, int color) {
        SpannableString string = new SpannableString(text);
        string.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return string;
    }

    /**
     * Returns an empty string for zero or negative counts; level 2 gives 8 spaces.
     */
    private static CharSequence generateSpace(int num) {
        StringBuilder builder = new StringBuilder();
        for (int i=0; i<num; i++) {
            builder.append(' ');
        }
        return builder;
    }

    /**
     * A null paramType selects the public no-arg constructor. Because getConstructor finds only
     * public constructors, anything else fails. Any failure, including an exception thrown by the
     * constructor, yields null.
     */
    public static Object newInstance(Class clazz, Class[] paramType, Object[] params) {
        Object obj = null;
        try {
            if (paramType == null) {
                Constructor cons = clazz.getConstructor();
                cons.setAccessible(true);
                obj = cons.newInstance();
            }
            else {
                Constructor cons = clazz.getConstructor(paramType);
                cons.setAccessible(true);
                obj = cons.newInstance(params);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * getField finds public fields, including inherited ones. Returns null both on failure (for
     * example a null obj) and when the field's value is null.
     */
    public static Object readField(Object obj, String name) {
        try {
            Class clazz = obj.getClass();
            Field field = clazz.getField(name);
            field.setAccessible(true);
            return field.get(obj);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The false fallback cannot be told apart from a field that really holds false.
     */
    public static boolean readFieldBool(Object obj, String name) {
        try {
            Class clazz = obj.getClass();
            Field field = clazz.getField(name);
            field.setAccessible(true);
            return field.getBoolean(obj);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * getInt also reads byte, short and char fields by widening them; any other type, or a missing
     * field, returns defValue.
     */
    public static int readFieldInt(Object obj, String name, int defValue) {
        try {
            Class clazz = obj.getClass();
            Field field = clazz.getField(name);
            field.setAccessible(true);
            return field.getInt(obj);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return defValue;
    }

    /**
     * getMethod matches public methods, including inherited ones. A void method and a failed call
     * both return null.
     */
    public static Object invokeMethod(Object obj, String methodName, Class[] paramType, Object[] params) {
        try {
            Class clazz = obj.getClass();
            Method method = clazz.getMethod(methodName, paramType);
            method.setAccessible(true);
            return method.invoke(obj, params);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Produces one line such as "public static int max (int, int){}", with an optional throws list
     * before the empty braces; every type passes through makeClassName and is therefore recorded
     * as an import.
     */
    private CharSequence parseMethod(Method method, int level) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(generateSpace(level * 4));
        int mod = method.getModifiers();
        builder.append(makeSpanString(Modifier.toString(mod), colorKey));
        Class type = method.getReturnType();
        builder.append(" ");
        builder.append(makeClassName(type)).append(" ");
        builder.append(method.getName()).append(" (");
        Class[] pTypes = method.getParameterTypes();
        for (int i=0; i<pTypes.length; i++) {
            type = pTypes[i];
            builder.append(makeClassName(type));
            if (i < pTypes.length-1) {
                builder.append(", ");
            }
        }
        builder.append(")");
        Class<?>[] exTypes = method.getExceptionTypes();
        if (exTypes.length > 0) {
            builder.append(makeSpanString(" throws ", colorKey));
            for (int i=0; i<method.getExceptionTypes().length; i++) {
                type = exTypes[i];
                builder.append(makeClassName(type));
                if (i < exTypes.length-1) {
                    builder.append(", ");
                }
            }
        }
        builder.append("{");
        builder.append("}\n");
        return builder;
    }

    /**
     * Same line shape as parseMethod, but without a return type and with the name taken from the
     * constructor.
     */
    private CharSequence parseConstructor(Constructor constructor, int level) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(generateSpace(level * 4));
        int mod = constructor.getModifiers();
        builder.append(makeSpanString(Modifier.toString(mod), colorKey));
        builder.append(" ");
        builder.append(makeConstructorName(constructor)).append(" (");
        Class[] pTypes = constructor.getParameterTypes();
        for (int i=0; i<pTypes.length; i++) {
            Class type = pTypes[i];
            builder.append(makeClassName(type));
            if (i < pTypes.length-1) {
                builder.append(", ");
            }
        }
        builder.append(")");
        Class<?>[] exTypes = constructor.getExceptionTypes();
        if (exTypes.length > 0) {
            builder.append(makeSpanString(" throws ", colorKey));
            for (int i=0; i<constructor.getExceptionTypes().length; i++) {
                Class type = exTypes[i];
                builder.append(makeClassName(type));
                if (i < exTypes.length-1) {
                    builder.append(", ");
                }
            }
        }
        builder.append("{");
        builder.append("}\n");
        return builder;
    }

    /**
     * Constructor.getName gives the binary class name, so "a.b.Outer$Inner" is shown as
     * "Outer$Inner".
     */
    private static String makeConstructorName(Constructor constructor) {
        return getSimpleName(constructor.getName());
    }

    /**
     * Returns null when cls or mClass is null.
     */
    private SpannableString makeClassName(Class cls) {
        if (cls == null || this.mClass == null) {
            return null;
        }
        String name = null;
        // An array imports its element class; primitives are never recorded as imports.
        Class element = cls;
        while (element.isArray()) {
            element = element.getComponentType();
        }
        if (!element.isPrimitive()) {
            name = element.getCanonicalName();
            // Anonymous and local classes have no canonical name, so their binary name is recorded
            // instead.
            if (name == null) {
                name = element.getName();
            }
            mImportedClasses.add(name);
        }
        // The shown name keeps array brackets: for String[][], "java.lang.String" is recorded and
        // "String[][]" is displayed.
        return makeSpanString(cls.getSimpleName(), colorType);
    }

    private CharSequence parseField(Field field, int level) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(generateSpace(level * 4));

        int mod = field.getModifiers();
        builder.append(makeSpanString(Modifier.toString(mod), colorKey));
        builder.append(' ');

        builder.append(makeClassName(field.getType()));
        builder.append(' ');
        builder.append(field.getName());
        try {
            // only static fields can be read without an instance
            field.setAccessible(true);
            // Reading a static field runs the class's static initializers if needed. For instance
            // fields this call throws, the error is caught, and the line ends without "= value".
            Object obj = field.get(null);
            if (obj != null) {
                builder.append(" = ");
                // Strings are quoted and colored red; other values use String.valueOf, e.g. "=
                // 42".
                if (obj instanceof String) {
                    builder.append("\"");
                    builder.append(makeSpanString((String) obj, colorString));
                    builder.append("\"");
                }
                else {
                    builder.append(String.valueOf(obj));
                }
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        builder.append(";\n");
        return builder;
    }

    /**
     * Keeps the text after the last dot: "a.b.C" gives "C", and a name without dots is returned
     * unchanged.
     */
    public static String getSimpleName(String name) {
        if (name == null) {
            return null;
        }
        String result;
        int index = name.lastIndexOf('.');
        // The upper bound keeps a name ending in a dot, such as "a.b.", unchanged instead of
        // producing an empty string.
        if (index > -1 && index < name.length()-1) {
            result = name.substring(index+1);
        }
        else {
            result = name;
        }
        return result;
    }

    /**
     * Starts from the direct superclass, so the class itself is never listed. Returns null if
     * loading fails, and an empty list when the direct superclass is already a listed system
     * class.
     */
    public static List<Class> getSuperClassList(Context context, String packageName, String className) {
        Class clazz = forClass(context, packageName, className);
        if (clazz == null) {
            return null;
        }
        List<Class> list = new ArrayList<>();
        do {
            clazz = clazz.getSuperclass();
            if (clazz == null) {
                break;
            }
            // The matching system class itself is excluded. For example, MyActivity extends
            // BaseActivity extends AppCompatActivity gives [BaseActivity]; a chain that never
            // matches ends with java.lang.Object.
            if (mSystemClasses.contains(clazz.getSimpleName())) {
                break;
            }
            list.add(clazz);
        } while (true);
        return list;
    }

    /**
     * Lists only the interfaces the class declares directly, not inherited ones. Returns null when
     * loading fails or none are declared.
     */
    public static List<Class> getInterfaceList(Context context, String packageName, String className) {
        Class clazz = forClass(context, packageName, className);
        if (clazz == null) {
            return null;
        }
        List<Class> list = null;
        Class<?>[] interfaces = clazz.getInterfaces();
        if (interfaces.length > 0) {
            // Copied into an ArrayList so callers get a modifiable list.
            list = new ArrayList(Arrays.asList(interfaces));
        }
        return list;
    }

}
