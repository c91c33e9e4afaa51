/*
 * Gson mapping target for a gift response: a "user" object and a "gift" array, each read into a
 * nested class through its SerializedName keys. Nothing here sets fields, so every value comes
 * from deserialization and is read back through getters.
 */
package app.gift;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包响应实体
 * 礼包列表和用户信息
 */
public class GiftResponse {

    @SerializedName("user")
    private UserInfo user;

    @SerializedName("gift")
    private List<GiftItem> gifts;

    /**
     * 获取礼包列表
     */
    public List<GiftItem> getGifts() {
        // A missing "gift" array yields a fresh empty list on each call, so callers can iterate
        // without a null check, but adding to that list does not change this object.
        return gifts == null ? new ArrayList<>() : gifts;
    }

    /**
     * 获取用户信息
     */
    public UserInfo getUser() {
        return user;
    }

    /**
     * 用户信息
     */
    public static class UserInfo {
        
        @SerializedName("yztime")
        private String yzTime;
        
        @SerializedName("yz")
        private int yzCode;
        
        @SerializedName("vip")
        private int vipLevel;

        public int getYzCode() {
            return yzCode;
        }

        public int getVipLevel() {
            return vipLevel;
        }
    }

    /**
     * 礼包项
     */
    public static class GiftItem {
        
        @SerializedName("id")
        private String itemId;
        
        @SerializedName("name")
        private String name;
        
        @SerializedName("icon")
        private String icon;
        
        @SerializedName("info")
        private String info;

        public String getItemId() {
            return itemId;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getInfo() {
            return info;
        }
    }
}
