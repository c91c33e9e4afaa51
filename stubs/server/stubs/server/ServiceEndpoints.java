// Part of the platform server stand-in (see PlatformServer): the customer-service tab.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * /serviceMainList (the service rows of data.json "service"), the FAQ (/serviceQuestionList paged,
 * /serviceQuestionSearch on titles, /serviceQuestionInfo, /serviceQuestionInfoOperate counting
 * helpful / not-helpful votes), the user's work orders (/serviceWorkOrderList, /serviceWorkOrderAdd)
 * and /imagesUpload (the file is kept and served back under the URL it answers with).
 */
public final class ServiceEndpoints {

    private ServiceEndpoints() {
    }

    /** One work order; its chat lives in {@link ChatEndpoints}. */
    public static final class WorkOrder {
        public final long workId;
        public final String uid;
        public final String content;
        public final List<String> media;
        public final String date;
        /** "0" waiting for an agent, "1" being served, "2" handled (service ended). */
        public volatile String state = "0";

        WorkOrder(long workId, String uid, String content, List<String> media) {
            this.workId = workId;
            this.uid = uid;
            this.content = content;
            this.media = media;
            this.date = now();
        }

        public String stateName() {
            return "2".equals(state) ? "Handled" : "1".equals(state) ? "In service" : "Waiting for an agent";
        }
    }

    /** Work orders of every user, by work id (kept in ServerState under this name). */
    public static final String WORK_ORDERS = "serviceWorkOrders";
    /** question id -> {helpful count, not-helpful count}. */
    public static final String VOTES = "serviceVotes";
    /** question id + "|" + uid -> the user's vote "1" (helpful) or "2" (not helpful). */
    public static final String USER_VOTES = "serviceUserVotes";

    public static Map<Long, WorkOrder> workOrders(ServerState state) {
        return state.store(WORK_ORDERS, ConcurrentHashMap::new);
    }

