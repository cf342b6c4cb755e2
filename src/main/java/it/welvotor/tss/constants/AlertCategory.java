/*
 * Maps the alert category codes in JSON through Gson onto constants that carry a string resource
 * label and, for the four real categories, an icon resource and a hex color string. ALL is read
 * from "null" and uses the one-argument constructor, so its icon stays 0 and its color stays null.
 */
package it.welvotor.tss.constants;

import com.google.gson.annotations.SerializedName;

import it.welvotor.tss.R;

public enum AlertCategory {
    @SerializedName("null")
    ALL(R.string.label_filters_all),
    @SerializedName("0")
    GENERICA(R.string.label_filters_category_generic, R.drawable.ic_alert_general, "#33cc33"),
    @SerializedName("1")
    DISASTRO(R.string.label_filters_category_disaster, R.drawable.ic_alert_storm, "#ffff1a"),
    @SerializedName("2")
    SICUREZZA(R.string.label_filters_category_security, R.drawable.ic_gps, "#ff0000"),
    @SerializedName("3")
    SALUTE(R.string.label_filters_category_health, R.drawable.ic_alert_plaster, "#ff9922");

    private int icon;
    private int label;
    private String color;

    AlertCategory(int label) {
        this.label = label;
    }

    AlertCategory(int label, int icon, String color) {
        this.label = label;
        this.icon = icon;
        this.color = color;
    }

    public int getIcon() {
        return icon;
    }

    public String getColor() {
        return color;
    }

    public int getLabel() {
        return label;
    }
}
