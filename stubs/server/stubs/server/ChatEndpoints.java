// Part of the platform server stand-in (see PlatformServer): the online chat of a work order.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chat of each work order: messages with ids, read flags and the order's state.
 * Content types: 1 image, 2 text, 3 a "more" FAQ card, 4 video (video = URL, content = cover),
 * 6 emoji image. A user message is answered by the service (an agent) on the next poll that comes
 * at least {@link #REPLY_DELAY_MS} later; the answer marks the user's messages read.
 */
public final class ChatEndpoints {

    private ChatEndpoints() {
    }

    /** How long the agent "types" before answering. */
    public static final long REPLY_DELAY_MS = 1500;
    static final String LOOP_TIME = "2";

    /** One chat message. */
    public static final class Message {
        public final long chatId;
        public final boolean byUser;
        public final String contentType;
        public final String content;
        public final String video;
        public final String date = ServiceEndpoints.now();
        public String questionId = "0";
        public String title = "";
        public String description = "";
        /** Read by the other side. */
        public volatile boolean read;

        Message(long chatId, boolean byUser, String contentType, String content, String video) {
            this.chatId = chatId;
            this.byUser = byUser;
            this.contentType = contentType;
            this.content = content;
            this.video = video;
        }
    }

    /** The messages of one work order, and when its unanswered user message came. */
    public static final class Chat {
        public final List<Message> messages = new ArrayList<>();
        long waitingSince;
        int replies;
    }

    public static final String CHATS = "serviceChats";

    public static Chat chat(ServerState state, long workId) {
        Map<Long, Chat> chats = state.store(CHATS, ConcurrentHashMap::new);
        return chats.computeIfAbsent(workId, k -> new Chat());
    }

    private static long nextId(ServerState state) {
        Map<String, long[]> counter = state.store("serviceChatIds", ConcurrentHashMap::new);
        long[] c = counter.computeIfAbsent("next", k -> new long[]{5000});
        synchronized (c) {
            return ++c[0];
        }
    }

    static Message add(ServerState state, Chat chat, boolean byUser, String type, String content, String video) {
        Message m = new Message(nextId(state), byUser, type, content, video);
        synchronized (chat) {
            chat.messages.add(m);
        }
        return m;
    }

    /** A new work order: the agent greets and offers the FAQ answer closest to its text. */
    static void opened(ServerState state, ServiceEndpoints.WorkOrder order) {
        Chat chat = chat(state, order.workId);
        add(state, chat, false, "2", "Hello, your work order " + order.workId + " was received. An agent will answer here.", null);
        JsonObject best = null;
        int bestScore = -1;
        for (JsonElement e : ServiceEndpoints.service(state).getAsJsonArray("questions")) {
            int score = 0;
            String title = e.getAsJsonObject().get("title").getAsString().toLowerCase(Locale.ROOT);
            for (String word : order.content.toLowerCase(Locale.ROOT).split("\\W+")) {
                if (word.length() > 3 && title.contains(word)) score++;
            }
            if (score > bestScore) {
                bestScore = score;
                best = e.getAsJsonObject();
            }
        }
        if (best != null) {
            Message card = add(state, chat, false, "3", "", null);
            card.questionId = best.get("question_id").getAsString();
            card.title = best.get("title").getAsString();
            card.description = best.get("description").getAsString();
        }
    }

    /** Service messages the user has not seen yet. */
    static int unreadByUser(ServerState state, long workId) {
        int n = 0;
        for (Message m : snapshot(chat(state, workId))) {
            if (!m.byUser && !m.read) n++;
        }
        return n;
    }

    private static List<Message> snapshot(Chat chat) {
        synchronized (chat) {
            return new ArrayList<>(chat.messages);
        }
    }

    private static ServiceEndpoints.WorkOrder order(ApiRequest request, ServerState state) {
        ServerState.Account account = state.loggedIn(request);
        String id = request.require("work_id");
        ServiceEndpoints.WorkOrder order = null;
        try {
            order = ServiceEndpoints.workOrders(state).get(Long.parseLong(id));
        } catch (NumberFormatException ignored) {
        }
        if (order == null || !order.uid.equals(account.uid)) throw ApiError.refused("No such work order");
        return order;
    }

    static JsonObject info(ServiceEndpoints.WorkOrder order) {
        JsonObject info = new JsonObject();
        info.addProperty("work_id", String.valueOf(order.workId));
        info.addProperty("content", order.content);
        JsonArray media = new JsonArray();
        order.media.forEach(media::add);
        info.add("media", media);
        info.addProperty("state", order.state);
        info.addProperty("stateName", order.stateName());
        info.addProperty("date", order.date);
        info.addProperty("queueContent", "0".equals(order.state) ? "You are first in the queue" : "");
        info.addProperty("loopTime", LOOP_TIME);
        info.addProperty("isServering", "1".equals(order.state) ? 1 : 0);
        info.addProperty("isServered", "2".equals(order.state) ? 0 : 1);
        return info;
    }

    static JsonObject json(Message m, ServiceEndpoints.WorkOrder order) {
        JsonObject o = new JsonObject();
        o.addProperty("chat_id", String.valueOf(m.chatId));
        o.addProperty("userid", m.byUser ? order.uid : "0");
        o.addProperty("touid", m.byUser ? "0" : order.uid);
        o.addProperty("content", m.content);
        if (m.video != null) o.addProperty("video", m.video);
        o.addProperty("aname", m.byUser ? "" : "Service");
        o.addProperty("date", m.date);
        o.addProperty("isread", m.read ? "1" : "0");
        o.addProperty("isreadContent", m.read ? "Read" : "Unread");
        o.addProperty("avatarImages", "");
        o.addProperty("isuser", m.byUser ? "1" : "0");
        o.addProperty("contenttype", m.contentType);
        o.addProperty("question_id", m.questionId);
        o.addProperty("title", m.title);
        o.addProperty("description", m.description);
        return o;
    }

    private static long chatId(ApiRequest request) {
        try {
            return Long.parseLong(request.opt("chat_id"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The agent answers a user message that has waited long enough, and reads the user's messages. */
    private static void answer(ServerState state, ServiceEndpoints.WorkOrder order, Chat chat) {
        synchronized (chat) {
            if (chat.waitingSince == 0 || System.currentTimeMillis() - chat.waitingSince < REPLY_DELAY_MS) return;
            chat.waitingSince = 0;
            for (Message m : chat.messages) {
                if (m.byUser) m.read = true;
            }
        }
        JsonArray replies = ServiceEndpoints.service(state).getAsJsonArray("replies");
        add(state, chat, false, "2", replies.get(chat.replies++ % replies.size()).getAsString(), null);
        if ("0".equals(order.state)) order.state = "1";
    }

    public static void register(PlatformServer server) {
        server.register("/serviceWorkOrderChatInfo", (request, state) -> {
            JsonObject data = new JsonObject();
            data.add("info", info(order(request, state)));
            return data;
        });

        server.register("/serviceWorkOrderChatAdd", (request, state) -> {
            ServiceEndpoints.WorkOrder order = order(request, state);
            if ("2".equals(order.state)) throw ApiError.refused("The service has ended; continue it to send messages");
            String type = request.require("contenttype");
            String content = request.require("content");
            Chat chat = chat(state, order.workId);
            Message m;
            if ("4".equals(type)) {
                m = add(state, chat, true, type, "", content);
            } else if ("1".equals(type) || "2".equals(type) || "6".equals(type)) {
                m = add(state, chat, true, type, content, null);
            } else {
                throw ApiError.refused("Unknown content type: " + type);
            }
            synchronized (chat) {
                if (chat.waitingSince == 0) chat.waitingSince = System.currentTimeMillis();
            }
            JsonArray list = new JsonArray();
            list.add(json(m, order));
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });

        server.register("/serviceWorkOrderChatListNext", (request, state) -> {
            ServiceEndpoints.WorkOrder order = order(request, state);
            Chat chat = chat(state, order.workId);
            answer(state, order, chat);
            long after = chatId(request);
            JsonArray list = new JsonArray();
            for (Message m : snapshot(chat)) {
                if (m.chatId > after) {
                    list.add(json(m, order));
                    if (!m.byUser) m.read = true;
                }
            }
            JsonObject readList = new JsonObject();
            for (String id : request.opt("noreadList").split(",")) {
                for (Message m : snapshot(chat)) {
                    if (m.read && String.valueOf(m.chatId).equals(id.trim())) readList.addProperty(id.trim(), "Read");
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.add("readList", readList);
            data.addProperty("dataTime", 0);
            data.add("info", info(order));
            return data;
        });

        server.register("/serviceWorkOrderChatListPre", (request, state) -> {
            ServiceEndpoints.WorkOrder order = order(request, state);
            long before = chatId(request);
            List<Message> older = new ArrayList<>();
            for (Message m : snapshot(chat(state, order.workId))) {
                if (before < 0 || m.chatId < before) older.add(m);
            }
            JsonArray list = new JsonArray();
            for (Message m : older.subList(Math.max(0, older.size() - 10), older.size())) {
                list.add(json(m, order));
                if (!m.byUser) m.read = true;
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });

        server.register("/serviceWorkOrderChatState", (request, state) -> {
            ServiceEndpoints.WorkOrder order = order(request, state);
            String newState = request.require("state");
            if (!"1".equals(newState) && !"2".equals(newState)) throw ApiError.refused("Unknown state: " + newState);
            order.state = newState;
            add(state, chat(state, order.workId), false, "2",
                    "2".equals(newState) ? "The service has ended. Thank you!" : "The service continues. How can we help?", null);
            JsonObject data = new JsonObject();
            data.add("info", info(order));
            return data;
        });
    }
}
