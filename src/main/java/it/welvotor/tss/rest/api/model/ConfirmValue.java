/*
 * One item Id with its Value flag, an entry in ReadConfirmation's list; missing keys read as 0 and
 * false.
 */
package it.welvotor.tss.rest.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfirmValue {
    @Expose
    @SerializedName("Id")
    public int id;
    @Expose
    @SerializedName("Value")
    public boolean value;
}
