/*
 * Profile of the logged-in user, with Gson mapping each JSON key onto a field; roles and claims
 * arrive as lists of the Role and Claim constants. It is Serializable, so it can travel in a
 * Bundle or Intent extra.
 */
package it.welvotor.tss.rest.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.welvotor.tss.constants.Claim;
import it.welvotor.tss.constants.Role;

import java.io.Serializable;
import java.util.List;

/**
 * The logged-in user's data, sent in Settings under "UserInfo".
 */
public class UserInfo implements Serializable {

    @Expose
    @SerializedName("Email")
    public String email;

    @Expose
    @SerializedName("Name")
    public String name;

    @Expose
    @SerializedName("Surname")
    public String surname;

    @Expose
    @SerializedName("Company")
    public String company;

    @Expose
    @SerializedName("TravelerCode")
    public String travelerCode;

    @Expose
    @SerializedName("Language")
    public String language;

    @Expose
    @SerializedName("Roles")
    public List<Role> roles;

    @Expose
    @SerializedName("Claims")
    public List<Claim> claims;

    /**
     * Name and surname, e.g. "Anna Bianchi".
     */
    public String getFullName() {
        // No null check: with name null and surname "Rossi" the result is "null Rossi".
        return name + " " + surname;
    }
}
