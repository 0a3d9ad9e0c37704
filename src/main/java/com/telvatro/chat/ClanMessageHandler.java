/*
 * Keeps one process-wide list of clan chat messages, loaded from and written back to a JSON string
 * held by UserData. Incoming batches pass through handleMessages, which sorts them, records the
 * highest id, appends unseen messages, drops older repeated requests, saves and then notifies
 * listeners through MessageManager. Every change is persisted by saveCachedMessage, which trims
 * the list first. Message identity is the id alone, because ChatMessage.equals compares only ids.
 */
package com.telvatro.chat;

import com.badlogic.gdx.ai.msg.MessageManager;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.telvatro.chat.common.ChatMessage;
import com.telvatro.chat.common.MessageType;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.logic.models.UserData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClanMessageHandler {
    private static ClanMessageHandler instance;
    private List<ChatMessage> messages = new ArrayList<>();
    /**
     * Reused for each batch: the same object is passed to listeners and is cleared at the start of
     * the next handleMessages call.
     */
    private List<ChatMessage> newMessages = new ArrayList<>();
    private static Json json;
    private static Json jsonForSave;
    private int maxNumberToCache = 100;

    /**
     * Loads the persisted list, drops repeated requests and rewrites the cache at once, so the
     * stored copy is trimmed and deduplicated from the start.
     */
    private ClanMessageHandler() {
        messages = getCachedMessages();
        List<ChatMessage> duplicates = removeDuplicates(messages);
        if (duplicates.size() > 0)
            messages.removeAll(duplicates);
        saveCachedMessage();
    }

    private Json getJson() {
        if (json == null)
            json = new Json(JsonWriter.OutputType.json);
        return json;
    }

    private Json getJsonFoeSave() {
        if (jsonForSave == null)
            jsonForSave = new Json(JsonWriter.OutputType.json);
        return jsonForSave;
    }

    /**
     * For each user id, keeps only the REQUEST message with the highest id, removes the others
     * from the given list in place and returns them. Example: requests with ids 10 and 15 from
     * user 7 keep 15 and return 10. Also turns a p equal to the string "null" into a real null.
     */
    private List<ChatMessage> removeDuplicates(List<ChatMessage> messages) {
        List<ChatMessage> duplicates = new ArrayList<>();
        Map<Long, ChatMessage> map = new HashMap<Long, ChatMessage>();
        for (ChatMessage message : messages) {
            if (message.getP() != null && message.getP().equals("null"))
                message.setP(null);
            if (message.getTy().equals(MessageType.REQUEST)) {
                ChatMessage temp = map.get(message.getuId());
                if (temp == null)
                    map.put(message.getuId(), message);
                else if (message.getId() > temp.getId()) {
                    duplicates.add(temp);
                    map.remove(message.getuId());
                    map.put(message.getuId(), message);
                } else
                    duplicates.add(message);
            }
        }
        if (duplicates.size() > 0)
            messages.removeAll(duplicates);
        return duplicates;
    }

    public static synchronized ClanMessageHandler getInstance() {
        if (instance == null) {
            instance = new ClanMessageHandler();
        }
        return instance;
    }

    public List<ChatMessage> getMessages() {
        return messages;
    }

    public void handleMessages(ArrayList<ChatMessage> messageList) {
        if (messageList == null || messageList.size() == 0) return;
        Collections.sort(messageList, new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage o1, ChatMessage o2) {
                return Long.compare(o1.getId(), o2.getId());
            }
        });
        // Read before being overwritten; zero, as set by clearMessages or resetLastMessageId,
        // suppresses the follow-up dispatches below.
        long lastMessageId = UserData.getLastMessageId();
        UserData.setLastMessageId(messageList.get(messageList.size() - 1).getId());
        UserData.saveData();
        {
            newMessages.clear();
            for (ChatMessage chatMessage : messageList) {
                // contains matches on id, so a message already held is skipped; listeners get a
                // copy while the list keeps the original.
                if (!messages.contains(chatMessage)) {
                    newMessages.add(new ChatMessage(chatMessage));
                    messages.add(chatMessage);
                }
            }
            List<ChatMessage> duplicates = removeDuplicates(messages);
            // Requests removed from the main list leave the batch too; the copies match because
            // equality is by id.
            if (duplicates.size() > 0)
                newMessages.removeAll(duplicates);
            saveCachedMessage();
            // notify the listeners of the new messages
            MessageManager.getInstance().dispatchMessage(4000, newMessages);
            // Code 4000 goes out for every non-empty batch, the other four only when the earlier
            // last id was non-zero. Example: last id 0 sends only 4000.
            if (lastMessageId != 0) {
                MessageManager.getInstance().dispatchMessage(4006, newMessages);
                MessageManager.getInstance().dispatchMessage(4007, newMessages);
                MessageManager.getInstance().dispatchMessage(4010, newMessages);
                MessageManager.getInstance().dispatchMessage(4008, newMessages);
            }
        }
    }

    public long getLastMessageId() {
        return UserData.getLastMessageId();
    }

    /**
     * Only sets the value; it does not call UserData.saveData, so the change stays unsaved until a
     * later save.
     */
    public void resetLastMessageId() {
        UserData.setLastMessageId(0);
    }

    /**
     * Trimming before the copy keeps the stored JSON at no more than maxNumberToCache entries;
     * failures are reported, not rethrown.
     */
    private synchronized void saveCachedMessage() {
        try {
            CacheMessageModel cacheMessageModel = new CacheMessageModel();
            removeOverflowMessages();
            cacheMessageModel.setChatMessages(new ArrayList<>(messages));
            String strMessages = getJsonFoeSave().toJson(cacheMessageModel);
            UserData.setLastMessages(strMessages);
            UserData.saveData();
        } catch (Exception e) {
            CommonUtil.sendErrorToServer(e, "Tomas Error on saving CachedMessage");
        }
    }

    /**
     * Walking from the end counts the last entries first, so the final maxNumberToCache are kept
     * and all earlier ones removed. Example: 130 messages lose the first 30.
     */
    private void removeOverflowMessages() {
        if (messages.size() > maxNumberToCache) {
            List<ChatMessage> extraMessage = new ArrayList<>();
            int c = 0;
            for (int i = messages.size() - 1; i >= 0; i--) {
                c++;
                if (c > maxNumberToCache)
                    extraMessage.add(messages.get(i));
            }
            messages.removeAll(extraMessage);
        }
    }

    /**
     * Returns an empty list when nothing is stored, the stored model holds no messages, or parsing
     * throws.
     */
    private List<ChatMessage> getCachedMessages() {
        List<ChatMessage> messages = new ArrayList<>();
        String strMessages = UserData.getLastMessages();
        if (strMessages != null) {
            try {
                CacheMessageModel o = getJson().fromJson(CacheMessageModel.class, strMessages);
                if (o != null && o.getChatMessages() != null && o.getChatMessages().size() > 0) {
                    messages.addAll(o.getChatMessages());
                }
            } catch (Exception e) {
                // an unreadable cache is ignored
            }
        }
        return messages;
    }

    /**
     * Zeroing the last id means the next handleMessages dispatches only code 4000; the now empty
     * list is saved.
     */
    public void clearMessages() {
        messages = new ArrayList<>();
        newMessages = new ArrayList<>();
        UserData.setLastMessageId(0);
        saveCachedMessage();
    }

    /**
     * Drops every message whose rId equals requestId; the cache is rewritten only if something was
     * removed.
     */
    public void removeMessages(long requestId) {
        List<ChatMessage> removed = new ArrayList<>();
        for (ChatMessage message : messages) {
            if (message.getrId() == requestId)
                removed.add(message);
        }
        if (removed.size() > 0) {
            messages.removeAll(removed);
            saveCachedMessage();
        }
    }

    public void removeMessage(long messageId) {
        List<ChatMessage> removed = new ArrayList<>();
        for (ChatMessage message : messages) {
            if (message.getId() == messageId) {
                removed.add(message);
                break;
            }
        }
        if (removed.size() > 0) {
            messages.removeAll(removed);
            saveCachedMessage();
        }
    }

    public void markReadAllMessage() {
        for (ChatMessage message : messages) {
            message.setRead(true);
        }
        saveCachedMessage();
    }
}
