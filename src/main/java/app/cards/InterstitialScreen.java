/*
 * Holds interstitial-ad state for a screen, alongside a large set of hook methods whose bodies
 * here are empty. setAdObjects supplies the ad, request and load callback, and clears the
 * showRequested, adLoaded and adShowing flags. reloadAd starts a load when consent allows,
 * onAdLoaded marks the ad ready, and requestShow followed by showAd displays it on the UI thread.
 * The static pendingAdCount and needsRefresh are shared by all instances: every change to the
 * count sets needsRefresh, and the decrement paths never let the count go below zero.
 * notifyListener forwards text to the listener given by setMessageListener.
 */
package app.cards;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.config.CyririxEngine;
import app.render2.BaseRenderer;
import app.scene.ShaderManager;
import consent.ConsentManager;
import events.MessageListener;
import online.Peer;
import bluetooth.DeviceInfo;
import ui.Screen;

import net.garvilia.game.assopigliatutto.AssoPigliatutto;
import net.garvilia.cyririx.network.TCBaseNetworkMessage;

public class InterstitialScreen extends Screen {
    /**
     * These static flags belong to the class, not to an instance, so every screen of this type
     * reads and writes the same values.
     */
    public static boolean adsEnabled = false;
    public static boolean bannerVisible = false;
    /**
     * The decrement methods keep this at zero or above, but setPendingAdCount stores any value as
     * given, a negative one included.
     */
    public static int pendingAdCount = 0;
    /**
     * Set by every count change; nothing in this class clears it.
     */
    public static boolean needsRefresh = false;
    public static boolean paused = false;
    public AdRequest adRequest = null;


    public static void decrementAdCount() {
        pendingAdCount--;
        // Decrementing from 0 gives -1, which is put back to 0; needsRefresh is still set even
        // though the count did not change.
        if (pendingAdCount < 0) {
            pendingAdCount = 0;
        }
        needsRefresh = true;
    }

    public static void setPendingAdCount(int count) {
        pendingAdCount = count;
        needsRefresh = true;
    }

    /**
     * A static accessor for the engine of a given instance; the Runnable in showAd reaches the
     * activity context through it.
     */
    public static CyririxEngine getEngine(InterstitialScreen interstitialScreen) {
        return interstitialScreen.engine;
    }

    /**
     * Applies the same clamped decrement to the shared static count as decrementAdCount does.
     */
    public void decrementAdCountFor(String str) {
        pendingAdCount--;
        if (pendingAdCount < 0) {
            pendingAdCount = 0;
        }
        needsRefresh = true;
    }

    public void onAdLoaded() {
        // Clearing showRequested means a requestShow made while the load was still running is
        // dropped; requestShow has to be called again after loading.
        this.showRequested = false;
        this.adLoaded = true;
        this.adShowing = false;
    }

    @Override
    public boolean activate() {
        // Activation always succeeds.
        return true;
    }

    /**
     * A new GL surface (initGl has uploaded the textures again): once initialized, the screens'
     * shader programs and mesh buffers are made again. forceRedraw is reset in every case.
     */
    @Override
    public void clearForceRedraw() {
        if (isActive()) {
            BaseRenderer renderer = this.engine.getMeshFactory();
            ShaderManager shaderManager = this.engine.getShaderManager();
            shaderManager.validateAll();
            renderer.reset();
            renderer.rebuildBuffers();
        }
        this.forceRedraw = false;
    }

