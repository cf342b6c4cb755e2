/*
 * Shows one support chat for the signed-in user, backed by a Firestore collection. onCreateView
 * wires the views and registers a snapshot listener that queries for an enabled chat owned by the
 * user's email. onEvent then swaps the empty-state container for the chat container, keeps the
 * loaded Chat in a field and hands its messages to the adapter. sendMessage appends to that stored
 * chat's messages array, so it relies on onEvent having stored a chat first. The registration made
 * in onCreateView is removed in onDestroyView.
 */
package it.welvotor.tss.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import it.welvotor.tss.BuildConfig;
import it.welvotor.tss.R;
import it.welvotor.tss.activity.BaseAppCompatActivity;
import it.welvotor.tss.adapter.MessageViewAdapter;
import it.welvotor.tss.model.Chat;
import it.welvotor.tss.model.Message;
import it.welvotor.tss.rest.api.model.UserInfo;

import java.util.List;

public class ChatFragment extends BaseFragment implements SelfCloseFragment, EventListener<QuerySnapshot> {
    private static String TAG = "ChatFragment";

    /**
     * Last chat read by onEvent; it carries the document ID that sendMessage writes to, and stays
     * null until the listener reports a matching document.
     */
    private Chat chat;
    private CollectionReference collection;
    /**
     * Read from the stored configuration when the view is created; its email is both the owner
     * filter for the query and the sender ID of outgoing messages.
     */
    UserInfo userInfo;
    private MessageViewAdapter adapter;
    /**
     * Handle for the snapshot listener, kept so onDestroyView can stop updates that would
     * otherwise reach views of a destroyed layout.
     */
    private ListenerRegistration registration;

    //region variables
    private View loader;
    private View noChatAvailableContainer;
    private View chatContainer;
    //endregion variables

    public static ChatFragment newInstance() {
        ChatFragment fragment = new ChatFragment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_chevron_left));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        //region class variables
        userInfo = db.configurationDao().get().settings.userInfo;
        collection = FirebaseFirestore.getInstance().collection(BuildConfig.CHAT_COLLECTION);
        noChatAvailableContainer = view.findViewById(R.id.no_chat_available_container);
        chatContainer = view.findViewById(R.id.chat_container);
        loader = view.findViewById(R.id.loader);
        Button newChatButton = view.findViewById(R.id.new_chat_btn);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        TextInputLayout textField = view.findViewById(R.id.textField);
        //endregion class variables

        //region RecyclerView initialize
        recyclerView.setAdapter(adapter = new MessageViewAdapter(userInfo));
        // reverseLayout is true, so items are laid out from the bottom: the adapter's first item
        // sits at the bottom of the list.
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, true));
        //endregion RecyclerView initialize

        //region event create new chat
        newChatButton.setOnClickListener(v -> {
            // Only adds a document with owner, name and timestamp; the screen does not change
            // here, only when the snapshot listener later reports a document matching its query.
            Chat chat = new Chat();
            chat.setOwnerId(userInfo.email);
            chat.setOwnerName(userInfo.getFullName());
            chat.setDate(Timestamp.now());
            collection.add(chat);
        });
        //endregion event create new chat

        //region event send message event
        textField.setEndIconOnClickListener(v -> sendMessage(textField.getEditText()));
        // The keyboard's Go action sends as well; returning true consumes it, while any other
        // action returns false and gets the default handling.
        textField.getEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                sendMessage(v);

                return true;
            }

            return false;
        });
        //endregion event send message event

        //region initialize fragment
        noChatAvailableContainer.setVisibility(View.VISIBLE);
        // The listener reads at most one enabled chat per owner. If several match, only one of
        // them is shown. It is removed with the view.
        registration = collection.whereEqualTo("ownerId", userInfo.email)
                .whereEqualTo("enabled", true)
                .limit(1)
                .addSnapshotListener(this);
        //endregion initialize fragment

        return view;
    }

    @Override
    public void onDestroyView() {
        // Removed before the view goes away, because onEvent writes to the loader, containers and
        // adapter that belong to this view.
        registration.remove();
        super.onDestroyView();
    }

    //region My function
    private void sendMessage(TextView view) {
        String text = view.getText().toString().trim();
        // Blank or whitespace-only input sends nothing and leaves the field untouched.
        if (text.isEmpty()) return;

        Message message = new Message();
        message.setSenderId(userInfo.email);
        message.setDate(Timestamp.now());
        message.setText(view.getText().toString().trim());

        // arrayUnion appends the message to the stored array; an element equal to one already
        // present is not added a second time.
        collection.document(chat.getDocumentID())
                .update("messages", FieldValue.arrayUnion(message));

        // The field is cleared as soon as the update is issued, without waiting for Firestore to
        // confirm the write.
        view.setText("");
    }

    //endregion My function

    //region EventListener
    @Override
    public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException e) {
        // On a listener error the failure is logged and a dialog is shown; the loader and
        // containers keep their current visibility.
        if (e != null) {
            Log.w(TAG, "Listen failed.", e);

            new MaterialAlertDialogBuilder(requireContext())
                    .setTitle("Errore")
                    .setMessage("Qualcosa è andato storo")
                    .setPositiveButton("Chiudi", (dialog, which) -> dialog.dismiss())
                    .show();

            return;
        }

        // Any successful snapshot, including an empty one, hides the loader.
        loader.setVisibility(View.GONE);

        List<DocumentSnapshot> documents = snapshots.getDocuments();

        // No enabled chat for this user: the empty state is shown and the previously stored chat
        // field is left as it was.
        if (documents.size() == 0) {
            noChatAvailableContainer.setVisibility(View.VISIBLE);

            return;
        }

        noChatAvailableContainer.setVisibility(View.GONE);
        chatContainer.setVisibility(View.VISIBLE);

        // The query is limited to one result, so the first document is the only one.
        DocumentSnapshot document = documents.get(0);
        chat = document.toObject(Chat.class);
        // The ID is set from the snapshot so that sendMessage can address this exact document.
        chat.setDocumentID(document.getId());

        adapter.setList(chat.getMessages());
    }

    //endregion EventListener

    //region SelfCloseFragment
    @Override
    public boolean onBackPressed() {
        // Hides the soft keyboard before leaving and always returns true.
        BaseAppCompatActivity activity = (BaseAppCompatActivity) getActivity();
        if (activity != null) activity.hideKeyboard();

        return true;
    }

    //endregion SelfCloseFragment
}
