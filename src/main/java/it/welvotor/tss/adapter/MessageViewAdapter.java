/*
 * Shows chat messages one per row, using the "my message" layout or the "other message" layout
 * depending on whether the sender id equals the signed-in user's email. Own messages show the
 * user's initials as the avatar. Other messages show the notification icon, cropped to a circle
 * through Picasso. Dates render as day/month/two-digit year, then hour:minute.
 */
package it.welvotor.tss.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.squareup.picasso.Picasso;

import it.welvotor.tss.R;
import it.welvotor.tss.model.Message;
import it.welvotor.tss.rest.api.model.UserInfo;
import it.welvotor.tss.util.CircleTransform;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MessageViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private List<Message> list = new ArrayList<>();
    private String ownerId;
    private String initials;

    /**
     * Name and surname must be non-empty, or substring throws. The initials take the first
     * character of each, e.g. "ab" and "cd" give "ac".
     */
    public MessageViewAdapter(UserInfo userInfo){
        this.ownerId = userInfo.email;
        this.initials = userInfo.name.substring(0, 1) + userInfo.surname.substring(0, 1);
    }

    /**
     * Reverses the given list in place, so the caller's list changes order too, and a null list
     * throws here.
     */
    public void setList(List<Message> list) {
        this.list = list;
        Collections.reverse(this.list);
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_message_list_item, parent, false);
        return new BaseViewHolder(view);
    }

    /**
     * Locale.ROOT keeps the digits independent of the device language. The time zone is the device
     * default.
     */
    private String format(Timestamp date){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.ROOT);
        return sdf.format(date.toDate());
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        Message message = list.get(position);

        ConstraintLayout myMessageContainer = holder.view.findViewById(R.id.my_message_container);
        TextView myMessage = holder.view.findViewById(R.id.my_message);
        TextView myMessageDate = holder.view.findViewById(R.id.my_message_date);
        TextView myAvatar = holder.view.findViewById(R.id.my_avatar);
        ConstraintLayout otherMessageContainer = holder.view.findViewById(R.id.other_message_container);
        TextView otherMessage = holder.view.findViewById(R.id.other_message);
        TextView otherMessageDate = holder.view.findViewById(R.id.other_message_date);
        ImageView otherAvatar = holder.view.findViewById(R.id.other_avatar);

        // Both containers are hidden first, because a recycled row may still show the layout from
        // its previous message.
        myMessageContainer.setVisibility(View.GONE);
        otherMessageContainer.setVisibility(View.GONE);

        // ownerId comes first, so a null sender id counts as another user's message.
        if (ownerId.equals(message.getSenderId())) {
            myMessageContainer.setVisibility(View.VISIBLE);
            myMessage.setText(message.getText());
            myMessageDate.setText(format(message.getDate()));
            myAvatar.setText(initials);

        } else {
            otherMessageContainer.setVisibility(View.VISIBLE);
            otherMessage.setText(message.getText());
            otherMessageDate.setText(format(message.getDate()));
            Picasso.get().load(R.drawable.notification_icon).transform(new CircleTransform()).fit().centerCrop().into(otherAvatar);

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
