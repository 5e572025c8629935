/*
 * Groups intent filters by component kind: each map goes from a string key to that key's filter
 * list, and each starts empty rather than null.
 */
package com.jalvalin.appinfo.info;

import android.content.IntentFilter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppIntentFilter{
	public Map<String, List<IntentFilter>> activity = new HashMap<>();
	public Map<String, List<IntentFilter>> receiver = new HashMap<>();
	public Map<String, List<IntentFilter>> service = new HashMap<>();
	public Map<String, List<IntentFilter>> provider = new HashMap<>();
}
