/*
 * Common accessor for the Settings block carried by Alert, News, SupportReq and LastStateResponse.
 */
package it.welvotor.tss.rest.api.model;

public interface ReceiveSettings {

    public Settings getSettings();
}
