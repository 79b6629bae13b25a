/*
 * Renders a text chat row and picks its text from the message type id: call types get a localized
 * call label plus the duration, while declined types and types 10 and 11 show the raw message
 * text. After setting the text, bind registers a long-click that reports onEmpty and a row click
 * that passes the bound message to the listener.
 */
package com.tallevan.sehatkahani.viewholders;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.tallevan.sehatkahani.entities.chat.TextChatMessage;
import com.tallevan.sehatkahani.listeners.ObjectResultListener;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

public class ChatTextViewHolder extends ChatMessageViewHolder {
    TextView messageText;

    public ChatTextViewHolder(View itemView, Context context, ObjectResultListener listener) {
        super(itemView, context, listener);
        messageText = itemView.findViewById(R.id.txtMessage);

    }

    @Override
    public void bind(Object object) {
        super.bind(object);

        final TextChatMessage message = (TextChatMessage) object;
        if (!message.getUserId().equals(com.tallevan.sehatkahani.utils.AppPreferences.getProfileData().getId())) {
            messageText.setTextColor(ContextCompat.getColor(context, R.color.text_color));
        } else {
            messageText.setTextColor(ContextCompat.getColor(context, R.color.text_color));
        }

        // Type 3 gets the voice call label and types 5 or 9 the video call label, each followed by
        // the message duration.
        if (message.getMessageTypeId() == 3) {
            messageText.setText(context.getString(R.string.voice_call) + " " + message.getDuration());
        } else if (message.getMessageTypeId() == 5 || message.getMessageTypeId() == 9) {
            messageText.setText(context.getString(R.string.video_call) + " " + message.getDuration());

        }

        // Declined calls (8 voice, 9 video) show their message text in place of any call label
        // set above.
        if (message.getMessageTypeId() == 8) {
            messageText.setText(message.getMessage());
        } else if (message.getMessageTypeId() == 9) {
            messageText.setText(message.getMessage());
        } else if (message.getMessageTypeId() == 11 || message.getMessageTypeId() == 10) {
            // Types 10 and 11 show the message text and turn it red only when another user sent
            // it. Messages from the current user keep the color set earlier.
            messageText.setText(message.getMessage());

            if (!message.getUserId().equals(com.tallevan.sehatkahani.utils.AppPreferences.getProfileData().getId())) {
                messageText.setTextColor(ContextCompat.getColor(context, R.color.red_btn_bg_pressed_color));
            }


        }


        messageText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                chatListener.onEmpty();
                return true;
            }
        });

        // The handler captures this bind's message, so rebinding a recycled row replaces it with
        // the new item.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (chatListener != null) {
                    chatListener.onResult(message);
                }
            }
        });

    }


}
