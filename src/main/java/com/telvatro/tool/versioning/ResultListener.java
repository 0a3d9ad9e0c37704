/*
 * Callback for a version check: valid, update required, invalid state with VersionInfo, or error.
 */
package com.telvatro.tool.versioning;

public abstract class ResultListener {

    public abstract void onValid();

    public abstract void updateRequired(VersionInfo versionInfo);

    public abstract void invalidState(VersionInfo versionInfo);

    public abstract void error();

}
