// Part of the platform server stand-in (see PlatformServer): produces the settings that point the
// SDK at a server.
package stubs.server;

/**
 * A game gives the SDK its GameID, GameKey and BaseUrl as manifest meta-data (strings), or through
 * SevenPlaySDK.getConfigurator() (setGameId, setGameKey, setGameBaseUrlCrypt) before init. BaseUrl
 * is the server's base URL encrypted with keys derived from GameID and GameKey.
 * {@code GameSettings <baseUrl> <gameId> <gameKey>} prints the three values.
 */
public final class GameSettings {

    private GameSettings() {
    }

    public static String baseUrlCrypt(String baseUrl, String gameId, String gameKey) {
        return SdkCrypto.baseUrlCrypt(baseUrl, gameId, gameKey);
    }

    public static void main(String[] args) {
        if (args.length != 3) {
            System.err.println("usage: GameSettings <baseUrl ending in /> <gameId> <gameKey>");
            System.exit(2);
        }
        System.out.println("GameID  = " + args[1]);
        System.out.println("GameKey = " + args[2]);
        System.out.println("BaseUrl = " + baseUrlCrypt(args[0], args[1], args[2]));
    }
}
