/*
 * User roles that Gson maps from their display names. getRoleName returns the same text as the
 * annotation, for example "Traveler" for TRAVELER, so the name is also available outside Gson.
 */
package it.welvotor.tss.constants;

import com.google.gson.annotations.SerializedName;

public enum Role {
    @SerializedName("Global Administrator")
    GLOBAL_ADMINISTRATOR("Global Administrator"),
    @SerializedName("Security Manager")
    SECURITY_MANAGER("Security Manager"),
    @SerializedName("Traveler")
    TRAVELER("Traveler"),
    @SerializedName("Learner")
    LEARNER("Learner"),
    @SerializedName("Assistant")
    ASSISTANT("Assistant"),
    @SerializedName("Viewer")
    VIEWER("Viewer");

    private String roleName;

    Role(String rolename) {
        roleName = rolename;
    }

    public String getRoleName() {
        return roleName;
    }
}
