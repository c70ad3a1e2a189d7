package net.garvilia.game.assopigliatutto;

import app.cards.InterstitialScreen;
import app.cards.PlayerStats;
import cursor.UnitController;
import link.BluetoothLink;
import render.RenderQueue;
import app.render.GlSceneRenderer;
import session.GameSession;
import app.storage.CachedPage;
import app.widget.UiElement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import net.garvilia.cyririx.network.TCBaseNetworkMessage;
import net.garvilia.cyririx.ui.elements.TCUIBaseText;
import net.garvilia.cyririx.ui.elements.TCUIImageRel;

public class GameMenuScreen extends InterstitialScreen {
    public GameSession gameSession = null;
    public int currentState = 0;
    public int countValue = 11;
    public int difficulty = 0;
    public int connectionMode = -1;
    public int avatarIndex = 0;
    public String selectedName = null;
    public int selectedIndex = 0;
    public boolean audioEnabled = true;
    public boolean musicEnabled = true;
    public boolean hasNetworkFlagA = false;
    public boolean fastMode = false;
    public boolean hardMode = false;
    public TCUIBaseText statusLabel = null;
    public String statusLabelText = "";
    public CachedPage backImage = null;
    public TCUIImageRel avatarImage2 = null;
    public BluetoothLink bluetoothLink = null;
    public boolean linkActive = false;
    public CachedPage avatarMaterial = null;
    public TCUIImageRel arrowButtons = null;
    public String statusText = "";
    public boolean btRequested = false;
    public boolean isInviteShown = false;
    public boolean bluetoothRequested = false;
    public boolean okReplySent = false;
    public boolean readyAllowed = false;
    public int avatarIndexRight = -1;
    public boolean hasAvatar = false;
    public boolean hasRules = false;
    public ArrayList<UiElement> mainButtons = null;
    public ArrayList<UiElement> buttonsPregame = null;
    public ArrayList<UiElement> audioLabels = null;
    public ArrayList<UiElement> backButtons = null;
    public ArrayList<UiElement> panelButtons = null;
    public ArrayList<UiElement> buttonsStart = null;
    public ArrayList<UiElement> listButtons = null;
    public ArrayList<UiElement> achievementImages = null;
    public RenderQueue dialogPanelB = null;
    public RenderQueue optionPanel = null;
    public RenderQueue dialogPanelC = null;
    public RenderQueue btGroup = null;
    public RenderQueue footerImage = null;
    public RenderQueue avatarSprite = null;
    public RenderQueue dialogPanelE = null;
    public RenderQueue cardSprite = null;
    public CachedPage arrowLeftImage = null;
    public CachedPage arrowRightImage = null;
    public CachedPage cancelButton = null;
    public CachedPage boardPreviewImage = null;
    public CachedPage highlightMaterial = null;
    public TCUIImageRel achievementImage = null;
    public boolean achievementsLoaded = false;
    public String clickLabel = "Click";
    public int previewIndex = 0;
    public PlayerStats playerStats = null;
    public boolean canHostLocal = false;
    public boolean canJoinLocal = false;
    public String connectingText = "";
    public String bluetoothEnableText = "";
    public String beginText = "";
    public String networkSearchLabelText = "";
    public boolean inputLocked = false;
    public boolean dialogOpen = false;
    public UnitController backgroundSprite = null;
    public boolean fadingOut = false;
    public float sendDelay = 0.0f;
    public float cursorHeight = 160.0f;
    public Vector2 cursorPosition;

