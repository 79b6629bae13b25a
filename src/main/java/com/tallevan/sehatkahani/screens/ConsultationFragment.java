/*
 * Consultation screen hosted by a ChatMessageActivity. It shows the other participant, a tab pager
 * built by ConsultationPagerAdapter, voice and video call buttons, and a running consultation
 * clock. onPrepare binds the views, fills in the participant info and starts timerTask, which
 * reposts itself on the shared handler every second until stopTimer removes it. onLoadContent then
 * wires the buttons. Both call starters run the same chain of checks (phone idle, consultation
 * active, good connection, permissions) before asking the host to open the call screen.
 */
package com.tallevan.sehatkahani.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.tallevan.sehatkahani.activities.ChatMessageActivity;
import com.tallevan.sehatkahani.adapters.ConsultationPagerAdapter;
import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.components.PlaceHolderView;
import com.tallevan.sehatkahani.constants.CallType;
import com.tallevan.sehatkahani.search.ProtocolHelper;
import com.tallevan.sehatkahani.entities.Consultation;
import com.tallevan.sehatkahani.fragments.ChatFragment;
import com.tallevan.sehatkahani.fragments.ConsultationNotesFragment;
import com.tallevan.sehatkahani.listeners.GenericActionListener;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.DialogUtils;
import com.tallevan.sehatkahani.utils.PermissionHelper;
import com.google.android.material.tabs.TabLayout;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;
import com.tenpearls.android.components.TextView;

import app.ui.base.BaseScreen;
import app.view.BaseView;

public class ConsultationFragment extends BaseScreen {
  public Toolbar toolbar;
  private PlaceHolderView profilePicView;
  private TextView doctorNameView, hoursFirst, hoursSecond, minutesFirst, minutesSecond, hourLabel, minuteLabel;
  private Button endConsultationButton, protocolButton, returnCallButton, companyButton;
  private ImageButton videoButton, voiceButton;
  private TabLayout tabLayout;
  private ViewPager viewPager;
  private ConsultationPagerAdapter pagerAdapter;
  private AnimatorSet animatorSet;
  /**
   * Timer state in milliseconds, written only by timerTask: elapsedMillis is the time since
   * startTime plus pausedOffset, and totalMillis adds baseMillis, which nothing in this class
   * changes from 0.
   */
  private long elapsedMillis = 0L;
  private long pausedOffset = 0L;
  private long baseMillis = 0L;
  private long totalMillis = 0L;
  private Handler handler = new Handler();
  private long startTime = 0L;
  /**
   * Written by timerTask and read by the two display methods; after each tick seconds holds only
   * the 0 to 59 remainder.
   */
  private long seconds, totalMinutes;

  public ConsultationFragment (BaseView baseObject) {
    super(baseObject);
  }

  private ChatMessageActivity getChatActivity () {
    if (host instanceof ChatMessageActivity) {
      return (ChatMessageActivity) host;
    }
    return null;
  }

  @Override
  protected int getProgressBarId() {
    return R.id.progressBar;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.view_chat_activity;
  }

  private void bindViews () {
    tabLayout = rootView.findViewById(R.id.tabs);
    viewPager = rootView.findViewById(R.id.viewpager);
    profilePicView = findView(R.id.imgView_profilePic);
    doctorNameView = findView(R.id.txtView_doctorName);
    videoButton = findView(R.id.videoLayout);
    voiceButton = findView(R.id.voiceLayout);
    hoursFirst = findView(R.id.timeHoursFirst);
    hoursSecond = findView(R.id.timeHoursSecond);
    minutesFirst = findView(R.id.timeMinsFirst);
    minutesSecond = findView(R.id.timeMinsSecond);
    endConsultationButton = findView(R.id.btnEndConsultation);
    protocolButton = findView(R.id.showProtocol);
    // Patients see no end-consultation, protocol or company buttons; these three checks and the
    // early return in setupViewPager make up the role split.
    endConsultationButton.setVisibility(SessionManager.getInstance().isPatient() ? View.GONE : View.VISIBLE);
    protocolButton.setVisibility(SessionManager.getInstance().isPatient() ? View.GONE : View.VISIBLE);
    returnCallButton = findView(R.id.btnReturnCall);
    companyButton = findView(R.id.showCompany);
    companyButton.setVisibility(SessionManager.getInstance().isPatient() ? View.GONE : View.VISIBLE);
    // Hide Toolbar
    toolbar = findView(R.id.toolbar);
    toolbar.setVisibility(View.INVISIBLE);
    // The fragment's own toolbar stays invisible and the host activity sets up its toolbar
    // instead.
    getChatActivity().setupToolbar();
    hourLabel = findView(R.id.txtHourLbl);
    minuteLabel = findView(R.id.txtMinLbl);
    // The adapter must be set before setupWithViewPager, which builds the tabs from the adapter's
    // pages.
    setupViewPager(viewPager);
    tabLayout.setupWithViewPager(viewPager);
  }

