/*
 * Keeps the message list for one consultation chat and feeds it to the ChatMessagesFragment
 * presenter. History comes from the chat service in pages of 30: loadChatHistory fetches the first
 * page, optionally clearing first, and loadMoreMessages appends the next page, using the current
 * list size as the offset. New messages, whether sent here or passed to addMessage, are filtered
 * by type and by duplication, then inserted at index 0, which the code treats as the latest
 * message. Attachments come through PhotoPicker, which is fed permission and activity results. onCreateView
 * creates chatHistory and the picker, so the other methods assume it has run.
 */
package com.tallevan.sehatkahani.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.base.BaseScreen;
import app.util.CollectionUtils;
import app.view.BaseView;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.entities.Consultation;
import com.tallevan.sehatkahani.entities.chat.ChatMessageListResponse;
import com.tallevan.sehatkahani.entities.chat.TextChatMessage;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.screens.ChatMessagesFragment;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.service.ServiceUtils;
import com.tallevan.sehatkahani.service.input.SendChatMessageInput;
import com.tallevan.sehatkahani.service.response.TextChatMessageResponseSK;
import com.tallevan.sehatkahani.tasks.Logger;
import com.tallevan.sehatkahani.tasks.PhotoPicker;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

import me.crosswall.photo.pick.PickConfig;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import com.tallevan.sehatkahani.utils.AppUtils;
import java.util.ArrayList;
import java.util.HashMap;

public class ChatFragment extends BaseFragment implements PhotoPicker.Listener {
    private static final String TAG = ChatFragment.class.getSimpleName();

    /**
     * Created in onCreateView and replaced on every reload. Its list backs getMessages and the presenter's
     * display, and its skip and total drive hasMoreMessages.
     */
    private ChatMessageListResponse chatHistory;
    private int consultationId;
    private PhotoPicker attachmentPicker;
    /**
     * Set by onPause and consumed by the delayed task that onResume posts, so the history is
     * reloaded once when onResume follows onPause.
     */
    private boolean pendingRefresh = false;

    /**
     * Type ids 8, 9, 10 and 11 count as call messages; addMessage only logs for them and does not
     * stop processing.
     */
    private boolean isCallMessage(TextChatMessage message) {
        return message.getMessageTypeId() == 9 ||
                message.getMessageTypeId() == 8 ||
                message.getMessageTypeId() == 10 ||
                message.getMessageTypeId() == 11;
    }

    /**
     * Applies only to types 5, 3, 11 and 10. Example: an incoming type-10 message with chat
     * session 42, when index 0 also holds type 10 with session 42, returns true and is dropped. A
     * null or empty history always returns false.
     */
    private boolean isDuplicateOfLatest(TextChatMessage message) {
        if (message.getMessageTypeId() == 5 ||
                message.getMessageTypeId() == 3
                || message.getMessageTypeId() == 11 ||
                message.getMessageTypeId() == 10) {
            if (chatHistory != null && !CollectionUtils.isCollectionEmpty(chatHistory.getList())) {
                return (chatHistory.getList().get(0).getMessageTypeId() == message.getMessageTypeId()) && (chatHistory.getList().get(0).getChatSessionId() == message.getChatSessionId());
            }
        }
        return false;
    }

    /**
     * Types 2, 4, 6 and 7 are never shown; every check is logged with the type id.
     */
    private boolean isDisplayable(TextChatMessage message) {
        Logger.getInstance().logInfo(TAG + "/isMessageAllowed", " message.getMessageTypeId () " + message.getMessageTypeId());
        return message.getMessageTypeId() != 4 &&
                message.getMessageTypeId() != 7 &&
                message.getMessageTypeId() != 2 &&
                message.getMessageTypeId() != 6;
    }

    /**
     * Pagination path: skip and total come from the response, and the page is appended after the
     * existing entries, the end away from the latest message.
     */
    private void appendHistory(ChatMessageListResponse response) {
        chatHistory.setSkip(response.getSkip());
        chatHistory.setTotal(response.getTotal());
        chatHistory.getList().addAll(response.getList());
        ((ChatMessagesFragment) presenter).refreshMessages();
    }

