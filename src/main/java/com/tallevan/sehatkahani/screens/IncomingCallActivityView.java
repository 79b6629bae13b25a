/*
 * Shows an incoming call for IncomingCallActivity. onPrepare binds the views. showCallerInfo fills
 * them from a TextChatMessage, using the first name as the avatar placeholder when the display
 * name is blank, and chooses "Voice" or "Video" for the call type line. onLoadContent then
 * connects decline, through a debounced listener, and answer, through a plain listener, to the
 * host's declineCall and answerCall.
 */
package com.tallevan.sehatkahani.screens;

import android.view.View;

import com.tallevan.sehatkahani.activities.IncomingCallActivity;
import com.tallevan.sehatkahani.components.PlaceHolderView;
import com.tallevan.sehatkahani.entities.chat.TextChatMessage;
import com.tallevan.sehatkahani.tasks.Logger;
import com.tallevan.sehatkahani.listeners.DebouncedClickListener;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;
import com.tenpearls.android.components.TextView;

import app.util.StringUtils;
import app.ui.base.BaseScreen;
import app.view.BaseView;

public class IncomingCallActivityView extends BaseScreen {


    Button declineButton, answerButton;
    PlaceHolderView doctorImage;
    TextView nameText, callTypeText, locationText;
    private final String viewName = "IncomingCallActivityView";


    public IncomingCallActivityView(BaseView host) {
        super(host);
    }

    private void bindViews() {

        answerButton = findView(R.id.btnAnswer);
        declineButton = findView(R.id.btnHang);
        locationText = findView(R.id.txtLocation);
        nameText = findView(R.id.txtName);
        doctorImage = findView(R.id.imgDoctor);
        callTypeText = findView(R.id.txtCallType);


    }

    /**
     * Call only after onPrepare, since the text and image views are null until bindViews runs.
     */
    public void showCallerInfo(TextChatMessage caller) {
        nameText.setText(caller.getDisplayName());
        locationText.setText(caller.getPlaceName());
        doctorImage.loadImage(caller.getUserPhoto(),StringUtils.isBlank(caller.getDisplayName()) ? caller.getUserFirstName()
                : caller.getDisplayName());

        // The word is inserted into the calling_from_sehatkahani format string, for example
        // "Voice" for an audio call.
        String callType = caller.isAudioCall() ? "Voice" : "Video";

        callTypeText.setText(String.format(getString2(R.string.calling_from_sehatkahani), callType));


    }


    @Override
    public void onPrepare() {
        bindViews();
    }

    @Override
    public void onLoadContent() {
        // Decline is debounced so repeated taps send fewer declines, while answer uses a plain
        // listener that reacts to every tap.
        declineButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                Logger.getInstance().logInfo("IncomingCallActivityView/btnHang", "  setOnClickListener ");
                ((IncomingCallActivity) host).declineCall();


            }
        });
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.getInstance().logInfo("IncomingCallActivityView/btnAnswer", "  setOnClickListener ");
                ((IncomingCallActivity) host).answerCall();

            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_incoming_call_activity;
    }
}
