package link.enjoy.global.base.util.net;

import com.google.gson.JsonObject;

import link.enjoy.global.base.util.LogUtil;

/**
 * The answer to a request to the SDK server, delivered on the main thread.
 */
public abstract class HttpRequestCallBack {
    protected void onError(String errorCode, String errorMsg) {
        LogUtil.e("HttpRequest", "error " + errorCode + ": " + errorMsg);
    }

    protected abstract void onResponse(JsonObject object);
}
