package net.garvilia.game.assopigliatutto;

import app.bluetooth.BluetoothLink;
import app.cards.GameSettings;
import app.cards.InterstitialScreen;
import app.config.CyririxEngine;
import app.graphics.RenderQueue;
import app.render.GlRendererGroup;
import app.scene.SceneShader;
import app.storage.CachedPage;
import app.widget.UiElement;
import cursor.UnitController;
import ui.Screen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.Toast;

import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.HashMap;

import net.garvilia.game.assopigliatutto.network.APBTService;
import net.garvilia.game.assopigliatutto.network.APService;
import net.garvilia.cyririx.ui.elements.TCUIBaseText;
import net.garvilia.cyririx.ui.elements.TCUIImageRel;

public class GameMenuScreen extends InterstitialScreen {
    public String countryCode2;
    public int countryIndex;
    public int flagIndex;
    public int mulGender;
    public String localeText2;
    public SceneShader menuShaderMui = null;
    public int pageIndex = 0;
    public int currentState = 0;
    public int nextState = -1;
    public int tableIndex = 0;
    public int backIndex = 0;
    public int statsGames = 0;
    public int connectionMode = -1;
    public int launchTarget = 0;
    public int cardBackTone = 0;
    public String countryCode = null;
    public String localeText = null;
    public boolean audioEnabled = true;
    public boolean musicEnabled = true;
    public boolean fastMode = false;
    public boolean hardMode = false;
    public boolean showHints = false;
    public int achievementCount = 0;
    public ArrayList<String> deviceNames = null;
    public ArrayList<String> playerNames = null;
    public ArrayList<TCUIBaseText> labelTexts = null;
    public TCUIBaseText statusLabel = null;
    public TCUIBaseText beginLabel = null;
    public BluetoothLink flagSprite = null;
    public boolean btConnected = false;
    public boolean btVisible = false;
    public boolean isInviteShown = false;
    public boolean flagLoaded = false;
    public boolean networkStarted = false;
    public boolean connectionOpened = false;
    public boolean btRequested = false;
    public int avatarIndexRight = -1;
    public boolean avatarLoaded = false;
    public boolean hasRules = false;
    public boolean btEnabled = false;
    public ArrayList<UiElement> mainButtons = null;
    public ArrayList<UiElement> buttonsPregame = null;
    public ArrayList<UiElement> audioLabels = null;
    public ArrayList<UiElement> backButtons = null;
    public ArrayList<UiElement> buttonsStart = null;
    public ArrayList<UiElement> avatarButtons = null;
    public ArrayList<UiElement> actionButtons = null;
    public ArrayList<UiElement> buttonsOptions = null;
    public ArrayList<UiElement> choiceButtons = null;
    public ArrayList<UiElement> achButtons = null;
    public ArrayList<UiElement> arrowButtons = null;
    public ArrayList<UiElement> statsButtons = null;
    public ArrayList<UiElement> extraButtons = null;
    public ArrayList<RenderQueue> panels = null;
    public RenderQueue backgroundImage = null;
    public CachedPage arrowLeftImage = null;
    public CachedPage boardPreviewImage = null;
    public TCUIImageRel brandGpImage = null;
    public boolean achievementsLoaded = false;
    public String clickLabel = "Click";
    public int previewIndex = 0;
    public boolean canHostLocal = false;
    public boolean canJoinLocal = false;
    public TCUIImageRel achievementImage = null;
    public boolean achievementsDone = false;
    public String pregameText = "";
    public String bluetoothEnableText = "";
    public String pendingLabel = "";
    public String connectingText = "";
    public String beginText = "";
    public boolean dialogOpen = false;
    public UnitController backgroundSprite = null;
    public float sendDelay = 0.0F;
    public float panelHeight = 160.0F;
    public Vector2 cursorPosition;
    public GameSettings scoreCounter;

    public void stopBluetoothService() {
        if (engine.getWorldModule().getBluetooth() == null) {
            return;
        }
        engine.getWorldModule().getBluetooth().stop();
    }

