/*
 * Produces a stable device identifier. getDeviceId first reuses the value cached in AccountUtils;
 * otherwise it MD5-hashes ANDROID_ID followed by the build serial, falls back to getGameUuid when
 * both are unusable, and caches the result back into AccountUtils.
 */
package com.example.qi.wan.game.xy_365_base.uitl;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

import app.account.AccountUtils;
import app.url.GameConfig;

public class DeviceIdHelper {
    // 取得本游戏保存的随机UUID
    public static String getGameUuid() {
        // Suffixing the storage key with the game ID gives each game its own stored UUID.
        String data = "gameUUID.txt-" + GameConfig.getInstance().getGameId();
        //先判断MMKV中是否已保存.如果没有,就自己随机生成一个并保存.
        if (TextUtils.isEmpty(MmkvStore.getInstance().getString(data))) {
            String originStr = UUID.randomUUID().toString();
            String uuid = Md5Util.md5(originStr);
            MmkvStore.getInstance().putString(data, uuid);//写入MMKV
            return uuid;
        } else {
            return MmkvStore.getInstance().getString(data);
        }
    }

    // 由android_id和序列号生成设备标识, 都不可用时使用随机UUID
    public static String getDeviceId(Context c) {
        String uuid;
        if (TextUtils.isEmpty(AccountUtils.getUuid())) {
            String deviceId = Build.SERIAL;
            String androidId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
            StringBuffer sb = new StringBuffer();
            // The specific ANDROID_ID literal and an "unknown" serial are excluded, so neither
            // contributes to the identifier.
            if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
                sb.append(androidId);
            }
            if (!TextUtils.isEmpty(deviceId) && !"unknown".equals(deviceId)) {
                sb.append(deviceId);
            }
            // The random per-game UUID is used only when neither ANDROID_ID nor the serial was
            // appended.
            if (TextUtils.isEmpty(sb.toString())) {
                uuid = getGameUuid();
            } else {
                uuid = Md5Util.md5(sb.toString());
            }
            AccountUtils.setUuid(uuid);
        } else {
            uuid = AccountUtils.getUuid();
        }
        return uuid;
    }
}