  /**
   * If a call is already running, it is hung up through a local broadcast and the buttons get
   * their connected look before the checks run. Each failed check shows a message and stops; on a
   * poor connection, Retry runs this whole method again.
   */
  private void startVoiceCall() {
    AppUtils.hideKeyboardFromActivity(getHostActivity());
    if ((((ChatMessageActivity) host).isCallActive())) {
      ((ChatMessageActivity) host).sendLocalBroadcast("onCallHangUpFromChat");
      markCallConnected();
    }
    if (!AppUtils.isPhoneIdle(host.getBaseActivity())) {
      showShortToast(getString2(R.string.already_in_phone_call_msg));
      return;
    }
    if (!((ChatMessageActivity) host).isConsultationActive()) {
      showShortToast(R.string.error_consultation_not_active);
      return;
    }
    if (!((ChatMessageActivity) host).hasGoodConnection()) {
      DialogUtils.showDialog("", getString2(R.string.message_poor_internet_connection), getString2(R.string.retry), getString2(R.string.cancel).toUpperCase(), (ChatMessageActivity) host, (dialog, which) -> {
        if (which == DialogInterface.BUTTON_POSITIVE) {
          startVoiceCall();
        } else {
          dialog.dismiss();
        }
      }, false);
      return;
    }
    if (!PermissionHelper.arePermissionsGranted(getHostActivity())) {
      // Without permissions only the request is made and no call starts here; the voice and video
      // paths pass different request codes.
      PermissionHelper.checkAndRequestPermissions(getHostActivity(), 101);
    } else {
      ((ChatMessageActivity) host).startCallActivity(CallType.VOICE.toString());
    }
  }

  /**
   * Same chain of checks as startVoiceCall, but without hanging up an active call first.
   */
  private void startVideoCall() {
    AppUtils.hideKeyboardFromActivity(getHostActivity());
    if (!AppUtils.isPhoneIdle(host.getBaseActivity())) {
      showShortToast(getString2(R.string.already_in_phone_call_msg));
      return;
    }
    if (!((ChatMessageActivity) host).isConsultationActive()) {
      showShortToast(R.string.error_consultation_not_active);
      return;
    }
    if (!((ChatMessageActivity) host).hasGoodConnection()) {
      DialogUtils.showDialog("", getString2(R.string.message_poor_internet_connection), getString2(R.string.retry), getString2(R.string.cancel).toUpperCase(), (ChatMessageActivity) host, (dialog, which) -> {
        if (which == DialogInterface.BUTTON_POSITIVE) {
          startVideoCall();
        } else {
          dialog.dismiss();
        }
      }, false);
      return;
    }
    if (!PermissionHelper.arePermissionsGranted(getHostActivity())) {
      PermissionHelper.checkAndRequestPermissions(getHostActivity(), 102);
    } else {
      ((ChatMessageActivity) host).startCallActivity(CallType.VIDEO.toString());
    }
  }

  private void showDoctorInfo () {
    if(((ChatMessageActivity) host).getParticipant() != null){
      profilePicView.loadImage(((ChatMessageActivity) host).getParticipant().getProfileImage(),
          ((ChatMessageActivity) host).getParticipant().getFullName());
      doctorNameView.setText(((ChatMessageActivity) host).getParticipant().getFullName());
    }
  }

