/*
 * Keeps the logged-in user and the list of users who have logged in on this device, mirroring both
 * into MmkvStore as JSON: the current user under "LogInUser" and the account list under "account".
 * UserManager holds the in-memory user. needLogin restores it from storage when memory is empty,
 * and setUser writes it back and upserts it into the account list. getToken and getUid read only
 * the in-memory user, so they return empty strings until needLogin or setUser has filled it.
 */
package app.account;

import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.example.qi.wan.game.xy_365_base.uitl.MmkvStore;

import ikidou.reflect.TypeBuilder;

import java.util.ArrayList;
import java.util.List;

public class AccountUtils {



    /**
     * 是否需要登录
     */
    public static boolean needLogin() {
        // Storage is parsed only when nothing is in memory. A parse failure is printed and leaves
        // the user null, so the method then reports that login is needed.
        if (UserManager.getInstance().getUser() == null) {
            String shareUserInfo =  MmkvStore.getInstance().getString("LogInUser");
            try {
                UserManager.getInstance().setUser(GsonUtils.fromJson(shareUserInfo, User.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return UserManager.getInstance().getUser() == null;
    }


    public static User getCurrentUser(){
        return UserManager.getInstance().getUser();
    }

    public static String getToken() {
        User loginUser = UserManager.getInstance().getUser();
        if (loginUser == null) {
            return "";
        }
        return loginUser.getTokenPri();
    }


    /**
     * Goes through setUser, so the stored "LogInUser" value is blanked too, while the "account"
     * list keeps its entries.
     */
    public static void clearUser() {
        setUser(null);
    }

    public static String getUuid() {
        return MmkvStore.getInstance().getString("uuid");
    }

    public static String getUid() {
        User loginUser = UserManager.getInstance().getUser();
        if (loginUser == null) {
            return "";
        }
        return loginUser.getUid();
    }

    /**
     * Returns a new mutable list on each call; missing or unparsable JSON gives an empty list,
     * never null.
     */
    public static List<User> getAccounts() {
        List<User> users = new ArrayList<>();
        String accountsJsonStr = MmkvStore.getInstance().getString("account");
        try {
            List<User> accountList =
                    GsonUtils.fromJson(accountsJsonStr,
                            TypeBuilder.newInstance(List.class).beginSubType(User.class).endSubType().build());

            if (accountList!=null){
                users.addAll(accountList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return users;
    }

    public static void setUser(User user) {
        UserManager.getInstance().setUser(user);

        // Tests what UserManager holds after the set rather than the argument, and stores an empty
        // string when it is null so needLogin finds no user to restore.
        if (UserManager.getInstance().getUser() == null) {
            MmkvStore.getInstance().putString("LogInUser", "");
        } else {
            if (user != null) {
                upsertAccount(user);
            }
            MmkvStore.getInstance().putString("LogInUser", GsonUtils.toJson(user));
        }

    }

    public static void saveAccounts(List<User> userList) {
        // Copies the caller's list before passing it to User.sortUsers and writes the result over
        // the whole "account" value.
        MmkvStore.getInstance().putString("account", GsonUtils.toJson(User.sortUsers(new ArrayList<User>(userList))));
    }


    public static void setUuid(String uuid) {
        if (uuid == null) {return;}
        MmkvStore.getInstance().putString("uuid", uuid);
    }


    public static void upsertAccount(User user) {
        if (user == null) {return;}
        List<User> accounts = new ArrayList<User>(getAccounts());
        // The time is stamped before matching, so the saved entry carries the time of this call
        // even when it replaces an older one.
        user.setLastLogInTime(System.currentTimeMillis());
        int index = -1;
        for (int i=0; i<accounts.size(); i++) {
            // Accounts are matched by toString, so a user whose toString equals a stored one
            // replaces it in place; otherwise the user is appended.
            if (accounts.get(i).toString().equals(user.toString())) {
                index = i;
                break;
            }
        }
        //in
        if (index>=0) {
            accounts.set(index, user);
        } else {
            //not in
            accounts.add(user);
        }
        Log.d("UserInfo", "setAccount: " + GsonUtils.toJson(User.sortUsers(accounts)));
        // The whole list is rewritten each time, after passing through User.sortUsers.
        MmkvStore.getInstance().putString("account", GsonUtils.toJson(User.sortUsers(accounts)));
    }







}
