/*
 * Six single-character boxes collect a code that is passed to PhoneAuthManager.verifyCode. The
 * manager's callbacks drive the screen. Code-sent starts a 60-second resend countdown. Verified
 * dismisses and runs the caller's ActionCallback. An error marks the boxes or shows a message.
 * Each box's tag holds a Boolean error flag that its text watcher reads and resets. Opening the
 * view asks the manager to resend the code and shows the waiting view until it is sent.
 */
package com.tallevan.sehatkahani.search;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.callbacks.ActionCallback;
import com.tallevan.sehatkahani.search.base.BaseFragment;
import com.tallevan.sehatkahani.session.PhoneAuthManager;
import com.sehatkahani.corp.app.R;

import app.util.StringUtils;

import java.util.concurrent.TimeUnit;

/**
 * Six-box one-time-code dialog. show runs initController; a dialog that the system recreates
 * builds its controller in setupViews from the phone number kept in its arguments.
 */
public class Dialogs extends BaseFragment {

    /**
     * Boxes are read in order a1 to a6 to build the code. Each tag must be a Boolean before text
     * changes, because afterTextChanged casts it; bindListeners sets FALSE first.
     */
    private EditText[] otpInputs;
    private TextView timerText;
    private View continueButton;
    private View resendButton;
    private View waitingView;
    private PhoneAuthManager otpController;
    private ActionCallback listener;
    /**
     * Cancelled in dismiss and onDestroyView, so no tick updates timerText after the dialog
     * closes.
     */
    private CountDownTimer countDownTimer;

