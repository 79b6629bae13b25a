/*
 * Shows the host fragment's chat history in a reversed RecyclerView, so position 0 sits at the
 * bottom and further pages appear as the user scrolls up. onPrepare builds an empty adapter and
 * asks the host for the first page at once. The host answers through loadMessages or showEmpty,
 * and scrolling near the end asks it for more while the adapter is flagged as loading.
 */
package com.tallevan.sehatkahani.screens;

import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.sehatkahani.adapters.ChatMessageAdapter;
import com.tallevan.sehatkahani.fragments.ChatHistoryFragment;
import com.tallevan.sehatkahani.listeners.EndlessRecyclerViewScrollListener;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

import app.ui.base.BaseScreen;
import app.view.BaseView;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageFragment extends BaseScreen {
    private View emptyHolder;
    private RecyclerView recyclerView;
    private TextView noHistoryView;
    private LinearLayoutManager layoutManager;
    private ChatMessageAdapter chatAdapter;

    public ChatMessageFragment(BaseView host) { super(host); }

    private void initViews() {
        emptyHolder = findView(R.id.relLayoutMessage);
        recyclerView = findView(R.id.recyclerViewChat);
        emptyHolder.setVisibility(View.GONE);
        noHistoryView = findView(R.id.txtNoChatHistory);
        layoutManager = new LinearLayoutManager(getHostActivity());
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);
        chatAdapter = new ChatMessageAdapter(new ArrayList<>(), getHostActivity(), null);
        recyclerView.setAdapter(chatAdapter);
    }

    public void loadMessages() {
        chatAdapter.setLoading(false);
        // Clears the loading flag set in onLoadMore, then gives the adapter the host's full
        // message list through a raw List cast.
        chatAdapter.updateItems((List) ((ChatHistoryFragment) host).getMessages());
    }

    public void scrollToBottom() {
        // Posting defers the refresh out of any layout pass in progress, since RecyclerView
        // rejects notify calls during layout.
        new Handler().post(() -> chatAdapter.notifyDataSetChanged());
    }

    public void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        noHistoryView.setVisibility(View.VISIBLE);
    }

    @Override protected int getLayoutId() { return R.layout.view_chat_message_fragment; }

    @Override public void onPrepare() {
        initViews();
        ((ChatHistoryFragment) host).loadChatHistory();
    }

    @Override public void onLoadContent() {
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            // Returns false once the host has no more messages, so no load starts. Otherwise the
            // adapter is flagged as loading and refreshed before the host fetches the next page.
            @Override public boolean onLoadMore(int page) {
                if (((ChatHistoryFragment) host).hasMoreMessages()) {
                    chatAdapter.setLoading(true);
                    if(recyclerView.isComputingLayout()) {
                        scrollToBottom();
                    } else {
                        recyclerView.post(() -> chatAdapter.notifyDataSetChanged());
                    }
                    ((ChatHistoryFragment) host).loadChatHistory();
                    return true;
                } else return false;
            }
        });
    }
}
