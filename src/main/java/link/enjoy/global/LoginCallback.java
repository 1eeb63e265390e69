/*
 * Told the signed-in user, or a failure's code and message.
 */
package link.enjoy.global;

import link.enjoy.global.base.AppUserBean;

public interface LoginCallback {
    void onLoginSuccess(AppUserBean sessionBean);

    void onLoginFailed(String code, String errMsg);
}