    public boolean onMenuTap(int pointer, int button, int touchX, int touchY)
    {
        // Taps are ignored until the scene transition is fully finished, meaning progress is
        // exactly 1.0.
        if (GlSceneRenderer.transitionProgress != 1.0f)
        {
            return false;
        }
        if (mainButtons.get(1).isHit(0, touchX, touchY))
        {
            cursorPosition.x = 45.0f;
            // The cursor is centred on its target row. With the default height of 160, y = 320 -
            // 80 = 240. The other rows in this file give 160 - 80 = 80, 80 - 160 = -80 and 80 +
            // 160 = 240.
            cursorPosition.y = 320.0f - cursorHeight / 2.0f;
            backgroundSprite.moveTo(cursorPosition);
            setState(3);

            // The tapped button is remembered so the back key can switch it back to
            // arrowRightImage.
            achievementImage = ((TCUIImageRel)mainButtons.get(1));
            achievementImage.setMaterial(arrowLeftImage);

            return true;
        }
        if (mainButtons.get(3).isHit(0, touchX, touchY))
        {
            // On API 33 and later this button asks for notification permission instead of opening
            // state 1. Button 12 makes the same request with true.
            if(Build.VERSION.SDK_INT >= 33) {
                ((AssoPigliatutto) engine.getContext()).requestNotificationPermissions(false);
                return true;
            }
            cursorPosition.x = 225.0f;
            cursorPosition.y = 160.0f - cursorHeight / 2.0f;
            backgroundSprite.moveTo(cursorPosition);
            setState(1);

            achievementImage = ((TCUIImageRel)mainButtons.get(3));
            achievementImage.setMaterial(arrowLeftImage);

            return true;
        }
        if (mainButtons.get(5).isHit(0, touchX, touchY))
        {
            cursorPosition.x = -135.0f;
            cursorPosition.y = 160.0f - cursorHeight / 2.0f;
            backgroundSprite.moveTo(cursorPosition);
            setState(7);

            achievementImage = ((TCUIImageRel)mainButtons.get(5));
            achievementImage.setMaterial(arrowLeftImage);

            return true;
        }
        if (mainButtons.get(7).isHit(0, touchX, touchY))
        {
            cursorPosition.x = 45.0f;
            cursorPosition.y = 160.0f - cursorHeight / 2.0f - 160.0f;
            backgroundSprite.moveTo(cursorPosition);
            setState(2);

            achievementImage = ((TCUIImageRel)mainButtons.get(7));
            achievementImage.setMaterial(arrowLeftImage);

            return true;
        }
        //rules dialog
        if (mainButtons.get(9).isHit(0, touchX, touchY))
        {
            View v = LayoutInflater.from(engine.getContext()).inflate(R.layout.asso_tut, null);

            AlertDialog.Builder b = new AlertDialog.Builder(engine.getContext());
            b.setView(v);
            WebView wv = (WebView) v.findViewById(R.id.webView1);

            if (AssoPigliatutto.isItalian) {
                wv.loadUrl("file:///android_asset/tutit/tut.html");
            } else {
                wv.loadUrl("file:///android_asset/tuten/tut.html");
            }
            // While dialogOpen is true, the back key and the pregame and ready back buttons are
            // ignored. Both OK and cancel (back key or outside touch) clear it.
            dialogOpen = true;
            b.setCancelable(true)
                    .setPositiveButton(engine.getContext().getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialogOpen = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialogOpen = false;
                        }
                    });

            AlertDialog d = b.create();
            d.show();
            sizeDialogWindow(d);