    /**
     * Routing rule: the local host and join flags win only while connectionMode is still -1 (no
     * link chosen). After that, mode 0 goes over Wi-Fi, mode 1 over Bluetooth, and any other value
     * drops the message without sending.
     */
    public final void sendNetworkMessage(String message) {
        if (canHostLocal && connectionMode == -1) {
            sendHostMessage(message);
            return;
        }
        if (canJoinLocal && connectionMode == -1) {
            sendJoinMessage(message);
            return;
        }
        int mode = connectionMode;
        if (mode == 0) {
            engine.getWorldModule().getWifiService().send(message);
        } else if (mode == 1) {
            engine.getWorldModule().getBluetooth().send(message);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();

        if (currentState == 9) {
            layoutSelectedOption();
        }
        resetGameState();
    }

    public final void resetUiLockFlag() {
        canJoinLocal = false;
    }

    public final void refreshGamePlayMenu() {
        // These list positions come from the order in which buttonsOptions was filled. Reordering
        // that list breaks the casts.
        TCUIBaseText lead = ((TCUIBaseText) buttonsOptions.get(1));
        lead.setText(engine.getContext().getString(R.string.menu_gp_lead));
        lead.refreshMesh(engine);

        TCUIBaseText achi = ((TCUIBaseText) buttonsOptions.get(3));
        achi.setText(engine.getContext().getString(R.string.menu_gp_achis));
        achi.refreshMesh(engine);

        TCUIBaseText leave = ((TCUIBaseText) buttonsOptions.get(5));
        leave.setText(engine.getContext().getString(R.string.menu_gp_leave));
        leave.refreshMesh(engine);

        TCUIBaseText choice = ((TCUIBaseText) buttonsOptions.get(8));
        choice.setText(engine.getContext().getString(R.string.menu_gp_quick));
        choice.refreshMesh(engine);

        TCUIBaseText friend = ((TCUIBaseText) buttonsOptions.get(10));
        friend.setText(engine.getContext().getString(R.string.menu_gp_friend));
        friend.refreshMesh(engine);
    }

    @Override
    public void onDispose() {
        super.onDispose();

        if (currentState == 9) {
            layoutSelectedOption();
        }
        resetGameState();
    }

    public final void resetGamePlayState() {
        canHostLocal = false;
        listener2.close();
    }

    /**
     * Positions 2, 4, 6, 8, 10 and 13 must hold TCUIBaseText entries, otherwise the cast fails.
     */
    public final void refreshMainMenu() {
        ((TCUIBaseText) mainButtons.get(2)).setText(engine.getContext().getString(R.string.menu_single));
        ((TCUIBaseText) mainButtons.get(2)).refreshMesh(engine);

        ((TCUIBaseText) mainButtons.get(4)).setText(engine.getContext().getString(R.string.menu_multi));
        ((TCUIBaseText) mainButtons.get(4)).refreshMesh(engine);

        ((TCUIBaseText) mainButtons.get(6)).setText(engine.getContext().getString(R.string.menu_pro));
        ((TCUIBaseText) mainButtons.get(6)).refreshMesh(engine);

        ((TCUIBaseText) mainButtons.get(8)).setText(engine.getContext().getString(R.string.menu_set));
        ((TCUIBaseText) mainButtons.get(8)).refreshMesh(engine);

        ((TCUIBaseText) mainButtons.get(10)).setText(engine.getContext().getString(R.string.menu_tut));
        ((TCUIBaseText) mainButtons.get(10)).refreshMesh(engine);

        ((TCUIBaseText) mainButtons.get(13)).setText(engine.getContext().getString(R.string.more_apps));
        ((TCUIBaseText) mainButtons.get(13)).refreshMesh(engine);
    }

    @Override
    public void onTag(String text) {
        super.onTag(text);
        buttonText = text;

        // The "OK^" handshake is answered only once per connection. btRequested blocks the reply,
        // so two devices cannot keep echoing "OK^" back to each other. onHideDialog clears
        // btRequested for the next link.
        if (text.contains("OK^")) {//riconpsicono ack avvio da altro device
            achievementsLoaded = true;
            if (!btRequested) {
                sendNetworkMessage("OK^" + 1);
                sendDelay = 0;
                btRequested = true;
                buttonText = "";
            }
            buttonText = "";
        } else if (buttonText.equalsIgnoreCase("READY^")) {
            hasRules = true;
            achievementsLoaded = true;
            buttonText = "";
        } else if (buttonText.contains("SERV^")) {
            achievementsLoaded = true;
            // Everything after "SERV^" must be a plain integer, otherwise Integer.valueOf throws
            // NumberFormatException. replace removes every "SERV^" in the text, not only the
            // leading one.
            avatarIndexRight = Integer.valueOf(buttonText.replace("SERV^", ""));
            buttonText = "";
        } else if (buttonText.contains("REMATCH^") || buttonText.contains("EXIT^") || buttonText.contains("LEAVE^")) {

        } else {
            parseMatchInfo(buttonText);
            buttonText = "";
        }
    }

    public void stopNetworkServices() {
        // If either the Wi-Fi service or the peer is missing, neither one is stopped.
        if (engine.getWorldModule().getWifiService() == null) {
            return;
        }
        if (engine.getWorldModule().getWifiPeer() == null) {
            return;
        }
        engine.getWorldModule().getWifiService().stop();
        engine.getWorldModule().getWifiPeer().stop();
    }

    /**
     * Accepts only exactly five '%'-separated fields. Any other count is ignored without error.
     * Example: "it%IT%1%3%7" gives localeText2 "it", countryCode2 "IT", mulGender 1, countryIndex
     * 3, flagIndex 7.
     */
    public void parseMatchInfo(String data) {
        String[] params = data.split("%");
        if (params.length == 5) {
            localeText2 = params[0];
            countryCode2 = params[1];
            // The numbers are parsed into locals before any int field is assigned. A bad number
            // throws after the two strings are stored but before the ints or btEnabled change.
            int mulGender = Integer.valueOf(params[2]).intValue();
            int countryIndex = Integer.valueOf(params[3]).intValue();
            int flagIndex = Integer.valueOf(params[4]).intValue();

            this.countryIndex = countryIndex;
            this.mulGender = mulGender;
            this.flagIndex = flagIndex;
            btEnabled = true;
        }

    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        resetConnection();

    }

    public void trackMenuScreen() {
        // Get tracker.
        Tracker t = ((APApp) ((Activity) engine.getContext()).getApplication()).getTracker(APApp.TrackerId.APP_TRACKER);

        // Set screen name.
        t.setScreenName("menu");


        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());
        // Sends queued hits now instead of waiting for the periodic dispatch.
        GoogleAnalytics.getInstance((APApp) ((Activity) engine.getContext()).getApplication()).dispatchLocalHits();
    }

