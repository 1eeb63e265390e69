/*
 * Runs MainActivity under Robolectric against a local SDK server on the manifest's port and a Play
 * store selling gem_60. Checks what the app logs, shows, starts and sends. setUp gives each test a
 * fresh server, store and activity, and swaps the activity's buy listener for a recorder so
 * purchase outcomes can be checked. HTTPS GETs never leave the process: a URL handler, set once
 * per JVM, records them.
 */
package com.ellelio.wargames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;

import link.enjoy.global.base.Purchase;
import link.enjoy.global.google.GooglePayHelperTest;
import link.enjoy.global.ui.LoginActivity;
import link.enjoy.server.SdkServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The stats endpoint can't be reached from here; its GETs are caught on the test's side. */
    private static final List<String> GETS = Collections.synchronizedList(new ArrayList<>());

    static {
        try {
            // Only https is handled here. Returning null for any other protocol leaves the JVM's
            // default handler in place.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) {
                    return new HttpURLConnection(url) {
                        @Override
                        public int getResponseCode() {
                            // Records the method and URL when the app asks for the status, and
                            // always answers 200 without using the network.
                            GETS.add(getRequestMethod() + " " + url);
                            return HTTP_OK;
                        }

                        @Override
                        public void connect() {
                        }

                        @Override
                        public void disconnect() {
                        }

                        @Override
                        public boolean usingProxy() {
                            return false;
                        }
                    };
                }
            });
        } catch (Error alreadySet) {
            // Set by an earlier load of this class.
        }
    }

    private SdkServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Receives the activity's purchase outcomes in order; setUp puts it in place of the activity's
     * own listener.
     */
    private final GooglePayHelperTest.Told bought = new GooglePayHelperTest.Told();

    @Before
    public void setUp() throws IOException {
        server = new SdkServer(Host.SERVER_PORT);
        // Reset for each test so later checks on owned purchases and GET counts see only this
        // test's work.
        PlayStore.clear();
        PlayStore.addProduct("gem_60", BillingClient.ProductType.INAPP);
        GETS.clear();
        // 0x20000 reports OpenGL ES 2.0, the level the app needs to start its engine.
        controller = Host.launch(0x20000);
        activity = controller.get();
        activity.buyProductListener = bought;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void startInitializesEngineShowsItAndStartsLogin() {
        // The engine is initialized with the game's page, its view is the first child of the
        // content, and the login screen has already been requested for a result.
        assertTrue(log("EgretNative").contains("initialize https://cdn.example/p04/index.html"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void deviceWithoutGlEs2GetsToastAndNoEngine() {
        ShadowLog.clear();
        // 0x10000 reports OpenGL ES 1.0, below what the app accepts. ShadowLog is cleared first so
        // the check sees only this launch.
        Host.launch(0x10000);
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertTrue(log("EgretNative").stream().noneMatch(m -> m.startsWith("initialize")));
    }

    @Test
    public void dataLogsAreHeldUntilTheirTurnAndSentInOrder() {
        // Early, repeated, stored out of order, and one more after the last log has gone out.
        for (String type : new String[]{"3", "2", "5", "5", "4", "8", "7", "6", "7"}) {
            // JS never sends type 1, yet the log must show types 1 to 8 once each, in ascending
            // order. So the repeated 5 and the late 7 add nothing, and types sent early appear
            // only after their predecessors.
            EgretNativeAndroid.jsCall("EgretCreateDataLog", type);
        }
        assertEquals(List.of("ThreadMethType1", "ThreadMethType2", "ThreadMethType3", "ThreadMethType4",
                        "ThreadMethType5", "ThreadMethType6", "ThreadMethType7", "ThreadMethType8"),
                log("MainActivity").stream().filter(m -> m.startsWith("ThreadMethType")).collect(Collectors.toList()));
        // The GETs are awaited, for up to the five seconds idleUntil allows. Then each type must
        // have a stats GET ending in its own query, for example
        // &type=3&device_type=0&srvid=0&version=0&is_new=1 for type 3.
        Host.idleUntil(() -> GETS.size() == 8);
        for (int type = 1; type <= 8; type++) {
            String end = "&type=" + type + "&device_type=0&srvid=0&version=0&is_new=1";
            assertTrue(GETS.stream().anyMatch(get -> get.startsWith("GET https://stats.example/") && get.endsWith(end)));
        }
    }

    @Test
    public void sendToNativeAnswersSendToJS() {
        EgretNativeAndroid.jsCall("sendToNative", "hi");
        // The sendToNative text comes back through the sendToJS event, after a Get message:
        // prefix.
        assertTrue(log("EgretNative").contains("to JS sendToJS: Get message: hi"));
    }

    @Test
    public void loginSetsUidSoCallUidAnswers() {
        EgretNativeAndroid.jsCall("callUid", "");
        // Before login there is no uid, so callUid sends nothing back.
        assertTrue(log("EgretNative").stream().noneMatch(m -> m.startsWith("to JS UidCB")));

        Host.login(activity);
        // A successful login records data log type 2 and creates log type 8, and callUid then
        // answers with a numeric uid.
        assertTrue(log("MainActivity").contains("ThreadMethType2"));
        EgretNativeAndroid.jsCall("callUid", "");
        assertTrue(log("EgretNative").stream().anyMatch(m -> m.matches("to JS UidCB: \\d+")));
        assertTrue(log("MainActivity").contains("createDataLogType8"));
    }

    @Test
    public void failedLoginShowsLoginAgain() {
        // With the server down, HttpRequest fails with code -1 and the login screen returns that
        // code. The activity then logs noLogin:-1 and opens the login screen again.
        server.stop();
        Host.login(activity);
        assertTrue(log("MainActivity").contains("noLogin:-1"));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void rechargeFlowEndsUnpaidByDefault() {
        EgretNativeAndroid.jsCall("sendRecharge", "recharge_id=gem_60");
        // Without payNextFlow the store ends the flow unpaid, and the only outcome is a
        // cancellation.
        Host.idleUntil(() -> !bought.isEmpty());
        assertEquals(List.of("cancelled"), bought);
    }

    @Test
    public void paidRechargeIsVerifiedConsumedAndReported() {
        // The next billing flow is paid. The recharge string, with its fields in the order JS
        // wrote them, becomes the payload unchanged.
        PlayStore.payNextFlow();
        EgretNativeAndroid.jsCall("sendRecharge", "role=7|recharge_id=gem_60");
        Host.idleUntil(() -> !bought.isEmpty());
        Purchase purchase = (Purchase) bought.get(0);
        assertEquals("gem_60", purchase.getSku());
        assertEquals("usermark", purchase.getUsermark());
        assertEquals("role=7|recharge_id=gem_60", purchase.getPayload());
        assertNotNull(purchase.getTxId());
        // The app reports state 0 for this tx_id, and Play owns nothing afterwards, so the
        // purchase was consumed.
        Host.idleUntil(() -> server.state(purchase.getTxId()) != null);
        assertEquals(0, (int) server.state(purchase.getTxId()));
        assertTrue(PlayStore.owned().isEmpty());
    }

    @Test
    public void backKeyAsksBeforeExit() {
        // Back asks before exiting; the negative button leaves the activity running.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // A second back press followed by the positive button sends exitGame to the engine and
        // finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(log("EgretNative").contains("exitGame"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseAndResumeGoToEngine() {
        // Cleared so the engine log holds only the pause and resume this test drives.
        ShadowLog.clear();
        controller.pause().resume();
        assertEquals(List.of("pause", "resume"), log("EgretNative"));
    }
}
