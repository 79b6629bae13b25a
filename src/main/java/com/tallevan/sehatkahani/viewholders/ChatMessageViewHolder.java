/*
 * Base holder for chat message rows that keeps the context and chat listener used by subclasses
 * such as the call holder, and finds the delete text view. Its bind only casts the object, so a
 * value that is not a TextChatMessage throws ClassCastException.
 */
package com.tallevan.sehatkahani.viewholders;

import android.content.Context;
import android.view.View;

import com.tallevan.sehatkahani.entities.chat.TextChatMessage;
import com.tallevan.sehatkahani.listeners.ObjectResultListener;
import com.tallevan.sehatkahani.viewholders.base.BaseViewHolder;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

public class ChatMessageViewHolder extends BaseViewHolder {
    Context context;
    ObjectResultListener chatListener;
    TextView deleteView;


    public ChatMessageViewHolder(View itemView, Context context, ObjectResultListener chatListener) {
        super(itemView);
        this.context = context;
        this.chatListener = chatListener;
        deleteView =  itemView.findViewById(R.id.txtDelete);
        TextView dateFooterView = itemView.findViewById(R.id.date_footer);
    }

    @Override
    public void bind(Object obj) {
        TextChatMessage textChatMessage = (TextChatMessage) obj;
    }
}
