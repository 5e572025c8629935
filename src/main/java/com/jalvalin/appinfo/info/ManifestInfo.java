/*
 * Holds a manifest version string and a gradle version string, both set through the constructor.
 */
package com.jalvalin.appinfo.info;

public class ManifestInfo{
	public String manifestVersion;
	public String gradleVersion;
	public ManifestInfo(String manifestVersion, String gradleVersion){
		this.manifestVersion = manifestVersion;
		this.gradleVersion = gradleVersion;
	}
}