    public final void refreshConnectionMenu() {
        TCUIBaseText button = (TCUIBaseText) buttonsPregame.get(1);
        button.setText(engine.getContext().getString(R.string.menu_m_gp));
        button.refreshMesh(engine);

        TCUIBaseText button3 = (TCUIBaseText) buttonsPregame.get(3);
        button3.setText(engine.getContext().getString(R.string.menu_m_bt));
        button3.refreshMesh(engine);


        TCUIBaseText button6 = (TCUIBaseText) buttonsPregame.get(5);
        button6.setText(engine.getContext().getString(R.string.menu_m_wifi));
        button6.refreshMesh(engine);


        TCUIBaseText button7 = (TCUIBaseText) buttonsPregame.get(7);
        button7.setText(engine.getContext().getString(R.string.menu_m_online));
        button7.refreshMesh(engine);
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        listener2.close();

        if (currentState == 9) {
            layoutSelectedOption();
        }
        resetGameState();
    }

    public void sendEmptyScreenView() {
        Tracker t = ((APApp) ((Activity) engine.getContext()).getApplication()).getTracker(APApp.TrackerId.APP_TRACKER);

        // Set screen name.
        t.setScreenName(null);
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
        GoogleAnalytics.getInstance((APApp) ((Activity) engine.getContext()).getApplication()).dispatchLocalHits();
    }

