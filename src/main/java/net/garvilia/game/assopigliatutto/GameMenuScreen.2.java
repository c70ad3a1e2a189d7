package net.garvilia.game.assopigliatutto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Random;

import app.storage.CachedPage;
import bluetooth.BluetoothLink;
import bluetooth.DeviceInfo;
import net.garvilia.game.assopigliatutto.network.APBTService;
import net.garvilia.cyririx.ui.elements.TCUIBaseText;
import net.garvilia.cyririx.ui.elements.TCUIImageRel;
import nodes.SceneItem;
import app.scene.ShaderProgram;
import scene.RenderQueue;
import app.cards.InterstitialScreen;
import sprites.MenuSprite;
import gl.texture.Texture;
import gl.texture.TextureCache;

public class GameMenuScreen extends InterstitialScreen
{
    public String opponentFlag;
    public int opponentGender;
    public int opponentIndex;
    public int opponentAvatar;
    public String opponentName;
    public AlertDialog dialog = null;
    public ShaderProgram mainLayer = null;
    public ShaderProgram flagLayer = null;
    public int state = 0;
    public int table = 0;
    public int oldTable = 0;
    public int cardBack = 0;
    public int oldCardBack = 0;
    public int gamesToWin = 11;
    public int difficulty = 0;
    public int connectionMode = -1;
    public int scrollOffset = 0;
    public int menuCursor = 0;
    public int avatarGender2 = 0;
    public int avatarIndex = 0;
    public String countryCode2 = null;
    public String playerTag = null;
    public String playerName = null;
    public int oldGender2 = 0;
    public int oldAvatar = 0;
    public String countryDisplay = null;
    public boolean musicEnabled = true;
    public boolean sfxEnabled = true;
    public boolean napulaRule = false;
    public boolean rebelloRule = false;
    public boolean sbarazzinoRule = false;
    public int adsCount = 0;
    public ArrayList<String> deviceNames = null;
    public ArrayList<String> deviceAddresses = null;
    public TCUIImageRel btButton = null;
    public BluetoothLink bluetoothLink = null;
    public boolean discovering = false;
    public boolean btVisible = false;
    public int foundDevices = 0;
    public TCUIImageRel wifiButton = null;
    public CachedPage goldfish_dark = null;
    public TCUIBaseText footerLabel = null;
    public TCUIBaseText selectedLabel = null;
    public String selectedText = "";
    public ArrayList<String> wifiNames = null;
    public ArrayList<TCUIBaseText> wifiLabels = null;
    public boolean wifiActive = false;
    public boolean wifiScanning = false;
    public boolean wifiJoined = false;
    public boolean connecting = false;
    public boolean inPregame = false;
    public boolean handshakeDone = false;
    public boolean hostConfirmed = false;
    public boolean guestConfirmed = false;
    public int localServerChoice = -1;
    public int remoteServerChoice = -1;
    public int serverChoice = -1;
    public boolean localReady = false;
    public boolean remoteReady = false;
    public boolean matchStarted = false;
    public ArrayList<UiElement> optionsButtons = null;
    public ArrayList<UiElement> mainButtons = null;
    public ArrayList<UiElement> pregameButtons = null;
    public ArrayList<UiElement> opponentButtons = null;
    public ArrayList<UiElement> accountButtons = null;
    public ArrayList<RenderQueue> panels = null;
    public RenderQueue mainPanel = null;
    public CachedPage arrowLeftImage = null;
    public CachedPage arrowRightImage = null;
    public CachedPage opponentAvatarMaterial = null;
    public TCUIImageRel arrowImage = null;
    public boolean messageReceived = false;
    public int cardType = 0;
    public int oldCardType = 0;
    public boolean kolyGame = false;
    public boolean onlineGame = false;
    public String pregameStatusText = "";
    public String discoverButtonText = "";
    public String wifiButtonText = "";
    public String btStatusText = "";
    public String wifiStatusText = "";
    public boolean dirty = false;
    public boolean achievementDialogOpen = false;
    public boolean dialogOpen = false;
    public MenuSprite backgroundSprite = null;
    public float handshakeTimer = 0.0f;
    public float panelHeight = 160.0f;
    public Vector2 cursorPosition;

