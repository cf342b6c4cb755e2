package it.welvotor.tss.model;

import com.google.firebase.Timestamp;

import lombok.Getter;
import lombok.Setter;

/**
 * One message of a chat document's "messages" array.
 */
@Getter
@Setter
public class Message {
    private String senderId;
    private String text;
    private Timestamp date;
}
