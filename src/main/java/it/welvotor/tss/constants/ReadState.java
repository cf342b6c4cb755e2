/*
 * Read-status filter options, where ALL serializes as "null". The value field holds the string
 * resource id of each option's label, not the serialized text.
 */
package it.welvotor.tss.constants;

import com.google.gson.annotations.SerializedName;

import it.welvotor.tss.R;

public enum ReadState {
    @SerializedName("null")
    ALL(R.string.label_filters_all),
    @SerializedName("READED")
    READED(R.string.label_filters_readed),
    @SerializedName("UNREADED")
    UNREADED(R.string.label_filters_unreaded);

    private Integer value;

    ReadState(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