    private void setupOtpInput(EditText input) {
        // Matches the down event of a delete press only. It clears the box even when already
        // empty, then moves focus left; returning true consumes the key.
        input.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                input.setText("");
                View prev = input.focusSearch(View.FOCUS_LEFT);
                if (prev != null) {
                    prev.requestFocus();
                }
                return true;
            }
            return false;
        });

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // With the error flag set, the box gets the error background and focus stays put;
                // the flag is then reset so the next edit restores the normal background. Without
                // an error, a filled box moves focus right. When focusSearch finds no view to the
                // right, the continue button is clicked.
                boolean error = (Boolean) input.getTag();
                int inputDrawable = error ?
                        R.drawable.c_t_i_l_n_error_shadow :
                        R.drawable.component_t_i_l_new_shadow;
                input.setBackgroundResource(inputDrawable);

                if (s.length() > 0 && !error) {
                    View next = input.focusSearch(View.FOCUS_RIGHT);
                    if (next != null) {
                        next.requestFocus();
                    } else {
                        continueButton.callOnClick();
                    }
                }

                if (error) {
                    input.setTag(Boolean.FALSE);
                }
            }
        });
    }

    /**
     * Passed to the manager as its verified callback. It closes the dialog first, then runs the
     * caller's ActionCallback, so listener must have been set.
     */
    private void notifyCancelled() {
        dismiss();
        listener.run();
    }

    private void onContinueClicked(View v) {
        StringBuilder code = new StringBuilder();

        // The first blank box is flagged and cleared, and the method returns. The cleared box
        // fires its watcher, which paints the error background and resets the flag; later boxes
        // are not checked.
        for (EditText input : otpInputs) {
            String s = input.getText().toString();
            if (StringUtils.isBlank(s)) {
                input.setTag(Boolean.TRUE);
                input.setText("");
                return;
            } else {
                code.append(s);
            }
        }

        if (code.length() < 6) {
            return;
        }
        String otp = code.toString();
        otpController.verifyCode(otp);
    }

    /**
     * Runs when the manager reports the code sent. It swaps the waiting view for a disabled resend
     * button and starts a 60-second countdown that ticks each second. onFinish enables resend.
     */
    private void startResendTimer() {
        waitingView.setVisibility(View.GONE);
        resendButton.setVisibility(View.VISIBLE);
        resendButton.setEnabled(false);
        timerText.setText("");
        timerText.setVisibility(View.VISIBLE);
        countDownTimer = new CountDownTimer(TimeUnit.SECONDS.
                toMillis(60), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Minutes and total seconds are both taken from the remaining time. At 45300 ms,
                // for example, this passes 0 and 45.
                timerText.setText(getString(R.string.timer,
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
            }

            @Override
            public void onFinish() {
                resendButton.setEnabled(true);
            }
        }.start();
    }

    private void handleError(String errorCode) {
        // Flags every box, then sets each box's text to its current value so its watcher fires and
        // paints the error background.
        if ("INVALID".equals(errorCode)) {
            for (EditText input : otpInputs) {
                input.setTag(Boolean.TRUE);
                input.setText(input.getText().toString());
            }
            showToast("Wrong Code");
        } else if ("DUPLICATE".equals(errorCode)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("");
            builder.setMessage(R.string.duplicateNumber);
            builder.setPositiveButton(R.string.yes, (dialog, id) -> {
                dismiss();
            });
            builder.show();
        } else {
            // Any other error string is shown as is.
            showToast(errorCode);
        }
    }

    private void onResendClicked(View v) {
        // The waiting view stays until the code-sent callback runs startResendTimer, which swaps
        // it back.
        resendButton.setVisibility(View.GONE);
        waitingView.setVisibility(View.VISIBLE);

        otpController.sendCode(getActivity());
    }

    /**
     * Any fragment tagged "dialog" is removed in the same transaction. The listener and controller
     * are set before showing, so setupViews finds the controller ready.
     */
    public static void show(BaseActivity activity, String phoneNumber, ActionCallback listener) {
        Dialogs app = new Dialogs();
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        app.setListener(listener);

        app.initController(phoneNumber);
        // Kept in the arguments, so a dialog that the system recreates builds its controller again.
        Bundle arguments = new Bundle();
        arguments.putString("phoneNumber", phoneNumber);
        app.setArguments(arguments);
        fragmentTransaction.addToBackStack(null);
        app.show(fragmentTransaction, "dialog");
    }

    private void bindListeners() {
        for (int i = 0; i < otpInputs.length; i++) {
            otpInputs[i].setTag(Boolean.FALSE);
            setupOtpInput(otpInputs[i]);
        }
        continueButton.setOnClickListener(this::onContinueClicked);
        resendButton.setOnClickListener(this::onResendClicked);
    }

    /**
     * A null number restores the manager from preferences and attaches the same three callbacks
     * that the constructor branch passes in.
     */
    public void initController(String phoneNumber) {
        if (phoneNumber == null) {
            otpController = PhoneAuthManager.restoreFromPrefs();
            otpController.setCodeSentCallback(this::startResendTimer);
            otpController.setVerifiedCallback(this::notifyCancelled);
            otpController.setErrorCallback(this::handleError);
        } else {
            otpController = new PhoneAuthManager(phoneNumber,
                    this::startResendTimer,
                    this::notifyCancelled,
                    this::handleError);
        }
    }

    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }

    /**
     * Stops the countdown before closing, so onTick does not run against a closed dialog.
     */
    @Override
    public void dismiss() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.dismiss();
    }

    /**
     * Covers view teardown that happens without dismiss.
     */
    @Override
    public void onDestroyView() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    protected void setupViews(View rootView) {

        otpInputs = new EditText[]{
                rootView.findViewById(R.id.a1),
                rootView.findViewById(R.id.a2),
                rootView.findViewById(R.id.a3),
                rootView.findViewById(R.id.a4),
                rootView.findViewById(R.id.a5),
                rootView.findViewById(R.id.a6)
        };
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        timerText = rootView.findViewById(R.id.timer);
        continueButton = rootView.findViewById(R.id.continueBtn);
        resendButton = rootView.findViewById(R.id.resend);
        waitingView = rootView.findViewById(R.id.waiting);
        rootView.findViewById(R.id.back).setOnClickListener(v -> dismiss());
        bindListeners();

        // The waiting view shows until the code-sent callback runs startResendTimer.
        waitingView.setVisibility(View.VISIBLE);
        if (otpController == null) {
            // If the "phoneNumber" argument is missing, null is passed, which selects the branch
            // that restores from preferences.
            initController(getArguments().getString("phoneNumber"));
        }
        // Runs on every view setup, so each time the view is created a new code is requested.
        otpController.resendCode(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown full screen without a frame. As a non-cancelable dialog, it closes only through
        // the back view or the dialog's own dismiss calls.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setCancelable(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_otp;
    }
}
