/*
 * Holds the recorder's status as Gson parses it from the info response: snake_case JSON keys map
 * to fields through SerializedName, and fields without it use their own names. It is Serializable,
 * so it can travel as an Intent extra. Only recording has a setter; every other field is set by
 * parsing. equals and hashCode cover all twelve fields, so a poll that returns identical values
 * yields an equal object.
 */
package com.fenlalor.client.core.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * Parsed from the info/ response. The JSON keys use snake_case names. The progress is in seconds
 * and the spaces are in MB.
 */
public class SystemInfo implements Serializable {

    /**
     * Plain key "recording"; the only field with a setter.
     */
    private boolean recording;
    @SerializedName("recording_progress")
    private int recordingProgress;
    @SerializedName("has_storage")
    private boolean hasStorage;
    @SerializedName("has_gps")
    private boolean hasGps;
    @SerializedName("processing_emergency")
    private boolean processingEmergency;
    @SerializedName("minor_version")
    private int minorVersion;
    /**
     * version and sn are the only reference fields; both may be null when the key is absent.
     */
    private String version;
    private String sn;
    @SerializedName("total_space")
    private int totalSpace;
    @SerializedName("free_space")
    private int freeSpace;
    @SerializedName("filled_space")
    private int filledSpace;
    @SerializedName("battery_level")
    private int batteryLevel;

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public int getRecordingProgress() {
        return recordingProgress;
    }

    public boolean hasStorage() {
        return hasStorage;
    }

    public boolean hasGps() {
        return hasGps;
    }

    public boolean isProcessingEmergency() {
        return processingEmergency;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public String getVersion() {
        return version;
    }

    public String getSn() {
        return sn;
    }

    public int getTotalSpace() {
        return totalSpace;
    }

    public int getFreeSpace() {
        return freeSpace;
    }

    public int getFilledSpace() {
        return filledSpace;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SystemInfo that = (SystemInfo) o;
        // Compares every field; the two strings go through Objects.equals, so two nulls count as
        // equal.
        return recording == that.recording &&
                recordingProgress == that.recordingProgress &&
                hasStorage == that.hasStorage &&
                hasGps == that.hasGps &&
                processingEmergency == that.processingEmergency &&
                minorVersion == that.minorVersion &&
                totalSpace == that.totalSpace &&
                freeSpace == that.freeSpace &&
                filledSpace == that.filledSpace &&
                batteryLevel == that.batteryLevel &&
                Objects.equals(version, that.version) &&
                Objects.equals(sn, that.sn);
    }

    @Override
    public int hashCode() {
        // Uses the same twelve fields as equals; a field added to one must be added to the other,
        // or equal objects could hash differently.
        return Objects.hash(recording, recordingProgress, hasStorage, hasGps, processingEmergency, minorVersion,
                version, sn, totalSpace, freeSpace, filledSpace, batteryLevel);
    }
}