    /**
     * nextState receives the state being left, not the state being entered.
     */
    public void setState(int state) {
        this.nextState = this.currentState;
        this.currentState = state;
    }

    @Override
    public void onLayout() {
        if (currentState == 9) {
            layoutSelectedOption();
        }
        resetGameState();
    }

    public String truncateName(String name) {
        // Caps a name at 25 characters; shorter names come back unchanged. A null name throws
        // NullPointerException.
        return name.substring(0, Math.min(name.length(), 25));
    }

    public final void refreshProfileMenu() {
        TCUIBaseText usrButton = (TCUIBaseText) choiceButtons.get(2);
        usrButton.setText(engine.getContext().getString(R.string.menu_pr_usr));
        usrButton.refreshMesh(engine);

        TCUIBaseText statButton = (TCUIBaseText) choiceButtons.get(4);
        statButton.setText(engine.getContext().getString(R.string.menu_pr_stats));
        statButton.refreshMesh(engine);

        TCUIBaseText goalsButton = (TCUIBaseText) choiceButtons.get(6);
        goalsButton.setText(engine.getContext().getString(R.string.menu_pr_goals));
        goalsButton.refreshMesh(engine);
    }

    // Maps a touch position to a cell index on an 8-column grid.
    public int touchToWideCell(Vector2 touchPos) {
        // An x of -1 means no touch and maps to -1. Other positions are not range-checked.
        if (touchPos.x == -1) {
            return -1;
        }
        // Cells are 70/8 = 8.75 units wide, and rows count down from y = 56. Example: x=20, y=40
        // gives column 2 and row (16/8.75)=1, so the index is 2 + 1*8 = 10. The int cast truncates
        // toward zero, so a y slightly above 56 still lands in row 0.
        return (int) (touchPos.x / (70.0f / 8.0f)) + (int) ((56 - touchPos.y) / (70.0f / 8.0f)) * 8;
    }

    public final void refreshSettingsMenu() {
        TCUIBaseText langButton = (TCUIBaseText) audioLabels.get(1);
        langButton.setText(engine.getContext().getString(R.string.menu_s_game));
        langButton.refreshMesh(engine);

        TCUIBaseText ads = (TCUIBaseText) audioLabels.get(3);
        ads.setText(engine.getContext().getString(R.string.menu_s_audio));
        ads.refreshMesh(engine);

        TCUIBaseText sfx = (TCUIBaseText) audioLabels.get(5);
        sfx.setText(engine.getContext().getString(R.string.menu_s_sfx));
        sfx.refreshMesh(engine);

        TCUIBaseText about = (TCUIBaseText) audioLabels.get(7);
        about.setText(engine.getContext().getString(R.string.menu_s_about));
        about.refreshMesh(engine);
    }

    @Override
    public void onInit() {
        achievementsDone = true;
        InterstitialScreen.bannerVisible = false;
    }

    // Maps a touch position to a cell index on the 8x8 board.
    public int touchToBoardIndex(Vector2 touchPos) {
        if (touchPos.x == -1) {
            return -1;
        }
        // Cells are 65/8 = 8.125 units, and rows count down from y = 65. Example: x=30, y=20 gives
        // column 3 and row (45/8.125)=5, so the index is 3 + 5*8 = 43.
        return (int) (touchPos.x / (65.0f / 8.0f)) + (int) ((65 - touchPos.y) / (65.0f / 8.0f)) * 8;
    }

    public final void refreshSinglePlayerLabel() {
        TCUIBaseText solo = (TCUIBaseText) backButtons.get(3);

        String newSoloText = engine.getContext().getString(R.string.menu_single_start);
        solo.setText(newSoloText);
        solo.refreshMesh(engine);

    }

    @Override
    public void onSave() {
        achievementsDone = true;
        InterstitialScreen.bannerVisible = false;

    }