  /**
   * Shows total minutes and leftover seconds as two two-digit pairs labelled m and s; e.g.
   * totalMinutes 7 and seconds 42 give the digits 0,7 and 4,2.
   */
  private void showMinuteTimer () {
    hourLabel.setText("m");
    minuteLabel.setText("s");
    // Values above 9 are split into their first two characters; in this mode minutes never exceed
    // 60, so two digits suffice.
    if (totalMinutes > 9) {
      hoursFirst.setText(String.valueOf(totalMinutes).substring(0, 1));
      hoursSecond.setText(String.valueOf(totalMinutes).substring(1, 2));
    } else {
      hoursFirst.setText("0");
      hoursSecond.setText(String.valueOf(totalMinutes));
    }
    if (seconds > 9) {
      minutesFirst.setText(String.valueOf(seconds).substring(0, 1));
      minutesSecond.setText(String.valueOf(seconds).substring(1, 2));
    } else {
      minutesFirst.setText("0");
      minutesSecond.setText(String.valueOf(seconds));
    }
  }

  /**
   * Used past 60 minutes: totalMinutes 135 splits into hours 2 and minutes 15, shown as 02h 15m.
   */
  private void showHourTimer () {
    hourLabel.setText("h");
    minuteLabel.setText("m");
    long hours = totalMinutes / 60;
    long minutes = (totalMinutes % 60);
    if (hours > 9) {
      hoursFirst.setText(String.valueOf(hours).substring(0, 1));
      hoursSecond.setText(String.valueOf(hours).substring(1, 2));
    } else {
      hoursFirst.setText("0");
      hoursSecond.setText(String.valueOf(hours));
    }
    if (minutes > 9) {
      minutesFirst.setText(String.valueOf(minutes).substring(0, 1));
      minutesSecond.setText(String.valueOf(minutes).substring(1, 2));
    } else {
      minutesFirst.setText("0");
      minutesSecond.setText(String.valueOf(minutes));
    }
  }

