/*
 * Carries a tracking id, a request id and a Settings object as Gson-mapped JSON, and exposes the
 * settings through ReceiveSettings.
 */
package it.welvotor.tss.rest.api.model.tracking;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.welvotor.tss.rest.api.model.ReceiveSettings;
import it.welvotor.tss.rest.api.model.Settings;

public class TrackingState implements ReceiveSettings {

  @Expose
  @SerializedName("TrackingId")
  public Integer trackingId;

  @Expose
  @SerializedName("RequestId")
  public Integer requestId;

  @Expose
  @SerializedName("Settings")
  public Settings settings;

  @Override
  public Settings getSettings() {
    return settings;
  }

  @Override
  public String toString() {
    // A fresh default Gson ignores the Expose marks and leaves out null fields, so the output can
    // differ from the mapped form.
    return new Gson().toJson(this);
  }
}
