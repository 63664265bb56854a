/*
 * Holds one recorder archive entry as parsed from JSON, plus two fields the app sets afterwards:
 * whether a downloaded copy exists locally and where it is. Only is_video needs an explicit key;
 * the other JSON keys match the field names. Entries order by their date alone.
 */
package com.fenlalor.client.core.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One entry of the archive/ list. The date is a unix time in seconds and the size is in KB.
 */
public class Archive implements Comparable<Archive> {

    private String name;
    public String file;
    public String preview;
    public long size;
    @SerializedName("is_video")
    public boolean isVideo;
    private boolean emergency;
    private long date;
    private boolean hasLocalFile;
    private String localFilePath;

    public String getName() {
        return name;
    }

    public Date getDate() {
        // Seconds become milliseconds in long arithmetic: a date of 1700 gives new Date(1700000).
        return new Date(date * 1000);
    }

    public boolean isEmergency() {
        return emergency;
    }

    public void setEmergency(boolean emergency) {
        this.emergency = emergency;
    }

    public boolean hasLocalFile() {
        return hasLocalFile;
    }

    public void setHasLocalFile(boolean hasLocalFile) {
        this.hasLocalFile = hasLocalFile;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    @Override
    public int compareTo(Archive o) {
        // Ascending by the raw seconds value; two entries with the same date compare as 0.
        return Long.compare(date, o.date);
    }
}
