// Part of the platform server stand-in (see PlatformServer): the game's role reports.
package stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * /role: the game reports a role when it is created (state "1"), logs in ("2") or changes ("3").
 * The latest report of each role (server and name) is kept per account.
 */
public final class RoleEndpoints {

    private RoleEndpoints() {
    }

    /** uid -> (server + "/" + role name -> the role as last reported). */
    public static final String ROLES = "roles";

    public static void register(PlatformServer server) {
        server.register("/role", (request, state) -> {
            ServerState.Account account = state.loggedIn(request);
            String name = request.require("name");
            String roleServer = request.require("server");
            String roleState = request.require("state");
            if (!"1".equals(roleState) && !"2".equals(roleState) && !"3".equals(roleState)) {
                throw ApiError.refused("Unknown role state: " + roleState);
            }
            Map<String, String> role = new LinkedHashMap<>();
            for (String key : new String[]{"name", "server", "level", "gid", "area", "state"}) {
                role.put(key, request.opt(key));
            }
            Map<String, Map<String, Map<String, String>>> roles = state.store(ROLES, ConcurrentHashMap::new);
            roles.computeIfAbsent(account.uid, k -> new ConcurrentHashMap<>()).put(roleServer + "/" + name, role);
            System.out.println("[server stand-in] role of uid " + account.uid + ": " + role);
            return new Reply("Role saved", null);
        });
    }
}
