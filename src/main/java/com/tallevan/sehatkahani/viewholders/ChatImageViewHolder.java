/*
 * Shows a chat message row as either an image thumbnail or plain text, chosen in bind by the
 * message type id. For image rows, bind stores the message and loads its thumbnail through
 * AppUtils.loadImage, whose callback switches between the image and a retry button. Tapping the
 * image asks the chat service for a signed URL for the message's path and, on success, opens a
 * borderless dialog with the full image. The loading flag is shared by the click handler, the
 * failure callback and the dialog's dismiss listener, so only one fetch or dialog runs at a time.
 */
package com.tallevan.sehatkahani.viewholders;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.tallevan.sehatkahani.activities.ChatMessageActivity;
import com.tallevan.sehatkahani.activities.PastAppointmentDetailActivity;
import com.tallevan.sehatkahani.entities.chat.StringResponse;
import com.tallevan.sehatkahani.entities.chat.TextChatMessage;
import com.tallevan.sehatkahani.listeners.ObjectResultListener;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;
import com.squareup.picasso.Picasso;
import com.tenpearls.android.components.ImageView;
import com.tenpearls.android.components.TextView;
import com.tenpearls.android.entities.ErrorResponse;

import app.util.StringUtils;

public class ChatImageViewHolder extends ChatMessageViewHolder {

    TextView messageText;
    ImageView messageImage;
    ImageButton retryButton;
    /**
     * Holds the last signed URL returned by the chat service and is overwritten on each successful
     * fetch.
     */
    String fileUrl = "";
    /**
     * Set when a full-image fetch starts and cleared only on request failure or dialog dismissal,
     * so taps in between are ignored.
     */
    boolean loading = false;
    /**
     * Holds the message from the latest bind; the click handler reads this field, so a recycled
     * row always fetches its current message.
     */
    TextChatMessage message;

    public ChatImageViewHolder(View itemView, Context context, ObjectResultListener listener) {
        super(itemView, context, listener);

        this.context = context;
        messageText = itemView.findViewById(R.id.txtMessage);
        messageImage = itemView.findViewById(R.id.txtMessageImg);
        retryButton = itemView.findViewById(R.id.btnRetry);

        // Layouts without the image view get no click handler.
        if (messageImage != null) {
            messageImage.setOnClickListener(view -> {
                if (loading) return;

                loading = true;

                fetchFullImage();
            });
        }
    }

    private void loadThumbnail() {
        // Re-registered on every attempt so the retry button always repeats this same load.
        retryButton.setOnClickListener((view) -> loadThumbnail());
        AppUtils.loadImage(new ThumbnailLoadCallback() {
            @Override
            public void onLoadFailed() {
                retryButton.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the image's space in the layout while the retry button is shown.
                messageImage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadSucceeded() {
                retryButton.setVisibility(View.GONE);
                messageImage.setVisibility(View.VISIBLE);
            }
        }, message.getThumbnail(), R.drawable.image_placeholder, messageImage);
    }

    private void fetchFullImage() {
        new ServiceFactory().getChatService()
                .getFileFromSignedURL(message.getMessage(), "chat")
                .enqueue(new ServiceCallback<StringResponse>(context instanceof ChatMessageActivity ?
                        getChatActivity() : getDetailActivity(), null) {
                    @Override
                    protected void onSuccess(StringResponse response, int code) {
                        fileUrl = response.getMessage();
                        showFullImageDialog(messageImage.getContext(), fileUrl);
                    }

                    @Override
                    protected void onFailure(ErrorResponse response, int code) {
                        // Clearing the flag lets the user tap again. The full image is not shown;
                        // instead the thumbnail view is reloaded from the raw message path, with
                        // the placeholder on error.
                        loading = false;

                        if (messageImage != null) {
                            Picasso.get().load(message.getMessage())
                                    .fit()
                                    .centerCrop()
                                    .placeholder(R.drawable.image_placeholder)
                                    .error(R.drawable.image_placeholder)
                                    .into(messageImage);
                        }
                    }
                });
    }

    private ChatMessageActivity getChatActivity() {
        return (ChatMessageActivity) context;
    }

    private PastAppointmentDetailActivity getDetailActivity() {
        return (PastAppointmentDetailActivity) context;
    }

    private void showFullImageDialog(Context context, String imageUrl) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));


        // After a successful fetch, dismissing this dialog is what re-enables taps on the
        // thumbnail.
        dialog.setOnDismissListener((d) -> loading = false);

        ImageView fullImage = new ImageView(context);
        // Picasso shows the progress drawable while downloading and scales the image to fit within
        // 1000 by 1000 pixels without cropping.
        Picasso.get().load(imageUrl)
                .resize(1000, 1000)
                .centerInside()
                .placeholder(R.drawable.progress_animation)
                .error(R.drawable.image_placeholder)
                .into(fullImage);

        dialog.addContentView(fullImage, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));

        dialog.show();
    }

    @Override
    public void bind(Object object) {
        super.bind(object);
        message = (TextChatMessage) object;

        // Type id 14 takes the image path and every other type writes the message text; an image
        // row with a blank thumbnail shows only the placeholder.
        if (message.getMessageTypeId() == 14) {
            if (!StringUtils.isBlank(message.getThumbnail())) {
                loadThumbnail();
            } else {
                messageImage.setImageResource(R.drawable.image_placeholder);
            }
        } else {
            messageText.setText(message.getMessage());
        }
    }


    /**
     * Lets the thumbnail loader report its result so the row can switch between the image and the
     * retry button.
     */
    public interface ThumbnailLoadCallback {
        void onLoadFailed();

        void onLoadSucceeded();
    }
}
