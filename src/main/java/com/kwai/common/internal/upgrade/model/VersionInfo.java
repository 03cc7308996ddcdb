/*
 * Holds one published version and moves it between JSON and Java objects. The JSON constructor and
 * toJSONObject use the same nine keys, so an object written out and read back keeps every field. A
 * null string is left out when written and comes back null. The getters and setters do no
 * checking: any value, including a negative size or an empty string, is kept as given.
 */
package com.kwai.common.internal.upgrade.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A published app version: its number and name, whether the upgrade is forced, where the apk is
 * and, once downloaded, where it lies and its md5. Saved as JSON (toJSONObject / the JSON
 * constructor) and by Java serialization.
 */
public class VersionInfo implements Serializable {

    /**
     * Fixed so that saved instances still read back after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * These keys are shared by reading and writing; renaming one loses that field in data saved
     * before the change.
     */
    private static final String KEY_PACKAGE = "package";
    private static final String KEY_VERSION = "version";
    private static final String KEY_VERSION_NAME = "version_name";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_FORCE = "force";
    private static final String KEY_URL = "url";
    private static final String KEY_SIZE = "size";
    private static final String KEY_MD5 = "md5";
    private static final String KEY_FILE_PATH = "download_file_path";

    private String packageName;
    private int version;
    private String versionName;
    private String description;
    /**
     * Public and also reached through isForce and setForce; both paths read and write the same
     * value.
     */
    public boolean force;
    private String url;
    private long size;
    private String md5;
    private String downloadFilePath;

    public VersionInfo() {
    }

    /**
     * Reads what toJSONObject wrote; missing keys keep their defaults.
     */
    public VersionInfo(JSONObject json) {
        // A null json throws NullPointerException here. Missing strings become null, missing
        // numbers 0 and a missing force false.
        packageName = json.optString(KEY_PACKAGE, null);
        version = json.optInt(KEY_VERSION);
        versionName = json.optString(KEY_VERSION_NAME, null);
        description = json.optString(KEY_DESCRIPTION, null);
        force = json.optBoolean(KEY_FORCE);
        url = json.optString(KEY_URL, null);
        size = json.optLong(KEY_SIZE);
        md5 = json.optString(KEY_MD5, null);
        downloadFilePath = json.optString(KEY_FILE_PATH, null);
    }

    /**
     * Null only if a value cannot be put (which the plain fields here never cause).
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // putOpt leaves null values out, so absent fields do not appear as keys at all.
            json.putOpt(KEY_PACKAGE, packageName);
            json.put(KEY_VERSION, version);
            json.putOpt(KEY_VERSION_NAME, versionName);
            json.putOpt(KEY_DESCRIPTION, description);
            json.put(KEY_FORCE, force);
            json.putOpt(KEY_URL, url);
            json.put(KEY_SIZE, size);
            json.putOpt(KEY_MD5, md5);
            json.putOpt(KEY_FILE_PATH, downloadFilePath);
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The apk's size in bytes as published.
     */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public void setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
    }
}
