/*
 * Shows a single Guest Login button. Tapping it posts this install's device id to the server's
 * login path and finishes with the uid. On failure it finishes with a cancelled result that
 * carries the error's code and message, which EnjoyGlobalUI turns into a login failure.
 */
package link.enjoy.global.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;

import java.util.UUID;

import link.enjoy.global.base.util.net.HttpRequest;
import link.enjoy.global.base.util.net.HttpRequestCallBack;

/**
 * The SDK's login screen: one button logs this device in as a guest on the SDK server.
 */
public class LoginActivity extends Activity {
    static final String EXTRA_UID = "uid";
    static final String EXTRA_CODE = "code";
    static final String EXTRA_MESSAGE = "message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button login = new Button(this);
        login.setText("Guest Login");
        login.setOnClickListener(v -> login());
        LinearLayout layout = new LinearLayout(this);
        layout.addView(login);
        setContentView(layout);
    }

    private void login() {
        SharedPreferences preferences = getSharedPreferences("enjoy_global", MODE_PRIVATE);
        // The first login makes a random UUID and stores it in preferences, so later logins from
        // this install send the same id.
        String deviceId = preferences.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", deviceId).apply();
        }
        JsonObject params = new JsonObject();
        params.addProperty("device_id", deviceId);
        HttpRequest.post(this, "login", params, new HttpRequestCallBack() {
            @Override
            protected void onError(String errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                // Because this cancelled result carries extras, EnjoyGlobalUI reports this code
                // and message and not its own cancel code.
                setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_CODE, errorCode)
                        .putExtra(EXTRA_MESSAGE, errorMsg));
                finish();
            }

            @Override
            protected void onResponse(JsonObject object) {
                // The server's answer must hold a uid string.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_UID, object.get("uid").getAsString()));
                finish();
            }
        });
    }
}
