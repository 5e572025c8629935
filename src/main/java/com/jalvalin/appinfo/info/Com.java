package com.jalvalin.appinfo.info;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ComponentInfo;

import com.jalvalin.appinfo.parse.ClassParser;
import com.jalvalin.appinfo.ui.OnComponentClickListener;

import java.util.List;

/**
 * An class representing component. The class contains component class
 * name, component type, whether it is the home page, etc.
 */
public class Com {
	/**
	 Type of Activity
	 */
	public static final int TYPE_ACTIVITY=0;
	/**
	 Type of Service
	 */
	public static final int TYPE_SERVICE=1;
	/**
	 Type of BroadcastReceiver
	 */
	public static final int TYPE_RECEIVER=2;
	/**
	 Type of ContentProvider
	 */
	public static final int TYPE_PROVIDER=3;

	public int type;
	public ComponentInfo info;

	/**
	 * State of component. Such as {@link android.content.pm.PackageManager#COMPONENT_ENABLED_STATE_DISABLED}
	 */
	public int state;
	/**
	 * Intent filters for this component
	 */
	public List<IntentFilter> filters;
	/**
	 * Is expanded, that will display {@link #details}
	 */
	public boolean isExpanded;
	/**
	 * Is the home page
	 */
	public boolean isHome;
	/**
	 * Is the launcher
	 */
	public boolean isLauncher;
	/**
	 * Resource info, such as icon, label
	 */
	public AppRes appRes;
	/**
	 * All detail infos of a component
	 */
	public List<GeneralInfo> details;
	
	/**
	 * Type must be one of the TYPE_ constants, and state is a component enabled state.
	 */
	public Com(int type,ComponentInfo info,int state){
		this.type=type;
		this.info=info;
		this.state=state;
	}
	/**
	 * Leaves type at 0, which is TYPE_ACTIVITY, and state at 0.
	 */
	public Com(ComponentInfo info){
		this.info=info;
	}

	public boolean isDisabled() {
		return AppManager.isComponentStateDisabled(state);
	}

	/**
	 * Builds the list once and caches it in details, so later calls ignore a different context or
	 * listener. Intent filter rows are appended after the component rows.
	 */
	public List<GeneralInfo> getDetails(Context context, OnComponentClickListener clickListener){
		if(details == null) {
			details = InfoManager.getComInfoList(context, this, clickListener);
			List<GeneralInfo> filterInfos = InfoManager.getIntentFilterList(filters);
			if (filterInfos != null) {
				details.addAll(filterInfos);
			}
		}
		return details;
	}
	
	/**
	 * Short class name derived from the full component path.
	 */
	public String getName(){
		return ClassParser.getSimpleName(getPath());
	}
	/**
	 * Throws when info is null.
	 */
	public String getPath(){
		return info.name;
	}
	/**
	 * Builds a fresh list on every call without touching the details cache; no click listener is
	 * passed because the text is not shown as clickable rows.
	 */
	public String getString(Context context){
		List<GeneralInfo> infos = InfoManager.getComInfoList(context,this, null);
		List<GeneralInfo> infoss = InfoManager.getIntentFilterList(filters);
		if(infoss!=null) {
			infos.addAll(infoss);
		}
		return info.name+"\n"+(infos == null ? "" : infos.toString());
	}
	/**
	 * A null info counts as not exported.
	 */
	public boolean isExported(){
		return info!=null && info.exported;
	}
}
