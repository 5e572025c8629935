/*
 * One row of a detail list: either a title row, made by the title-only constructor, or a
 * name/value row with optional detail text, click flags, styling and attached data. isTitle tells
 * the two apart by whether title is non-null. The setters return this, so a row can be built and
 * configured in one chained expression.
 */
package com.jalvalin.appinfo.info;

import androidx.annotation.Nullable;

/**
 * 给每个应用详细信息
 */
public class GeneralInfo {
	public String title;
	public CharSequence name;
	public Object value;
	public String key;
	/**
	 * Whether the value can be clicked
	 */
	public boolean valueClickable;
	/**
	 * Whether the span in value can be clicked
	 */
	public boolean spanClickable;

	public int nameTextColor;
	public boolean nameTextItalic;
	public String detail;
	public boolean isShowFull;
	@Nullable
	public Object data;

	public GeneralInfo(String title){
		this.title=title;
	}
	public GeneralInfo(CharSequence name,Object value){
		this.name=name;
		this.value=value;
	}
	public GeneralInfo(CharSequence name,Object value,String detail){
		this.name=name;
		this.value=value;
		this.detail=detail;
	}
	public boolean isTitle(){
		return title!=null;
	}
	/**
	 * A null value shows as "none"; text values keep any spans, and other objects go through
	 * String.valueOf.
	 */
	public CharSequence getValueText(){
		if(value==null){
			return "none";
		}
		return (value instanceof CharSequence)? (CharSequence) value:String.valueOf(value);
	}
	public GeneralInfo setKey(String key) {
		this.key = key;
		return this;
	}
	public GeneralInfo setValueClickable(boolean valueClickable) {
		this.valueClickable = valueClickable;
		return this;
	}
	public boolean isValueClickable() {
		return valueClickable;
	}
	public GeneralInfo setSpanClickable(boolean spanClickable) {
		this.spanClickable = spanClickable;
		return this;
	}
	public boolean isSpanClickable() {
		return spanClickable;
	}
	/**
	 * Gives an empty string when name is null, so callers need no null check.
	 */
	public String getSimpleName(){
		return name != null ? InfoManager.getSimpleName(name.toString()) : "";
	}
	@Override
	public String toString(){
		return name+"="+value+", "+detail;
	}
}