    private void updateHistory(ChatMessageListResponse response, boolean reload) {
        chatHistory.setSkip(response.getSkip());
        chatHistory.setTotal(response.getTotal());
        // On reload the list is emptied and the presenter refreshed first, so it never shows old
        // entries mixed with the new page.
        if (reload) {
            chatHistory.getList().clear();
            ((ChatMessagesFragment) presenter).refreshMessages();
        }
        chatHistory.getList().addAll(response.getList());
        ((ChatMessagesFragment) presenter).refreshMessages();
    }

    private void handleSentMessage(TextChatMessage message) {
        // A sent message with empty text is not added to the list.
        if (!message.getMessage().isEmpty()) {
            addMessage(message);
        }
    }

    public void saveDraftMessage(String draft) {
        // The draft is stored under the session status value; when that status is -1, nothing is
        // saved.
        if (SessionPreferences.getInstance().getStatus() != -1) {
            SessionPreferences.getInstance().setDraftMessage(SessionPreferences.getInstance().getStatus(), draft);
        }
    }

    /**
     * Order matters. A null message is ignored. A message already in the list, by TextChatMessage
     * equality, replaces its entry in place and stops there. Types 5 and 3 stop next, then
     * duplicates of the latest. Only displayable messages are inserted. The method is
     * synchronized, so concurrent callers cannot interleave these list changes.
     */
    public synchronized void addMessage(TextChatMessage message) {
        if (message == null) {
            return;
        }
        if (isCallMessage(message)) {
            Logger.getInstance().logInfo(TAG + "/showMessage", "CALL NOT AVAILABLE");

        }
        if (chatHistory != null && chatHistory.getList() != null && chatHistory.getList().contains(message)) {
            int position = chatHistory.getList().indexOf(message);
            if (position != -1) {
                // A copy is stored rather than the caller's object, and the presenter is told
                // about the position that changed.
                chatHistory.getList().set(position, new TextChatMessage(message));
                ((ChatMessagesFragment) presenter).removeMessageAt(position);
            }
            return;
        }
        // Types 5 and 3 already present are updated above; new ones are never inserted.
        if (message.getMessageTypeId() == 5 ||
                message.getMessageTypeId() == 3) {
            return;
        }
        if (isDuplicateOfLatest(message)) {
            return;
        }
        if (isDisplayable(message)) {
            if (chatHistory != null && chatHistory.getList() != null) {
                // A copy goes to the head of the list, so index 0 stays the latest message, which
                // isDuplicateOfLatest relies on.
                chatHistory.getList().add(0, new TextChatMessage(message));
            }
            ((ChatMessagesFragment) presenter).insertMessageAt(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // The "consultation" argument must be present, because its id is read straight away.
        Consultation consultation = arguments.getParcelable("consultation");
        consultationId = consultation.getId();
        attachmentPicker = new PhotoPicker(this, PickConfig.MODE_SINGLE_PICK);
        attachmentPicker.setListener(this);
        chatHistory = new ChatMessageListResponse();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saves whatever text the presenter currently holds as the draft.
        saveDraftMessage(((ChatMessagesFragment) presenter).getMessageText());
    }

    @Override
    public void onPause() {
        super.onPause();
        pendingRefresh = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        attachmentPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingRefresh) {
            // The reload runs 500 ms later with the consultation id from the session rather than
            // the consultationId field, and the flag is cleared inside the task.
            new Handler().postDelayed(() -> {
                loadChatHistory(SessionPreferences.getInstance().getSession().getConsultationId(), true);
                pendingRefresh = false;
            }, 500);
        }
    }

    @Override
    public BaseScreen createPresenter(BaseView view) {
        return new ChatMessagesFragment(view);
    }

    @Override
    public void onImageSelected(File image) {
        ((ChatMessagesFragment) presenter).onImageSelected(image);
    }

    /**
     * Always requests offset 0 with a limit of 30. With reload, a fresh ChatMessageListResponse
     * replaces chatHistory before updateHistory clears and fills it.
     */
    public void loadChatHistory(int consultationId, boolean reload) {
        ((ServiceFactory) service).getChatService().getChatHistory(consultationId, 0, 30).
                enqueue(new ServiceCallback<ChatMessageListResponse>(this, null) {
                    @Override
                    protected void onSuccess(ChatMessageListResponse response, int statusCode) {
                        if (reload) {
                            chatHistory = new ChatMessageListResponse();
                        }
                        updateHistory(response, reload);
                    }

                    @Override
                    protected void onFailure(ErrorResponse response, int statusCode) {
                        showError(response.getMessage(), statusCode);
                    }
                });
    }

    public ArrayList<TextChatMessage> getMessages() {
        return chatHistory.getList();
    }

    public boolean hasMoreMessages() {
        return chatHistory.hasMoreData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        attachmentPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRemove() {

    }

    /**
     * The offset is the current list size: with 30 messages loaded, the next request asks for 30
     * starting at 30. Messages inserted locally by addMessage also count toward that size.
     */
    public void loadMoreMessages() {
        ((ServiceFactory) service).getChatService()
                .getChatHistory(consultationId, chatHistory.getList().size(), 30).
                enqueue(new ServiceCallback<ChatMessageListResponse>(this, null) {
                    @Override
                    protected void onSuccess(ChatMessageListResponse response, int statusCode) {
                        appendHistory(response);
                    }

                    @Override
                    protected void onFailure(ErrorResponse response, int statusCode) {
                        showError(response.getMessage(), statusCode);
                    }
                });
    }

    @Override
    public boolean isAutoRefresh() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void setAttachmentEnabled(boolean enabled) {
        attachmentPicker.showImageOptions(enabled);
    }

    public void sendMessage2(SendChatMessageInput request) {
        // User id and chat session id are overwritten from the stored profile and session,
        // whatever the caller set.
        request.setUserId(AppPreferences.getProfileData().getId());
        request.setChatSessionId(SessionPreferences.getInstance().getSession().getChatSessionId());

        MultipartBody.Part picPart = null;

        // With a file attached, the message text is replaced by the images_attached string. The
        // file becomes picPart, named by the files string, and its content type is guessed from
        // the file name, for example "photo.jpg" gives "image/jpeg". Without a file, picPart stays
        // null.
        if (request.getFiles() != null) {
            request.setMessage(getString(R.string.images_attached));
            RequestBody file = RequestBody.create(AppUtils.mediaTypeOf(request.getFiles().getName()),
                    request.getFiles());
            picPart = MultipartBody.Part.createFormData(getString(R.string.files),
                    request.getFiles().getName(), file);
        }

        // The text fields take userId and chatSessionId again from preferences, and ServiceUtils
        // converts the map into request bodies keyed the same way.
        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("message", request.getMessage());
                put("messageTypeId", String.valueOf(request.getMessageType()));
                put("consultationId", String.valueOf(request.getConsultationId()));
                put("userId", AppPreferences.getProfileData().getId());
                put("chatSessionId", String.valueOf(SessionPreferences.getInstance().getSession().getChatSessionId()));
            }
        };

        HashMap<String, RequestBody> fields = ServiceUtils.convertHashMapToRequestBody(params);

        ((ServiceFactory) service).getChatService().
                sendMessage(SessionPreferences.getInstance().getSession().getChatSessionId(), fields, picPart)
                .enqueue(new ServiceCallback<TextChatMessageResponseSK>(this, null) {
                    @Override
                    protected void onSuccess(TextChatMessageResponseSK response, int statusCode) {
                        Logger.getInstance().logInfo(TAG + "/sendMessage", "  onSuccess ");
                        TextChatMessage message = (TextChatMessage) response.getValue();
                        // A returned message with id 0 is discarded; any other goes through
                        // handleSentMessage into addMessage.
                        if (message.getId() == 0) {
                            return;
                        }
                        handleSentMessage(message);
                    }

                    @Override
                    protected void onFailure(ErrorResponse response, int statusCode) {
                        Logger.getInstance().logInfo(TAG + "/sendMessage", "SEND MESSAGE API FAILED ERROR " + response);
                        showError(response.getMessage(), statusCode);
                    }
                });
    }
}
