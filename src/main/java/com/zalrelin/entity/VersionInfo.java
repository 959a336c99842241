/*
 * Holds the result of a version check: an int update flag, the version, a url, a message, and
 * whether the update is forced.
 */
package com.zalrelin.entity;

/**
 * 版本information
 */
public class VersionInfo {

    public int update = 0;
    public String version;
    public String url = "";
    public String updateMsg = "";
    public boolean isForce = false;

}
