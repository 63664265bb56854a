/*
 * Holds one country row for a list: code, name and version are fixed by the constructor, and only
 * the checked flag changes afterwards.
 */
package com.fenlalor.client.core.models;

public class DataModel {

    private String countryCode;
    private String countryName;
    private String version;
    /**
     * The only mutable field; setChecked is its sole writer.
     */
    private boolean checked;

    public DataModel(String countryCode, String countryName, String version, boolean checked) {
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.version = version;
        this.checked = checked;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getVersion() {
        return version;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
