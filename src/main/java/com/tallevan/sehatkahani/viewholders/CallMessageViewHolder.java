/*
 * Renders call-event chat messages by running the base chat binding and then choosing a title from
 * the message type id. That title is either a red missed or rejected notice or a duration line.
 * The duration path parses an hours:minutes:seconds string into a readable phrase. It then sets
 * the title to the localized call label, with its first four characters bold, followed by that
 * phrase.
 */
package com.tallevan.sehatkahani.viewholders;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;

import com.tallevan.sehatkahani.entities.chat.TextChatMessage;
import com.tallevan.sehatkahani.listeners.ObjectResultListener;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

public class CallMessageViewHolder extends ChatMessageViewHolder {
    TextView titleView;

    public CallMessageViewHolder(View itemView, Context context,
                                 ObjectResultListener chatListener) {
        super(itemView, context, chatListener);
        titleView = (TextView) itemView.findViewById(R.id.txtTitle);
    }

    /**
     * Resolves the color through the holder's context each time, so resourceId must be a color
     * resource id, not a color value.
     */
    private void setTitleWithColor(String msg, int resourceId) {
        titleView.setText(msg);
        int color = context.getResources().getColor(resourceId);
        titleView.setTextColor(color);
    }

    private void showCallDuration(TextChatMessage chatMessage, int callColor) {
        // duration arrives as hours:minutes:seconds
        String[] durationArray = chatMessage.getDuration().split(":");
        if (durationArray.length > 1) {
            int hours = 0, mins = 0, secs = 0;
            String durationMessage = "";
            // Any part that fails to parse, including a missing third part, resets all three to
            // zero.
            try {
                hours = Integer.parseInt(durationArray[0]);
                mins = Integer.parseInt(durationArray[1]);
                secs = Integer.parseInt(durationArray[2]);
            } catch (Exception e) {
                e.printStackTrace();
                hours = 0;
                mins = 0;
                secs = 0;
            }
            // Zero hours or minutes are dropped, seconds are always written, and a count of
            // exactly one uses the literal singular word. For example, "1:02:00" gives "1 hr ",
            // then 2 with the formatted minute word, then "0 sec".
            if (hours > 1)
                durationMessage += hours + " " + AppUtils.formatDecimal("hr") + " ";
            else if (hours == 1)
                durationMessage += hours + " hr ";

            if (mins > 1)
                durationMessage += mins + " " + AppUtils.formatDecimal("min") + " ";
            else if (mins == 1)
                durationMessage += mins + " min ";

            if (secs > 1)
                durationMessage += secs + " " + AppUtils.formatDecimal("sec") + " ";
            else durationMessage += secs + " sec";
            // Adds a leading space so the phrase is set apart from the call label appended before
            // it.
            durationMessage = String.format(" %s", durationMessage);

            SpannableString callLabel = new SpannableString(context.getString(R.string.call));
            // The bold span covers indices 0 to 4 of the localized label, so that string needs at
            // least four characters or setSpan throws.
            callLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder finalText = new SpannableStringBuilder();
            finalText.append(callLabel);
            finalText.append(durationMessage);

            // Called for the text color; the plain text it sets is replaced on the next line by
            // the styled label and phrase.
            setTitleWithColor(durationMessage, callColor);
            titleView.setText(finalText);
        }
    }


    @Override
    public void bind(Object obj) {
        super.bind(obj);
        TextChatMessage chatMessage = (TextChatMessage) obj;
        // Ids 11, 13 and 10 share the missed title, 8 and 9 use the rejected one, and only 5 and 3
        // show a duration. Any other id leaves the title untouched.
        if (chatMessage.getMessageTypeId() == 11 || chatMessage.getMessageTypeId() == 13) {
            setTitleWithColor(AppUtils.getString(R.string.call_missed), R.color.error_red);
        } else if (chatMessage.getMessageTypeId() == 8 || chatMessage.getMessageTypeId() == 9) {
            setTitleWithColor(AppUtils.getString(R.string.call_rejected), R.color.error_red);
        } else if (chatMessage.getMessageTypeId() == 10) {
            setTitleWithColor(AppUtils.getString(R.string.call_missed), R.color.error_red);
        } else if (chatMessage.getMessageTypeId() == 5 || chatMessage.getMessageTypeId() == 3) {
            showCallDuration(chatMessage, R.color.paragraph_text);
        }
    }
}
