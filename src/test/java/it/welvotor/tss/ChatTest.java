/*
 * Logs ANNA in, opens the chat screen and checks a chat's round trip between the screen and the
 * Firestore collection "chats_prd". The test sends a message through the text field and expects it
 * as the newest row of the list and as the last entry of the stored document. It then writes an
 * operator reply straight to the store and expects it on the other side of the list. Finally it
 * leaves the screen, writes once more and checks that the list no longer grows. A snapshot
 * listener keeps stored[0] current all along, and both the message checks and the final wait read
 * it.
 */
package it.welvotor.tss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.fragment.ChatFragment;
import it.welvotor.tss.model.Chat;
import it.welvotor.tss.model.Message;

import java.util.List;

import org.junit.Test;

/** The firestore stand-in keeps one store per JVM: ANNA's chat may come from an earlier test. */
public class ChatTest extends AppTestCase {

    @Test
    public void messagesAreSentStoredAndTheOperatorsShownApart() {
        MainActivity main = loginAnnaTermsAgreed();
        main.findViewById(R.id.menu_chat).performClick();
        assertTrue(top(main) instanceof ChatFragment);
        View screen = top(main).getView();
        // Either result of the screen's query is accepted: with no chat the new-chat button asks
        // for one, otherwise the found chat opens by itself.
        waitFor("chat query", () -> screen.findViewById(R.id.loader).getVisibility() == View.GONE);
        if (screen.findViewById(R.id.no_chat_available_container).getVisibility() == View.VISIBLE) {
            screen.findViewById(R.id.new_chat_btn).performClick();
        }
        waitFor("open chat", () -> screen.findViewById(R.id.chat_container).getVisibility() == View.VISIBLE);

        // the chat shown is the first of ANNA's enabled chats, as the screen's own query finds it
        CollectionReference chats = FirebaseFirestore.getInstance().collection("chats_prd");
        // A one-slot array lets the listener lambda write the document it sees. The listener stays
        // registered, so stored[0] follows every later change to the chat, and the final wait
        // depends on that.
        DocumentSnapshot[] stored = new DocumentSnapshot[1];
        chats.whereEqualTo("ownerId", ANNA).whereEqualTo("enabled", true).limit(1)
                .addSnapshotListener((snapshot, e) -> {
                    // An empty result keeps the previous value, so stored[0] stays null until the
                    // chat document has been seen once.
                    if (!snapshot.getDocuments().isEmpty()) stored[0] = snapshot.getDocuments().get(0);
                });

        // The nanoTime suffix makes the text unique, so the equality checks below can match only
        // this run's message.
        String mine = "Where is the embassy? " + System.nanoTime();
        TextInputLayout field = screen.findViewById(R.id.textField);
        field.getEditText().setText(mine);
        // The layout's end icon, found by Material's own id, is the send action.
        field.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Row 0 of the list holds the newest message, and the newest helper returns "" until that
        // row shows this text on the user's side.
        waitFor("message shown", () -> newest(list, R.id.my_message_container, R.id.my_message).equals(mine));
        assertEquals("AB", ((TextView) ReportsTest.row(list, 0).findViewById(R.id.my_avatar)).getText().toString());
        // In the stored document the newest message is the last element of the array, while on
        // screen it is row 0.
        List<Message> messages = stored[0].toObject(Chat.class).getMessages();
        assertEquals(ANNA, messages.get(messages.size() - 1).getSenderId());
        assertEquals(mine, messages.get(messages.size() - 1).getText());
        // A successful send leaves the input empty.
        assertEquals("", field.getEditText().getText().toString());

        Message reply = new Message();
        reply.setSenderId("operator@welvotor.example");
        reply.setText("Via Nomentana 12. " + System.nanoTime());
        reply.setDate(Timestamp.now());
        // arrayUnion adds the reply only if no equal element is already in the array; the reply's
        // text is unique, so it is added.
        chats.document(stored[0].getId()).update("messages", FieldValue.arrayUnion(reply));
        waitFor("operator's message", () -> newest(list, R.id.other_message_container, R.id.other_message).equals(reply.getText()));
        // A row on the operator's side hides the user's container, so each row shows one side
        // only.
        assertEquals(View.GONE, ReportsTest.row(list, 0).findViewById(R.id.my_message_container).getVisibility());

        // once left, the screen hears no more of the chat
        main.onBackPressed();
        // After back, no fragment is on top, so the chat screen has been removed.
        assertNull(top(main));
        // The row count is taken after leaving, as the baseline the last assertion compares
        // against.
        int shown = list.getAdapter().getItemCount();
        // The same Message object gets a new text, so arrayUnion treats it as a new element and
        // appends it instead of skipping it as a duplicate.
        reply.setText("Open until 18. " + System.nanoTime());
        chats.document(stored[0].getId()).update("messages", FieldValue.arrayUnion(reply));
        // The test's own listener proves the store has delivered the update. The size shown + 1
        // holds only if the list had shown every stored message.
        waitFor("the store's listeners told", () -> stored[0].toObject(Chat.class).getMessages().size() == shown + 1);
        assertEquals(shown, list.getAdapter().getItemCount());
    }

    /** The newest message's text when it shows in that container, else "". */
    private static String newest(RecyclerView list, int container, int text) {
        // An empty list gives "" instead of failing on row 0, so waitFor keeps polling.
        if (list.getAdapter().getItemCount() == 0) return "";
        View row = ReportsTest.row(list, 0);
        // When the row shows the other side, the requested container is hidden, and "" keeps a
        // wrong-side row from matching.
        return row.findViewById(container).getVisibility() == View.VISIBLE
                ? ((TextView) row.findViewById(text)).getText().toString() : "";
    }
}
