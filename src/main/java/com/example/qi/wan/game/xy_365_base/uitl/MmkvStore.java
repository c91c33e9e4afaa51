/*
 * Wraps one MMKV instance, named by the game key from GameConfig, as a single shared object. The
 * instance is built when SingletonHolder is first loaded, so MMKV initialization and GameConfig
 * must be ready before the first getInstance call.
 */
package com.example.qi.wan.game.xy_365_base.uitl;

import com.tencent.mmkv.MMKV;

import app.url.GameConfig;

public final class MmkvStore {

    public final MMKV kv;

    public MmkvStore() {
        kv = MMKV.mmkvWithID(GameConfig.getInstance().getGameKey());
    }

    public void putString(String key, String value) {
        kv.encode(key, value);
    }

    public void putBoolean(String key , boolean value) {
        kv.encode(key , value);
    }

    public boolean getBoolean(String key , boolean value) {
        return kv.getBoolean(key , value);
    }

    /**
     * Absent keys read as "" rather than null.
     */
    public String getString(String key) {
        return kv.getString(key, "");
    }

    public static MmkvStore getInstance(){
        return SingletonHolder.getInstance();
    }

    public static class SingletonHolder{
        public static final MmkvStore instance = new MmkvStore();
        public static MmkvStore getInstance(){
            return instance;
        }
    }
}
