/*
 * Stores the current and new firmware numbers as ints, formats them for display, and reports an
 * update when new exceeds current.
 */
package com.fenlalor.client.core.models;

public class FirmwareUpdate {

    private int currentVersion;
    private int newVersion;

    public FirmwareUpdate(int currentVersion, int newVersion) {
        this.currentVersion = currentVersion;
        this.newVersion = newVersion;
    }

    /**
     * Zero means unknown and shows as "-". For example, (0, 3) displays "-" and needs an update.
     */
    public String getCurrentVersion() {
        return currentVersion != 0 ? String.valueOf(currentVersion) : "-";
    }

    public void setCurrentVersion(int currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getNewVersion() {
        return String.valueOf(newVersion);
    }

    public void setNewVersion(int newVersion) {
        this.newVersion = newVersion;
    }

    public boolean isNeedUpdate() {
        return newVersion > currentVersion;
    }
}
