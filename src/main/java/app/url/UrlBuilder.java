/*
 * Builds three page URLs from the shared game configuration. Each one resolves a fixed page path
 * to a full API URL and then appends the current game id as the game query parameter.
 */
package app.url;

public class UrlBuilder {

    public static String serviceUrl(){
        String apiHost = GameConfig.getInstance().resolveApiUrl("/service.html");
        String gameId = GameConfig.getInstance().getGameId();
        return  apiHost +"?game=" + gameId;
    }

    public static String policyUrl(){
        String apiHost = GameConfig.getInstance().resolveApiUrl("/policy.html");
        String gameId = GameConfig.getInstance().getGameId();
        return  apiHost +"?game=" + gameId;
    }

    public static String registerProtocolUrl(){
        String apiHost = GameConfig.getInstance().resolveApiUrl("/registerProtocol.html");
        String gameId = GameConfig.getInstance().getGameId();
        return  apiHost +"?game=" + gameId;
    }
}
