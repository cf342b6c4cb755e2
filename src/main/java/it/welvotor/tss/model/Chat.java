package it.welvotor.tss.model;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.Exclude;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A chat document of the "chats_prd" collection. A new chat is enabled and has no messages yet.
 */
@Getter
@Setter
public class Chat {
    private String ownerId;
    private String ownerName;
    private Timestamp date;
    private Boolean enabled = true;
    private List<Message> messages = new ArrayList<>();
    private String documentID;

    /**
     * The document's own id, not a stored field.
     */
    @Exclude
    public String getDocumentID() {
        return documentID;
    }
}
