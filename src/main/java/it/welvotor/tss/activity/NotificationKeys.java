/*
 * Declares string constants whose values equal their own names, for use as shared keys.
 */
package it.welvotor.tss.activity;

public interface NotificationKeys {
    String FRAMENT_NAME = "FRAMENT_NAME";
    String OPEN_FRAMENT = "OPEN_FRAMENT";
    String ACTION = "ACTION";
    String TYPE = "TYPE";
    String ID = "ID";
}