            return true;
        }
        //exit
        if (mainButtons.get(11).isHit(0, touchX, touchY))
        {
            ((Activity) engine.getContext()).finish();
            return true;
        }
        //share
        if (mainButtons.get(14).isHit(0, touchX, touchY))
        {
            trackShare();

            String mess=((Activity)engine.getContext()).getString(R.string.shr_main)
                    + " " + ((Activity)engine.getContext()).getString(R.string.shr_link);
            Intent share= new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(android.content.Intent.EXTRA_SUBJECT, "AssoPigliatutto");
            share.putExtra(android.content.Intent.EXTRA_TEXT, mess);
            ((Activity)engine.getContext()).startActivity(Intent.createChooser(share, "Share with"));

            return true;
        }
        if (mainButtons.get(15).isHit(0, touchX, touchY))
        {
            ((AssoPigliatutto) engine.getContext()).openExtraMenu();
            return true;
        }
        if (mainButtons.get(12).isHit(0, touchX, touchY))
        {
            if(Build.VERSION.SDK_INT >= 33) {
                ((AssoPigliatutto) engine.getContext()).requestNotificationPermissions(true);
                return true;
            }
            Intent intent=new Intent(engine.getContext(),MoreGames.class);
            ((Activity)engine.getContext()).startActivity(intent);
            return true;
        }

        return false;
    }
    public void submitLeaderboardScores()
    {
        // Nothing is sent when the player is not signed in, and nothing is queued for later.
        if (playServices.isSignedIn())
        {
            Games.Leaderboards.submitScore(playServices.getApiClient(),
                    playerStats.onlineId, playerStats.onlinePoints + playerStats.achiScore);
            for (int i = 0; i < 4; i++) {
                //upload one by one all custom scores
                Games.Leaderboards.submitScore(playServices.getApiClient(),
                        playerStats.levelIds[i], playerStats.pointsPerLevel[i + 1] + playerStats.achiScore);
            }
        }
    }

    @Override
    public void onEvent()
    {
        //WIFI Direct enabled
        networkSearchLabelText = engine.getContext().getString(R.string.network_wifienabled);
        bluetoothRequested = true;
        isInviteShown = true;

    }

    /**
     * Each button branch returns true even when it only shows a toast or starts sign-in, so the
     * tap is never passed further.
     */
    public boolean onLobbyTap(int pointer, int button, int touchX, int touchY)
    {
        if (buttonsPregame.get(0).isHit(0, touchX, touchY))
        {

            if (playServices.isSignedIn())
            {
                cursorPosition.x = 225.0f;
                cursorPosition.y = 160.0f - cursorHeight / 2.0f + 160.0f;
                backgroundSprite.moveTo(cursorPosition);
                setState(10);

                achievementImage = ((TCUIImageRel)buttonsPregame.get(0));
                achievementImage.setMaterial(arrowLeftImage);

                return true;
            }
            else
            {
                //PROVO NUOVAMENTE A CONNETTERMI
                InterstitialScreen.bannerVisible = true;
                playServices.beginSignIn();//login non succeso

                return true;
            }
        }
        //wi-fi direct
        if (buttonsPregame.get(4).isHit(0, touchX, touchY))
        {
            // Wi-Fi Direct is offered only below API 29. On newer systems this tap only shows the
            // "not available" toast.
            if (engine.getNetwork().isWifiDirectSupported()
                    && Build.VERSION.SDK_INT<29
            )
            {
                cursorPosition.x = 225.0f;
                cursorPosition.y = 160.0f - cursorHeight / 2.0f - 160.0f;
                backgroundSprite.moveTo(cursorPosition);
                setState(5);

                // connectionMode is 0 for Wi-Fi Direct server, 1 for Bluetooth and -1 for none.
                // The back navigation from states 9 and 10 reads it.
                connectionMode = 0;//server

                //RESET CONNECTION MANAGER
                engine.getNetwork().resetWifiDirect();
                btRequested = false;

                achievementImage = ((TCUIImageRel)buttonsPregame.get(4));
                achievementImage.setMaterial(arrowLeftImage);

                //if Wi-Fi is disabled, I enable it!
                WifiManager wMgr = (WifiManager)engine.getContext().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                // This branch only runs below API 29, where an app can still turn Wi-Fi on with
                // setWifiEnabled.
                if (wMgr.isWifiEnabled() == false) {
                    wMgr.setWifiEnabled(true);
                }
                return true;
            }
            else
            {
                //SE WIFI DIRECT NON SUPPORTATO NOTIFICO ALL'UTENTE
                showToast(engine.getContext().getString(R.string.menu_m_wifi_notavail));
                return true;
            }
        }

        //bluetooth
        if (buttonsPregame.get(2).isHit(0, touchX, touchY))
        {
            if (engine.getNetwork().isBluetoothSupported())
            {
                cursorPosition.x = 405.0f;
                cursorPosition.y = 160.0f - cursorHeight / 2.0f;
                backgroundSprite.moveTo(cursorPosition);
                setState(6);
                connectionMode = 1;
                refreshBluetoothState();
                //RESET CONNECTION MANAGER
                engine.getNetwork().resetBluetooth();

                achievementImage = ((TCUIImageRel)buttonsPregame.get(2));
                achievementImage.setMaterial(arrowLeftImage);
                return true;
            }
            else
            {
                //SE BLUETOOTH NON SUPPORTATO NOTIFICO ALL'UTENTE
                showToast(engine.getContext().getString(R.string.menu_m_bt_notavail));
                return true;
            }
        }

        if (buttonsPregame.get(6).isHit(0, touchX, touchY))
        {
            if (dialogOpen) return false;
            showExitDialog();
            return true;
        }
        //BTN BACK backbutton
        if (buttonsPregame.get(8).isHit(0, touchX, touchY))
        {
            if (dialogOpen) return false;

            // A back tap during the cursor move is consumed without effect.
            if (backgroundSprite.isActive()) return true;

            cursorPosition.x = 45.0f;
            cursorPosition.y = 160.0f - cursorHeight / 2.0f;
            backgroundSprite.moveTo(cursorPosition);
            setState(0);
            return true;
        }
        if (arrowButtons.isHit(0, touchX, touchY))
        {
            showSweepDialog();
        }
        return false;
    }
    public void trackShare()    {
        // Get tracker.
        Tracker mTracker = ((APApp) ((Activity)engine.getContext()).getApplication()).getTracker(APApp.TrackerId.APP_TRACKER);
        // Build and send an Event.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("menu")
                .setAction("share")
                .setLabel("btn")
                .build());
        //dispatch now
        GoogleAnalytics.getInstance((APApp) ((Activity)engine.getContext()).getApplication()).dispatchLocalHits();
    }

    @Override
    public void onTimer()
    {
        networkSearchLabelText = engine.getContext().getString(R.string.network_wifinodev);
    }
    public boolean onOptionsTap(int pointer, int button, int touchX, int touchY)
    {
        if (backButtons.get(2).isHit(0, touchX, touchY))
        {
            // connectionMode and both host and join flags are reset before saving, so the saved
            // multiplayer settings describe no active link.
            fadingOut = true;
            connectionMode = -1;
            canHostLocal = false;
            canJoinLocal = false;
            saveMultiplayerSettings();//after all values are updated
            achievementImage = ((TCUIImageRel)backButtons.get(2));
            achievementImage.setMaterial(arrowLeftImage);
            return true;
        }
        //BTN BACK backbutton
        if (backButtons.get(4).isHit(0, touchX, touchY))
        {
            if (dialogOpen) return false;

            if (backgroundSprite.isActive()) return true;

            cursorPosition.x = 45.0f;
            cursorPosition.y = 160.0f - cursorHeight / 2.0f;
            backgroundSprite.moveTo(cursorPosition);
            setState(0);
            return true;
        }

        if (backButtons.get(5).isHit(0, touchX, touchY))
        {
            // countValue steps through 11, 21 and 31 and wraps around. Example: 11 - 10 = 1, which
            // is below 11, so it becomes 31. A loaded value off this cycle re-enters it: 15 goes
            // to 5 and then 31.
            countValue -= 10;
            if (countValue < 11) countValue = 31;
            updateCountLabel();//aggiorna etichetta

            //save setting
            saveGameSettings();
            return true;
        }
        if (backButtons.get(6).isHit(0, touchX, touchY))
        {
            countValue += 10;
            // Example: 31 + 10 = 41, which is above 31, so it becomes 11.
            if (countValue > 31) countValue = 11;
            updateCountLabel();//aggiorna etichetta

            //save setting
            saveGameSettings();
            return true;
        }
        if (backButtons.get(7).isHit(0, touchX, touchY))
        {
            // difficulty stays within 0 to 4 and wraps at both ends: 0 goes to 4 and 4 goes to 0.
            difficulty -= 1;
            if (difficulty < 0) difficulty = 4;
            updateDifficultyLabel();//aggiorna etichetta

            //save setting
            saveGameSettings();
            return true;
        }
        if (backButtons.get(8).isHit(0, touchX, touchY))
        {
            difficulty += 1;
            if (difficulty > 4) difficulty = 0;
            updateDifficultyLabel();//aggiorna etichetta

            //save setting
            saveGameSettings();
            return true;
        }
        if (backButtons.get(13).isHit(0, touchX, touchY))
        {
            // Buttons 13 and 14 both flip fastMode, so either one toggles it. The same holds for
            // 15 and 16 with hasNetworkFlagA and for 17 and 18 with hardMode.
            fastMode = !fastMode;
            refreshOptionLabels();
            //save setting
            saveGameSettings();
            return true;
        }
        if (backButtons.get(14).isHit(0, touchX, touchY))
        {
            fastMode = !fastMode;
            refreshOptionLabels();
            //save setting
            saveGameSettings();
            return true;
        }
        if (backButtons.get(15).isHit(0, touchX, touchY))
        {
            hasNetworkFlagA = !hasNetworkFlagA;
            refreshOptionLabels();
            //save setting
            saveGameSettings();
            return true;
        }
        if (backButtons.get(16).isHit(0, touchX, touchY))
        {
            hasNetworkFlagA = !hasNetworkFlagA;
            refreshOptionLabels();
            //save setting
            saveGameSettings();
            return true;
        }
        if (backButtons.get(17).isHit(0, touchX, touchY))
        {
            hardMode = !hardMode;
            refreshOptionLabels();
            //save setting
            saveGameSettings();
            return true;
        }
        if (backButtons.get(18).isHit(0, touchX, touchY))
        {
            hardMode = !hardMode;
            refreshOptionLabels();
            //save setting
            saveGameSettings();
            return true;
        }
        return false;
    }
    public void updateSoundLabels()
    {
        // The audio labels sit at indices 3 and 5 of audioLabels, and each ends in "On" or "Off".
        TCUIBaseText p = (TCUIBaseText)audioLabels.get(3);
        if (audioEnabled) p.setText(engine.getContext().getString(R.string.menu_s_audio) + " " + "On");
        else p.setText(engine.getContext().getString(R.string.menu_s_audio) + " " + "Off");

        p = (TCUIBaseText)audioLabels.get(5);
        if (musicEnabled) p.setText(engine.getContext().getString(R.string.menu_s_sfx) + " " + "On");
        else p.setText(engine.getContext().getString(R.string.menu_s_sfx) + " " + "Off");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Returning false leaves the back key to the system. That happens while the banner is
            // up, while a dialog is open, or while input is locked.
            if (InterstitialScreen.bannerVisible) return false;
            if (dialogOpen) return false;//if there is a stand alone dialog open then ignore this.

            if (inputLocked) return false;//if is locked return.

            //navigate back only while no cursor animation is running
            if (backgroundSprite != null && !backgroundSprite.isActive())
            {
                // On the main menu the key is passed on, so the system's default back action runs.
                if (currentState == 0) return false;

                //restore the "forward arrow" on the last selected button
                if (achievementImage != null) achievementImage.setMaterial(arrowRightImage);

                int screenID = currentState;
                // State 8 goes back to state 2. States 10, 5 and 6 go back to state 1 and clear
                // connectionMode to -1 (no link).
                if (screenID == 8)
                {
                    cursorPosition.x = 45.0f;
                    cursorPosition.y = 160.0f - cursorHeight / 2.0f - 160.0f;
                    backgroundSprite.moveTo(cursorPosition);
                    setState(2);

                }
                else if (screenID == 10)
                {
                    cursorPosition.x = 225.0f;
                    cursorPosition.y = 160.0f - cursorHeight / 2.0f;
                    backgroundSprite.moveTo(cursorPosition);
                    setState(1);

                    connectionMode=-1;
                }
                else if (screenID == 5)//SERVER
                {
                    cursorPosition.x = 225.0f;
                    cursorPosition.y = 160.0f - cursorHeight / 2.0f;
                    backgroundSprite.moveTo(cursorPosition);
                    setState(1);

                    connectionMode=-1;
                }
                else if (screenID == 6)//BTCONNECTION
                {
                    cursorPosition.x = 225.0f;
                    cursorPosition.y = 160.0f - cursorHeight / 2.0f;
                    backgroundSprite.moveTo(cursorPosition);
                    setState(1);

                    connectionMode=-1;
                }
                else if (screenID == 9)
                {
                    //case: HOST or JOIN
                    if (canHostLocal && connectionMode ==-1) {
                        cursorPosition.x = 225.0f;
                        cursorPosition.y = 160.0f - cursorHeight / 2.0f;
                        setState(1);
                        backgroundSprite.moveTo(cursorPosition);

                        handleMenuSelection();

                        // This early return skips the click sound played at the end.
                        return true;
                    }
                    else if (canJoinLocal && connectionMode ==-1)
                    {
                        cursorPosition.x = 225.0f;
                        cursorPosition.y = 160.0f - cursorHeight / 2.0f + 160.0f;
                        backgroundSprite.moveTo(cursorPosition);
                        setState(10);

                        handleMenuSelection();

                        return true;

                    }
                    else//WIFI*
                    {

                        //CASE server
                        if (connectionMode == 0) {
                            cursorPosition.x = 225.0f;
                            cursorPosition.y = 160.0f - cursorHeight / 2.0f - 160.0f;
                            setState(5);

                        } else if (connectionMode == 1)//BT
                        {
                            cursorPosition.x = 405.0f;
                            cursorPosition.y = 160.0f - cursorHeight / 2.0f;
                            setState(6);

                        }

                        // If connectionMode is neither 0 nor 1, the state is left as it is and the
                        // cursor is sent to its current position.
                        backgroundSprite.moveTo(cursorPosition);
                    }

                }
                else //generica
                {
                    cursorPosition.x = 45.0f;
                    cursorPosition.y = 160.0f - cursorHeight / 2.0f;
                    backgroundSprite.moveTo(cursorPosition);
                    setState(0);
                }

                //play the click sound
                engine.getSounds().play(clickLabel);
            }

            return true;
        }

        return false;

    }

    @Override
    public void onNetworkMessage(TCBaseNetworkMessage message) {
        // Every branch here matches with contains(), so the reply "OK^1" is itself seen as an OK.
        // The okReplySent flag makes each side answer only once. Example: A sends "OK^", B answers
        // "OK^1", A answers "OK^1" once, and then both stop.
        if (message.msg.contains("OK^")) {
            achievementsLoaded = true;//message came, peer is OK

            if (!okReplySent)
            {
                sendNetworkMessage("OK^" + "1");
                sendDelay = 0;
                okReplySent = true;
            }
        } else if (message.msg.equalsIgnoreCase("READY^")) {
            // Only an exact "READY^", in any letter case, counts here. Longer text holding it
            // falls through to the checks below.
            achievementsLoaded = true;//message came, peer is OK
            hasRules = true;
        } else if (message.msg.contains("SERV^")) {

            achievementsLoaded = true;//message came, peer is OK

            // replace() removes every "SERV^", so "SERV^3" leaves "3". Integer.valueOf throws
            // NumberFormatException if what remains is not a plain integer.
            String serverAvatarID = message.msg.replace("SERV^", "");

            //ASSEGNO AVATAR SERVER come avversario
            avatarIndexRight = Integer.valueOf(serverAvatarID);
        } else if (!message.msg.contains("REMATCH^") && !message.msg.contains("EXIT^") && !message.msg.contains("LEAVE^")) {
            parseMatchInfo(message.msg);
        }
    }

    public boolean onReadyTap(int pointer, int button, int touchX, int touchY)
    {
        //BTN BACK backbutton
        if (buttonsStart.get(2).isHit(0, touchX, touchY))
        {
            if (dialogOpen) return false;//if there is a stand alone dialog open then ignore this.

            if (backgroundSprite.isActive()) return true;

            //case: HOST or JOIN
            if (canHostLocal && connectionMode ==-1)
            {
                cursorPosition.x = 225.0f;
                cursorPosition.y = 160.0f - cursorHeight / 2.0f;
                setState(1);
                backgroundSprite.moveTo(cursorPosition);

                handleMenuSelection();

                return true;
            }
            else if (canJoinLocal && connectionMode ==-1)
            {
                cursorPosition.x = 225.0f;
                cursorPosition.y = 160.0f - cursorHeight / 2.0f + 160.0f;
                backgroundSprite.moveTo(cursorPosition);
                setState(10);

                handleMenuSelection();

                return true;

            }
            else//WIFI*
            {

                //CASE server
                if (connectionMode == 0) {
                    cursorPosition.x = 225.0f;
                    cursorPosition.y = 160.0f - cursorHeight / 2.0f - 160.0f;
                    setState(5);

                } else if (connectionMode == 1)//BT
                {
                    cursorPosition.x = 405.0f;
                    cursorPosition.y = 160.0f - cursorHeight / 2.0f;
                    setState(6);

                }

                backgroundSprite.moveTo(cursorPosition);
            }

            // The host and join branches call handleMenuSelection and return, so this path is what
            // runs it for the Wi-Fi Direct and Bluetooth cases.
            handleMenuSelection();
            return true;
        }

        // READY^ is sent once. hasAvatar is set right after sending, so more taps do nothing. The
        // button also stays inert until readyAllowed is true.
        if (buttonsStart.get(3).isHit(0, touchX, touchY) && readyAllowed && hasAvatar==false)
        {
            sendNetworkMessage("READY^");

            connectingText = engine.getContext().getString(R.string.pregame_wait);
            hasAvatar = true;
            return true;
        }

        return false;
    }
    /**
     * Labels are written only when the adapter is missing or disabled. When it is enabled, the
     * previous text is kept.
     */
    public void refreshBluetoothState ()
    {
        //check if the bluetooth adapter is valid
        if (engine.getNetwork().getBluetooth() == null)
        {
            bluetoothEnableText = engine.getContext().getString(R.string.menu_bt_enable);
            beginText = engine.getContext().getString(R.string.menu_bt_state_disabled);
            return;
        }
        //checks if the bluetooth is enabled
        if (engine.getNetwork().getBluetooth().isEnabled() == false)
        {
            bluetoothEnableText = engine.getContext().getString(R.string.menu_bt_enable);
            beginText = engine.getContext().getString(R.string.menu_bt_state_disabled);
        }

    }

    @Override
    public void onFrame()
    {
        // This runs every frame. The first status is preferred, and getStatus() is used only when
        // the first status is null.
        statusText = engine.getNetwork().getStatusSource().getFirstStatus();

        if (statusText == null)
        {
            statusText = engine.getNetwork().getStatusSource().getStatus();
        }
    }

    public boolean onListTap(int pointer, int button, int touchX, int touchY)
    {
        // Once a detail is open, list taps and the back key stay blocked until something clears
        // inputLocked.
        if (inputLocked) return false;

        int i4 = 0;
        // Only the first image hit is used, so overlapping entries resolve to the lower index.
        while (i4 < achievementImages.size())
        {
            if (achievementImages.get(i4).isHit(0, touchX, touchY))
            {
                showAchievementDetail(i4);
                inputLocked = true;
                return true;
            }
            i4++;
        }

        return false;
    }

    public final void loadPreviewImage()
    {
        String resName = "previews/";

        // Only indices 0 to 12 name a file. Any other value passes the bare "previews/" path to
        // loadTexture.
        if (previewIndex == 0) resName += "pokerprev.png";
        else if (previewIndex == 1) resName += "tuscanprev.png";
        else if (previewIndex == 2) resName += "naplesprev.png";
        else if (previewIndex == 3) resName += "siciprev.png";
        else if (previewIndex == 4) resName += "romaprev.png";
        else if (previewIndex == 5) resName += "piaceprev.png";
        else if (previewIndex == 6) resName += "triesteprev.png";
        else if (previewIndex == 7) resName += "trentoprev.png";
        else if (previewIndex == 8) resName += "lombaprev.png";
        else if (previewIndex == 9) resName += "sardeprev.png";
        else if (previewIndex == 10) resName += "treviprev.png";
        else if (previewIndex == 11) resName += "genovaprev.png";
        else if (previewIndex == 12) resName += "piemonteprev.png";

        // The texture goes into the first layer of cancelButton's payload, so that payload needs
        // at least one layer.
        engine.getTextures().loadTexture(cancelButton.payload.layers.get(0).texture, resName);
    }

}
