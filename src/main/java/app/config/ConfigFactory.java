/*
 * Gives out album builders from a singleton that is created lazily through a holder class.
 * createConfig and createDebugConfig both return a new ImageAlbumBuilder with the flag passed in,
 * while createDefaultConfig returns a new VideoAlbumBuilder set to false. Every call returns a new
 * builder.
 */
package app.config;

import app.album2.VideoAlbumBuilder;
import app.album2.ImageAlbumBuilder;

public class ConfigFactory {
    public static final class SingletonHolder {
        public static final ConfigFactory instance = new ConfigFactory();

        public static ConfigFactory getInstance() {
            return instance;
        }
    }

    public static ConfigFactory getInstance() {
        return SingletonHolder.getInstance();
    }

    public ImageAlbumBuilder createConfig(boolean enabled) {
        return new ImageAlbumBuilder(enabled);
    }

    public ImageAlbumBuilder createDebugConfig(boolean enabled) {
        return new ImageAlbumBuilder(enabled);
    }


    public VideoAlbumBuilder createDefaultConfig() {
        return new VideoAlbumBuilder(false);
    }
}
