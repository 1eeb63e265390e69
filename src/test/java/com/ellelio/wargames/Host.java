package com.ellelio.wargames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;

import link.enjoy.global.ui.LoginActivity;
import link.enjoy.server.SdkServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/**
 * The start: MainActivity run under Robolectric, its host. The host does the device's part (OpenGL
 * ES 2.0), the user's tap on the login screen, and the game's JS calling each interface once; the
 * SDK server and Play's store are the stand-ins in stubs/. The app's log goes to the console.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {
    /** The port of the manifest's enjoy_global_server. */
    public static final int SERVER_PORT = 18765;

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        SdkServer server = new SdkServer(SERVER_PORT);
        PlayStore.addProduct("gem_60", BillingClient.ProductType.INAPP);
        try {
            MainActivity activity = launch(0x20000).get();
            login(activity);
            for (String[] call : new String[][]{{"sendToNative", "hello"}, {"@onState", "running"},
                    {"@onError", "none"}, {"@onJSError", "none"}, {"callUid", ""},
                    {"sendRecharge", "recharge_id=gem_60|role=1"}, {"RechargeCallback", "done"},
                    {"EgretCreateDataLog", "3"}}) {
                EgretNativeAndroid.jsCall(call[0], call[1]);
            }
            long end = System.currentTimeMillis() + 1000;
            idleUntil(() -> System.currentTimeMillis() > end);
        } finally {
            server.stop();
        }
    }

    /** Starts MainActivity on a device that reports the given OpenGL ES version. */
    public static ActivityController<MainActivity> launch(int glEsVersion) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = glEsVersion;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Taps the login screen that the activity started, and hands its result back. */
    public static void login(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
        idleUntil(screen::isFinishing);
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    /** Runs the main looper until done, as the app's main thread would; five seconds at most. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