    public static synchronized WorkOrder addWorkOrder(ServerState state, String uid, String content, List<String> media) {
        Map<Long, WorkOrder> orders = workOrders(state);
        long id = 1001 + orders.size();
        WorkOrder order = new WorkOrder(id, uid, content, media);
        orders.put(id, order);
        return order;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static JsonObject service(ServerState state) {
        return state.catalogueObject("service");
    }

    static JsonObject question(ServerState state, String id) {
        for (JsonElement e : service(state).getAsJsonArray("questions")) {
            if (e.getAsJsonObject().get("question_id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw ApiError.refused("No such question");
    }

    private static JsonObject list(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    public static void register(PlatformServer server) {
        server.register("/serviceMainList", (request, state) -> {
            ServerState.Account account = state.loggedIn(request);
            JsonArray rows = service(state).getAsJsonArray("mainList").deepCopy();
            int unread = 0;
            for (WorkOrder o : workOrders(state).values()) {
                if (o.uid.equals(account.uid)) unread += ChatEndpoints.unreadByUser(state, o.workId);
            }
            for (JsonElement row : rows) {
                boolean history = "1".equals(row.getAsJsonObject().get("images").getAsString());
                row.getAsJsonObject().addProperty("message", history && unread > 0 ? unread + " new" : "");
            }
            JsonObject data = list(rows);
            String banner = service(state).get("banner").getAsString();
            if (!banner.isEmpty()) data.addProperty("banner", banner);
            return data;
        });

        server.register("/serviceQuestionList", (request, state) -> {
            state.loggedIn(request);
            JsonArray all = service(state).getAsJsonArray("questions");
            int size = service(state).get("pageSize").getAsInt();
            int page = request.page();
            JsonArray rows = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
                JsonObject q = all.get(i).getAsJsonObject();
                JsonObject row = new JsonObject();
                for (String k : new String[]{"question_id", "title", "description"}) row.add(k, q.get(k));
                rows.add(row);
            }
            return list(rows);
        });

        server.register("/serviceQuestionSearch", (request, state) -> {
            state.loggedIn(request);
            String search = request.require("search").toLowerCase(Locale.ROOT);
            JsonArray rows = new JsonArray();
            for (JsonElement e : service(state).getAsJsonArray("questions")) {
                JsonObject q = e.getAsJsonObject();
                if (q.get("title").getAsString().toLowerCase(Locale.ROOT).contains(search)) {
                    JsonObject row = new JsonObject();
                    row.add("question_id", q.get("question_id"));
                    row.add("title", q.get("title"));
                    rows.add(row);
                }
            }
            return list(rows);
        });

        server.register("/serviceQuestionInfo", (request, state) -> {
            ServerState.Account account = state.loggedIn(request);
            String id = request.require("question_id");
            JsonObject q = question(state, id);
            Map<String, String> userVotes = state.store(USER_VOTES, ConcurrentHashMap::new);
            JsonObject info = new JsonObject();
            info.add("question_id", q.get("question_id"));
            info.add("title", q.get("title"));
            info.add("content", q.get("content"));
            info.addProperty("types", userVotes.getOrDefault(id + "|" + account.uid, "0"));
            JsonObject data = new JsonObject();
            data.add("info", info);
            return data;
        });

        server.register("/serviceQuestionInfoOperate", (request, state) -> {
            ServerState.Account account = state.loggedIn(request);
            String id = request.require("question_id");
            question(state, id);
            String types = request.require("types");
            if (!"1".equals(types) && !"2".equals(types)) throw ApiError.refused("Unknown vote: " + types);
            Map<String, String> userVotes = state.store(USER_VOTES, ConcurrentHashMap::new);
            Map<String, int[]> votes = state.store(VOTES, ConcurrentHashMap::new);
            synchronized (votes) {
                if (userVotes.putIfAbsent(id + "|" + account.uid, types) != null) {
                    throw ApiError.refused("You have already rated this answer");
                }
                votes.computeIfAbsent(id, k -> new int[2])["1".equals(types) ? 0 : 1]++;
            }
            JsonObject info = new JsonObject();
            info.addProperty("helpful", votes.get(id)[0]);
            info.addProperty("unhelpful", votes.get(id)[1]);
            JsonObject data = new JsonObject();
            data.add("info", info);
            return new Reply("Thank you for your feedback", data);
        });

        server.register("/serviceWorkOrderAdd", (request, state) -> {
            ServerState.Account account = state.loggedIn(request);
            String content = request.opt("content").trim();
            if (content.isEmpty()) throw ApiError.refused("Please describe your problem");
            List<String> media = new ArrayList<>();
            for (String m : request.opt("media").split(",")) {
                if (!m.trim().isEmpty()) media.add(m.trim());
            }
            WorkOrder order = addWorkOrder(state, account.uid, content, media);
            ChatEndpoints.opened(state, order);
            JsonObject info = new JsonObject();
            info.addProperty("work_id", order.workId);
            JsonObject data = new JsonObject();
            data.add("info", info);
            return new Reply("Work order sent", data);
        });

        server.register("/serviceWorkOrderList", (request, state) -> {
            ServerState.Account account = state.loggedIn(request);
            int size = Integer.parseInt(request.opt("pagesize").isEmpty() ? "10" : request.opt("pagesize"));
            int page = request.page();
            List<WorkOrder> mine = new ArrayList<>();
            for (WorkOrder o : workOrders(state).values()) {
                if (o.uid.equals(account.uid)) mine.add(o);
            }
            mine.sort((a, b) -> Long.compare(b.workId, a.workId));
            JsonArray rows = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
                WorkOrder o = mine.get(i);
                JsonObject row = new JsonObject();
                row.addProperty("work_id", o.workId);
                row.addProperty("description", o.content);
                row.addProperty("ordernum", "WO" + o.workId);
                row.addProperty("state", o.state);
                row.addProperty("stateName", o.stateName());
                row.addProperty("avatarImages", o.media.isEmpty() ? "" : o.media.get(0));
                row.addProperty("date", o.date);
                row.addProperty("noReadNum", String.valueOf(ChatEndpoints.unreadByUser(state, o.workId)));
                row.addProperty("isLast", i == mine.size() - 1);
                rows.add(row);
            }
            return list(rows);
        });

        if (!server.hasEndpoint("/imagesUpload")) {
            server.register("/imagesUpload", (request, state) -> {
                state.loggedIn(request);
                if (request.files.isEmpty()) throw ApiError.refused("No file uploaded");
                ApiRequest.UploadedFile file = request.files.values().iterator().next();
                String id = state.randomHex(8);
                String name = file.fileName == null || file.fileName.isEmpty() ? "file" : file.fileName;
                String path = "/uploads/" + id + "/" + name.replaceAll("[^A-Za-z0-9._-]", "_");
                server.file(path, file.content);
                JsonObject info = new JsonObject();
                info.addProperty("file_id", id);
                info.addProperty("file_name", server.baseUrl() + path.substring(1));
                JsonObject data = new JsonObject();
                data.add("info", info);
                return data;
            });
        }
    }
}
