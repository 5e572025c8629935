/*
 * Wraps Android's Settings.Global, Settings.Secure and Settings.System tables in static put and
 * get helpers that take a Context and a setting name. Each helper returns false, null or 0 at once
 * when the Context is null. Otherwise it takes the application ContentResolver and calls the
 * matching Settings accessor. A Throwable from the provider is caught, such as a SecurityException
 * when the app lacks write permission: writers log it through LogMgr and return false, while
 * readers print the stack trace and return null or 0. No state is kept, so calls can come in any
 * order.
 */
package com.jalvalin.appinfo.device;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.jalvalin.appinfo.application.LogMgr;

public final class SystemSettings {

    /*
	 * setting Global.Values.
	 */
    public static boolean putGlobal(Context context, String name, Object value) {
        // Dispatches on the boxed runtime type of value. Integer, Long and Float go to the typed
        // setters; everything else, including null, Boolean and Double, falls through to storing
        // an empty string.
        if (context == null) return false;
        ContentResolver cr = context.getApplicationContext().getContentResolver();
        try {
            if (value instanceof String) {
                return Settings.Global.putString(cr, name, (String) value);
            } else if (value instanceof Integer) {
                return Settings.Global.putInt(cr, name, (Integer) value);
            } else if (value instanceof Long) {
                return Settings.Global.putLong(cr, name, (Long) value);
            } else if (value instanceof Float) {
                return Settings.Global.putFloat(cr, name, (Float) value);
            } else {
                // An unsupported type still overwrites the setting, with an empty string, and the
                // result of that write is returned.
                return Settings.Global.putString(cr, name, "");
            }

        } catch (Throwable e) {
            // After logging, execution falls through to return false, so false covers a refused
            // write, a thrown error and a null Context alike.
            LogMgr.e("putGlobal", e.toString());
        }
        return false;
	}

	
	/*
	 * 移除一个Global值
	 */
    public static boolean removeGlobal(Context context, String name) {
        // Removal here means overwriting with an empty string, so a later getGlobalString returns
        // "" rather than null.
        if (context == null) return false;
        ContentResolver cr = context.getApplicationContext().getContentResolver();
        try {
            return Settings.Global.putString(cr, name, "");
        } catch (Throwable e) {
            LogMgr.e("removeGlobal", e.toString());
        }
        return false;
	}
	
	/*
	 * setting Secure.Values.
	 */
    public static boolean putSecure(Context context, String name, Object value) {
        // Uses the same type dispatch as putGlobal, against the Secure table. Writing there needs
        // WRITE_SECURE_SETTINGS; without it the caught Throwable turns into false.
        if (context == null) return false;
        ContentResolver cr = context.getApplicationContext().getContentResolver();
        try {
            if (value instanceof String) {
                return Settings.Secure.putString(cr, name, (String) value);
            } else if (value instanceof Integer) {
                return Settings.Secure.putInt(cr, name, (Integer) value);
            } else if (value instanceof Long) {
                return Settings.Secure.putLong(cr, name, (Long) value);
            } else if (value instanceof Float) {
                return Settings.Secure.putFloat(cr, name, (Float) value);
            } else {
                return Settings.Secure.putString(cr, name, "");
            }

        } catch (Throwable e) {
            LogMgr.e("putSecure", e.toString());
        }
        return false;
	}

    /**
     * Uses the same type dispatch against the System table; a null or unsupported value stores an
     * empty string.
     */
    public static boolean putSystem(Context context, String name, Object value) {
        if (context == null) return false;
        ContentResolver cr = context.getApplicationContext().getContentResolver();
		try {
			if (value instanceof String) {
                return Settings.System.putString(cr, name, (String) value);
            } else if (value instanceof Integer) {
                return Settings.System.putInt(cr, name, (Integer) value);
            } else if (value instanceof Long) {
                return Settings.System.putLong(cr, name, (Long) value);
            } else if (value instanceof Float) {
                return Settings.System.putFloat(cr, name, (Float) value);
            } else {
                return Settings.System.putString(cr, name, "");
            }
        } catch (Throwable e) {
            LogMgr.e("putSystem", e.toString());
        }
        return false;
	}

    /**
     * Returns null both for an absent setting and for a null Context, so callers can't tell the
     * two apart.
     */
    public static String getGlobalString(Context c, String name) {
        if (c == null)
            return null;
        ContentResolver cr = c.getApplicationContext().getContentResolver();
        try {
            return Settings.Global.getString(cr, name);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
	}

    /**
     * getLong without a default throws SettingNotFoundException when the name is missing or not
     * numeric, so 0 means either a stored 0 or no usable value.
     */
    public static long getGlobalLong(Context c, String name) {
        if (c == null)
            return 0;
        ContentResolver cr = c.getApplicationContext().getContentResolver();
        try {
            return Settings.Global.getLong(cr, name);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
	}

    /**
     * A stored value outside int range, such as "3000000000", fails to parse here and also yields
     * 0.
     */
    public static int getGlobalInt(Context c, String name) {
        if (c == null)
            return 0;
        ContentResolver cr = c.getApplicationContext().getContentResolver();
        try {
            return Settings.Global.getInt(cr, name);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
	}

    /**
     * Absent names give null rather than an exception.
     */
    public static String getSecureString(Context c, String name) {
        if (c == null)
            return null;
        ContentResolver cr = c.getApplicationContext().getContentResolver();
        try {
            return Settings.Secure.getString(cr, name);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
	}

    /**
     * A missing or non-numeric Secure entry returns 0, like the Global readers.
     */
    public static int getSecureInt(Context c, String name) {
        if (c == null) return 0;
        ContentResolver cr = c.getApplicationContext().getContentResolver();
        try {
            return Settings.Secure.getInt(cr, name);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
	}

    public static int getSystemInt(Context c, String name) {
        if (c == null)
            return 0;
        ContentResolver cr = c.getApplicationContext().getContentResolver();
        try {
            return Settings.System.getInt(cr, name);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
	}

    /**
     * A stored integer string such as "5" parses as 5.0f; an absent name gives 0.
     */
    public static float getSystemFloat(Context c, String name) {
        if (c == null)
            return 0;
        ContentResolver cr = c.getApplicationContext().getContentResolver();
        try {
            return Settings.System.getFloat(cr, name);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
	}

    /**
     * A stored 3000000000 comes back intact here, whereas getSystemInt would fail to parse it and
     * return 0.
     */
    public static long getSystemLong(Context c, String name) {
        if (c == null)
            return 0;
        ContentResolver cr = c.getApplicationContext().getContentResolver();
        try {
            return Settings.System.getLong(cr, name);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
	}
}
