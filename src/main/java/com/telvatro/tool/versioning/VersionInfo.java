/*
 * Read-only model of the version answer with no setters. validVersion and lastVersion are strings,
 * so they must be parsed before they can be compared as codes.
 */
package com.telvatro.tool.versioning;

// ver.json: status 0 means the server is open; versions are version codes
public class VersionInfo {
    private int status;
    private String validVersion;
    private String lastVersion;
    private String description;
    private String hintMsg;

    public int getStatus() {
        return status;
    }

    public String getValidVersion() {
        return validVersion;
    }

    public String getLastVersion() {
        return lastVersion;
    }

    public String getDescription() {
        return description;
    }

    public String getHintMsg() {
        return hintMsg;
    }
}
