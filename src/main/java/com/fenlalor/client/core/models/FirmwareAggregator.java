/*
 * Pairs the firmware info from the update server with the info reported by the device, and decides
 * whether an update is available. Both getters create an empty Firmware on first access, so
 * callers never receive null.
 */
package com.fenlalor.client.core.models;

import java.util.Objects;

public class FirmwareAggregator {

    private Firmware serverFirmware;
    private Firmware dvrFirmware;

    public Firmware getServerFirmware() {
        if (serverFirmware == null) {
            serverFirmware = new Firmware();
        }
        return serverFirmware;
    }

    public void setServerFirmware(Firmware serverFirmware) {
        this.serverFirmware = serverFirmware;
    }

    public Firmware getDvrFirmware() {
        if (dvrFirmware == null) {
            dvrFirmware = new Firmware();
        }
        return dvrFirmware;
    }

    /**
     * Returns true only when the server version is strictly greater, so equal versions give false.
     */
    public boolean isFirmwareNeedToBeUpdated() {
        return getServerFirmware().getVersion() > getDvrFirmware().getVersion();
    }

    /**
     * Compares the raw fields, so an unset null field differs from one already filled by a getter.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FirmwareAggregator that = (FirmwareAggregator) o;
        return Objects.equals(serverFirmware, that.serverFirmware) &&
                Objects.equals(dvrFirmware, that.dvrFirmware);
    }

    @Override
    public int hashCode() {
        return Objects.hash(serverFirmware, dvrFirmware);
    }
}
