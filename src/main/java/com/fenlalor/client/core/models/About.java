/*
 * Gson model of the info response: a version string, plus total and filled space as ints.
 */
package com.fenlalor.client.core.models;

import com.google.gson.annotations.SerializedName;

public class About {

    @SerializedName("version")
    public String version;

    @SerializedName("total_space")
    public int totalSpace;

    @SerializedName("filled_space")
    public int filledSpace;
}
