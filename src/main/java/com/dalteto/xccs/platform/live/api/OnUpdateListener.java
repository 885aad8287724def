/*
 * Update check result: either an available VersionPackage or a signal that none exists.
 */
package com.dalteto.xccs.platform.live.api;

import com.dalteto.xccs.platform.live.model.VersionPackage;

public interface OnUpdateListener {

    void onAvailable(VersionPackage version);

    void onNotAvailable();

}
