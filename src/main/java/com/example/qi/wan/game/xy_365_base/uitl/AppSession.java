package com.example.qi.wan.game.xy_365_base.uitl;

/**
 * Holds, for the running session, the game config that /config returned (through the
 * configurator's setGameBackground); the background views read it from here.
 */
public final class AppSession {

    public static final AppSession instance = new AppSession();

    private volatile GameConfigBean gameConfig;

    private AppSession() {
    }

    public static AppSession getInstance() {
        return instance;
    }

    public void save(GameConfigBean gameConfig) {
        this.gameConfig = gameConfig;
    }

    /** The config of this session, or null before /config has answered. */
    public GameConfigBean getGameConfig() {
        return gameConfig;
    }
}
