/*
 * Request body that saves the user's policy choices: device id, time stamp and the consents as a
 * raw JSON array built by the caller. Lombok @Data generates the accessors.
 */
package it.welvotor.tss.rest.api;

import com.google.gson.JsonArray;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import lombok.Data;

/**
 * Body of Authentication.saveUserPolicies. Each consent is an object {"Id": .., "HasAgreed": ..}.
 */
@Data
public class SaveUserPolicyRequest {

    @Expose
    @SerializedName("DeviceId")
    private String deviceId;

    @Expose
    @SerializedName("TimeStamp")
    private Date timeStamp;

    @Expose
    @SerializedName("Consents")
    private JsonArray consents;
}
