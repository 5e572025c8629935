/*
 * Holds one X.509 certificate with its Signature and its SHA-256 and MD5 strings.
 */
package com.jalvalin.appinfo.info;

import android.content.pm.Signature;

import java.security.cert.X509Certificate;

public class CertInfo {
	public X509Certificate certificate;
	public Signature signature;
	public String certSHA256;
	public String certMD5;
}
