/*
 * Risk levels read from the codes 0 to 4, each holding its color as a packed ARGB int.
 */
package it.welvotor.tss.constants;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

public enum RiskRating {
    @SerializedName("0")
    ND("#ffffff"),
    @SerializedName("1")
    LOW("#65e665"),
    @SerializedName("2")
    MEDIUM("#ff9900"),
    @SerializedName("3")
    HIGH("#ff1a1a"),
    @SerializedName("4")
    EXTREME("#b30000");

    private int color;

    /**
     * Color.parseColor turns the hex string into an int once, when the enum is first loaded;
     * "#65e665" becomes 0xFF65E665.
     */
    RiskRating(String riskColor) {
        this.color = Color.parseColor(riskColor);
    }

    public int getColor() {
        return color;
    }

}
