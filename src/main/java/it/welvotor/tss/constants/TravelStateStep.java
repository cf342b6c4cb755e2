/*
 * Steps of a trip, decoded from the codes 0 to 4, each with an icon resource and a label resource.
 */
package it.welvotor.tss.constants;

import com.google.gson.annotations.SerializedName;

import it.welvotor.tss.R;

public enum TravelStateStep {
    @SerializedName("0")
    STARTED(R.drawable.ic_flag, R.string.travel_step_start),
    @SerializedName("1")
    CHECKED_IN(R.drawable.ic_check, R.string.travel_step_checked_in),
    @SerializedName("2")
    LANDED(R.drawable.ic_plane, R.string.travel_step_landed),
    @SerializedName("3")
    ARRIVED(R.drawable.ic_map_marked, R.string.travel_step_arrived),
    @SerializedName("4")
    CANCELLED(R.drawable.ic_flag, R.string.travel_step_cancelled);

    private int icon;
    private int label;

    TravelStateStep(int icon, int label) {
        this.icon = icon;
        this.label = label;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * Only CANCELLED reports false here; it shares the flag icon with STARTED, so this flag is
     * what separates the two.
     */
    public boolean isVisible() {
        return this != CANCELLED;
    }

    public int getLabel() {
        return label;
    }
}
