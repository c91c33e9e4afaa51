/*
 * Describes a game role and uploads it to the /role endpoint. Callers chain setters and one of
 * createRole, logIn or upLoad, which set state to "1", "2" or "3", and then call submitting. The
 * fields are serialized by their SerializedName keys and sent along with the current user's uid
 * and token. After a successful post, handleResponse reports either a role creation or a level-up
 * to UploadManager, depending on state.
 */
package app.role;

import android.app.Activity;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.example.qiwan.sdk.main.entry.SevenPlaySDK;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import api.RetrofitRequest;
import app.account.AccountUtils;
import app.account.User;
import app.network.ErrorListener;
import network.bean.RequestType;
import upload.UploadManager;

public class RoleInfo {
    @SerializedName("name")
    private String roleName = "";
    @SerializedName("server")
    private String server = "";
    @SerializedName("level")
    private String level = "";
    @SerializedName("gid")
    private String gid = "";
    @SerializedName("area")
    private String area = "";
    @SerializedName("state")
    private String state = "";

    public RoleInfo createRole() {
        state = "1";
        return this;
    }

    public RoleInfo logIn() {
        state = "2";
        return this;
    }

    public RoleInfo upLoad() {
        state = "3";
        return this;
    }

    public String getArea() {
        return area == null ? "" : area;
    }

    public String getGid() {
        return gid == null ? "" : gid;
    }

    public String getLevel() {
        return level == null ? "" : level;
    }

    /**
     * Unlike the other getters, this returns roleName as stored, so a null set through setName
     * comes back as null.
     */
    public String getName() {
        return roleName;
    }

    public String getServer() {
        return server == null ? "" : server;
    }

    public String getState() {
        return state == null ? "" : state;
    }
    /**
     * Returns an empty string when no user is signed in or the user has no uid.
     */
    public final String getUid() {
        User user = AccountUtils.getCurrentUser();
        String uid = user == null ? "" : user.getUid();
        return uid == null ? "" : uid;
    }

    public RoleInfo setArea(String area) {
        this.area = area;
        return this;
    }

    public RoleInfo setGid(String gid) {
        this.gid = gid;
        return this;
    }

    public RoleInfo setLevel(String level) {
        this.level = level;
        return this;
    }

    public RoleInfo setName(String name) {
        this.roleName = name;
        return this;
    }

    public RoleInfo setServer(String server) {
        this.server = server;
        return this;
    }

    public RoleInfo setState(String state) {
        this.state = state;
        return this;
    }

    public void submitting(Activity act) {
        // A logged-out user is sent to the login flow instead and the role is not sent; submitting
        // must be called again after login.
        if (SevenPlaySDK.userEvent().isLogOut()){
            SevenPlaySDK.userEvent().onLogin(act,null);
            return;
        }
        // Round-trips this object through JSON to get a map keyed by name, server, level, gid,
        // area and state.
        Map<String, String> requestMap = GsonUtils.fromJson(GsonUtils.toJson(this), Map.class);
        RetrofitRequest.newBuilder(new RequestType<>(String.class))
                .setUrl("/role")
                .addParams(requestMap)
                .addParam("uid",getUid())
                .addParam("token",getToken())
                .setCallback(s -> handleResponse(s))
                .setErrorListener(new ErrorListener() {
                    @Override
                    public void onError(int i, String s) {
                        Log.d("UpLoadRoleBean","onError: "+s);
                    }
                })
                .build()
                .post();
    }

    public final String getToken() {
        User user = AccountUtils.getCurrentUser();
        return user == null ? "" : user.getTokenPri();
    }

    private void handleResponse(String s) {
        // Any state other than "1" counts as a level-up. The level string is parsed, so a value
        // such as "" or "12a" throws NumberFormatException, which is caught and printed, and no
        // level-up is reported. The response body s is not read.
        if ("1".equals(state)) {
            UploadManager.getInstance().onCreateRole();
        } else {
            try {
                UploadManager.getInstance().onLevelUp(Integer.parseInt(getLevel()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
