/*
 * Keeps a newest-first list of chat ids in one shared instance and stores it as Gson JSON under
 * the preference key "listOfChatID". getInstance rebuilds the list from that JSON on first use.
 * Every addChatId writes the whole object back, so the stored copy matches the list after each
 * add.
 */
package com.tallevan.sehatkahani.utils;

import com.tallevan.sehatkahani.SehatKahaniApplication;

import com.google.gson.Gson;
import com.tenpearls.android.utilities.PreferenceUtils;

import java.util.ArrayList;

public class ChatIdCache {
    private static ChatIdCache instance;
    private final ArrayList<Integer> chatIds;
    private final int maxSize;

    public ChatIdCache() {
        this(10);
    }

    public ChatIdCache(int maxSize) {
        this.chatIds = new ArrayList<>(maxSize);
        this.maxSize = maxSize;
    }

    /**
     * An empty or unparsable stored value gives a fresh cache of size 10; a parse failure is only
     * printed.
     */
    public static ChatIdCache getInstance() {
        if (instance == null) {
            Gson gson = new Gson();
            String savedChatIdsJson = PreferenceUtils.getString(SehatKahaniApplication.getInstance().getApplicationContext(), "listOfChatID", "");
            if (savedChatIdsJson.isEmpty()) {
                instance = new ChatIdCache();
            } else {
                try {
                    instance = gson.fromJson(savedChatIdsJson, ChatIdCache.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    instance = new ChatIdCache();
                }
            }
        }
        return instance;
    }

    public void addChatId(Integer chatId) {
        // The new id is added first, then the oldest entries beyond maxSize are removed, so the
        // list never holds more than maxSize entries.
        chatIds.add(0, chatId);
        while (chatIds.size() > maxSize) {
            chatIds.remove(maxSize);
        }
        String json = new Gson().toJson(this);
        PreferenceUtils.saveString(SehatKahaniApplication.getInstance().getApplicationContext(), "listOfChatID", json);
    }

    /**
     * Returns the live list, not a copy; changes made through it are stored only at the next
     * addChatId.
     */
    public ArrayList<Integer> getChatIds() {
        return chatIds;
    }
}
