package com.fenlalor.client.core.models;

/**
 * Parsed from versions.json of the update server. An empty one has version 0.
 */
public class Firmware {

    private int version;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return version == ((Firmware) o).version;
    }

    @Override
    public int hashCode() {
        return version;
    }
}