    public void disableAutoLogin() {
        // Same preference file and key as enableAutoLogin; both must stay in step. commit() writes
        // synchronously before returning.
        SharedPreferences.Editor editor = engine.getContext().getSharedPreferences("gpautolog", 0).edit();
        editor.putBoolean("startlogin", false);
        editor.commit();
        achievementsDone = true;
    }

    public void showToast(final String text) {
        // A Toast has to be shown on the UI thread, so the call is posted through runOnUiThread.
        // Any exception, such as a context that is not an Activity, is swallowed and no toast
        // appears.
        new Thread() {
            @Override
            public void run() {
                try {
                    ((Activity) engine.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(engine.getContext(), text, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception e) {
                }
            }
        }.start();
    }

    @Override
    public void onStartHook() {

    }

    public void enableAutoLogin() {
        SharedPreferences.Editor editor = engine.getContext().getSharedPreferences("gpautolog", 0).edit();
        editor.putBoolean("startlogin", true);
        editor.commit();
    }

    public final void refreshStartLabels() {
    }

    @Override
    public void onShowDialog() {
        flagLoaded = false;
        pendingLabel = engine.getContext().getString(R.string.network_discover);
        beginText = engine.getContext().getString(R.string.network_ready);

    }

    public boolean handleConnectionTouch(int pointer, int button, int screenX, int screenY) {

        if (!btConnected) {
            // The eight label slots line up by index with playerNames. A slot showing "-----" is
            // empty and cannot be tapped to connect.
            for (int i = 0; i < 8; i++) {
                if (labelTexts.get(i).isHit(0, screenX, screenY) && !labelTexts.get(i).getText().equalsIgnoreCase("-----")) {
                    if (!engine.getWorldModule().getBluetooth().connect(playerNames.get(i))) {
                        connectingText = engine.getContext().getString(R.string.network_nodevice);
                    }

                    return true;
                }
            }
        }
        if (avatarButtons.get(0).isHit(0, screenX, screenY)) {
            // On API 31 and above Bluetooth needs runtime permissions. This tap only asks for them
            // and does not toggle Bluetooth.
            if (Build.VERSION.SDK_INT >= 31) {
                ((AssoPigliatutto) engine.getContext()).requestBluetoothPermissions();
                return true;
            }

            // A second tap while connected tears the link down and restores the discovery texts.
            if (btConnected) {
                engine.getWorldModule().getBluetooth().stop();
                btConnected = false;

                bluetoothEnableText = engine.getContext().getString(R.string.network_discover);
                connectingText = engine.getContext().getString(R.string.network_ready);
                return true;
            }

            // If enable() returns false, the touch falls through to the remaining button checks.
            if (engine.getWorldModule().getBluetooth().enable(flagSprite)) {
                connectingText = engine.getContext().getString(R.string.network_btena);
                if (engine.getWorldModule().getBluetooth().isDiscoverable()) {
                    connectingText = engine.getContext().getString(R.string.network_btvisi);
                    engine.getWorldModule().getBluetooth().startService(APBTService.class);
                    btVisible = true;
                }

                return true;
            }
        }
        if (avatarButtons.get(2).isHit(0, screenX, screenY)) {
            // Returning false while a dialog is open leaves the touch unhandled.
            if (dialogOpen) {
                return false;
            }
            // While backgroundSprite reports active, the touch is consumed without starting
            // another move.
            if (backgroundSprite.isActive()) {
                return true;
            }
            cursorPosition.x = 225;


            // With the default panelHeight of 160 this puts the panel at y = 80.
            cursorPosition.y = 160 - panelHeight / 2;
            backgroundSprite.moveTo(cursorPosition);
            setState(1);
            connectionMode = -1;
            return true;
        }


        return false;
    }

    public final void refreshActionLabels() {
    }

    @Override
    public Screen nextScreen(HashMap<String, Screen> screens) {
        // Runs only once the transition is ready and the target is 1. If no "Asso" screen is
        // registered it returns null and leaves the menu state untouched.
        if (transitionReady && launchTarget == 1) {
            Screen screen = screens.get("Asso");
            if (screen != null) {
                engine.getCamera().reset();
                saveSettings(engine.getPreferences("game"));
                GameSettings settings = scoreCounter;
                // resumeState is stored as 0 before the settings are saved and handed to the game
                // screen.
                settings.resumeState = 0;
                settings.save(engine.getPreferences("game"));
                screen.setSettings(scoreCounter);
                currentState = 0;
                nextState = -1;
                sendEmptyScreenView();
            }
            return screen;
        }
        return null;
    }

    @Override
    public void onHideDialog() {
        // flagLoaded makes this run once per connection. onShowDialog and onSwipe clear it again.
        if (flagLoaded) {
            return;
        }
        flagLoaded = true;
        pendingLabel = engine.getContext().getString(R.string.network_disconnect);
        if (engine.getWorldModule().getWifiPeer().hasPeerName()) {
            beginText = engine.getContext().getString(R.string.network_connwith) + " " + engine.getWorldModule().getWifiPeer().getPeerName();
        } else {
            beginText = engine.getContext().getString(R.string.network_conn);
        }
        if (engine.getWorldModule().getWifiPeer().isConnected()) {

            engine.getWorldModule().getWifiService().startService(APService.class);
            // Role 1 hosts the Wi-Fi game by starting the server. Any other role connects to the
            // group owner's address.
            if (engine.getWorldModule().getWifiPeer().getRole() == 1) {
                engine.getWorldModule().getWifiService().startServer();
            } else {
                engine.getWorldModule().getWifiService().connect(engine.getWorldModule().getWifiPeer().getOwnerAddress());
            }
        }
        networkStarted = true;

        this.cursorPosition.x = 405;
        // With the default panelHeight this is 160 - 80 - 160 = -80, one panel row above the menu
        // position.
        this.cursorPosition.y = 160 - panelHeight / 2 - 160;
        backgroundSprite.moveTo(cursorPosition);
        // State 9 marks an open network link. The lifecycle handlers check it before resetting.
        setState(9);
        connectionOpened = true;
        btRequested = false;
        pregameText = engine.getContext().getString(R.string.pregame_conn);

    }

    public boolean handleGamePlayTouch(int pointer, int button, int screenX, int screenY) {
        achievementImage.isHit(0, screenX, screenY);
        if (buttonsOptions.get(0).isHit(0, screenX, screenY)) {
            if (dialogOpen) {
                return false;
            }
            ((AssoPigliatutto) engine.getContext()).startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gameHelper.getApiClient()), 16010);

            return true;
        }
        if (buttonsOptions.get(2).isHit(0, screenX, screenY)) {
            if (dialogOpen) {
                return false;
            }
            ((AssoPigliatutto) engine.getContext()).startActivityForResult(Games.Achievements.getAchievementsIntent(gameHelper.getApiClient()), 16009);

            return true;
        }
        if (buttonsOptions.get(4).isHit(0, screenX, screenY)) {
            if (dialogOpen) {
                return false;
            }
            if (backgroundSprite.isActive()) {
                return true;
            }
            // Signing out also clears the auto-login preference, so the next launch does not sign
            // in again.
            gameHelper.signOut();
            disableAutoLogin();
            cursorPosition.x = 225;
            cursorPosition.y = 160 - panelHeight / 2;
            backgroundSprite.moveTo(cursorPosition);
            setState(1);
            brandGpImage = ((TCUIImageRel) buttonsOptions.get(4));
            brandGpImage.setMaterial(arrowLeftImage);

        }
        if (buttonsOptions.get(6).isHit(0, screenX, screenY)) {
            if (dialogOpen) {
                return false;
            }
            if (backgroundSprite.isActive()) {
                return true;
            }
            cursorPosition.x = 225;
            cursorPosition.y = 160 - panelHeight / 2;
            backgroundSprite.moveTo(cursorPosition);
            setState(1);
            return true;
        }

        return false;
    }

