/*
 * Turns a list of TextChatMessage items into chat rows by choosing a signed view type for each
 * position and then a layout and holder for each type. getItemViewType reserves the last position
 * as a loader row. Otherwise it sorts the message by its type id and compares its user id with the
 * profile id from AppPreferences, giving a positive code for the signed-in user's messages and a
 * negative one for others. onCreateViewHolder maps each code to a layout and to an image, call or
 * text holder, passing along the context and listener from the constructor.
 */
package com.tallevan.sehatkahani.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tallevan.sehatkahani.adapters.base.BaseEntityAdapter;
import com.tallevan.sehatkahani.entities.chat.TextChatMessage;
import com.tallevan.sehatkahani.listeners.ObjectResultListener;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tallevan.sehatkahani.viewholders.CallMessageViewHolder;
import com.tallevan.sehatkahani.viewholders.ChatImageViewHolder;
import com.tallevan.sehatkahani.viewholders.ChatTextViewHolder;
import com.tallevan.sehatkahani.viewholders.base.BaseViewHolder;
import com.tallevan.sehatkahani.viewholders.base.ProgressViewHolder;
import com.sehatkahani.corp.app.R;

import java.util.List;

public class ChatMessageAdapter extends BaseEntityAdapter {
    /**
     * Context and listener kept so onCreateViewHolder can hand them to each message holder it
     * builds.
     */
    Context context;
    ObjectResultListener listener;

    public ChatMessageAdapter(List components, Context context, ObjectResultListener listener) {
        super(components);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getHeaderLayoutId() {
        return 0;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_chat_messages_me;
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    /**
     * Used by the base adapter's default creation path with the layout from getItemLayoutId;
     * onCreateViewHolder in this class chooses layouts and holders itself.
     */
    @Override
    public BaseViewHolder createItemViewHolder(View view) {

        return new ChatImageViewHolder(view, context, listener);
    }

    @Override
    public BaseViewHolder createHeaderViewHolder(View view) {
        return null;
    }

    @Override
    public com.tallevan.sehatkahani.viewholders.base.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 2: loader, 3: header, 1/-1: own/other text, 8/-8: call, 9/-9: attachment
        if (viewType == 2) {
            // The loader row inflates its own layout and gets a ProgressViewHolder, which takes no
            // context or listener.
            View view = inflateView(R.layout.item_loader, parent, viewType);
            return new ProgressViewHolder(view);
        } else if (viewType == 3) {
            View view = inflateView(getHeaderLayoutId(), parent, viewType);
            return null;
        } else {
            if (viewType == 1) {
                // Own and other messages share ChatImageViewHolder; only the inflated layout
                // differs.
                View view = inflateView(R.layout.item_chat_messages_me, parent, viewType);
                return new ChatImageViewHolder(view, context, listener);

            } else if(viewType == -1){
                View view = inflateView(R.layout.item_chat_messages_other, parent, viewType);
                return new ChatImageViewHolder(view, context, listener);

            }else if(viewType == 8)
            {
                // Both signs of the call code inflate the same layout; the sign survives only as
                // the viewType passed to inflateView.
                View view = inflateView(R.layout.item_call_messages_view_holder, parent, viewType);
               return new CallMessageViewHolder(view,context,listener);

            }else if(viewType == -8)
            {
                View view = inflateView(R.layout.item_call_messages_view_holder, parent, viewType);

                return new CallMessageViewHolder(view,context,listener);

            }else if (viewType == 9)
            {

                // Attachment rows, which come from message type 14, pick a mirrored layout by
                // sender but use the same holder class as plain messages.
                View view = inflateView(R.layout.item_chat_messages_attachment_me, parent, viewType);

                return new ChatImageViewHolder(view, context, listener);

            }else if (viewType == -9)
            {
                View view = inflateView(R.layout.item_chat_messages_attachment_other, parent, viewType);

                return new ChatImageViewHolder(view, context, listener);
            }
              else{
                    // Any code not matched above lands here with the video message layout and a
                    // ChatTextViewHolder, including 6 and -6 from getItemViewType's -1000 branch.
                    View view = inflateView(R.layout.item_video_chat_messages, parent, viewType);
                  return new ChatTextViewHolder(view, context, listener);
            }
        }
    }
    @Override
    public int getItemViewType(int position) {
        // Position 0 is excluded so that a one-item list still shows a message. With
        // getItemCount() of 5, position 4 returns 2; with a count of 1, position 0 goes on to the
        // checks below.
        if (position != 0 && position == (getItemCount() - 1)) {
            //last loader
            return 2;
        }

        //header conversion
        if (position == 0 && hasHeader()) return 3;

        // Each non-loader item must be a TextChatMessage, or this cast throws ClassCastException.
        TextChatMessage message = (TextChatMessage) items.get(position);
        // Type ids accepted by isSystemMessageType are tested first, so they get 8 or -8 before
        // any later branch is tried. Each branch calls equals on getUserId(), so the user id must
        // not be null; a match with the profile id gives the positive code.
        if (isSystemMessageType(message.getMessageTypeId())) {
            if (((TextChatMessage) items.get(position)).getUserId().equals(AppPreferences.getProfileData().getId())) {
                return 8;
            } else {
                return -8;
            }
        }
        else if (message.getMessageTypeId() == -1000) {
            if (((TextChatMessage) items.get(position)).getUserId().equals(AppPreferences.getProfileData().getId())) {
                return 6;
            } else {
                return -6;
            }
        }else if(((TextChatMessage) items.get(position)).getMessageTypeId()==-1000){
            if (((TextChatMessage) items.get(position)).getUserId().equals(AppPreferences.getProfileData().getId())) {
                return 5;
            } else {
                return -5;
            }

        }else if(((TextChatMessage) items.get(position)).getMessageTypeId()==14){
            if (((TextChatMessage) items.get(position)).getUserId().equals(AppPreferences.getProfileData().getId())) {
                return 9;
            } else {
                return -9;
            }

        }

        else{
            // Every remaining type id becomes 1 for the signed-in user and -1 for anyone else.
            if(((TextChatMessage)items.get(position)).getUserId().equals(AppPreferences.getProfileData().getId())){
                return 1;
            }else {
                return -1;
            }
        }
    }
    /**
     * Plain membership test on eight type ids; the order of the checks does not change the result.
     */
    private boolean isSystemMessageType(int messageType) {
        return messageType == 11 ||
                messageType == 13 ||
                messageType == 12 ||
                messageType == 10 ||
                messageType == 3 ||
                messageType == 8 ||
                messageType == 5 ||
                messageType == 9;
    }
}
