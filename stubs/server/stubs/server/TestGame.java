// Part of the platform server stand-in (see PlatformServer): how tests under Robolectric point the
// SDK at it.
package stubs.server;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The one server stand-in of a test run, and the game's manifest meta-data that point the SDK at
 * it. The SDK keeps its base URL and HTTP client for the life of the process (ApiClient reads them
 * once), so every test that sends requests uses this one server.
 */
public final class TestGame {

    private static PlatformServer server;

    private TestGame() {
    }

    /**
     * The shared server, started on a free port on first use; the system property
     * "stubs.server.data" may name another catalogue file (e.g. one with a newer "update").
     */
    public static synchronized PlatformServer server() {
        if (server == null) {
            try {
                server = new PlatformServer(new File(System.getProperty("stubs.server.data", PlatformServer.DATA_FILE))).start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    /**
     * Gives the application the meta-data a game declares in its manifest: GameID, GameKey,
     * BaseUrl (the encrypted URL of {@link #server()}), SEVEN_PLAY_CHANNEL and
     * SEVEN_PLAY_GAME_VERSION.
     */
    public static void installMetaData(Context context) {
        PlatformServer s = server();
        PackageInfo info = Shadows.shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName());
        Bundle meta = info.applicationInfo.metaData != null ? info.applicationInfo.metaData : new Bundle();
        meta.putString("GameID", s.state.gameId);
        meta.putString("GameKey", s.state.gameKey);
        meta.putString("BaseUrl", s.baseUrlCrypt());
        meta.putString("SEVEN_PLAY_CHANNEL", "test");
        meta.putString("SEVEN_PLAY_GAME_VERSION", "1.0.0");
        info.applicationInfo.metaData = meta;
    }
}
