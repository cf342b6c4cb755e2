/*
 * Defines the time-window filters of 24, 48 and 72 hours back. Each pairs a label resource with
 * the same string that Gson reads and writes.
 */
package it.welvotor.tss.constants;

import com.google.gson.annotations.SerializedName;

import it.welvotor.tss.R;

public enum DateFrom {
    @SerializedName("-24") LAST_24_HOURS(R.string.label_filters_last_24_hours, "-24"),
    @SerializedName("-48") LAST_48_HOURS(R.string.label_filters_last_48_hours, "-48"),
    @SerializedName("-72") LAST_72_HOURS(R.string.label_filters_last_72_hours, "-72");

    private String value;
    private Integer label;

    DateFrom(Integer label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public Integer getLabel() {
        return label;
    }

    /**
     * Linear scan by exact string match: "-48" returns LAST_48_HOURS, while "-12" or null returns
     * null, so callers must handle a missing match.
     */
    public static DateFrom findByValue(String value) {
        for(DateFrom s : DateFrom.values()) {
            if(s.getValue().equals(value)) {
                return s;
            }
        }

        return null;
    }
}