  private void setupViewPager (ViewPager viewPager) {
    pagerAdapter = new ConsultationPagerAdapter(((ChatMessageActivity) host).getSupportFragmentManager(), ((ChatMessageActivity) host).getConsultation(), (GenericActionListener) host);
    // Keeps up to 8 pages on each side of the current one alive, so tab fragments are not
    // destroyed when moving between tabs.
    viewPager.setOffscreenPageLimit(8);
    viewPager.setAdapter(pagerAdapter);
    if(SessionManager.getInstance().isPatient()) return;
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        // Tabs are matched by their title text, so this relies on the notes tab being titled with
        // R.string.tab_notes.
        if (tab.getText().equals(getString2(R.string.tab_notes))) {
          if (pagerAdapter.getPrescriptionFragment() instanceof ConsultationNotesFragment) {
            pagerAdapter.getPrescriptionFragment().refreshNotes();
          }
        }
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
      }
    });
  }

  public ChatFragment getChatFragment () {
    return pagerAdapter.getChatFragment();
  }

  /**
   * Hides the return-call button and turns the voice button green; showReturnCall does the
   * reverse.
   */
  public void markCallConnected () {
    returnCallButton.setVisibility(View.GONE);
    voiceButton.setBackground(ContextCompat.getDrawable((ChatMessageActivity) host, R.drawable.s_oval_green));
  }

  public void goToFirstTab () {
    if (viewPager.getCurrentItem() > 0) {
      viewPager.setCurrentItem(0);
    }
  }

  @Override
  public void onPrepare () {
    bindViews();
    showDoctorInfo();
    Consultation consultation = ((ChatMessageActivity) host).getConsultation();
    // Falls back to now when the host has no consultation, so the clock counts from this screen's
    // start. The consultation start time is compared against System.currentTimeMillis, so it is
    // used as milliseconds on that clock.
    startTime = System.currentTimeMillis();
    if (consultation != null) {
      startTime = consultation.getStartTime();
    }
    // The first tick comes one second after prepare.
    handler.postDelayed(timerTask, 1000);
  }

  public void setCompanyName (String companyName) {
    companyButton.setText(companyName);
    this.companyName = companyName;
  }

  public String statusText = "";
  public String companyName = "";

  private boolean offsetApplied = false;
  /**
   * Example: a startTime 125,000 ms before now with no offset gives totalMillis 125,000 and
   * seconds 125, so totalMinutes is 2 and seconds is 5, shown as 02m 05s.
   */
  private Runnable timerTask = new Runnable() {
    @Override
    public void run() {
      // a start time ahead of the device clock is offset once
      if (System.currentTimeMillis() < startTime && !offsetApplied){
        // E.g. a start time 3,000 ms ahead gives an offset of 3,000, so the first elapsed value is
        // 0 rather than -3,000 and the clock counts up from there.
        pausedOffset = startTime - System.currentTimeMillis();
        offsetApplied = true;
      }
      elapsedMillis = (System.currentTimeMillis() - startTime) + pausedOffset;
      totalMillis = baseMillis + elapsedMillis;
      seconds = (int) (totalMillis / 1000);
      totalMinutes = seconds / 60;
      seconds = seconds % 60;
      // Reposting before the views update keeps the tick chain going; only stopTimer removes this
      // runnable from the handler.
      handler.postDelayed(this, 1000);
      // Exactly 60 minutes still uses the minute display, showing 60m.
      if (totalMinutes > 60) {
        showHourTimer();
      } else {
        showMinuteTimer();
      }
    }
  };

  public void refreshProtocol () {
    pagerAdapter.getCaseListener().onAction();
  }

  public void stopTimer () {
    if (handler != null) handler.removeCallbacks(timerTask);
  }

  public void selectTab (int index) {
    // Index 1 is the tab the end-consultation check sends the user to; its case content is
    // refreshed before the switch.
    if (index == 1) pagerAdapter.refreshCase();
    viewPager.setCurrentItem(index);
  }

  @Override
  public void onLoadContent () {
    profilePicView.setOnClickListener((v) -> (((ChatMessageActivity) host)).openPublicProfile());

    doctorNameView.setOnClickListener((v) -> (((ChatMessageActivity) host)).openPublicProfile());

    endConsultationButton.setOnClickListener(view -> {
      // Ending needs a ready case fragment; otherwise a dialog is shown, and any choice other than
      // the negative button moves to tab 1.
      if (!pagerAdapter.isCaseFragmentReady()) {
        DialogUtils.showDialog("Case Not Assigned", "Please assign or create case before ending!", "OK", null, getChatActivity(), (dialog, which) -> {
          if (which != DialogInterface.BUTTON_NEGATIVE) {
            selectTab(1);
          }
        }, false);
        return;
      }
      (((ChatMessageActivity) host)).endConsultation();
    });

    protocolButton.setOnClickListener((view) -> {
      // Any exception from showing the protocol is reported as a long toast of its message instead
      // of escaping the click handler.
      try {
        ProtocolHelper.show(getHostActivity());
      } catch (Exception e) {
        showLongToast(e.getMessage());
        e.printStackTrace();
      }
    });

    companyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // companyName is whatever setCompanyName last stored, and is empty until then.
        showShortToast("This patient is from " + companyName);
      }
    });

    voiceButton.setOnClickListener(v -> {
      startVoiceCall();
    });

    videoButton.setOnClickListener(v -> {
      startVideoCall();
    });

    returnCallButton.setOnClickListener(v -> {
      (((ChatMessageActivity) host)).openCallScreen();
    });
  }

  /**
   * Shows the return-call button and turns the voice button red, then pulses its alpha from 1 to
   * 0.5 and back, 400 ms each way; restarting the set from onAnimationEnd loops the 800 ms pulse.
   */
  public void showReturnCall () {
    returnCallButton.setVisibility(View.VISIBLE);
    voiceButton.setBackground(ContextCompat.getDrawable((ChatMessageActivity) host, R.drawable.s_oval_red));
    ObjectAnimator fadeOut = ObjectAnimator.ofFloat(returnCallButton, "alpha", 1f, .5f);
    fadeOut.setDuration(400);
    ObjectAnimator fadeIn = ObjectAnimator.ofFloat(returnCallButton, "alpha", 0.5f, 1f);
    fadeIn.setDuration(400);
    animatorSet = new AnimatorSet();
    animatorSet.play(fadeIn).after(fadeOut);
    animatorSet.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        animatorSet.start();
      }
    });
    animatorSet.start();

    new Handler().postDelayed(() -> {
      // Listeners are removed before end() so the end callback cannot start the loop again; after
      // 5 seconds the pulse stops while the button stays visible.
      animatorSet.removeAllListeners();
      animatorSet.end();
    }, 5000);
  }
}
