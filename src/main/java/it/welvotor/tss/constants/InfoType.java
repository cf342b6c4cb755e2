/*
 * Gson maps the numeric codes 0 to 3 onto these information kinds; AlertDetailFragment sends
 * ALERT.
 */
package it.welvotor.tss.constants;

import com.google.gson.annotations.SerializedName;

public enum InfoType {
    @SerializedName("0")
    ALERT,
    @SerializedName("1")
    NEWS,
    @SerializedName("2")
    REQUEST,
    @SerializedName("3")
    STATUS
}
