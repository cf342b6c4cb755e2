/*
 * Error payload holding an error code, a description and a message, built directly or parsed from
 * a JSON string.
 */
package it.welvotor.tss.rest.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.ToString;

@ToString
public class ErrorResponse {
    @SerializedName("error")
    @Expose
    public String error;

    @SerializedName("error_description")
    @Expose
    public String errorDescription;

    @SerializedName("Message")
    @Expose
    public String message;

    public ErrorResponse(){

    }

    public ErrorResponse(String errorCode, String errorText) {
        this.error = errorCode;
        this.errorDescription = errorText;
    }

    /**
     * Parses with a fresh default Gson, then merges message and description into one text.
     */
    public static ErrorResponse from(String error) {
        ErrorResponse errorResponse = new Gson().fromJson(error, ErrorResponse.class);
        // An empty body parses to null, and reads as an error with no parts.
        if(errorResponse == null) errorResponse = new ErrorResponse();
        // Nulls become empty strings so the format below never prints the word null.
        if(errorResponse.errorDescription == null) errorResponse.errorDescription = "";
        if(errorResponse.message == null) errorResponse.message = "";
        // Puts the message first, then a newline, then the description. For example, Message "Bad
        // input" with no description gives "Bad input\n". The message field itself is left
        // unchanged.
        errorResponse.errorDescription = String.format("%s\n%s", errorResponse.message, errorResponse.errorDescription);
        return errorResponse;
    }
}
