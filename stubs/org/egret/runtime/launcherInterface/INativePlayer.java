// Stand-in for the Egret native runtime's player interface (stubs/, see README).
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    /**
     * A native function the game's JS calls by name.
     */
    interface INativeInterface {
        void callback(String message);
    }
}
