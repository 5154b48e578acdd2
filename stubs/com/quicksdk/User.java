/*
 * Stand-in for the QuickSDK channel SDK, a sign-in and billing service that is not served here.
 * After a successful init, login signs in a guest account: its uid is made once, its token anew at
 * each sign-in. logout needs a signed-in account; setGameRoleInfo logs the role.
 */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;

import java.util.UUID;

public class User {
    private static final User instance = new User();
    private String uid = null;
    private boolean signedIn = false;

    public static User getInstance() {
        return instance;
    }

    public void login(Activity activity) {
        LoginNotifier notifier = QuickSDK.getInstance().loginNotifier;
        if (notifier == null)
            return;
        if (Sdk.getInstance().initialized)
            notifier.onSuccess(signIn(false));
        else
            notifier.onFailed("the SDK is not initialized", "");
    }

    public void logout(Activity activity) {
        if (signedIn) {
            signedIn = false;
            QuickSDK.getInstance().logoutNotifier.onSuccess();
        } else {
            QuickSDK.getInstance().logoutNotifier.onFailed("no account is signed in", "");
        }
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreateRole) {
        Log.d("QuickSDK", "setGameRoleInfo " + roleInfo + " isCreateRole=" + isCreateRole);
    }

    /** Signs in the guest account, or a new one when newAccount is true. */
    UserInfo signIn(boolean newAccount) {
        if (uid == null || newAccount)
            uid = UUID.randomUUID().toString();
        signedIn = true;
        return new UserInfo(uid, UUID.randomUUID().toString(), "guest-" + uid.substring(0, 8));
    }
}