    public final Texture getTablePreviewImage()
    {
        String prefix = "previews/";
        if (table == 0)
            prefix += "azureprev.png";
        if (table == 1)
            prefix += "bluprev.png";
        if (table == 2)
            prefix += "greenprev.png";
        if (table == 3)
            prefix += "redprev.png";
        if (table == 4)
            prefix += "woodprev.png";

        return engine.getTextureCache().loadBitmapByKey(prefix);
    }

    public void savePlayerPrefs()
    {
        SharedPreferences.Editor editor = engine.getPreferences("game").edit();
        editor.putInt("pl_avatar", avatarIndex);
        editor.putInt("pl_gender", avatarGender2);
        editor.putString("pl_flag", countryCode2);
        editor.putString("pl_name", playerName);

        // apply() writes in the background and does not report failure. saveSettings below uses
        // commit(), which writes before returning.
        editor.apply();
    }

    @Override
    public void onDiscoverableOk()
    {
        btStatusText = engine.getContext().getString(R.string.network_discoverok);
    }

    public final Texture getAvatarImage()
    {
        String left = "avatars/";
        // Gender 0 picks "mal"; any other value picks "fem". For example, gender 1 and index 7
        // load "avatars/fem7.png".
        if (avatarGender2 == 0)
            left += "mal";
        else
            left += "fem";
        left += Integer.toString(avatarIndex) + ".png";

        return engine.getTextureCache().loadBitmapByKey(left);
    }

    /**
     * Writes the same player keys as savePlayerPrefs, but to the preferences object passed in.
     */
    public void saveSettings(SharedPreferences settings)
    {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("rebello", rebelloRule);
        editor.putBoolean("napula", napulaRule);
        editor.putBoolean("sbarazzino", sbarazzinoRule);
        editor.putInt("APads", adsCount);
        editor.putInt("gamestowin", gamesToWin);
        editor.putInt("difficulty", difficulty);
        editor.putInt("cardtype", cardType);
        editor.putInt("cardback", cardBack);
        editor.putInt("table", table);
        editor.putInt("loc_multi", connectionMode);
        editor.putBoolean("kolygame", kolyGame);
        editor.putBoolean("onlgame", onlineGame);
        editor.putInt("server_multi", serverChoice);
        editor.putInt("pl_avatar", avatarIndex);
        editor.putInt("pl_gender", avatarGender2);
        editor.putString("pl_flag", countryCode2);
        editor.putString("pl_name", playerName);
        editor.putBoolean("music", musicEnabled);
        editor.putBoolean("sfx", sfxEnabled);
        editor.commit();
    }

    @Override
    public void onBluetoothNotEnabled()
    {
        btStatusText = engine.getContext().getString(R.string.network_btnotena);
    }

    public final Texture getFlagImage()
    {
        TextureCache cache = engine.getTextureCache();
        // A null countryCode2 becomes the key "flags/null.png" through string concatenation.
        Texture flag = cache.loadBitmapByKey("flags/" + countryCode2 + ".png");
        // Fall back to the unknown flag when the country has no image
        if (flag == null)
        {
            flag = cache.loadBitmapByKey("flags/flag_unk.png");
        }
        return flag;
    }

    @Override
    public void onBluetoothEnabled()
    {
        btStatusText = engine.getContext().getString(R.string.network_btena);
        // Once Bluetooth is on, the device is made discoverable straight away.
        engine.getServices().getBluetooth().startDiscoverable();
    }

    public final void initTexts()
    {
        // 480 * 4.6875 = 2250 and 575 * 5 = 2875. The selected label below uses 380 * 5 = 1900.
        footerLabel = engine.getUiFactory().createText(
                "testo",
                mainLayer, mainPanel,
                new Vector2(480.0f * 4.6875f, 575.0f * 5.0f),     /* position */
                new Vector2(48.0f, 48.0f),                    /* scale */
                "justify", "Shonar Bangla",
                engine.getContext().getString(R.string.network_ready)
        );

        wifiStatusText = engine.getContext().getString(R.string.network_ready);

        selectedLabel = engine.getUiFactory().createText(
                "testo1",
                mainLayer, mainPanel,
                new Vector2(480.0f * 4.6875f, 380.0f * 5.0f),   /* position */
                new Vector2(96.0f, 96.0f),                      /* scale */
                "justify", "Shonar Bangla",
                "-----"
        );

        selectedText = "-----";

        // Creates exactly 8 wifi rows, which matches the fixed 8-slot loops in resetWifi. Rows sit
        // at y = i*100 + 2050, so 2050 to 2750.
        for (int i = 0; i < 8; i++)
        {
            wifiLabels.add(engine.getUiFactory().createText(
                    "testo1",
                    mainLayer, mainPanel,
                    new Vector2(480.0f * 4.6875f, i * 100 + 2050),   /* position */
                    new Vector2(96.0f, 96.0f),                     /* scale */
                    "justify", "Shonar Bangla",
                    "-----"
            ));
            wifiNames.add(new String("-----"));

            engine.getUiFactory().addElement(wifiLabels.get(i));
        }

        engine.getUiFactory().addElement(footerLabel);
        engine.getUiFactory().addElement(selectedLabel);

        wifiButton = engine.getUiFactory().createImage(
                "wifibtn",
                goldfish_dark, mainPanel,
                new Vector2(1810.0f, 578.0f * 5.0f),
                new Vector2(150.0f, 150.0f)
        );
    }

