/*
 * Declares an empty interface with no methods for implementers to provide.
 */
package com.jalvalin.appinfo.device;

public interface IDeviceManager {
}
