package link.enjoy.global.ui;

import android.app.Activity;
import android.content.Intent;

import link.enjoy.global.LoginCallback;
import link.enjoy.global.base.AppUserBean;

/**
 * Starts the SDK's screens and hands their results to the waiting callback.
 */
public class EnjoyGlobalUI {
    public static final int REQUEST_LOGIN = 0x4C47;
    private static LoginCallback loginCallback;

    public static void showLogin(Activity activity, LoginCallback callback) {
        loginCallback = callback;
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), REQUEST_LOGIN);
    }

    /**
     * The login screen's result: a uid, or the error's code and message; leaving the screen is a
     * failure too.
     */
    public static void onLoginResult(int resultCode, Intent data) {
        LoginCallback callback = loginCallback;
        loginCallback = null;
        if (callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            AppUserBean user = new AppUserBean();
            user.unid = data.getStringExtra(LoginActivity.EXTRA_UID);
            callback.onLoginSuccess(user);
        } else if (data != null) {
            callback.onLoginFailed(data.getStringExtra(LoginActivity.EXTRA_CODE),
                    data.getStringExtra(LoginActivity.EXTRA_MESSAGE));
        } else {
            callback.onLoginFailed("-2", "login cancelled");
        }
    }
}
