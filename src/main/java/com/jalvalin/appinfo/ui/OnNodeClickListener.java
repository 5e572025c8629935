/*
 * Declares no methods, so implementing it requires nothing from a class.
 */
package com.jalvalin.appinfo.ui;

public interface OnNodeClickListener {
}
