/*
 * Serializable policy with a title, a description and its consent declarations. The list starts
 * empty, so it can be iterated even when the JSON omits the key.
 */
package it.welvotor.tss.rest.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Policy implements Serializable {

    @Expose
    @SerializedName("Title")
    public String title;

    @Expose
    @SerializedName("Description")
    public String description;

    @Expose
    @SerializedName("PolicyUserConsentModels")
    public List<PolicyUserConsentModel> policyUserConsentModels = new ArrayList<>();

}
