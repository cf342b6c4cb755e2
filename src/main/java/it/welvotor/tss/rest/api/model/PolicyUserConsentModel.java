/*
 * One consent declaration inside a Policy: its text, whether agreement is required, and whether
 * the user agreed.
 */
package it.welvotor.tss.rest.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PolicyUserConsentModel implements Serializable {

    @Expose
    @SerializedName("Id")
    public Long id;

    @Expose
    @SerializedName("RequireAgree")
    public Boolean requireAgree;

    @Expose
    @SerializedName("DeclarationDescription")
    public String declarationDescription;

    /**
     * A boxed Boolean, so a missing key leaves null, which is not the same as false.
     */
    @Expose
    @SerializedName("UserHasAgreed")
    public Boolean userHasAgreed;


}
