/*
 * Serializable bundle parsed from the Settings JSON object. It holds interval values, an accuracy
 * filter and log level, support and branding text, a device-update date, languages, user info, and
 * policies with an agreed flag. Numbers and flags are boxed, so a key missing from the JSON leaves
 * null rather than 0 or false.
 */
package it.welvotor.tss.rest.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Settings implements Serializable {

    @Expose
    @SerializedName("StatusIntervalSec")
    public Integer statusIntervalSec;

    /**
     * The wire key itself is spelled "TrakingIntervalSec", so it must stay that way to match.
     */
    @Expose
    @SerializedName("TrakingIntervalSec")
    public Integer trakingIntervalSec;

    @Expose
    @SerializedName("PointsIntervalSec")
    public Integer pointsIntervalSec;

    @Expose
    @SerializedName("AccuracyFilter")
    public Integer accuracyFilter;

    @Expose
    @SerializedName("LogLevel")
    public Integer logLevel;

    @Expose
    @SerializedName("SupportPhoneNumber")
    public String supportPhoneNumber;

    @Expose
    @SerializedName("CompanyLogo")
    public String companyLogo;

    @Expose
    @SerializedName("EnvDesc")
    public String envDesc;

    @Expose
    @SerializedName("ResetPasswordUrl")
    public String resetPasswordUrl;

    @Expose
    @SerializedName("DeviceUpdate")
    public Date deviceUpdate;

    /**
     * Lists start empty, so a missing key gives an empty list instead of null.
     */
    @Expose
    @SerializedName("Languages")
    public List<String> languages = new ArrayList<>();

    @Expose
    @SerializedName("UserInfo")
    public UserInfo userInfo;

    @Expose
    @SerializedName("PoliciesAgreed")
    public Boolean policiesAgreed;

    @Expose
    @SerializedName("Policies")
    public List<Policy> policies = new ArrayList<>();

}