    public final void refreshAchievementLabels() {
    }

    @Override
    public boolean create(CyririxEngine gameEngine) {
        renderer = new GlRendererGroup();
        super.create(gameEngine);
        trackMenuScreen();
        ((AssoPigliatutto) engine.getContext()).onMenuShown();
        scene = engine.getSceneLoader().load("AssoMainScene");
        engine.getAudio().loadSound(clickLabel, R.raw.clicksnd);
        engine.getAudio().loadSound(clickLabel, R.raw.clicksnd);
        engine.getAudio().playMusic(R.raw.fal, true);
        engine.getCamera().setViewport(90.0F, 160.0F, 900.0F, 1600.0F);
        SharedPreferences preferences = engine.getPreferences("game");
        scoreCounter.load(preferences);
        int mode = scoreCounter.mode;
        initialized = true;
        return true;
    }

    @Override
    public void onClick2() {
        // Declining turns the Wi-Fi peer off and shows the disabled text in place of the invite.
        isInviteShown = false;
        beginText = engine.getContext().getString(R.string.network_wifidisabled);
        engine.getWorldModule().getWifiPeer().setActive(false);

    }

    /**
     * Each arrow wraps around its range and saves at once: previewIndex 0..12, backIndex 0..2,
     * tableIndex 0..4. For example, stepping backIndex down from 0 gives 2.
     */
    public boolean handleSettingsTouch(int pointer, int button, int screenX, int screenY) {
        if (extraButtons.get(1).isHit(0, screenX, screenY)) {
            if (dialogOpen) {
                return false;
            }
            if (backgroundSprite.isActive()) {
                return true;
            }
            cursorPosition.x = 45;
            cursorPosition.y = 160 - panelHeight / 2 - 160;
            backgroundSprite.moveTo(cursorPosition);
            setState(2);
            return true;
        }
        if (extraButtons.get(2).isHit(0, screenX, screenY)) {
            previewIndex--;
            if (previewIndex < 0) {
                previewIndex = 12;
            }
            saveGameSettings();
            updateCardTypeLabel();
            return true;
        }
        if (extraButtons.get(3).isHit(0, screenX, screenY)) {
            previewIndex++;
            if (previewIndex > 12) {
                previewIndex = 0;
            }
            saveGameSettings();
            updateCardTypeLabel();
            return true;
        }
        if (extraButtons.get(4).isHit(0, screenX, screenY)) {
            backIndex--;
            if (backIndex < 0) {
                backIndex = 2;
            }
            saveGameSettings();
            updateCardBackLabel();
            return true;
        }
        if (extraButtons.get(5).isHit(0, screenX, screenY)) {
            backIndex++;
            if (backIndex > 2) {
                backIndex = 0;
            }
            saveGameSettings();
            updateCardBackLabel();
            return true;
        }
        if (extraButtons.get(6).isHit(0, screenX, screenY)) {
            tableIndex--;
            if (tableIndex < 0) {
                tableIndex = 4;
            }
            saveGameSettings();
            updateTableLabel();
            return true;
        }
        if (extraButtons.get(7).isHit(0, screenX, screenY)) {
            tableIndex++;
            if (tableIndex > 4) {
                tableIndex = 0;
            }
            saveGameSettings();
            updateTableLabel();
            return true;
        }
        return false;
    }

    public void loadAchievements() {
        if (gameHelper.isSignedIn()) {
            Games.Achievements.load(gameHelper.getApiClient(), true).setResultCallback(achievementsCallback);

        }
    }

    @Override
    public void onSwipe() {
        if (currentState == 9) {
            layoutSelectedOption();
        }
        resetGameState();
        // Clearing flagLoaded lets the next onHideDialog set up a new connection.
        flagLoaded = false;
        engine.getWorldModule().getWifiService().stop();
        engine.getWorldModule().getWifiPeer().setActive(false);
        pendingLabel = engine.getContext().getString(R.string.network_discover);
        beginText = engine.getContext().getString(R.string.network_ready);
    }
}
