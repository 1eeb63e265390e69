// Stand-in for the Egret native runtime (stubs/, see README): no renderer and no JS engine. It keeps
// the interfaces the host registers, lets the host's side call them as the game's JS would
// (jsCall), and logs what is sent to JS and each lifecycle call.
package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNative";
    private static EgretNativeAndroid current;

    public final Config config = new Config();
    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private FrameLayout rootFrameLayout;

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
    }

    public EgretNativeAndroid(Context context) {
        this.context = context;
        current = this;
    }

    /**
     * The game's JS calling a registered native function, in the last engine created.
     */
    public static void jsCall(String name, String message) {
        Log.d(TAG, "JS calls " + name + ": " + message);
        current.interfaces.get(name).callback(message);
    }

    /**
     * True when the device reports OpenGL ES 2.0 or more.
     */
    public boolean checkGlEsVersion() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    public void callExternalInterface(String name, String message) {
        Log.d(TAG, "to JS " + name + ": " + message);
    }

    public boolean initialize(String url) {
        Log.d(TAG, "initialize " + url);
        rootFrameLayout = new FrameLayout(context);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void pause() {
        Log.d(TAG, "pause");
    }

    public void resume() {
        Log.d(TAG, "resume");
    }

    public void exitGame() {
        Log.d(TAG, "exitGame");
    }
}
