/*
 * Displays one notification row: bind casts the item to NotificationHead and copies the title,
 * body and formatted creation time of its notification data into three text views that the
 * constructor looks up once.
 */
package com.tallevan.sehatkahani.viewholders;

import android.view.View;

import com.tallevan.sehatkahani.entities.responses.NotificationListResponse;
import com.tallevan.sehatkahani.viewholders.base.BaseViewHolder;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

public class NotificationViewHolder extends BaseViewHolder {
    private TextView titleText;
    private TextView descriptionText;
    private TextView dateText;

    public NotificationViewHolder(View v) {
        super(v);
        titleText = v.findViewById(R.id.txtTitle);
        descriptionText = v.findViewById(R.id.txtDescription);
        dateText = v.findViewById(R.id.txtDate);
    }

    @Override
    public void bind(Object item) {
        // The item must be a NotificationListResponse.NotificationHead, or this cast throws
        // ClassCastException.
        NotificationListResponse.NotificationHead notificationHead = (NotificationListResponse.NotificationHead) item;
        titleText.setText(notificationHead.getNotificationData().getTitle());
        descriptionText.setText(notificationHead.getNotificationData().getBody());
        dateText.setText(notificationHead.getNotificationData().getCreatedAtFormatted());
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }
}