    /**
     * Does nothing until setAdObjects has supplied an ad, and nothing unless requestShow has set
     * the flag. showRequested is not cleared here, so a second call shows the same ad again.
     */
    public void showAd() {
        if (this.interstitialAd == null) {
            return;
        }
        if (this.showRequested) {
            // adShowing is set at once, before the posted runnable has run and before the ad
            // actually appears.
            this.adShowing = true;
            ((AssoPigliatutto) this.engine.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interstitialAd.show((AssoPigliatutto) InterstitialScreen.getEngine(InterstitialScreen.this).getContext());
                }
            });
        }
    }

     /**
      * Returns early until setAdObjects has supplied a callback. The three flags are cleared
      * before loading, so state reads as not loaded while the request is in flight. The result
      * arrives through adLoadCallback, not here.
      */
     public void reloadAd() {
         if (this.adLoadCallback == null) {
             return;
         }
         this.showRequested = false;
         this.adLoaded = false;
         this.adShowing = false;
         // Without consent to request ads no load starts, and the flags stay cleared until the
         // next reloadAd.
         if (ConsentManager.getInstance(this.engine.getContext()).canRequestAds()) {
             InterstitialAd.load((AssoPigliatutto) this.engine.getContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", this.adRequest, this.adLoadCallback);
         }
     }

     public void requestShow() {
         // Only marks the wish to show; showAd must be called afterwards to display the ad.
         this.showRequested = true;
     }

    /**
     * Every size change is reported as handled.
     */
    @Override

    public boolean resize(int width, int height) {
        return true;
    }

    /**
     * Null until setGameHelper is called; hasGameHelper tells whether one has been set.
     */
    public com.google.example.games.basegameutils.GameHelper gameHelper = null;
     public MessageListener messageListener = null;

     public boolean hasGameHelper() {
         return this.gameHelper != null;
     }

    public void setGameHelper(com.google.example.games.basegameutils.GameHelper helper) {
        this.gameHelper = helper;
    }

     public String percentSign = "%";

     public String equalsSign = "=";

     public String titleText = "";

     public String messageText = "";

     public String buttonText = "";

     public String hintText = "";

     public InterstitialAd interstitialAd = null;

     public InterstitialAdLoadCallback adLoadCallback = null;

     public boolean showRequested = false;

     public boolean adLoaded = false;

     public boolean adShowing = false;

    /**
     * Giving new ad objects also clears all three flags, so the new ad starts out unrequested,
     * unloaded and not showing, whatever state the previous one was in.
     */
    public void setAdObjects(InterstitialAd interstitialAd, AdRequest adRequest, InterstitialAdLoadCallback interstitialAdLoadCallback) {
        this.interstitialAd = interstitialAd;
        this.adRequest = adRequest;
        this.adLoadCallback = interstitialAdLoadCallback;
        this.showRequested = false;
        this.adLoaded = false;
        this.adShowing = false;
    }

    public void setMessageListener(MessageListener listener) {
        this.messageListener = listener;
    }

    public void notifyListener(String str) {
        // The field is read once into a local, and with no listener set the message is silently
        // dropped.
        MessageListener listener = this.messageListener;
        if (listener != null) {
            listener.onMessage(str);
        }
    }

    /**
     * The hook methods from here on have empty bodies in this class; calling them has no effect
     * here.
     */
    public void onGameStarted() {}

    public void onGameEnded() {}

    public void onRoundStarted() {}

    public void submitScore(int score) {}

    public void onRoundEnded() {}

    public void showAchievements() {}

    public void showLeaderboards() {}

    public void unlockAchievement(String id) {}

    public void onPeerJoined(Peer peer) {}

    public void onPeerLeft(Peer peer) {}

    public void showToast(String text) {}

    public void signIn() {}

    public void openUrl(String url) {}

    public void signOut() {}

    public void startQuickGame() {}

    public void invitePlayers() {}

    public void showInvitations() {}

    public void acceptInvitation(String invitationId) {}

    public void leaveRoom() {}

    public void onRoomConnected() {}

    public void onRoomDisconnected() {}

    public void rateApp() {}

    public void refreshToggleState() {}

    public void shareApp() {}

    public void showMoreGames() {}

    public void onGamePaused() {}

    public void onGameResumed() {}

    public void showBanner() {}

    public void hideBanner() {}

    public void loadBanner() {}

    public void vibrate() {}

    public void sendNetworkMessage(TCBaseNetworkMessage message) {}

    public void onNetworkMessage(TCBaseNetworkMessage message) {}

    public void onConnectionLost() {}

    public void showSettings() {}

    public void showHelp() {}

    public void exitGame() {}

    public void logEvent(String event) {}

    public void saveToCloud() {}

    public void loadFromCloud() {}

    // Hooks of the menu screen: the link, device and lifecycle events it reacts to.

    public void onBluetoothEnabled() {}

    public void onBluetoothNotEnabled() {}

    public void onWifiDirectDisabled() {}

    public void onWifiPeersChanged() {}

    public void onConnectionState(String status) {}

    public void onBluetoothConnected() {}

    public void onDeviceFound(DeviceInfo device) {}

    public void onDeviceLost(DeviceInfo device) {}

    public void onDiscoverableOk() {}

    public void onDispose() {}

    public void onDraw() {}

    public void onWifiDirectEnabled() {}

    public void onExit() {}

    public void onWifiConnected() {}

    public void onHostNotify(String message) {}

    public void onSignInSucceeded() {}

    public void onLayout() {}

    public void onNetworkIdle() {}

    public void onNotify(String message) {}

    public void onBluetoothConnecting() {}

    public void onPostUpdate() {}

    public void onOnlinePaired() {}

    public void onReset() {}

    public void onRestart() {}

    public void onDiscoverableRefused() {}

    public void onSignInFailed() {}

    public void onDiscoverableAccepted(int seconds) {}

    public void onShowDialog() {}

    public void onStartHook() {}

    public void onStop() {}

    public void onWifiDisconnected() {}

    public void onTag(String text) {}

    public void onTimer() {}

    public void onUnload() {}

    public void onOnlineLinkLost() {}
}
