/*
 * Holds an int version code that Gson fills from the JSON field versionCode.
 */
package gr.welrelin.evotion.entity;

import com.google.gson.annotations.SerializedName;

public class ApkVersion {

    @SerializedName("versionCode")
    private int versionCode;

    public int getVersionCode() {
        return versionCode;
    }
}
