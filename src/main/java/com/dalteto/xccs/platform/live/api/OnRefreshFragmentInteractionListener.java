/*
 * Lets a fragment pass two boolean flags to its host through setEnable and OnRefreshState.
 */
package com.dalteto.xccs.platform.live.api;

public interface OnRefreshFragmentInteractionListener {

    void setEnable(boolean enable);
    void OnRefreshState(boolean enable);

}