    @Override
    public void onConnectionState(String status)
    {
        // "L" and "F" mean the connection went away
        if (status.equalsIgnoreCase("L") || status.equalsIgnoreCase("F"))
        {
            btStatusText = engine.getContext().getString(R.string.network_lost);
            discovering = false;
            discoverButtonText = engine.getContext().getString(R.string.network_discover);
            // State 9 is the pregame state set by resetConnection, and only there does the
            // selected option need laying out again.
            if (state == 9)
            {
                layoutSelectedOption();
            }
            // Clears the handshake and ready flags, so a new connection starts a fresh OK^
            // exchange.
            resetGameState();
        }
    }

    public void resetConnection()
    {
        cursorPosition.x = 405.0f;
        // With the default panelHeight of 160 this gives 160 - 80 - 160 = -160, which is 160 below
        // the menu position used by returnToMenu.
        cursorPosition.y = 160.0f - panelHeight / 2.0f - 160.0f;
        backgroundSprite.moveTo(cursorPosition);

        // The state changes before the pregame flags are set, so state 9 starts with connecting
        // and kolyGame true and handshakeDone false.
        setState(9);

        inPregame = true;
        handshakeDone = false;

        pregameStatusText = engine.getContext().getString(R.string.pregame_conn);
        peerMessage = "";

        connecting = true;
        kolyGame = true;

        // Closes a dialog left open from showExitDialog so it does not cover the pregame screen.
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;

            dialogOpen = false;
        }
    }

    @Override
    public void onDeviceFound(DeviceInfo device)
    {
        // Only 8 slots exist, so further devices are ignored. deviceNames and deviceAddresses must
        // already hold at least 8 entries, because set() on a missing index throws.
        if (foundDevices >= 8)
        {
            return;
        }
        else
        {
            String tmp = deviceNames.get(foundDevices);
            tmp = device.name;
            String tmp1 = deviceAddresses.get(foundDevices);
            tmp1 = device.address;
            // A device without a name is shown by its address
            if (tmp == null)
                tmp = tmp1;
            // A null address is stored as "", so the address list never holds null.
            if (tmp1 == null)
                tmp1 = "";
            deviceNames.set(foundDevices, tmp);
            deviceAddresses.set(foundDevices, tmp1);
            foundDevices++;
        }
    }

    public void toggleNetwork()
    {
        if (!discovering)
        {
            // Discoverability is requested only when Bluetooth is already on. The service starts
            // only if startDiscoverable returns true.
            if (engine.getServices().getBluetooth().isEnabled(bluetoothLink))
            {
                btStatusText = engine.getContext().getString(R.string.network_btena);
                if (engine.getServices().getBluetooth().startDiscoverable())
                {
                    btStatusText = engine.getContext().getString(R.string.network_btvisi);
                    engine.getServices().getBluetooth().startService(APBTService.class);
                    btVisible = true;
                }
            }
        }
        else
        {
            // When discovery is running, this call stops it and returns the button and status
            // texts to their idle strings.
            engine.getServices().getBluetooth().stopDiscovery();
            discovering = false;
            discoverButtonText = engine.getContext().getString(R.string.network_discover);
            btStatusText = engine.getContext().getString(R.string.network_ready);
        }
    }

    public void resetDefaults(SharedPreferences settings)
    {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("gamestowin", 11);
        editor.putInt("difficulty", 1);
        editor.putInt("cardtype", 0);
        editor.putInt("cardback", 1);
        editor.putInt("table", 0);
        // Uses the device locale's country, lowercased, as the player's flag code.
        String code = engine.getContext().getResources().getConfiguration().locale.getCountry().toLowerCase();
        Random generator = new Random();
        editor.putInt("pl_gender", generator.nextInt(2));
        // nextInt(31) gives 0 to 30, so avatars are 1 to 31. loadSettings falls back to 0 only
        // when the key is missing.
        editor.putInt("pl_avatar", 1 + generator.nextInt(31));
        editor.putString("pl_flag", code);
        editor.putInt("opp_gender", generator.nextInt(2));
        editor.putInt("opp_avatar", 1 + generator.nextInt(31));
        // The rule flags, ad count, player name and game-mode flags are not written here, so they
        // keep any stored values.
        editor.putString("opp_flag", "flag_cpu");
        editor.putInt("loc_multi", -1);
        editor.putBoolean("music", true);
        editor.putBoolean("sfx", true);
        editor.putBoolean("firstlaunch", false);
        editor.commit();
    }

    @Override
    public void onDeviceLost(DeviceInfo device)
    {
        // Fills the next free slot the same way onDeviceFound does and shares the same 8-slot cap.
        if (foundDevices >= 8)
        {
            return;
        }
        else
        {
            String tmp = deviceNames.get(foundDevices);
            String name = device.name;
            String tmp1 = deviceAddresses.get(foundDevices);
            tmp = device.name;
            tmp1 = device.address;
            if (tmp == null)
                tmp = tmp1;
            if (tmp1 == null)
                tmp1 = "";
            deviceNames.set(foundDevices, tmp);
            deviceAddresses.set(foundDevices, tmp1);
            foundDevices++;
        }
    }

    public void openMoreGames()
    {
        Intent myIntent = new Intent(engine.getContext(), MoreGames.class);
        ((Activity) engine.getContext()).startActivity(myIntent);
    }

    public void loadSettings(SharedPreferences settings)
    {
        adsCount = settings.getInt("APads", 0);
        // Each old* field starts equal to the value just loaded.
        oldCardType = cardType = settings.getInt("cardtype", 0);
        oldCardBack = cardBack = settings.getInt("cardback", 1);
        oldTable = table = settings.getInt("table", 0);
        gamesToWin = settings.getInt("gamestowin", 11);
        difficulty = settings.getInt("difficulty", 1);
        connectionMode = settings.getInt("loc_multi", -1);
        kolyGame = settings.getBoolean("kolygame", false);
        onlineGame = settings.getBoolean("onlgame", false);
        rebelloRule = settings.getBoolean("rebello", false);
        napulaRule = settings.getBoolean("napula", false);
        sbarazzinoRule = settings.getBoolean("sbarazzino", false);
        oldGender2 = avatarGender2 = settings.getInt("pl_gender", 0);
        oldAvatar = avatarIndex = settings.getInt("pl_avatar", 0);
        countryDisplay = countryCode2 = settings.getString("pl_flag", "us");
        // The default player name depends on the language flag; a stored name always wins.
        if (AssoPigliatutto.isItalian)
            playerName = settings.getString("pl_name", "Anonimo");
        else
            playerName = settings.getString("pl_name", "Anonymous");
        musicEnabled = settings.getBoolean("music", true);
        sfxEnabled = settings.getBoolean("sfx", true);
    }

    @Override
    public void onNotify(String message)
    {
        peerMessage = message;

        // The OK^ reply is sent only while handshakeDone is false. Since the reply itself contains
        // "OK^", this guard stops the two sides from answering each other forever: each side
        // answers once per handshake, and handshakeTimer restarts from 0.
        if (message.contains("OK^"))
        {
            messageReceived = true;

            if (!handshakeDone)
            {
                sendNetworkMessage("OK^1");
                handshakeTimer = 0.0f;
                handshakeDone = true;

                peerMessage = "";
            }
            peerMessage = "";
        }
        else
        {
            // READY^ must match the whole message, ignoring case. OK^ and SERV^ are matched
            // anywhere in it, and OK^ is checked first.
            if (peerMessage.equalsIgnoreCase("READY^"))
            {
                remoteReady = true;
                messageReceived = true;
                peerMessage = "";
            }
            else
            {
                // The text after "SERV^" is read as an int, so "SERV^2" gives 2. If it does not
                // parse, remoteServerChoice keeps its old value and the message still counts as
                // received.
                if (peerMessage.contains("SERV^"))
                {
                    messageReceived = true;
                    try
                    {
                        remoteServerChoice = Integer.valueOf(peerMessage.replace("SERV^", ""));
                    }
                    catch (NumberFormatException e)
                    {
                    }
                    peerMessage = "";
                }
                else
                {
                    // Messages containing REMATCH^, EXIT^ or LEAVE^ are not parsed here and stay
                    // in peerMessage uncleared. Any other message goes to parseMatchInfo.
                    if (!peerMessage.contains("REMATCH^") && !peerMessage.contains("EXIT^") && !peerMessage.contains("LEAVE^"))
                    {
                        parseMatchInfo(peerMessage);

                        peerMessage = "";
                    }
                }
            }
        }
    }

    public void returnToMenu()
    {
        cursorPosition.x = 225.0f;
        // With panelHeight 160 this gives y = 80.
        cursorPosition.y = 160.0f - panelHeight / 2.0f;
        backgroundSprite.moveTo(cursorPosition);

        setState(1);

        // optionsButtons index 3 must be a TCUIImageRel, or the cast throws.
        arrowImage = (TCUIImageRel) optionsButtons.get(3);
        arrowImage.setMaterial(arrowLeftImage);
    }

    public void selectFirstOpponent()
    {
        // panels must not be empty. Afterwards exactly the first panel is selected.
        SceneItem firstPanel = panels.get(0);
        firstPanel.setSelected(true);

        for (int i = 1; i < panels.size(); i++)
        {
            panels.get(i).setSelected(false);
        }

        dirty = false;
    }

    @Override
    public void onReset()
    {
        // Signs out and turns off auto login before going back to state 1.
        playServices.signOut();

        disableAutoLogin();

        cursorPosition.x = 225.0f;
        cursorPosition.y = 160.0f - panelHeight / 2.0f;
        backgroundSprite.moveTo(cursorPosition);

        setState(1);

        // Here the arrow is accountButtons index 4, not the options list used by returnToMenu.
        arrowImage = (TCUIImageRel) accountButtons.get(4);
        arrowImage.setMaterial(arrowLeftImage);
    }

    public void showAchievementDetail(int entry)
    {
        AchievementDialog achievementDialog = new AchievementDialog(engine.getContext());
        achievementDialog.setAchievement(entry);

        achievementDialog.setTitle(engine.getContext().getString(R.string.achie_detail));
        achievementDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                // Only the dismiss listener resets this flag, so it stays as set until the dialog
                // goes away.
                achievementDialogOpen = false;
            }
        });
        achievementDialog.show();
    }

    public void resetGameState()
    {
        // Returns every pregame and handshake field to its starting value. -1 means no server
        // choice has been made.
        inPregame = false;
        handshakeDone = false;
        hostConfirmed = false;
        guestConfirmed = false;

        localServerChoice = -1;
        remoteServerChoice = -1;
        serverChoice = -1;
        localReady = false;
        remoteReady = false;
        matchStarted = false;
    }

    @Override
    public void onHostNotify(String message)
    {
        hostMessage = message;

        // Same protocol as onNotify, but for messages arriving on the host side; they are kept in
        // hostMessage. The single OK^1 reply per handshake stops an endless OK exchange.
        if (message.contains("OK^"))
        {
            messageReceived = true;

            if (!handshakeDone)
            {
                sendNetworkMessage("OK^1");
                handshakeTimer = 0.0f;
                handshakeDone = true;

                hostMessage = "";
            }
            hostMessage = "";
        }
        else
        {
            if (hostMessage.equalsIgnoreCase("READY^"))
            {
                remoteReady = true;

                messageReceived = true;
                hostMessage = "";
            }
            else
            {
                if (hostMessage.contains("SERV^"))
                {
                    messageReceived = true;
                    try
                    {
                        remoteServerChoice = Integer.valueOf(hostMessage.replace("SERV^", ""));
                    }
                    catch (NumberFormatException e)
                    {
                    }

                    hostMessage = "";
                }
                else
                {
                    // REMATCH^, EXIT^ and LEAVE^ are left in hostMessage; everything else is
                    // parsed as match info.
                    if (!hostMessage.contains("REMATCH^") && !hostMessage.contains("EXIT^") && !hostMessage.contains("LEAVE^"))
                    {
                        parseMatchInfo(hostMessage);

                        hostMessage = "";
                    }
                }
            }
        }
    }

    public void showBriskDialog()
    {
        dialogOpen = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(engine.getContext());
        builder.setCancelable(true).setMessage(engine.getContext().getString(R.string.link_brisk)).setPositiveButton(engine.getContext().getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    dialogOpen = false;
                    // startActivity throws when nothing can handle the market URI. The exception
                    // is dropped, so the dialog simply closes.
                    try {
                        getFlagLayer(GameMenuScreen.this).getContext().startActivity(new Intent(
                                "android.intent.action.VIEW",
                                Uri.parse("market://details?id=com.example.briscola")));
                    } catch (Exception e) { }
                }
            }).setNegativeButton(engine.getContext().getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    dialogInterface.cancel();
                    dialogOpen = false;
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogOpen = false;
                }
            });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void resetOpponents()
    {
        discovering = false;
        btVisible = false;

        foundDevices = 0;

        // Overwrites the 8 slots in place instead of clearing the lists. Both lists must keep at
        // least 8 entries, because onDeviceFound writes into them by index.
        for (int i = 0; i < 8; i++)
        {
            String tmp = deviceNames.get(i);
            deviceNames.set(i, "-----");

            String tmp1 = deviceAddresses.get(i);
            deviceAddresses.set(i, "");
        }

        discoverButtonText = engine.getContext().getString(R.string.network_enable);
        btStatusText = engine.getContext().getString(R.string.network_btbegin);
    }

    @Override
    public void onNetworkIdle()
    {
    }

    public void showExitDialog()
    {
        dialogOpen = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(engine.getContext());
        builder.setCancelable(true).setMessage(engine.getContext().getString(R.string.koly_message)).setPositiveButton(engine.getContext().getString(R.string.koly_exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    dialogOpen = false;

                    listener2.close();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogOpen = false;
                    dialog = null;

                    listener2.close();
                }
            });

        // The dialog is kept in the field so resetConnection can dismiss it.
        dialog = builder.create();
        dialog.show();

        // listener2 is opened after the dialog is shown. Both the exit button and cancel close it.
        listener2.open();
    }

    public void resetWifi()
    {
        wifiActive = false;
        wifiScanning = false;
        wifiJoined = false;

        wifiButtonText = engine.getContext().getString(R.string.network_enable);
        wifiStatusText = engine.getContext().getString(R.string.network_wifibegin);

        // Requires the 8 entries that initTexts appends to wifiNames; before that call, set()
        // would throw.
        for (int i = 0; i < 8; i++)
        {
            String tmp = wifiNames.get(i);
            wifiNames.set(i, "-----");
        }
    }

    public void showModianoDialog()
    {
        dialogOpen = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(engine.getContext());
        builder.setCancelable(true).setMessage(engine.getContext().getString(R.string.link_modiano)).setPositiveButton(engine.getContext().getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    dialogOpen = false;
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("http://www.modiano.it"));
                    getBackLayer(GameMenuScreen.this).getContext().startActivity(intent);
                }
            }).setNegativeButton(engine.getContext().getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    dialogInterface.cancel();
                    dialogOpen = false;
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogOpen = false;
                }
            });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void loadOpponentAvatar()
    {
        // Registers the unknown avatar under the key of the first entry of opponentAvatarMaterial.
        // That material must have at least one entry.
        engine.getTextureCache().addAssetBitmap(opponentAvatarMaterial.data.entries.get(0).value, "avatars/ava_unk.png");
    }

    public void showSweepDialog()
    {
        dialogOpen = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(engine.getContext());
        builder.setCancelable(true).setMessage(engine.getContext().getString(R.string.link_sweep)).setPositiveButton(engine.getContext().getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    dialogOpen = false;
                    try {
                        getAvatarLayer(GameMenuScreen.this).getContext().startActivity(new Intent(
                                "android.intent.action.VIEW",
                                Uri.parse("market://details?id=com.example.scopa")));
                    } catch (Exception e) { }
                }
            }).setNegativeButton(engine.getContext().getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    dialogInterface.cancel();
                    dialogOpen = false;
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogOpen = false;
                }
            });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void resetOpponentView()
    {
        opponentFlag = "flag_unk";
        opponentName = "?????";
        opponentGender = 0;
        opponentAvatar = 0;
        opponentIndex = -1;

        ((TCUIBaseText) opponentButtons.get(opponentButtons.size() - 3)).setText(opponentName);
        ((TCUIBaseText) opponentButtons.get(opponentButtons.size() - 5)).setText(opponentName);
        setFlagImage(opponentFlag);
        loadOpponentAvatar();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }
}
