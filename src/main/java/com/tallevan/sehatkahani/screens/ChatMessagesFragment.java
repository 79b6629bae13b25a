/*
 * Chat message screen shown inside a ChatFragment host. It binds a message list, a text box, and
 * send and attachment buttons, and passes every request on to that host. onPrepare binds the views
 * and asks the host for chat history. onLoadContent then wires the buttons and an endless-scroll
 * listener to the fields bindViews set. Outgoing text or picked files become a
 * SendChatMessageInput handed to the host's sendMessage2. The adapter's items come from the host's
 * getMessages through refreshMessages.
 */
package com.tallevan.sehatkahani.screens;

import android.os.Handler;
import android.text.InputType;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.sehatkahani.adapters.ChatMessageAdapter;
import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.fragments.ChatFragment;
import com.tallevan.sehatkahani.listeners.EndlessRecyclerViewScrollListener;
import com.tallevan.sehatkahani.listeners.ObjectResultListener;
import com.tallevan.sehatkahani.service.input.SendChatMessageInput;
import com.tallevan.sehatkahani.tasks.PhotoPicker;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.EditText;

import app.ui.base.BaseScreen;
import app.util.StringUtils;
import app.view.BaseView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatMessagesFragment extends BaseScreen implements ObjectResultListener, PhotoPicker.Listener {
  private ImageButton sendButton;
  private RecyclerView messageList;
  private EditText messageInput;
  private ImageButton attachmentButton;
  private ChatMessageAdapter adapter;
  private LinearLayoutManager layoutManager;

  public ChatMessagesFragment (BaseView baseView) {
    super(baseView);
  }

  /**
   * Only the attachment button uses this null-checked lookup; the other host calls in this class
   * cast host to ChatFragment directly.
   */
  private ChatFragment getChatFragment () {
    if (host instanceof ChatFragment) {
      return (ChatFragment) host;
    }
    return null;
  }

  @Override
  protected int getProgressBarId() {
    return R.id.progressBar;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.view_chat_message_fragment;
  }

  private void bindViews () {
    sendButton = findView(R.id.btnSend);
    messageList = findView(R.id.recyclerViewChat);
    messageInput = findView(R.id.eTxtChatMessage);
    attachmentButton = findView(R.id.btnAttachment);
    layoutManager = new LinearLayoutManager(getHostActivity());
    // With reverse layout, adapter position 0 is drawn at the bottom of the list and later
    // positions stack upward.
    layoutManager.setReverseLayout(true);
    messageList.setLayoutManager(layoutManager);
    // The adapter starts empty and gets its items when refreshMessages copies in the host's list.
    adapter = new ChatMessageAdapter(new ArrayList(), getHostActivity(), this);
    messageList.setAdapter(adapter);
  }

  /**
   * A session is required because the consultation id comes from it; without one only a toast is
   * shown. The trimmed box text goes with both kinds of message, e.g. "  hi  " is sent as "hi".
   */
  private void sendMessage (File file) {
    if (SessionPreferences.getInstance().getSession() == null) {
      showShortToast(getString2(R.string.unable_send_message));
      return;
    }
    SendChatMessageInput input = new SendChatMessageInput();
    input.setMessage(messageInput.getText().toString().trim());
    input.setConsultationId(SessionPreferences.getInstance().getSession().getConsultationId());
    if (file != null) {
      input.setFiles(file);
      input.setMessageType(14);
    } else {
      input.setMessageType(1);
      // The box is cleared only for text messages, after its text was already copied into the
      // input; sending a file leaves any typed text in place.
      messageInput.setText("");
    }
    ((ChatFragment) host).sendMessage2(input);
  }

  public String getMessageText () {
    return messageInput.getText().toString();
  }

  public void refreshMessages () {
    adapter.setLoading(false);
    // Clears the loading flag that onLoadMore set, then replaces the adapter items with the host's
    // current list.
    adapter.updateItems((List) ((ChatFragment) host).getMessages());
  }

  public void insertMessageAt (int at) {
    adapter.notifyItemRangeInserted(at, 1);
    messageList.scrollToPosition(at);
  }

  public void removeMessageAt (int at) {
    adapter.notifyItemChanged(at);
    messageList.scrollToPosition(at);
  }

  public void scrollToBottom () {
    // Only posts a full adapter refresh to this thread's message queue; onLoadMore uses it to
    // avoid notifying while the list is computing layout.
    new Handler().post(() -> adapter.notifyDataSetChanged());
  }

  @Override
  public void onImageSelected(File file) {
    // A null file from the picker sends nothing.
    if (file != null) {
      sendMessage(file);
    }
  }

  @Override
  public void onPrepare () {
    bindViews();
    messageInput.setInputType(InputType.TYPE_CLASS_TEXT |
        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    ((ChatFragment) host).loadChatHistory(SessionPreferences.getInstance().getStatus(), true);
  }

  @Override
  public void onLoadContent () {
    sendButton.setOnClickListener((v) -> {
      if (!StringUtils.isBlank(messageInput.getText().toString())) {
        sendMessage(null);
      }
    });

    attachmentButton.setOnClickListener(v -> {
      if (getChatFragment() != null) {
        getChatFragment().setAttachmentEnabled(false);
      }
    });

    messageList.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
      @Override
      public boolean onLoadMore(int page) {
        if (((ChatFragment) host).hasMoreMessages()) {
          adapter.setLoading(true);
          // RecyclerView rejects adapter notifications while it computes layout, so both branches
          // post the refresh for later instead of calling it inline.
          if (messageList.isComputingLayout()) {
            scrollToBottom();
          } else {
            messageList.post(() -> adapter.notifyDataSetChanged());
          }
          ((ChatFragment) host).loadMoreMessages();
          // true tells the scroll listener a page load was started; false is returned when the
          // host reports no more messages.
          return true;
        }
        return false;
      }
    });
  }

  @Override
  public void onRemove() {

  }

  @Override
  public void onEmpty() {

  }

  @Override
  public void onResult(Object object) {
  }
}
