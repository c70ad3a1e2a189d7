/*
 * Runs the card game's menu screen over an OpenGL scene. The panels sit side by side in menu
 * units, a camera slides between them, and currentState picks both the panel that is lit and the
 * touch handler that onTouch calls. Settings, the player profile, stats and achievements are read
 * from and written to the "game", "stats" and "achi" preference files. Once a fade to black ends,
 * nextScreen hands the saved settings to the "Asso" game screen. For two-player games a small text
 * protocol runs over Wi-Fi Direct, Bluetooth or a notify/online link: an OK^ handshake, a profile
 * of five fields, SERV^ seeds that decide which side serves, then READY^. Network and system
 * callbacks mostly set flags and pending strings, and renderWithUpdate applies them once per
 * frame, reloads textures whose source index changed and advances the camera.
 */
package net.garvilia.game.assopigliatutto;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import app.achievements.AchievementBase;
import app.cards.AppData;
import app.cards.EntityList;
import app.cards.GameSettings;
import app.cards.InterstitialScreen;
import app.cards.PlayerStats;
import app.scene.ShaderProgram;
import app.storage.CachedPage;
import app.storage.PageStore;
import app.widget.UiElement;
import app.render.RenderQueue;
import app.render.RenderGroupNode;
import app.loader.SceneLoader;
import app.camera.GameCamera;
import zenvadex.SnapshotSaveManager;
import cursor.UnitController;
import gl.texture.Texture;
import gl.texture.TextureCache;
import gl.texture.TextureUnit;
import bluetooth.BluetoothLink;
import bluetooth.ServerInfo;
import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import java.util.ArrayList;
import java.util.Random;
import net.garvilia.game.assopigliatutto.network.APBTService;
import net.garvilia.cyririx.ui.elements.TCUIBaseText;
import net.garvilia.cyririx.ui.elements.TCUIImageRel;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import bluetooth.DeviceInfo;
import app.render.SceneItem;
import app.config.CyririxEngine;
import app.render.GlRendererGroup;
import ui.Screen;
import android.os.Build;
import android.widget.Toast;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import java.util.HashMap;
import net.garvilia.game.assopigliatutto.network.APService;
import app.render.GlSceneRenderer;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import net.garvilia.cyririx.network.TCBaseNetworkMessage;
import app.render.DataNode;
import app.render.RenderNode;
import app.render.SceneNode;
import app.mesh.MeshPart;
import app.render.state.ClearColor;
import app.render.state.ClipRect;
import app.render.state.DepthTest;
import app.scene.ShaderManager;
import shader.RenderNodeFactory;
import app.timing.FrameClock;
import app.update.UpdatePrefs;
import render.support.ResourceLoader;
import java.util.Locale;
import android.app.Dialog;
import android.widget.EditText;
import ads.AdsManager;
import android.graphics.Point;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import javax.microedition.khronos.opengles.GL10;

/**
 * Menu screen: game options, statistics, achievements and multiplayer setup.
 */
public class GameMenuScreen extends InterstitialScreen {

    /**
     * handleGamePlayTouch passes REQUEST_LEADERBOARD and REQUEST_ACHIEVEMENTS to
     * startActivityForResult when it opens the Games leaderboard and achievement screens, so the
     * Activity can tell those results apart by code.
     */
    public final static int REQUEST_SIGN_IN = 1000;
    public final static int REQUEST_ACHIEVEMENTS = 16006;
    public final static int REQUEST_LEADERBOARD = 16007;
    public final static int REQUEST_INVITE = 16008;
    public final static int REQUEST_MATCH = 16009;
    public final static int REQUEST_QUICK_MATCH = 16010;
    // multiplayer profile
    public String opponentName;
    /**
     * The opponent's profile. parseMatchInfo fills it from a five-field message, resetOpponentView
     * sets placeholders, and saveMultiplayerSettings stores it under the mul_ keys so the game
     * screen can read it.
     */
    public String opponentCountry;
    public int opponentAvatar;
    public int opponentGender;
    /**
     * The opponent's option word as received: gamesToWin times 8 plus the rule bits 1, 2 and 4. It
     * is -1 when nothing has arrived, and onStart and resetOpponentView set it back to -1.
     */
    public int opponentRules;
    /**
     * The exit alert opened by showExitDialog. resetConnection dismisses it and clears this field
     * when a link comes up while it is showing.
     */
    public AlertDialog dialog = null;

    /**
     * Pixels per menu unit along X. resize sets it to width / 90, and onTouch divides touch pixels
     * by it to get menu coordinates.
     */
    public float pixelsPerUnitX;
    /**
     * One shared target for every camera move. Each handler overwrites x and y in place and then
     * passes it to cameraMover.moveTo, so no earlier target survives a new move.
     */
    public Vector2 cursorPosition;
    //Camera

    public GameCamera camera = null;

    /**
     * Built like camera, with the same viewport and position. resize replaces both cameras
     * together whenever the height changes.
     */
    public GameCamera secondCamera = null;
    //Shaders

    public ShaderProgram mainShader = null;
    /**
     * Uses the same vertex stage as mainShader, but its fragment stage also multiplies the color
     * by the v_FColor tint. It is used for titles and headings.
     */
    public ShaderProgram menuShaderMui = null;
    /**
     * The last width and height that resize applied. onTouch also uses screenHeight to flip touch
     * Y, because screen Y grows downward and menu Y grows upward.
     */
    public int screenWidth = 0;

    public int screenHeight = 0;
    // sub states
    public int currentState = 0;
    /**
     * currentState picks the touch handler in onTouch and the lit panel in showStatePanels: 0
     * main, 1 multiplayer lobby, 2 settings, 3 new game, 5 Wi-Fi, 6 Bluetooth, 7 profile, 8 game
     * settings, 9 pregame, 10 game-play services. previousState keeps the panel being left visible
     * during a slide, and -1 means there is none.
     */
    public int previousState = -1;
    /**
     * tableIndex, backIndex and cardTypeIndex choose the board, the card back and the deck. Their
     * old* copies let renderWithUpdate reload a preview texture only on the frame after one of
     * them changes.
     */
    public int tableIndex = 0;
    public int oldTableIndex = 0;
    public int backIndex = 0;
    public int oldBackIndex = 0;
    // game rules setup
    public int gamesToWin = 11;
    /**
     * gamesToWin cycles through 11, 21 and 31. difficulty cycles from 0 to 4 and also seeds
     * optionIndex, which indexes the per-level stats arrays.
     */
    public int difficulty = 0;
    /**
     * connectionMode is 0 for Wi-Fi Direct, 1 for Bluetooth and -1 for no local link.
     * sendNetworkMessage, onStart, handleMenuSelection and layoutSelectedOption all branch on it.
     */
    public int connectionMode = -1;
    /**
     * Chooses the stats category on the stats page, 0 to 6: 0 to 4 are the single-player levels, 5
     * is local multiplayer and 6 is online. buildStatsElements starts it at the saved difficulty.
     */
    public int optionIndex = 0;
    /**
     * Becomes 1 when the fade-out reaches black, and nextScreen then switches to the game screen.
     * onStart sets it back to -1.
     */
    public int launchTarget = 0;
    /**
     * playerGender 0 selects the male avatar files and any other value the female ones.
     * avatarIndex is the number in the file name, for example 7 in avatars/fem7.png.
     */
    public int playerGender = 0;
    public int avatarIndex = 0;
    //Some settings
    public String playerCountry = null;
    /**
     * playerCountry holds the lower-case flag code. countryDisplay holds that country's name in
     * the chosen language, cut to 32 characters plus ".." when it is longer than 35.
     */
    public String countryDisplay = null;
    public String playerName = null;
    /**
     * lastAvatarGender, lastAvatarIndex, lastPlayerCountry and displayCountryName mirror the live
     * values. renderWithUpdate reloads a texture or rewrites a label when a pair differs, then
     * copies the live value across. The profile message also sends lastAvatarGender and
     * lastAvatarIndex.
     */
    public int lastAvatarGender = 0;
    public int lastAvatarIndex = 0;
    public String lastPlayerCountry = "";
    public String displayCountryName = null;
    /**
     * Audio toggles, stored under the "music" and "sfx" keys and applied to the engine's audio in
     * activate and handleSettingsTouch.
     */
    public boolean musicEnabled = true;
    public boolean sfxEnabled = true;
    /**
     * The three optional rules. Each is stored under its own key and packed into bits 1, 2 and 4
     * of the option word in the profile message.
     */
    public boolean napulaRule = false;
    /**
     * Pixels per menu unit along Y, set by resize to height / panelHeight.
     */
    public float pixelsPerUnitY;
    public boolean rebelloRule = false;
    public boolean sbarazzinoRule = false;
    public int achievementCount = 0;
    /**
     * Eight Bluetooth device slots, matched by index: name and address. createLobbyWidgets seeds
     * them with "-----" and "". Later code only calls set(), so they stay at eight entries.
     */
    public ArrayList<String> deviceNames = null;
    public ArrayList<String> deviceAddresses = null;
    //labels
    public ArrayList<TCUIBaseText> deviceLabels = null;
    /**
     * Bluetooth panel labels and their pending texts. Callbacks write btSelectedText, btStatusText
     * and btButtonText, and refreshBluetoothTexts copies any non-empty one to its label and then
     * clears it.
     */
    public TCUIBaseText btStatusLabel = null;
    public TCUIBaseText btSelectedLabel = null;
    public String btSelectedText = "";
    public CachedPage btMaterial = null;
    public TCUIImageRel btButtonImage = null;
    /**
     * Passed to the Bluetooth enable call in onBluetoothButton. activate creates it.
     */
    public BluetoothLink btEnableHandle = null;
    public boolean dialogOpen2 = false;
    /**
     * A request for renderWithUpdate to start a device search on the next frame. That frame clears
     * it again.
     */
    public boolean btVisible = false;
    /**
     * The number of filled device slots, 0 to 8. resetOpponents and the btEnabled branch of
     * renderWithUpdate set it back to 0.
     */
    public int foundDevices = 0;
    // images
    public TCUIImageRel previewImage = null;
    /**
     * Wi-Fi panel widgets and pending texts. refreshWifiTexts applies them the same way
     * refreshBluetoothTexts applies the Bluetooth ones.
     */
    public CachedPage wifiMaterial = null;
    /**
     * An image on the multiplayer panel. A tap on it opens the sweep dialog.
     */
    public TCUIImageRel sweepLinkImage = null;
    public TCUIBaseText wifiStatusLabel = null;
    public TCUIBaseText wifiSelectedLabel = null;
    public String wifiSelectedText = "";
    //Other texts
    public ArrayList<String> wifiNames = null;
    /**
     * Eight discovered Wi-Fi Direct names and their labels, both filled to eight by initTexts.
     * onWifiPeersChanged writes the names, and refreshWifiTexts copies them to the labels.
     */
    public ArrayList<TCUIBaseText> wifiLabels = null;
    /**
     * Handed to startDiscovery in onNetworkPanelTap. activate creates it.
     */
    public ServerInfo peerSearch = null;
    /**
     * Set by onWifiDirectEnabled so that the next frame calls resetOpponentView and then clears
     * it.
     */
    public boolean opponentResetPending = false;
    /**
     * True once Wi-Fi Direct discovery is running. A further tap on the Wi-Fi button then only
     * sets backLoaded and does not start another discovery.
     */
    public boolean peerSearchStarted = false;
    /**
     * Asks renderWithUpdate to draw a new local seed and send it as SERV^ about one second later.
     */
    public boolean needSeedSend = false;
    public boolean backLoaded = false;
    public RenderQueue pregamePanel = null;
    /**
     * Marks a link that has been set up. onWifiConnected returns early while it is set, and
     * onStart leaves the notify game when it finds it set.
     */
    public boolean linkUp = false;
    /**
     * Keeps the handshake loop in renderWithUpdate running until the local profile has been sent.
     */
    public boolean profilePending = false;
    /**
     * Set after this side has answered an OK^ once. It keeps the two sides from answering each
     * other's OK^ forever.
     */
    public boolean handshakeDone = false;
    /**
     * Set once the two seeds differ and serverMulti has been decided. The ready button in
     * onReadyTap does nothing until then.
     */
    public boolean serverChosen = false;
    /**
     * Set when READY^ goes out. Together with readyReceived it starts the fade into the game.
     */
    public boolean readySent = false;
    //Avatar slots
    public int localSeed = -1;
    /**
     * localSeed and remoteSeed are the SERV^ seeds, -1 while unknown. serverMulti becomes 0 when
     * the remote seed is higher and 1 when the local one is, and stays -1 before that. Example:
     * local 500 and remote 42000 give 0.
     */
    public int remoteSeed = -1;
    public int serverMulti = -1;
    /**
     * Raised by parseMatchInfo and used up by renderWithUpdate, which then shows the opponent's
     * name, flag, country name and avatar and saves them.
     */
    public boolean profileReceived = false;
    /**
     * Set by onDiscoverableOk. On the next frame the device slots are cleared and a search starts.
     */
    public boolean btEnabled = false;
    public boolean refreshNeeded = false;
    //buttons arrays
    public ArrayList<UiElement> mainButtons = null;
    /**
     * Widget lists, one per panel. Most are replaced by loadLayout in activate and then extended.
     * Every handler reads them by fixed index, so the order of entries is part of how this class
     * works.
     */
    public ArrayList<UiElement> multiButtons = null;
    public ArrayList<UiElement> settingsButtons = null;
    public ArrayList<UiElement> newGameButtons = null;
    public ArrayList<UiElement> wifiPanelButtons = null;
    public ArrayList<UiElement> btPanelButtons = null;
    public ArrayList<UiElement> pregameWidgets = null;
    public ArrayList<UiElement> gpButtons = null;
    public ArrayList<UiElement> profileButtons = null;
    public ArrayList<UiElement> profileElements = null;
    public ArrayList<UiElement> statsElements = null;
    public ArrayList<UiElement> achievementImages = null;
    public ArrayList<UiElement> gameSettingsButtons = null;
    /**
     * The ten panels, in the fixed order that showStatePanels maps states onto: main 0, multi 1,
     * option 2, new game 3, Wi-Fi 4, Bluetooth 5, profile 6, game settings 7, pregame 8, game-play
     * 9.
     */
    public ArrayList<RenderQueue> panels = null;
    //panels we need for dialogs
    public RenderQueue mainPanel = null;
    public RenderQueue multiPanel = null;
    public RenderQueue optionPanel = null;
    public RenderQueue wifiPanel = null;
    public RenderQueue btGroup = null;
    public RenderQueue profilePanel = null;
    public RenderQueue newGamePanel = null;
    public RenderQueue gameSettingsPanel = null;
    public RenderQueue userPanel = null;
    public RenderQueue statsPanel = null;
    public RenderQueue goalsPanel = null;
    //Some materials
    public CachedPage arrowLeftImage = null;
    /**
     * arrowLeftImage is the highlight for a pressed button. arrowRightImage is the normal
     * material, taken from mainButtons 1 in activate before any highlight is applied.
     */
    public CachedPage arrowRightImage = null;
    /**
     * Materials whose first texture is reloaded in place when the matching choice changes. Every
     * widget that shares one of them shows the new picture without a new material.
     */
    public CachedPage avatarMaterial = null;
    public CachedPage cardTexture = null;
    public CachedPage frameImage = null;
    public CachedPage countryGridMaterial = null;
    public CachedPage avatarGridMaterial = null;
    public CachedPage flagMaterial = null;
    public CachedPage opponentFlagMaterial = null;
    public CachedPage opponentAvatarMaterial = null;
    /**
     * Arrow materials built from elems/ArrowDX.png and elems/ArrowSX.png, used by the profile,
     * stats, new game and game settings arrows.
     */
    public CachedPage arrowRightMat = null;
    public CachedPage arrowLeftMat = null;
    public CachedPage cardPreviewMaterial = null;
    public CachedPage boardPreviewImage = null;
    public CachedPage backImage = null;
    /**
     * The last highlighted button. Handlers give it arrowLeftImage, and the next accepted touch or
     * back key gives it arrowRightImage again.
     */
    public TCUIImageRel selectedButton = null;
    /**
     * When true, the Wi-Fi button stops the Wi-Fi service and peer instead of starting discovery,
     * and taps on the Wi-Fi list rows are not handled.
     */
    public boolean avatarLoaded2 = false;
    public String clickSound = "Click";
    /**
     * gridGender picks the avatar sheet shown in the profile grid, and countryPage (0 to 3) picks
     * the country sheet. Their last* copies let renderWithUpdate reload a sheet only when it
     * changes.
     */
    public int gridGender = 0;
    public int lastGridGender = 0;
    public int countryPage = 0;
    public int lastCountryPage = 0;
    //Preview data
    public int cardTypeIndex = 0;
    public int oldCardTypeIndex = 0;
    /**
     * Created on the first frame of renderWithUpdate. onStart calls prepare and restore on it, so
     * a frame must have run before onStart.
     */
    public SnapshotSaveManager snapshotManager = null;
    public PlayerStats playerStats = null;
    /**
     * kolyGame and onlineGame mark the two link kinds that sendNetworkMessage routes through
     * notifyListener while connectionMode is -1. Both are saved to the prefs and cleared by
     * onStart.
     */
    public boolean kolyGame = false;
    public boolean onlineGame = false;
    public String pendingHost = "";
    public RenderQueue gpPanel = null;
    /**
     * An image on the game-play panel. handleGamePlayTouch later points it at gpButtons 4 and
     * changes its material.
     */
    public TCUIImageRel brandGpImage = null;
    /**
     * Set when READY^ arrives from the other side.
     */
    public boolean readyReceived = false;

    /**
     * Receives achievement state from the Games services. For each server achievement that matches
     * a local one by externalId, ignoring case, it pushes the local progress the server lacks: an
     * unlock for standard achievements, an increment by the remaining steps for incremental ones.
     */
    public ResultCallback<Achievements.LoadAchievementsResult> achievementsCallback =
            new ResultCallback<Achievements.LoadAchievementsResult>() {
                @Override
                public void onResult(Achievements.LoadAchievementsResult result) {
                    // Nothing is pushed unless the load came back with STATUS_OK.
                    int status = result.getStatus().getStatusCode();
                    if (status == GamesStatusCodes.STATUS_OK) {
                        EntityList acList = AppData.getInstance();

                        AchievementBuffer buffer = result.getAchievements();
                        // A nested scan: each server achievement is compared with every local
                        // entry, so the cost grows with the product of the two counts.
                        for (int i = 0; i < buffer.getCount(); i++) {
                            Achievement ach = buffer.get(i);
                            for (int j = 0; j < acList.count(); j++) {
                                AchievementBase elem = acList.getItem(j);
                                if (elem.externalId.equalsIgnoreCase(ach.getAchievementId())) {
                                    // push the local progress the server does not have yet
                                    int rem = elem.remainingSteps(ach);
                                    // A value of 0 or less means the server is level with the
                                    // local progress or ahead of it, so nothing is sent.
                                    if (rem > 0) {
                                        if (ach.getType() == Achievement.TYPE_STANDARD)
                                            Games.Achievements.unlock(gameHelper.getApiClient(), elem.externalId);
                                        if (ach.getType() == Achievement.TYPE_INCREMENTAL)
                                            Games.Achievements.increment(gameHelper.getApiClient(), elem.externalId, rem);
                                    }
                                }

                            }
                        }
                    }
                }
            };
    /**
     * Pending texts. A non-empty value is copied to its label on the next frame in which its panel
     * is current or being left, and then cleared, so "" means nothing is waiting.
     */
    public String pregameStatusText = "";
    public String btButtonText = "";
    public String wifiButtonText = "";
    public String btStatusText = "";
    public String wifiStatusText = "";
    /**
     * Blocks achievement taps and the back key while an achievement detail dialog is open.
     */
    public boolean inputLocked = false;
    /**
     * Set while one of this class's alerts is showing. Back buttons and the back key do nothing in
     * the meantime.
     */
    public boolean dialogOpen = false;
    /**
     * A request for renderWithUpdate to refresh the Games button label and the auto-login flag on
     * the next frame.
     */
    public boolean signInChanged = false;
    /**
     * showStatePanels' one-frame flag for keeping the panel being left lit.
     */
    public boolean dirty = false;
    /**
     * A scene node that moves camera toward a target. Handlers treat isActive as a move in
     * progress, and most taps and the back key wait until it stops.
     */
    public UnitController cameraMover = null;
    public float tickerTime = 0;
    /**
     * While set, each frame lowers the fade toward black. Reaching 0 raises pendingEnter so
     * nextScreen enters the game.
     */
    public boolean fadingOut = false;
    /**
     * Milliseconds summed from smoothedFrameTime. It times the OK^ resends, the profile send and
     * the seed send at one-second steps.
     */
    public float handshakeTimer = 0;
    /**
     * The visible height of the menu in units. It is 160 until resize sets it to a value from 150
     * to 160 based on the aspect ratio. Every camera target is built from it.
     */
    public float panelHeight = 160;
    /**
     * Loaded from the "game" prefs in create, reloaded in nextScreen and handed to the game screen
     * as its listener.
     */
    public GameSettings gameSettings;
    public ShaderProgram flagLayer = null;
    public int scrollOffset = 0;
    public int menuCursor = 0;
    public String playerTag = null;
    public int adsCount = 0;
    public TCUIImageRel btButton = null;
    public BluetoothLink bluetoothLink = null;
    /**
     * While set, toggleNetwork stops Bluetooth discovery instead of trying to start visibility.
     */
    public boolean discovering = false;
    public TCUIImageRel wifiButton = null;
    public boolean wifiActive = false;
    public boolean wifiScanning = false;
    public boolean wifiJoined = false;
    public boolean connecting = false;
    public boolean remoteReady = false;
    public boolean guestConfirmed = false;
    public ArrayList<UiElement> optionsButtons = null;
    public ArrayList<UiElement> pregameButtons = null;
    public boolean showHints = false;
    /**
     * When true, onBluetoothButton disconnects, and handleConnectionTouch ignores taps on the
     * device rows.
     */
    public boolean btConnected = false;
    public boolean connectionOpened = false;
    public ArrayList<UiElement> statsButtons = null;
    public String selectedName = null;
    public String statusLabelText = "";
    public boolean linkActive = false;
    public ArrayList<UiElement> panelButtons = null;
    public ArrayList<UiElement> listButtons = null;
    public CachedPage highlightMaterial = null;
    public ArrayList<TCUIBaseText> invitesTexts = null;

    //For network support
    public boolean inputDialogOpen = false;
    public boolean btRequesting = false;
    public boolean wifiRequesting = false;
    public boolean wifiDiscovering = false;
    public boolean btDiscovering = false;
    public CachedPage polaroidMaterial = null;
    public CachedPage profileFrameMaterial = null;
    public String listTitle;
    public int startX;
    public int startY;
    public String statsText = null;
    public String listText = null;
    public boolean networkConnected = false;
    public boolean searchRequested = false;
    public String inputText = "";
    public ServerInfo serverInfo = null;
    /**
     * Set by onStart whenever it has torn down a link.
     */
    public boolean gameStateReset = false;
    public int touchedIndex = -1;
    public RenderQueue settingsPanel = null;
    public RenderQueue presetPanel = null;
    public RenderQueue soundPanel = null;
    public RenderQueue gamePanel = null;
    public CachedPage checkImage = null;
    public CachedPage cancelImage = null;
    public String cityText = "";

    public int avatarIndex2 = 0;
    public int mulGender2;


    /**
     * Sets up the cameras, the UI lists and the render panels.
     */
    public GameMenuScreen() {
        // Each camera first sees a 90 by 140 area. The setViewport and position calls below
        // overwrite it, so both cameras end at (45, 90, 30) with far 100 until resize replaces
        // them.
        camera = new GameCamera(90, 140);
        camera.position.set(45, 80, 30);
        camera.far = 100f;

        secondCamera = new GameCamera(90, 140);
        secondCamera.position.set(45, 80, 30);
        secondCamera.far = 100f;

        camera.setViewport(90, 140);
        camera.position.set(45, 90, 30);
        camera.far = 100f;

        secondCamera.setViewport(90, 140);
        secondCamera.position.set(45, 90, 30);
        secondCamera.far = 100f;

        camera.setActive(true);
        secondCamera.setActive(true);

        // These lists start empty. initTexts and createLobbyWidgets fill the Wi-Fi and Bluetooth
        // lists to eight entries, and loadLayout in activate replaces most of the button lists.
        wifiLabels = new ArrayList<>();

        wifiNames = new ArrayList<>();

        deviceLabels = new ArrayList<>();

        deviceNames = new ArrayList<>();
        deviceAddresses = new ArrayList<>();
        mainButtons = new ArrayList<>();
        multiButtons = new ArrayList<>();
        settingsButtons = new ArrayList<>();
        gameSettingsButtons = new ArrayList<>();
        newGameButtons = new ArrayList<>();
        wifiPanelButtons = new ArrayList<>();
        btPanelButtons = new ArrayList<>();
        gpButtons = new ArrayList<>();
        pregameWidgets = new ArrayList<>();
        profileButtons = new ArrayList<>();
        profileElements = new ArrayList<>();
        statsElements = new ArrayList<>();
        achievementImages = new ArrayList<>();

        cursorPosition = new Vector2();
        gameSettings = new GameSettings();
        mainPanel = new RenderQueue();
        multiPanel = new RenderQueue();
        optionPanel = new RenderQueue();
        wifiPanel = new RenderQueue();
        btGroup = new RenderQueue();
        profilePanel = new RenderQueue();
        userPanel = new RenderQueue();
        newGamePanel = new RenderQueue();
        gameSettingsPanel = new RenderQueue();
        statsPanel = new RenderQueue();
        goalsPanel = new RenderQueue();
        pregamePanel = new RenderQueue();
        gpPanel = new RenderQueue();
        playerStats = new PlayerStats();
        // Only these ten queues are collected in panels. userPanel, statsPanel and
        // goalsPanel are held in their own fields only.
        panels = new ArrayList<>();
        panels.add(mainPanel);
        panels.add(multiPanel);
        panels.add(optionPanel);
        panels.add(newGamePanel);
        panels.add(wifiPanel);
        panels.add(btGroup);
        panels.add(profilePanel);
        panels.add(gameSettingsPanel);
        panels.add(pregamePanel);
        panels.add(gpPanel);
        // Sets up AppData before activate and the callbacks read its achievement entries.
        AppData.init();
    }


    // update cardtype text
    public void updateCardTypeLabel() {
        // gameSettingsButtons must hold a TCUIBaseText at index 8. Any cardTypeIndex outside 0 to 11,
        // including negative values, shows the menu_gc_piemonte label.
        TCUIBaseText text = (TCUIBaseText) gameSettingsButtons.get(8);
        // switch of card type
        if (cardTypeIndex == 0)
            text.setText(engine.getContext().getString(R.string.menu_gc_pok));
        else if (cardTypeIndex == 1)
            text.setText(engine.getContext().getString(R.string.menu_gc_tus));
        else if (cardTypeIndex == 2)
            text.setText(engine.getContext().getString(R.string.menu_gc_nap));
        else if (cardTypeIndex == 3)
            text.setText(engine.getContext().getString(R.string.menu_gc_sici));
        else if (cardTypeIndex == 4)
            text.setText(engine.getContext().getString(R.string.menu_gc_roma));
        else if (cardTypeIndex == 5)
            text.setText(engine.getContext().getString(R.string.menu_gc_piace));
        else if (cardTypeIndex == 6)
            text.setText(engine.getContext().getString(R.string.menu_gc_trieste));
        else if (cardTypeIndex == 7)
            text.setText(engine.getContext().getString(R.string.menu_gc_trento));
        else if (cardTypeIndex == 8)
            text.setText(engine.getContext().getString(R.string.menu_gc_lomba));
        else if (cardTypeIndex == 9)
            text.setText(engine.getContext().getString(R.string.menu_gc_sarde));
        else if (cardTypeIndex == 10)
            text.setText(engine.getContext().getString(R.string.menu_gc_trevi));
        else if (cardTypeIndex == 11)
            text.setText(engine.getContext().getString(R.string.menu_gc_genova));
        else
            text.setText(engine.getContext().getString(R.string.menu_gc_piemonte));
    }

    /**
     * Adds one icon per AppData achievement to goalsPanel in a grid of four columns, in gray when
     * it is locked, then adds a hint text below. Example: entry 5 sits in column 1, row 1, at
     * (-1562.5, 475). Icons are appended in AppData order, so achievementImages index i is
     * achievement i.
     */
    public void buildAchievementItems() {
        TextureCache tm = engine.getTextureCache();
        PageStore pageMan = engine.getMaterialManager();
        for (int a = 0; a < AppData.getInstance().count(); a++) {
            Texture ttt;
            // locked achievements use the grey variant of the icon
            if (AppData.getInstance().getItem(a).unlocked)
                ttt = tm.loadTextureFromAssets("AchLM" + Integer.toString(a),
                        "achieve/" + AppData.getInstance().getItem(a).key + ".png");
            else
                ttt = tm.loadTextureFromAssets("AchLM" + Integer.toString(a),
                        "achieve/" + AppData.getInstance().getItem(a).key + "g.png");

            // Each achievement gets its own texture and material, named AchLM<i> and AchLMMat<i>,
            // so updateAchievementImages can later reload each icon in place.
            TextureUnit tz = new TextureUnit(ttt, 0);
            CachedPage achAllMat = pageMan.createMaterial("AchLMMat" + Integer.toString(a), mainShader, tz);
            // grid of four icons per row
            achievementImages.add(engine.getUiBuilder().addImage("achielement", achAllMat, goalsPanel,
                    new Vector2(225 * (a % 4) + -1787.5f, 225 * (a / 4) + 250), new Vector2(200, 200)));
        }

        // The hint text under the grid, placed at y 1270 in the goals panel.
        engine.getUiBuilder().addText("testo", mainShader, goalsPanel,
                new Vector2(-1350, 1270), new Vector2(48, 48), "justify", "Shonar Bangla",
                engine.getContext().getString(R.string.menu_ach_hint));
    }

    /**
     * Loads flags/<playerCountry>.png into flagMaterial's existing texture, so every widget that
     * uses that material shows the new flag. renderWithUpdate calls it when lastPlayerCountry
     * differs.
     */
    public final void updateFlagImage() {
        // reload the flag of the selected country
        engine.getTextureCache().addAssetBitmap(flagMaterial.payload.units.get(0).texture,
                "flags/" + playerCountry + ".png");
    }

    // update cardback set
    public void updateCardBackLabel() {
        // gameSettingsButtons must hold a TCUIBaseText at index 9. Any backIndex other than 0 or 1 shows
        // the menu_gb_bl label.
        TCUIBaseText text = (TCUIBaseText) gameSettingsButtons.get(9);
        // switch of card back type
        if (backIndex == 0)
            text.setText(engine.getContext().getString(R.string.menu_gb_re));
        else if (backIndex == 1)
            text.setText(engine.getContext().getString(R.string.menu_gb_bk));
        else
            text.setText(engine.getContext().getString(R.string.menu_gb_bl));
    }

    // update gameboard labels
    public void updateTableLabel() {
        // gameSettingsButtons must hold a TCUIBaseText at index 10. Any tableIndex outside 0 to 3 shows
        // the menu_gt_wo label.
        TCUIBaseText text = (TCUIBaseText) gameSettingsButtons.get(10);
        // switch for gameboard change
        if (tableIndex == 0)
            text.setText(engine.getContext().getString(R.string.menu_gt_az));
        else if (tableIndex == 1)
            text.setText(engine.getContext().getString(R.string.menu_gt_bl));
        else if (tableIndex == 2)
            text.setText(engine.getContext().getString(R.string.menu_gt_gr));
        else if (tableIndex == 3)
            text.setText(engine.getContext().getString(R.string.menu_gt_re));
        else
            text.setText(engine.getContext().getString(R.string.menu_gt_wo));
    }

    /**
     * Builds a new material named retropreviewmat for the card back preview from
     * retroPreviewTexture. updateBackPreview later reloads that material's texture in place.
     */
    public final void updateRetroPreview() {
        TextureUnit tz = new TextureUnit(retroPreviewTexture(), 0);
        backImage = engine.getMaterialManager().createMaterial("retropreviewmat", mainShader, tz);
    }

    // save music and sound effects on prefs
    public void saveSoundSettings() {
        // Writes musicEnabled under "music" and sfxEnabled under "sfx". This is the same mapping
        // saveGameSettings uses, so both methods must keep the pairing identical or the stored
        // values will swap.
        SharedPreferences prefz = engine.getSharedPreferences("game");
        SharedPreferences.Editor editor = prefz.edit();
        editor.putBoolean("music", musicEnabled);
        editor.putBoolean("sfx", sfxEnabled);
        // apply updates the in-memory prefs at once and writes them to disk in the background.
        editor.apply();
    }

    /**
     * Copies pending Wi-Fi texts to their labels, but only while the Wi-Fi panel is current or
     * being left (state 5). Texts queued at other times wait until that panel appears.
     */
    public void refreshWifiTexts() {
        if (currentState == 5 || previousState == 5) {
            if (!wifiSelectedText.isEmpty()) {
                wifiSelectedLabel.setText(wifiSelectedText);
                wifiSelectedText = "";
            }
            if (!wifiStatusText.isEmpty()) {
                wifiStatusLabel.setText(wifiStatusText);
                wifiStatusText = "";
            }
            if (!wifiButtonText.isEmpty()) {
                ((TCUIBaseText) wifiPanelButtons.get(1)).setText(wifiButtonText);
                wifiButtonText = "";
            }
            // Assumes both wifiLabels and wifiNames hold at least 8 entries, or get(t)
            // throws. A label is rewritten only when its text differs ignoring case, so a change
            // in letter case alone is not shown.
            for (int t = 0; t < 8; t++) {
                if (!wifiLabels.get(t).getText().equalsIgnoreCase(wifiNames.get(t)))
                    wifiLabels.get(t).setText(wifiNames.get(t));
            }
        }
    }

    // preview texture of the selected card back
    public final Texture retroPreviewTexture() {
        // switch for multiple backs type
        String fname = "previews/";

        // backIndex 0, 1 and 2 each add a file name. Any other value leaves only the folder path,
        // and that path is what loadBitmapByKey receives.
        if (backIndex == 0)
            fname += "retroredprev.png";
        if (backIndex == 1)
            fname += "retroblaprev.png";
        if (backIndex == 2)
            fname += "retrobluprev.png";
        return engine.getTextureCache().loadBitmapByKey(fname);
    }

    /**
     * Has an empty body. refreshAll calls it last.
     */
    public void clearPanels() {
    }

    /**
     * Builds the material tablepreviewmat from getTablePreviewImage. updateBoardPreview reloads
     * its texture in place later.
     */
    public final void updateTablePreview() {
        TextureUnit tz = new TextureUnit(getTablePreviewImage(), 0);
        boardPreviewImage = engine.getMaterialManager().createMaterial("tablepreviewmat", mainShader, tz);
    }

    // build the statistics page of the single player game
    public void buildStatsElements() {
        // menu_gl_nb is the text for difficulty 0 and for any value the branches below do not
        // match.
        String diffText = engine.getContext().getString(R.string.menu_gl_nb);

        // setup difficulty
        this.optionIndex = difficulty;
        // optionIndex starts at the saved difficulty, so the stats page opens on the current
        // level. It also indexes the per-level arrays below, which must be long enough for it.
        if (optionIndex == 1)
            diffText = engine.getContext().getString(R.string.menu_gl_ea);
        else if (optionIndex == 2)
            diffText = engine.getContext().getString(R.string.menu_gl_me);
        else if (optionIndex == 3)
            diffText = engine.getContext().getString(R.string.menu_gl_hd);
        else if (optionIndex == 4)
            diffText = engine.getContext().getString(R.string.menu_gl_ch);
        // Entries are appended in a fixed order: left arrow, right arrow, title, difficulty text,
        // then games, won, lost and points. Code that reads statsElements by position depends on
        // this order.
        statsElements.add(engine.getUiBuilder().addImage("arrowsxst", arrowLeftMat, statsPanel,
                new Vector2(-1775f, 1150f), new Vector2(100, 100)));
        statsElements.add(engine.getUiBuilder().addImage("arrowdxst", arrowRightMat, statsPanel,
                new Vector2(-1025f, 1150f), new Vector2(100, 100)));

        statsElements.add(engine.getUiBuilder().addText("testo", menuShaderMui, statsPanel,
                new Vector2(-1350, 175), new Vector2(96, 96), "justify", "Shonar Bangla",
                engine.getContext().getString(R.string.menu_st_single)));
        ((TCUIBaseText) statsElements.get(statsElements.size() - 1)).setPosition(1, 0.5f, 0.5f);

        statsElements.add(engine.getUiBuilder().addText("testo1", menuShaderMui, statsPanel,
                new Vector2(-1350, 290), new Vector2(84, 84), "justify", "Shonar Bangla", diffText));

        statsElements.add(engine.getUiBuilder().addText("testo2", menuShaderMui, statsPanel,
                new Vector2(-1750, 500), new Vector2(84, 84), "default", "Shonar Bangla",
                engine.getContext().getString(R.string.menu_st_tgames) + " " + Integer.toString(playerStats.gamesPerLevel[optionIndex])));

        statsElements.add(engine.getUiBuilder().addText("testo2", menuShaderMui, statsPanel,
                new Vector2(-1750, 590), new Vector2(84, 84), "default", "Shonar Bangla",
                engine.getContext().getString(R.string.menu_st_won) + " " + Integer.toString(playerStats.wonPerLevel[optionIndex])));

        statsElements.add(engine.getUiBuilder().addText("testo2", menuShaderMui, statsPanel,
                new Vector2(-1750, 680), new Vector2(84, 84), "default", "Shonar Bangla",
                engine.getContext().getString(R.string.menu_st_lost) + " " + Integer.toString(playerStats.lostPerLevel[optionIndex])));

        // Points are the level's points plus achiScore, the same sum updateStatsText shows later.
        statsElements.add(engine.getUiBuilder().addText("testo2", menuShaderMui, statsPanel,
                new Vector2(-1750, 790), new Vector2(84, 84), "default", "Shonar Bangla",
                engine.getContext().getString(R.string.menu_st_points) + " " + Integer.toString(playerStats.pointsPerLevel[optionIndex] + playerStats.achiScore)));
    }

    /**
     * A Bluetooth link is up. This queues the connected texts, slides to the pregame panel at
     * (405, -80) with panelHeight 160, enters state 9, and restarts the handshake by setting
     * profilePending and clearing handshakeDone.
     */
    @Override
    public void onBluetoothConnected() {
        btStatusText = engine.getContext().getString(R.string.network_conn);
        dialogOpen2 = true;

        btButtonText = engine.getContext().getString(R.string.network_disconnect);
        this.cursorPosition.x = 405;
        // Works out to minus half the panel height. With panelHeight 160 this is 160 - 80 - 160 =
        // -80. cameraMover starts as null, so it must be assigned before this callback runs.
        this.cursorPosition.y = 160 - this.panelHeight / 2 - 160;
        cameraMover.moveTo(this.cursorPosition);
        setState(9);
        profilePending = true;
        this.handshakeDone = false;
        pregameStatusText = engine.getContext().getString(R.string.pregame_conn);
        // Setting linkUp makes onWifiConnected skip its setup for this link and makes onStart
        // leave the link when the menu returns.
        titleText = "";
        linkUp = true;
    }

    /**
     * Only queues a status text. The label changes on the next frame in which the Bluetooth panel
     * is current or being left.
     */
    @Override
    public void onBluetoothConnecting() {
        btStatusText = engine.getContext().getString(R.string.network_connecting);
    }

    @Override
    public void onDiscoverableRefused() {
        btStatusText = engine.getContext().getString(R.string.network_btnotvisi);
        // Starts the Bluetooth service and marks it visible. onDiscoverableAccepted repeats the same two
        // steps with a different status text.
        engine.getNetwork().getBluetooth().startService(APBTService.class);
        this.btVisible = true;
    }

    @Override
    public void onDiscoverableAccepted(int seconds) {
        btStatusText = engine.getContext().getString(R.string.network_btvisi);
        engine.getNetwork().getBluetooth().startService(APBTService.class);
        this.btVisible = true;
    }

    /**
     * Writes the game and rule settings with apply. Each arrow or toggle in onOptionsTap and
     * handleGameSettingsTouch calls it right after changing a value, so the prefs follow every
     * tap.
     */
    public void saveGameSettings() {
        SharedPreferences prefz = engine.getSharedPreferences("game");
        SharedPreferences.Editor editor = prefz.edit();
        editor.putInt("gamestowin", gamesToWin);
        editor.putInt("difficulty", difficulty);
        editor.putInt("cardtype", cardTypeIndex);
        editor.putInt("cardback", backIndex);
        editor.putInt("table", tableIndex);
        editor.putInt("loc_multi", connectionMode);
        editor.putBoolean("kolygame", kolyGame);
        editor.putBoolean("onlgame", onlineGame);
        editor.putBoolean("music", musicEnabled);
        editor.putBoolean("sfx", sfxEnabled);
        editor.putBoolean("rebello", rebelloRule);
        editor.putBoolean("napula", napulaRule);
        editor.putBoolean("sbarazzino", sbarazzinoRule);
        editor.apply();
    }

    /**
     * Writes the opponent profile and the link mode with commit, which finishes the write before
     * returning. renderWithUpdate calls it after the server is chosen and after a profile arrives,
     * and onOptionsTap and onStart call it too.
     */
    public void saveMultiplayerSettings() {
        SharedPreferences prefz = engine.getSharedPreferences("game");
        SharedPreferences.Editor editor = prefz.edit();
        editor.putInt("mul_avatar", opponentAvatar);
        editor.putInt("mul_gender", opponentGender);
        // Saves opponentRules under "mul_rules" and opponentAvatar under "mul_avatar". Readers must use
        // these exact keys.
        editor.putInt("mul_rules", opponentRules);
        editor.putString("mul_flag", opponentCountry);
        editor.putString("mul_name", opponentName);
        editor.putInt("loc_multi", connectionMode);
        editor.putBoolean("kolygame", kolyGame);
        editor.putBoolean("onlgame", onlineGame);
        editor.putInt("server_multi", serverMulti);
        editor.commit();
    }

    /**
     * Maps tableIndex 0 to 4 to a preview file. Any other index leaves only the folder path.
     */
    public final Texture getTablePreviewImage()
    {
        String prefix = "previews/";
        if (tableIndex == 0)
            prefix += "azureprev.png";
        if (tableIndex == 1)
            prefix += "bluprev.png";
        if (tableIndex == 2)
            prefix += "greenprev.png";
        if (tableIndex == 3)
            prefix += "redprev.png";
        if (tableIndex == 4)
            prefix += "woodprev.png";

        return engine.getTextureCache().loadBitmapByKey(prefix);
    }

    /**
     * Saves only the player's profile keys. handleProfileTouch calls it after each avatar, country
     * or name change.
     */
    public void savePlayerPrefs()
    {
        SharedPreferences.Editor editor = engine.getSharedPreferences("game").edit();
        editor.putInt("pl_avatar", avatarIndex);
        editor.putInt("pl_gender", playerGender);
        editor.putString("pl_flag", playerCountry);
        editor.putString("pl_name", playerName);

        editor.apply();
    }

    /**
     * Marks Bluetooth as ready. On the next frame renderWithUpdate clears the device slots and
     * starts a search.
     */
    @Override
    public void onDiscoverableOk()
    {
        btStatusText = engine.getContext().getString(R.string.network_discoverok);
        btEnabled = true;
    }

    /**
     * Builds avatars/mal<n>.png or avatars/fem<n>.png, where playerGender 0 means mal. Example:
     * gender 1 and index 7 give avatars/fem7.png.
     */
    public final Texture getAvatarImage()
    {
        String left = "avatars/";
        if (playerGender == 0)
            left += "mal";
        else
            left += "fem";
        left += Integer.toString(avatarIndex) + ".png";

        return engine.getTextureCache().loadBitmapByKey(left);
    }

    /**
     * Writes every menu setting, including the ad counter and the player profile, with commit.
     * nextScreen calls it right before reading the same prefs into gameSettings, so the write is
     * finished by then.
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
        editor.putInt("cardtype", cardTypeIndex);
        editor.putInt("cardback", backIndex);
        editor.putInt("table", tableIndex);
        editor.putInt("loc_multi", connectionMode);
        editor.putBoolean("kolygame", kolyGame);
        editor.putBoolean("onlgame", onlineGame);
        editor.putInt("server_multi", serverMulti);
        editor.putInt("pl_avatar", avatarIndex);
        editor.putInt("pl_gender", playerGender);
        editor.putString("pl_flag", playerCountry);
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
        // A null playerCountry becomes the key "flags/null.png" through string concatenation.
        Texture flag = cache.loadBitmapByKey("flags/" + playerCountry + ".png");
        // Fall back to the unknown flag when the country has no image
        if (flag == null)
        {
            flag = cache.loadBitmapByKey("flags/flag_unk.png");
        }
        return flag;
    }

    /**
     * Once Bluetooth is on, asks for this device to be made discoverable.
     */
    @Override
    public void onBluetoothEnabled()
    {
        btStatusText = engine.getContext().getString(R.string.network_btena);
        engine.getNetwork().getBluetooth().startDiscoverable();
    }

    /**
     * Creates the Wi-Fi panel's status and selected labels, eight list rows and the Wi-Fi button,
     * and registers the texts with the UI builder. Positions are in panel units: 480 * 4.6875 =
     * 2250 and 575 * 5 = 2875, and the rows run from y 2050 to 2750 in steps of 100.
     */
    public final void initTexts()
    {
        wifiStatusLabel = engine.getUiBuilder().addText(
                "testo",
                mainShader, wifiPanel,
                new Vector2(480.0f * 4.6875f, 575.0f * 5.0f),     /* position */
                new Vector2(48.0f, 48.0f),                    /* scale */
                "justify", "Shonar Bangla",
                engine.getContext().getString(R.string.network_ready)
        );

        wifiStatusText = engine.getContext().getString(R.string.network_ready);

        wifiSelectedLabel = engine.getUiBuilder().addText(
                "testo1",
                mainShader, wifiPanel,
                new Vector2(480.0f * 4.6875f, 380.0f * 5.0f),   /* position */
                new Vector2(96.0f, 96.0f),                      /* scale */
                "justify", "Shonar Bangla",
                "-----"
        );

        wifiSelectedText = "-----";

        for (int i = 0; i < 8; i++)
        {
            wifiLabels.add(engine.getUiBuilder().addText(
                    "testo1",
                    mainShader, wifiPanel,
                    new Vector2(480.0f * 4.6875f, i * 100 + 2050),   /* position */
                    new Vector2(96.0f, 96.0f),                     /* scale */
                    "justify", "Shonar Bangla",
                    "-----"
            ));
            // One placeholder per row, so later set(i, ...) calls have a slot to overwrite.
            wifiNames.add(new String("-----"));

            // onStart registers these rows again each time the menu starts.
            engine.getUiBuilder().register(wifiLabels.get(i));
        }

        engine.getUiBuilder().register(wifiStatusLabel);
        engine.getUiBuilder().register(wifiSelectedLabel);

        wifiButton = engine.getUiBuilder().addImage(
                "wifibtn",
                wifiMaterial, wifiPanel,
                new Vector2(1810.0f, 578.0f * 5.0f),
                new Vector2(150.0f, 150.0f)
        );
    }

    /**
     * Only the statuses L and F are handled. Any other status string is ignored.
     */
    @Override
    public void onConnectionState(String status)
    {
        // "L" and "F" mean the connection went away
        if (status.equalsIgnoreCase("L") || status.equalsIgnoreCase("F"))
        {
            btStatusText = engine.getContext().getString(R.string.network_lost);
            discovering = false;
            btButtonText = engine.getContext().getString(R.string.network_discover);
            // On the pregame screen it also slides back to the panel the link came from and tears
            // the link down. resetGameState then clears the handshake in every case.
            if (currentState == 9)
            {
                layoutSelectedOption();
            }
            resetGameState();
        }
    }

    /**
     * Enters the pregame panel the same way onBluetoothConnected does, but for a notify link. It
     * sets kolyGame, so sendNetworkMessage routes through notifyListener while connectionMode is
     * -1, and it closes the exit dialog if one is open.
     */
    public void resetConnection()
    {
        cursorPosition.x = 405.0f;
        cursorPosition.y = 160.0f - panelHeight / 2.0f - 160.0f;
        cameraMover.moveTo(cursorPosition);

        setState(9);

        profilePending = true;
        handshakeDone = false;

        pregameStatusText = engine.getContext().getString(R.string.pregame_conn);
        buttonText = "";

        connecting = true;
        kolyGame = true;

        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;

            dialogOpen = false;
        }
    }

    /**
     * Fills the next of eight device slots. Once eight are stored, later devices are dropped. The
     * labels follow on the next frame in refreshBluetoothTexts.
     */
    @Override
    public void onDeviceFound(DeviceInfo device)
    {
        if (foundDevices >= 8)
        {
            return;
        }
        else
        {
            String name = device.name;
            String address = device.address;
            // A device without a name is shown by its address
            if (name == null)
                name = address;
            if (address == null)
                address = "";
            // set() replaces the placeholder in this slot, so the lists must already hold eight
            // entries from createLobbyWidgets.
            deviceNames.set(foundDevices, name);
            deviceAddresses.set(foundDevices, address);
            foundDevices++;
        }
    }

    /**
     * Starts or stops Bluetooth visibility depending on discovering. If the adapter is off, or
     * startDiscoverable returns false, nothing else changes.
     */
    public void toggleNetwork()
    {
        if (!discovering)
        {
            if (engine.getNetwork().getBluetooth().isEnabled())
            {
                btStatusText = engine.getContext().getString(R.string.network_btena);
                if (engine.getNetwork().getBluetooth().startDiscoverable())
                {
                    btStatusText = engine.getContext().getString(R.string.network_btvisi);
                    engine.getNetwork().getBluetooth().startService(APBTService.class);
                    btVisible = true;
                }
            }
        }
        else
        {
            engine.getNetwork().getBluetooth().stopDiscovery();
            discovering = false;
            btButtonText = engine.getContext().getString(R.string.network_discover);
            btStatusText = engine.getContext().getString(R.string.network_ready);
        }
    }

    /**
     * Writes first-launch defaults: 11 games, difficulty 1, card type 0, back 1, table 0, a random
     * gender and avatar for both player and opponent, the device's country code as the flag, and
     * audio on. Setting firstlaunch to false stops activate from calling this again.
     */
    public void resetDefaults(SharedPreferences settings)
    {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("gamestowin", 11);
        editor.putInt("difficulty", 1);
        editor.putInt("cardtype", 0);
        editor.putInt("cardback", 1);
        editor.putInt("table", 0);
        // The current locale's country in lower case, for example "it". Locale returns an empty
        // string when the locale has no country.
        String code = engine.getContext().getResources().getConfiguration().locale.getCountry().toLowerCase();
        Random generator = new Random();
        editor.putInt("pl_gender", generator.nextInt(2));
        // nextInt(31) gives 0 to 30, so the avatar number is 1 to 31.
        editor.putInt("pl_avatar", 1 + generator.nextInt(31));
        editor.putString("pl_flag", code);
        editor.putInt("opp_gender", generator.nextInt(2));
        editor.putInt("opp_avatar", 1 + generator.nextInt(31));
        editor.putString("opp_flag", "flag_cpu");
        editor.putInt("loc_multi", -1);
        editor.putBoolean("music", true);
        editor.putBoolean("sfx", true);
        editor.putBoolean("firstlaunch", false);
        editor.commit();
    }

    /**
     * Fills the next free slot the same way onDeviceFound does, up to eight.
     */
    @Override
    public void onDeviceLost(DeviceInfo device)
    {
        if (foundDevices >= 8)
        {
            return;
        }
        else
        {
            String name = device.name;
            String address = device.address;
            if (name == null)
                name = address;
            if (address == null)
                address = "";
            deviceNames.set(foundDevices, name);
            deviceAddresses.set(foundDevices, address);
            foundDevices++;
        }
    }

    /**
     * The context must be an Activity for this cast to succeed.
     */
    public void openMoreGames()
    {
        Intent myIntent = new Intent(engine.getContext(), MoreGames.class);
        ((Activity) engine.getContext()).startActivity(myIntent);
    }

    /**
     * Reads the "game" prefs into fields, using defaults when a key is missing. Each old* and
     * last* twin gets the same value, so renderWithUpdate sees no change and does not reload
     * textures on the next frame.
     */
    public void loadSettings(SharedPreferences settings)
    {
        adsCount = settings.getInt("APads", 0);
        oldCardTypeIndex = cardTypeIndex = settings.getInt("cardtype", 0);
        oldBackIndex = backIndex = settings.getInt("cardback", 1);
        oldTableIndex = tableIndex = settings.getInt("table", 0);
        gamesToWin = settings.getInt("gamestowin", 11);
        difficulty = settings.getInt("difficulty", 1);
        connectionMode = settings.getInt("loc_multi", -1);
        kolyGame = settings.getBoolean("kolygame", false);
        onlineGame = settings.getBoolean("onlgame", false);
        rebelloRule = settings.getBoolean("rebello", false);
        napulaRule = settings.getBoolean("napula", false);
        sbarazzinoRule = settings.getBoolean("sbarazzino", false);
        lastAvatarGender = playerGender = settings.getInt("pl_gender", 0);
        lastAvatarIndex = avatarIndex = settings.getInt("pl_avatar", 0);
        // "us" is used when no flag is stored yet.
        lastPlayerCountry = playerCountry = settings.getString("pl_flag", "us");
        // The default player name follows the app's language flag.
        if (AssoPigliatutto.isItalian)
            playerName = settings.getString("pl_name", "Anonimo");
        else
            playerName = settings.getString("pl_name", "Anonymous");
        musicEnabled = settings.getBoolean("music", true);
        sfxEnabled = settings.getBoolean("sfx", true);
    }

    /**
     * Handles a text from the notify link. The text sits in buttonText and each branch clears it,
     * except for REMATCH^, EXIT^ and LEAVE^.
     */
    @Override
    public void onNotify(String message)
    {
        buttonText = message;

        // contains matches both "OK^" and the reply "OK^1".
        if (message.contains("OK^"))
        {
            remoteReady = true;

            if (!handshakeDone)
            {
                sendNetworkMessage("OK^1");
                handshakeTimer = 0.0f;
                handshakeDone = true;

                buttonText = "";
            }
            buttonText = "";
        }
        else
        {
            // READY^ must match the whole message, ignoring case.
            if (buttonText.equalsIgnoreCase("READY^"))
            {
                readyReceived = true;
                remoteReady = true;
                buttonText = "";
            }
            else
            {
                // The text after "SERV^" is read as an int, so "SERV^2" gives 2. If it does not
                // parse, remoteSeed keeps its old value and the message still counts as
                // received.
                if (buttonText.contains("SERV^"))
                {
                    remoteReady = true;
                    try
                    {
                        remoteSeed = Integer.valueOf(buttonText.replace("SERV^", ""));
                    }
                    catch (NumberFormatException e)
                    {
                    }
                    buttonText = "";
                }
                else
                {
                    // Messages containing REMATCH^, EXIT^ or LEAVE^ are not parsed here and stay
                    // in buttonText uncleared. Any other message goes to parseMatchInfo.
                    if (!buttonText.contains("REMATCH^") && !buttonText.contains("EXIT^") && !buttonText.contains("LEAVE^"))
                    {
                        parseMatchInfo(buttonText);

                        buttonText = "";
                    }
                }
            }
        }
    }

    /**
     * Slides to the multiplayer lobby at (225, 80) with panelHeight 160, enters state 1 and
     * highlights mainButtons 3.
     */
    public void returnToMenu()
    {
        cursorPosition.x = 225.0f;
        cursorPosition.y = 160.0f - panelHeight / 2.0f;
        cameraMover.moveTo(cursorPosition);

        setState(1);

        // mainButtons index 3 must be a TCUIImageRel, or the cast throws.
        selectedButton = (TCUIImageRel) mainButtons.get(3);
        selectedButton.setMaterial(arrowLeftImage);
    }

    /**
     * Shows panels index 0, the main panel, and hides the other nine. Clearing dirty makes
     * showStatePanels start fresh.
     */
    public void showFirstPanel()
    {
        SceneItem firstPanel = panels.get(0);
        firstPanel.setVisible(true);

        for (int i = 1; i < panels.size(); i++)
        {
            panels.get(i).setVisible(false);
        }

        dirty = false;
    }

    /**
     * Signs out of the Games services, turns off auto-login and returns to the lobby in state 1.
     */
    @Override
    public void onReset()
    {
        gameHelper.signOut();

        disableAutoLogin();

        cursorPosition.x = 225.0f;
        cursorPosition.y = 160.0f - panelHeight / 2.0f;
        cameraMover.moveTo(cursorPosition);

        setState(1);

        // Here the arrow is gpButtons index 4, not the mainButtons list used by returnToMenu.
        selectedButton = (TCUIImageRel) gpButtons.get(4);
        selectedButton.setMaterial(arrowLeftImage);
    }

    /**
     * Opens the detail dialog for achievement number entry. onAchievementTap sets inputLocked
     * right after this call and the dismiss listener clears it, so further achievement taps and
     * the back key wait until the dialog closes.
     */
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
                inputLocked = false;
            }
        });
        achievementDialog.show();
    }

    /**
     * Clears the handshake, seed and ready state so a new link starts from scratch.
     * connectionMode, linkUp and the opponent profile are left as they are.
     */
    public void resetGameState()
    {
        profilePending = false;
        handshakeDone = false;
        remoteReady = false;
        guestConfirmed = false;

        localSeed = -1;
        remoteSeed = -1;
        serverMulti = -1;
        readySent = false;
        readyReceived = false;
        serverChosen = false;
    }

    @Override
    public void onHostNotify(String message)
    {
        buttonText = message;

        // Same protocol as onNotify, but for messages arriving on the host side; they are kept in
        // buttonText. The single OK^1 reply per handshake stops an endless OK exchange.
        if (message.contains("OK^"))
        {
            remoteReady = true;

            if (!handshakeDone)
            {
                sendNetworkMessage("OK^1");
                handshakeTimer = 0.0f;
                handshakeDone = true;

                buttonText = "";
            }
            buttonText = "";
        }
        else
        {
            if (buttonText.equalsIgnoreCase("READY^"))
            {
                readyReceived = true;

                remoteReady = true;
                buttonText = "";
            }
            else
            {
                if (buttonText.contains("SERV^"))
                {
                    remoteReady = true;
                    try
                    {
                        remoteSeed = Integer.valueOf(buttonText.replace("SERV^", ""));
                    }
                    catch (NumberFormatException e)
                    {
                    }

                    buttonText = "";
                }
                else
                {
                    // REMATCH^, EXIT^ and LEAVE^ are left in buttonText; everything else is
                    // parsed as match info.
                    if (!buttonText.contains("REMATCH^") && !buttonText.contains("EXIT^") && !buttonText.contains("LEAVE^"))
                    {
                        parseMatchInfo(buttonText);

                        buttonText = "";
                    }
                }
            }
        }
    }

    /**
     * Shows a dialog whose OK button opens a store page. dialogOpen stays set until OK, cancel or
     * the back key closes it.
     */
    public void showBriskDialog()
    {
        dialogOpen = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(engine.getContext());
        builder.setCancelable(true).setMessage(engine.getContext().getString(R.string.link_brisk)).setPositiveButton(engine.getContext().getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    dialogOpen = false;
                    try {
                        // Any exception from starting the activity, for example when no app can
                        // open the link, is caught and dropped.
                        getEngine(GameMenuScreen.this).getContext().startActivity(new Intent(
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

    /**
     * Puts the Bluetooth panel back to its start: no devices found, all eight slots "-----", and
     * the enable texts queued.
     */
    public void resetOpponents()
    {
        discovering = false;
        btVisible = false;

        foundDevices = 0;

        for (int i = 0; i < 8; i++)
        {
            deviceNames.set(i, "-----");

            deviceAddresses.set(i, "");
        }

        btButtonText = engine.getContext().getString(R.string.network_enable);
        btStatusText = engine.getContext().getString(R.string.network_btbegin);
    }

    @Override
    public void onNetworkIdle()
    {
    }

    /**
     * Opens a dialog whose exit button and cancel both close messageListener. The dialog is kept
     * in dialog so resetConnection can dismiss it when a link arrives.
     */
    public void showExitDialog()
    {
        dialogOpen = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(engine.getContext());
        builder.setCancelable(true).setMessage(engine.getContext().getString(R.string.koly_message)).setPositiveButton(engine.getContext().getString(R.string.koly_exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    dialogOpen = false;

                    messageListener.close();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogOpen = false;
                    dialog = null;

                    messageListener.close();
                }
            });

        dialog = builder.create();
        dialog.show();

        // messageListener is opened after the dialog is shown. Both the exit button and cancel close it.
        messageListener.open();
    }

    /**
     * Puts the Wi-Fi panel back to its start: flags off, eight rows "-----", and the enable texts
     * queued for refreshWifiTexts.
     */
    public void resetWifi()
    {
        wifiActive = false;
        wifiScanning = false;
        wifiJoined = false;

        wifiButtonText = engine.getContext().getString(R.string.network_enable);
        wifiStatusText = engine.getContext().getString(R.string.network_wifibegin);

        for (int i = 0; i < 8; i++)
        {
            wifiNames.set(i, "-----");
        }
    }

    /**
     * Shows a dialog whose OK button opens a web page in the browser.
     */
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
                    getEngine(GameMenuScreen.this).getContext().startActivity(intent);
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

    /**
     * Reloads the unknown-avatar image into the opponent avatar material's texture in place.
     */
    public void loadOpponentAvatar()
    {
        engine.getTextureCache().addAssetBitmap(opponentAvatarMaterial.payload.units.get(0).texture, "avatars/ava_unk.png");
    }

    /**
     * Works like showBriskDialog, with a different message and store page.
     */
    public void showSweepDialog()
    {
        dialogOpen = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(engine.getContext());
        builder.setCancelable(true).setMessage(engine.getContext().getString(R.string.link_sweep)).setPositiveButton(engine.getContext().getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    dialogOpen = false;
                    try {
                        getEngine(GameMenuScreen.this).getContext().startActivity(new Intent(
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

    /**
     * Shows placeholders for the opponent: the unknown flag, "?????" as name and country label,
     * the ava_unk avatar and rules -1. pregameWidgets size-3 is the opponent name label and size-5
     * the opponent country label.
     */
    public void resetOpponentView()
    {
        opponentCountry = "flag_unk";
        opponentName = "?????";
        opponentGender = 0;
        opponentAvatar = 0;
        opponentRules = -1;

        ((TCUIBaseText) pregameWidgets.get(pregameWidgets.size() - 3)).setText(opponentName);
        ((TCUIBaseText) pregameWidgets.get(pregameWidgets.size() - 5)).setText(opponentName);
        setFlagImage(opponentCountry);
        loadOpponentAvatar();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Stops the Bluetooth service when an adapter object exists. Without one there is nothing to
     * stop.
     */
    public void stopBluetoothService() {
        if (engine.getNetwork().getBluetooth() == null) {
            return;
        }
        engine.getNetwork().getBluetooth().stop();
    }

    /**
     * Routes a protocol message. A notify or online link with connectionMode -1 uses
     * notifyListener, mode 0 uses the Wi-Fi service and mode 1 uses Bluetooth. With connectionMode
     * -1 and neither flag set, the message is not sent anywhere.
     */
    public final void sendNetworkMessage(String message) {
        if (kolyGame && connectionMode == -1) {
            notifyListener(message);
            return;
        }
        if (onlineGame && connectionMode == -1) {
            notifyListener(message);
            return;
        }
        int mode = connectionMode;
        if (mode == 0) {
            engine.getNetwork().getWifiService().send(message);
        } else if (mode == 1) {
            engine.getNetwork().getBluetooth().send(message);
        }
    }

    /**
     * When the screen restarts on the pregame panel, the link is torn down and the camera returns
     * to the panel it came from.
     */
    @Override
    public void onRestart() {
        super.onRestart();

        if (currentState == 9) {
            layoutSelectedOption();
        }
        resetGameState();
    }

    public final void clearOnlineGame() {
        onlineGame = false;
    }

    public final void refreshGamePlayMenu() {
        // These list positions come from the order in which gpButtons was filled. Reordering
        // that list breaks the casts.
        TCUIBaseText lead = ((TCUIBaseText) gpButtons.get(1));
        lead.setText(engine.getContext().getString(R.string.menu_gp_lead));
        lead.refreshMesh(engine);

        TCUIBaseText achi = ((TCUIBaseText) gpButtons.get(3));
        achi.setText(engine.getContext().getString(R.string.menu_gp_achis));
        achi.refreshMesh(engine);

        TCUIBaseText leave = ((TCUIBaseText) gpButtons.get(5));
        leave.setText(engine.getContext().getString(R.string.menu_gp_leave));
        leave.refreshMesh(engine);

        TCUIBaseText choice = ((TCUIBaseText) gpButtons.get(8));
        choice.setText(engine.getContext().getString(R.string.menu_gp_quick));
        choice.refreshMesh(engine);

        TCUIBaseText friend = ((TCUIBaseText) gpButtons.get(10));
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

    /**
     * Leaves a notify-link game: clears kolyGame and closes messageListener.
     */
    public final void leaveKolyGame() {
        kolyGame = false;
        messageListener.close();
    }

    /**
     * Rewrites the main menu labels, which sit at mainButtons 2, 4, 6, 8, 10 and 13, from the
     * current string resources.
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

    /**
     * The same protocol as onNotify, for tagged text. super.onTag runs first.
     */
    @Override
    public void onTag(String text) {
        super.onTag(text);
        buttonText = text;

        // The "OK^" handshake is answered only once per connection. handshakeDone blocks the reply,
        // so two devices cannot keep echoing "OK^" back to each other. onWifiConnected clears
        // handshakeDone for the next link.
        if (text.contains("OK^")) {//riconpsicono ack avvio da altro device
            remoteReady = true;
            if (!handshakeDone) {
                sendNetworkMessage("OK^" + 1);
                handshakeTimer = 0;
                handshakeDone = true;
                buttonText = "";
            }
            buttonText = "";
        } else if (buttonText.equalsIgnoreCase("READY^")) {
            remoteReady = true;
            readyReceived = true;
            buttonText = "";
        } else if (buttonText.contains("SERV^")) {
            remoteReady = true;
            remoteSeed = Integer.valueOf(buttonText.replace("SERV^", ""));
            buttonText = "";
        } else if (buttonText.contains("REMATCH^") || buttonText.contains("EXIT^") || buttonText.contains("LEAVE^")) {

        } else {
            parseMatchInfo(buttonText);
            buttonText = "";
        }
    }

    /**
     * Stops the Wi-Fi service and the peer. If either object is missing, neither is stopped.
     */
    public void stopNetworkServices() {
        if (engine.getNetwork().getWifiService() == null) {
            return;
        }
        if (engine.getNetwork().getWifiPeer() == null) {
            return;
        }
        engine.getNetwork().getWifiService().stop();
        engine.getNetwork().getWifiPeer().stop();
    }

    /**
     * Accepts only exactly five '%'-separated fields. Any other count is ignored without error.
     * Example: "it%IT%1%3%7" gives opponentName "it", opponentCountry "IT", opponentGender 1, opponentAvatar
     * 3, opponentRules 7.
     */
    public void parseMatchInfo(String data) {
        String[] params = data.split("%");
        if (params.length == 5) {
            opponentName = params[0];
            opponentCountry = params[1];
            // The numbers are parsed into locals before any int field is assigned. A bad number
            // throws after the two strings are stored but before the ints or profileReceived change.
            int opponentGender = Integer.valueOf(params[2]).intValue();
            int opponentAvatar = Integer.valueOf(params[3]).intValue();
            int opponentRules = Integer.valueOf(params[4]).intValue();

            this.opponentAvatar = opponentAvatar;
            this.opponentGender = opponentGender;
            this.opponentRules = opponentRules;
            profileReceived = true;
        }

    }

    /**
     * An online pairing enters the pregame panel through resetConnection.
     */
    @Override
    public void onOnlinePaired() {
        super.onOnlinePaired();
        resetConnection();

    }

    /**
     * Sends a "menu" screen view to the Analytics tracker and starts a new session.
     * dispatchLocalHits asks for queued hits to be sent now.
     */
    public void trackMenuScreen() {
        // Get tracker.
        Tracker t = ((APApp) ((Activity) engine.getContext()).getApplication()).getTracker(APApp.TrackerId.APP_TRACKER);

        // Set screen name.
        t.setScreenName("menu");


        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());
        GoogleAnalytics.getInstance(((Activity) engine.getContext()).getApplication()).dispatchLocalHits();
    }

    /**
     * Rewrites the lobby labels at multiButtons 1, 3, 5 and 7.
     */
    public final void refreshConnectionMenu() {
        TCUIBaseText button = (TCUIBaseText) multiButtons.get(1);
        button.setText(engine.getContext().getString(R.string.menu_m_gp));
        button.refreshMesh(engine);

        TCUIBaseText button3 = (TCUIBaseText) multiButtons.get(3);
        button3.setText(engine.getContext().getString(R.string.menu_m_bt));
        button3.refreshMesh(engine);


        TCUIBaseText button6 = (TCUIBaseText) multiButtons.get(5);
        button6.setText(engine.getContext().getString(R.string.menu_m_wifi));
        button6.refreshMesh(engine);


        TCUIBaseText button7 = (TCUIBaseText) multiButtons.get(7);
        button7.setText(engine.getContext().getString(R.string.menu_m_online));
        button7.refreshMesh(engine);
    }

    /**
     * Closes messageListener, then tears the link down the way onRestart does.
     */
    @Override
    public void onOnlineLinkLost() {
        super.onOnlineLinkLost();
        messageListener.close();

        if (currentState == 9) {
            layoutSelectedOption();
        }
        resetGameState();
    }

    /**
     * Clears the screen name and sends a plain screen view. nextScreen calls it when leaving for
     * the game.
     */
    public void sendEmptyScreenView() {
        Tracker t = ((APApp) ((Activity) engine.getContext()).getApplication()).getTracker(APApp.TrackerId.APP_TRACKER);

        // Set screen name.
        t.setScreenName(null);
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
        GoogleAnalytics.getInstance(((Activity) engine.getContext()).getApplication()).dispatchLocalHits();
    }

    /**
     * previousState receives the state being left, not the state being entered.
     */
    public void setState(int state) {
        this.previousState = this.currentState;
        this.currentState = state;
    }

    /**
     * Same teardown as onRestart.
     */
    @Override
    public void onLayout() {
        if (currentState == 9) {
            layoutSelectedOption();
        }
        resetGameState();
    }

    /**
     * Keeps at most 25 characters, so a 30-character name loses its last 5. name must not be null.
     */
    public String truncateName(String name) {
        return name.substring(0, Math.min(name.length(), 25));
    }

    /**
     * The profile tab labels sit at profileButtons 2, 4 and 6, beside the tab buttons at 1, 3 and
     * 5.
     */
    public final void refreshProfileMenu() {
        TCUIBaseText usrButton = (TCUIBaseText) profileButtons.get(2);
        usrButton.setText(engine.getContext().getString(R.string.menu_pr_usr));
        usrButton.refreshMesh(engine);

        TCUIBaseText statButton = (TCUIBaseText) profileButtons.get(4);
        statButton.setText(engine.getContext().getString(R.string.menu_pr_stats));
        statButton.refreshMesh(engine);

        TCUIBaseText goalsButton = (TCUIBaseText) profileButtons.get(6);
        goalsButton.setText(engine.getContext().getString(R.string.menu_pr_goals));
        goalsButton.refreshMesh(engine);
    }

    // Maps a touch position to a cell index on an 8-column grid.
    public int touchToWideCell(Vector2 touchPos) {
        // An x of -1 marks a touch outside the element and is passed on as -1.
        if (touchPos.x == -1) {
            return -1;
        }
        // Cells are 70 / 8 = 8.75 units wide, and rows count down from y 56. Example: local (20,
        // 40) gives column 2 and row (56 - 40) / 8.75 = 1, so index 10. handleProfileTouch accepts
        // 0 to 30.
        return (int) (touchPos.x / (70.0f / 8.0f)) + (int) ((56 - touchPos.y) / (70.0f / 8.0f)) * 8;
    }

    /**
     * Settings labels sit at the odd settingsButtons indices 1, 3, 5 and 7, next to the buttons at
     * the even ones.
     */
    public final void refreshSettingsMenu() {
        TCUIBaseText langButton = (TCUIBaseText) settingsButtons.get(1);
        langButton.setText(engine.getContext().getString(R.string.menu_s_game));
        langButton.refreshMesh(engine);

        TCUIBaseText ads = (TCUIBaseText) settingsButtons.get(3);
        ads.setText(engine.getContext().getString(R.string.menu_s_audio));
        ads.refreshMesh(engine);

        TCUIBaseText sfx = (TCUIBaseText) settingsButtons.get(5);
        sfx.setText(engine.getContext().getString(R.string.menu_s_sfx));
        sfx.refreshMesh(engine);

        TCUIBaseText about = (TCUIBaseText) settingsButtons.get(7);
        about.setText(engine.getContext().getString(R.string.menu_s_about));
        about.refreshMesh(engine);
    }

    /**
     * signInChanged makes the next frame update the Games button label and auto-login. Clearing
     * bannerVisible lets touches and the back key through again.
     */
    @Override
    public void onSignInSucceeded() {
        signInChanged = true;
        InterstitialScreen.bannerVisible = false;
    }

    // Maps a touch position to a cell index on the 8x8 board.
    public int touchToBoardIndex(Vector2 touchPos) {
        if (touchPos.x == -1) {
            return -1;
        }
        // Cells are 65 / 8 = 8.125 units, and rows count down from y 65. Example: local (20, 40)
        // gives column 2 and row 25 / 8.125 = 3, so index 26. On country page 3 only indices up to
        // 48 are used.
        return (int) (touchPos.x / (65.0f / 8.0f)) + (int) ((65 - touchPos.y) / (65.0f / 8.0f)) * 8;
    }

    public final void refreshSinglePlayerLabel() {
        TCUIBaseText solo = (TCUIBaseText) newGameButtons.get(3);

        String newSoloText = engine.getContext().getString(R.string.menu_single_start);
        solo.setText(newSoloText);
        solo.refreshMesh(engine);

    }

    /**
     * The same flags as a success. The next frame finds no sign-in and shows the plain label.
     */
    @Override
    public void onSignInFailed() {
        signInChanged = true;
        InterstitialScreen.bannerVisible = false;

    }

    /**
     * Turns off auto sign-in in the gpautolog prefs and flags the change for the next frame.
     */
    public void disableAutoLogin() {
        SharedPreferences.Editor editor = engine.getContext().getSharedPreferences("gpautolog", Context.MODE_PRIVATE).edit();
        editor.putBoolean("startlogin", false);
        editor.commit();
        signInChanged = true;
    }

    /**
     * A worker thread posts the toast to the UI thread, so this can be called from any thread.
     * Failures are dropped.
     */
    public void showToast(final String text) {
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

    /**
     * Sets startlogin in gpautolog. renderWithUpdate calls it after it sees a sign-in.
     */
    public void enableAutoLogin() {
        SharedPreferences.Editor editor = engine.getContext().getSharedPreferences("gpautolog", Context.MODE_PRIVATE).edit();
        editor.putBoolean("startlogin", true);
        editor.commit();
    }

    public final void refreshStartLabels() {
    }

    /**
     * Clears linkUp so the next onWifiConnected runs its setup again, and queues the idle texts.
     */
    @Override
    public void onShowDialog() {
        linkUp = false;
        wifiButtonText = engine.getContext().getString(R.string.network_discover);
        btStatusText = engine.getContext().getString(R.string.network_ready);

    }

    /**
     * Touch handler for the Bluetooth panel (state 6). A device row connects, button 0 turns
     * Bluetooth on or disconnects, and button 2 returns to the lobby.
     */
    public boolean handleConnectionTouch(int screenX, int screenY, int worldX, int worldY) {

        if (!btConnected) {
            // The eight label slots line up by index with deviceNames. A slot showing "-----" is
            // empty and cannot be tapped to connect.
            for (int i = 0; i < 8; i++) {
                if (deviceLabels.get(i).isHit(0, worldX, worldY) && !deviceLabels.get(i).getText().equalsIgnoreCase("-----")) {
                    // A failed connect only queues a message. The touch still counts as handled.
                    if (!engine.getNetwork().getBluetooth().connect(deviceAddresses.get(i))) {
                        pregameStatusText = engine.getContext().getString(R.string.network_nodevice);
                    }

                    return true;
                }
            }
        }
        if (btPanelButtons.get(0).isHit(0, worldX, worldY)) {
            // On API 31 and above Bluetooth needs runtime permissions: the tap asks for those not
            // held, and the Activity goes on with onBluetoothButton once all are granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ((AssoPigliatutto) engine.getContext()).requestBluetoothPermissions();
                return true;
            }
            if (onBluetoothButton()) {
                return true;
            }
        }
        if (btPanelButtons.get(2).isHit(0, worldX, worldY)) {
            if (dialogOpen) {
                return false;
            }
            // While cameraMover reports active, the touch is consumed without starting
            // another move.
            if (cameraMover.isActive()) {
                return true;
            }
            cursorPosition.x = 225;


            cursorPosition.y = 160 - panelHeight / 2;
            cameraMover.moveTo(cursorPosition);
            setState(1);
            // Leaving clears the link mode, so sendNetworkMessage stops sending over Bluetooth and
            // onStart finds no local link to tear down.
            connectionMode = -1;
            return true;
        }


        return false;
    }

    /**
     * The Bluetooth button once its permissions are held: the link dropped while connected, else
     * Bluetooth turned on and this device made visible.
     */
    public boolean onBluetoothButton() {
        if (btConnected) {
            engine.getNetwork().getBluetooth().stop();
            btConnected = false;

            btButtonText = engine.getContext().getString(R.string.network_discover);
            pregameStatusText = engine.getContext().getString(R.string.network_ready);
            return true;
        }

        // enable is given btEnableHandle. A false return lets the tap fall through to the
        // remaining checks.
        if (engine.getNetwork().getBluetooth().enable(btEnableHandle)) {
            pregameStatusText = engine.getContext().getString(R.string.network_btena);
            // made visible at once, as onBluetoothEnabled does; the answer starts the link
            engine.getNetwork().getBluetooth().startDiscoverable();
            if (engine.getNetwork().getBluetooth().isDiscoverable()) {
                pregameStatusText = engine.getContext().getString(R.string.network_btvisi);
                engine.getNetwork().getBluetooth().startService(APBTService.class);
                btVisible = true;
            }

            return true;
        }
        return false;
    }

    public final void refreshActionLabels() {
    }

    /**
     * Returns the game screen once a fade-out has raised pendingEnter with launchTarget 1, and
     * null otherwise so the menu stays. Before leaving it saves every setting, reloads them into
     * gameSettings and stores the shared seed.
     */
    @Override
    public Screen nextScreen(HashMap<String, Screen> screens) {
        if (pendingEnter && launchTarget == 1) {
            Screen screen = screens.get("Asso");
            if (screen != null) {
                engine.getFontRegistry().reset();
                saveSettings(engine.getSharedPreferences("game"));
                GameSettings settings = gameSettings;
                settings.load(engine.getSharedPreferences("game"));
                // The larger seed becomes the shared one. Example: local 500 and remote 42000 give
                // 42000. A single-player start leaves both at -1 and gives -1.
                settings.seed = Math.max(localSeed, remoteSeed);
                // assover is stored as 0 before the settings are saved and handed to the game
                // screen.
                settings.assover = 0;
                settings.save(engine.getSharedPreferences("game"));
                screen.setListener(gameSettings);
                // The menu state is reset, so coming back starts on the main panel.
                currentState = 0;
                previousState = -1;
                sendEmptyScreenView();
            }
            return screen;
        }
        return null;
    }

    @Override
    public void onWifiConnected() {
        // linkUp makes this run once per connection. onShowDialog and onWifiDisconnected clear it again.
        if (linkUp) {
            return;
        }
        linkUp = true;
        wifiButtonText = engine.getContext().getString(R.string.network_disconnect);
        if (engine.getNetwork().getWifiPeer().hasPeerName()) {
            btStatusText = engine.getContext().getString(R.string.network_connwith) + " " + engine.getNetwork().getWifiPeer().getPeerName();
        } else {
            btStatusText = engine.getContext().getString(R.string.network_conn);
        }
        // The service starts only while the Wi-Fi peer is connected. The peer whose role is 1 runs
        // the server, and the other connects to the group owner's address.
        if (engine.getNetwork().getWifiPeer().isConnected()) {

            engine.getNetwork().getWifiService().startService(APService.class);
            if (engine.getNetwork().getWifiPeer().getRole() == 1) {
                engine.getNetwork().getWifiService().startServer();
            } else {
                engine.getNetwork().getWifiService().connect(engine.getNetwork().getWifiPeer().getOwnerAddress());
            }
        }
        // Then the pregame panel is entered, as in onBluetoothConnected.
        profilePending = true;

        this.cursorPosition.x = 405;
        this.cursorPosition.y = 160 - panelHeight / 2 - 160;
        cameraMover.moveTo(cursorPosition);
        setState(9);
        connectionOpened = true;
        handshakeDone = false;
        pregameStatusText = engine.getContext().getString(R.string.pregame_conn);

    }

    /**
     * Touch handler for the game-play services panel (state 10). Button 0 opens leaderboards, 2
     * opens achievements, 4 signs out and returns to the lobby, and 6 returns to the lobby.
     */
    public boolean handleGamePlayTouch(int screenX, int screenY, int worldX, int worldY) {
        selectedButton.isHit(0, worldX, worldY);
        if (gpButtons.get(0).isHit(0, worldX, worldY)) {
            if (dialogOpen) {
                return false;
            }
            ((AssoPigliatutto) engine.getContext()).startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gameHelper.getApiClient()), REQUEST_LEADERBOARD);

            return true;
        }
        if (gpButtons.get(2).isHit(0, worldX, worldY)) {
            if (dialogOpen) {
                return false;
            }
            ((AssoPigliatutto) engine.getContext()).startActivityForResult(Games.Achievements.getAchievementsIntent(gameHelper.getApiClient()), REQUEST_ACHIEVEMENTS);

            return true;
        }
        if (gpButtons.get(4).isHit(0, worldX, worldY)) {
            if (dialogOpen) {
                return false;
            }
            if (cameraMover.isActive()) {
                return true;
            }
            gameHelper.signOut();
            disableAutoLogin();
            cursorPosition.x = 225;
            cursorPosition.y = 160 - panelHeight / 2;
            cameraMover.moveTo(cursorPosition);
            setState(1);
            brandGpImage = ((TCUIImageRel) gpButtons.get(4));
            brandGpImage.setMaterial(arrowLeftImage);
            return true;

        }
        if (gpButtons.get(6).isHit(0, worldX, worldY)) {
            if (dialogOpen) {
                return false;
            }
            if (cameraMover.isActive()) {
                return true;
            }
            cursorPosition.x = 225;
            cursorPosition.y = 160 - panelHeight / 2;
            cameraMover.moveTo(cursorPosition);
            setState(1);
            return true;
        }

        return false;
    }

    public final void refreshAchievementLabels() {
    }

    /**
     * Sets up the renderer group before the base create, loads the scene from AssoMainScene.xml,
     * the click sound and the looping music, and maps the 90 by 160 menu onto a 900 by 1600 UI
     * space.
     */
    @Override
    public boolean create(CyririxEngine gameEngine) {
        renderer = new GlRendererGroup();
        super.create(gameEngine);
        trackMenuScreen();
        ((AssoPigliatutto) engine.getContext()).onMenuShown();
        scene = new RenderGroupNode();
        new SceneLoader(engine.getContext(), engine).loadSceneFromAssets("AssoMainScene", "AssoMainScene.xml", null, scene);
        engine.getAudio().loadSound(clickSound, R.raw.clicksnd);
        engine.getAudio().loadSound(clickSound, R.raw.clicksnd);
        engine.getAudio().playMusic(R.raw.fal, true);
        engine.getUiBuilder().setScreen(90.0F, 160.0F, 900.0F, 1600.0F);
        SharedPreferences preferences = engine.getSharedPreferences("game");
        // gameSettings is loaded from the "game" prefs here and again in nextScreen.
        gameSettings.load(preferences);
        loaded = true;
        return true;
    }

    /**
     * Turns off the peer search and marks the Wi-Fi peer inactive, so the next Wi-Fi button tap
     * starts discovery again.
     */
    @Override
    public void onWifiDirectDisabled() {
        peerSearchStarted = false;
        btStatusText = engine.getContext().getString(R.string.network_wifidisabled);
        engine.getNetwork().getWifiPeer().setActive(false);

    }

    /**
     * Each arrow wraps around its range and saves at once: cardTypeIndex 0..12, backIndex 0..2,
     * tableIndex 0..4. For example, stepping backIndex down from 0 gives 2.
     */
    public boolean handleGameSettingsTouch(int screenX, int screenY, int worldX, int worldY) {
        if (gameSettingsButtons.get(1).isHit(0, worldX, worldY)) {
            if (dialogOpen) {
                return false;
            }
            if (cameraMover.isActive()) {
                return true;
            }
            cursorPosition.x = 45;
            cursorPosition.y = 160 - panelHeight / 2 - 160;
            cameraMover.moveTo(cursorPosition);
            // Back goes to the settings panel at (45, -80) with panelHeight 160.
            setState(2);
            return true;
        }
        if (gameSettingsButtons.get(2).isHit(0, worldX, worldY)) {
            // Each value is saved before its label changes. The preview texture changes on the
            // next frame, when renderWithUpdate sees cardTypeIndex differ from oldCardTypeIndex.
            // Index 12 shows the menu_gc_piemonte label through the last branch of
            // updateCardTypeLabel.
            cardTypeIndex--;
            if (cardTypeIndex < 0) {
                cardTypeIndex = 12;
            }
            saveGameSettings();
            updateCardTypeLabel();
            return true;
        }
        if (gameSettingsButtons.get(3).isHit(0, worldX, worldY)) {
            cardTypeIndex++;
            if (cardTypeIndex > 12) {
                cardTypeIndex = 0;
            }
            saveGameSettings();
            updateCardTypeLabel();
            return true;
        }
        if (gameSettingsButtons.get(4).isHit(0, worldX, worldY)) {
            backIndex--;
            if (backIndex < 0) {
                backIndex = 2;
            }
            saveGameSettings();
            updateCardBackLabel();
            return true;
        }
        if (gameSettingsButtons.get(5).isHit(0, worldX, worldY)) {
            backIndex++;
            if (backIndex > 2) {
                backIndex = 0;
            }
            saveGameSettings();
            updateCardBackLabel();
            return true;
        }
        if (gameSettingsButtons.get(6).isHit(0, worldX, worldY)) {
            tableIndex--;
            if (tableIndex < 0) {
                tableIndex = 4;
            }
            saveGameSettings();
            updateTableLabel();
            return true;
        }
        if (gameSettingsButtons.get(7).isHit(0, worldX, worldY)) {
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

    /**
     * Only when signed in, asks the Games services for achievements with a forced reload. The
     * result goes to achievementsCallback.
     */
    public void loadAchievements() {
        if (gameHelper.isSignedIn()) {
            Games.Achievements.load(gameHelper.getApiClient(), true).setResultCallback(achievementsCallback);

        }
    }

    /**
     * Tears down a Wi-Fi link: leaves the pregame panel if it is shown, clears the handshake,
     * stops the Wi-Fi service and marks the peer inactive.
     */
    @Override
    public void onWifiDisconnected() {
        if (currentState == 9) {
            layoutSelectedOption();
        }
        resetGameState();
        // Clearing linkUp lets the next onWifiConnected set up a new connection.
        linkUp = false;
        engine.getNetwork().getWifiService().stop();
        engine.getNetwork().getWifiPeer().setActive(false);
        wifiButtonText = engine.getContext().getString(R.string.network_discover);
        btStatusText = engine.getContext().getString(R.string.network_ready);
    }

    /**
     * Touch handler for the main panel (state 0). Taps are ignored until the fade-in has reached
     * exactly 1.
     */
    public boolean onMenuTap(int screenX, int screenY, int touchX, int touchY)
    {
        if (GlSceneRenderer.fade != 1.0f)
        {
            return false;
        }
        if (mainButtons.get(1).isHit(0, touchX, touchY))
        {
            // The new game panel at (45, 240) with panelHeight 160, state 3.
            cursorPosition.x = 45.0f;
            cursorPosition.y = 320.0f - panelHeight / 2.0f;
            cameraMover.moveTo(cursorPosition);
            setState(3);

            selectedButton = ((TCUIImageRel)mainButtons.get(1));
            selectedButton.setMaterial(arrowLeftImage);

            return true;
        }
        if (mainButtons.get(3).isHit(0, touchX, touchY))
        {
            // From Android 13 (API 33) this button first asks for notification permission and
            // returns without moving.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ((AssoPigliatutto) engine.getContext()).requestNotificationPermissions(false);
                return true;
            }
            cursorPosition.x = 225.0f;
            cursorPosition.y = 160.0f - panelHeight / 2.0f;
            cameraMover.moveTo(cursorPosition);
            setState(1);

            selectedButton = ((TCUIImageRel)mainButtons.get(3));
            selectedButton.setMaterial(arrowLeftImage);

            return true;
        }
        if (mainButtons.get(5).isHit(0, touchX, touchY))
        {
            // The profile panel at (-135, 80), state 7.
            cursorPosition.x = -135.0f;
            cursorPosition.y = 160.0f - panelHeight / 2.0f;
            cameraMover.moveTo(cursorPosition);
            setState(7);

            selectedButton = ((TCUIImageRel)mainButtons.get(5));
            selectedButton.setMaterial(arrowLeftImage);

            return true;
        }
        if (mainButtons.get(7).isHit(0, touchX, touchY))
        {
            // The settings panel at (45, -80), state 2.
            cursorPosition.x = 45.0f;
            cursorPosition.y = 160.0f - panelHeight / 2.0f - 160.0f;
            cameraMover.moveTo(cursorPosition);
            setState(2);

            selectedButton = ((TCUIImageRel)mainButtons.get(7));
            selectedButton.setMaterial(arrowLeftImage);

            return true;
        }
        //rules dialog
        if (mainButtons.get(9).isHit(0, touchX, touchY))
        {
            // The rules page is an HTML asset in a WebView, Italian or English according to
            // AssoPigliatutto.isItalian.
            View v = LayoutInflater.from(engine.getContext()).inflate(R.layout.asso_tut, null);

            AlertDialog.Builder b = new AlertDialog.Builder(engine.getContext());
            b.setView(v);
            WebView wv = v.findViewById(R.id.webView1);

            if (AssoPigliatutto.isItalian) {
                wv.loadUrl("file:///android_asset/tutit/tut.html");
            } else {
                wv.loadUrl("file:///android_asset/tuten/tut.html");
            }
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
            // Called after show, so the dialog's window already exists when its layout is set.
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
            // Logs the share event, then opens the system chooser with a plain-text message.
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
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ((AssoPigliatutto) engine.getContext()).requestNotificationPermissions(true);
                return true;
            }
            Intent intent=new Intent(engine.getContext(),MoreGames.class);
            ((Activity)engine.getContext()).startActivity(intent);
            return true;
        }

        return false;
    }
    /**
     * When signed in, submits the online score and four level scores. The level boards use
     * pointsPerLevel 1 to 4, skipping level 0, and every score adds achiScore.
     */
    public void submitLeaderboardScores()
    {
        if (gameHelper.isSignedIn())
        {
            Games.Leaderboards.submitScore(gameHelper.getApiClient(),
                    playerStats.onlineId, playerStats.onlinePoints + playerStats.achiScore);
            for (int i = 0; i < 4; i++) {
                //upload one by one all custom scores
                Games.Leaderboards.submitScore(gameHelper.getApiClient(),
                        playerStats.levelIds[i], playerStats.pointsPerLevel[i + 1] + playerStats.achiScore);
            }
        }
    }

    /**
     * Queues a status text and asks the next frame to reset the opponent view. peerSearchStarted
     * keeps the Wi-Fi button from starting another discovery.
     */
    @Override
    public void onWifiDirectEnabled()
    {
        //WIFI Direct enabled
        wifiStatusText = engine.getContext().getString(R.string.network_wifienabled);
        opponentResetPending = true;
        peerSearchStarted = true;

    }

    /**
     * Touch handler for the multiplayer lobby (state 1). Button 0 is the Games services, 2
     * Bluetooth, 4 Wi-Fi Direct, 6 the exit dialog and 8 back.
     */
    public boolean onLobbyTap(int screenX, int screenY, int touchX, int touchY)
    {
        if (multiButtons.get(0).isHit(0, touchX, touchY))
        {

            // When signed in it slides to the game-play panel at (225, 240), state 10. Otherwise
            // it starts sign-in, and bannerVisible blocks touches and the back key until a sign-in
            // callback clears it.
            if (gameHelper.isSignedIn())
            {
                cursorPosition.x = 225.0f;
                cursorPosition.y = 160.0f - panelHeight / 2.0f + 160.0f;
                cameraMover.moveTo(cursorPosition);
                setState(10);

                selectedButton = ((TCUIImageRel)multiButtons.get(0));
                selectedButton.setMaterial(arrowLeftImage);

                return true;
            }
            else
            {
                //PROVO NUOVAMENTE A CONNETTERMI
                InterstitialScreen.bannerVisible = true;
                gameHelper.beginSignIn();//login non succeso

                return true;
            }
        }
        //wi-fi direct
        if (multiButtons.get(4).isHit(0, touchX, touchY))
        {
            // Wi-Fi Direct is offered only when it is supported and the system is below Android 10
            // (API 29). Everywhere else a toast explains that it is not available.
            if (engine.getNetwork().isPeerSupported()
                    && Build.VERSION.SDK_INT<Build.VERSION_CODES.Q
            )
            {
                cursorPosition.x = 225.0f;
                cursorPosition.y = 160.0f - panelHeight / 2.0f - 160.0f;
                cameraMover.moveTo(cursorPosition);
                setState(5);

                // Mode 0 routes later messages through the Wi-Fi service.
                connectionMode = 0;//server

                //RESET CONNECTION MANAGER
                engine.getNetwork().startPeer();
                engine.getNetwork().startPush();
                handshakeDone = false;

                selectedButton = ((TCUIImageRel)multiButtons.get(4));
                selectedButton.setMaterial(arrowLeftImage);

                //if Wi-Fi is disabled, I enable it!
                WifiManager wMgr = (WifiManager)engine.getContext().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                // Turns Wi-Fi on if it is off.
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
        if (multiButtons.get(2).isHit(0, touchX, touchY))
        {
            // The Bluetooth panel at (405, 80), state 6. Mode 1 routes later messages over
            // Bluetooth.
            if (engine.getNetwork().isBluetoothSupported())
            {
                cursorPosition.x = 405.0f;
                cursorPosition.y = 160.0f - panelHeight / 2.0f;
                cameraMover.moveTo(cursorPosition);
                setState(6);
                connectionMode = 1;
                //RESET CONNECTION MANAGER
                engine.getNetwork().startBluetooth();
                refreshBluetoothState();

                selectedButton = ((TCUIImageRel)multiButtons.get(2));
                selectedButton.setMaterial(arrowLeftImage);
                return true;
            }
            else
            {
                //SE BLUETOOTH NON SUPPORTATO NOTIFICO ALL'UTENTE
                showToast(engine.getContext().getString(R.string.menu_m_bt_notavail));
                return true;
            }
        }

        if (multiButtons.get(6).isHit(0, touchX, touchY))
        {
            if (dialogOpen) return false;
            showExitDialog();
            return true;
        }
        //BTN BACK backbutton
        if (multiButtons.get(8).isHit(0, touchX, touchY))
        {
            if (dialogOpen) return false;

            if (cameraMover.isActive()) return true;

            cursorPosition.x = 45.0f;
            cursorPosition.y = 160.0f - panelHeight / 2.0f;
            cameraMover.moveTo(cursorPosition);
            setState(0);
            return true;
        }
        // The sweep image opens its dialog but returns false, so no click sound plays.
        if (sweepLinkImage.isHit(0, touchX, touchY))
        {
            showSweepDialog();
        }
        return false;
    }
    /**
     * Sends a share event to the Analytics tracker and dispatches it at once.
     */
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
        GoogleAnalytics.getInstance(((Activity)engine.getContext()).getApplication()).dispatchLocalHits();
    }

    /**
     * Queues the no-devices text for the Wi-Fi panel.
     */
    @Override
    public void onTimer()
    {
        wifiStatusText = engine.getContext().getString(R.string.network_wifinodev);
    }
    /**
     * Touch handler for the new game panel (state 3). Button 2 starts a single-player game: it
     * clears the link modes, saves them and starts the fade, and renderWithUpdate raises
     * pendingEnter when the fade ends.
     */
    public boolean onOptionsTap(int screenX, int screenY, int touchX, int touchY)
    {
        if (newGameButtons.get(2).isHit(0, touchX, touchY))
        {
            fadingOut = true;
            connectionMode = -1;
            kolyGame = false;
            onlineGame = false;
            saveMultiplayerSettings();//after all values are updated
            selectedButton = ((TCUIImageRel)newGameButtons.get(2));
            selectedButton.setMaterial(arrowLeftImage);
            return true;
        }
        //BTN BACK backbutton
        if (newGameButtons.get(4).isHit(0, touchX, touchY))
        {
            if (dialogOpen) return false;

            if (cameraMover.isActive()) return true;

            cursorPosition.x = 45.0f;
            cursorPosition.y = 160.0f - panelHeight / 2.0f;
            cameraMover.moveTo(cursorPosition);
            setState(0);
            return true;
        }

        if (newGameButtons.get(5).isHit(0, touchX, touchY))
        {
            // gamesToWin steps through 11, 21 and 31 and wraps around. Example: 11 - 10 = 1, which
            // is below 11, so it becomes 31. A loaded value off this cycle re-enters it: 15 goes
            // to 5 and then 31.
            gamesToWin -= 10;
            if (gamesToWin < 11) gamesToWin = 31;
            updateCountLabel();//aggiorna etichetta

            //save setting
            saveGameSettings();
            return true;
        }
        if (newGameButtons.get(6).isHit(0, touchX, touchY))
        {
            // Example: 31 + 10 = 41, which is above 31, so it wraps to 11.
            gamesToWin += 10;
            if (gamesToWin > 31) gamesToWin = 11;
            updateCountLabel();//aggiorna etichetta

            //save setting
            saveGameSettings();
            return true;
        }
        if (newGameButtons.get(7).isHit(0, touchX, touchY))
        {
            // difficulty wraps: below 0 gives 4 and above 4 gives 0.
            difficulty -= 1;
            if (difficulty < 0) difficulty = 4;
            updateDifficultyLabel();//aggiorna etichetta

            //save setting
            saveGameSettings();
            return true;
        }
        if (newGameButtons.get(8).isHit(0, touchX, touchY))
        {
            difficulty += 1;
            if (difficulty > 4) difficulty = 0;
            updateDifficultyLabel();//aggiorna etichetta

            //save setting
            saveGameSettings();
            return true;
        }
        if (newGameButtons.get(13).isHit(0, touchX, touchY))
        {
            // Buttons 13 and 14 both flip rebelloRule, so either one toggles it. The same holds for
            // 15 and 16 with napulaRule and for 17 and 18 with sbarazzinoRule.
            rebelloRule = !rebelloRule;
            refreshOptionLabels();
            //save setting
            saveGameSettings();
            return true;
        }
        if (newGameButtons.get(14).isHit(0, touchX, touchY))
        {
            rebelloRule = !rebelloRule;
            refreshOptionLabels();
            //save setting
            saveGameSettings();
            return true;
        }
        if (newGameButtons.get(15).isHit(0, touchX, touchY))
        {
            napulaRule = !napulaRule;
            refreshOptionLabels();
            //save setting
            saveGameSettings();
            return true;
        }
        if (newGameButtons.get(16).isHit(0, touchX, touchY))
        {
            napulaRule = !napulaRule;
            refreshOptionLabels();
            //save setting
            saveGameSettings();
            return true;
        }
        if (newGameButtons.get(17).isHit(0, touchX, touchY))
        {
            sbarazzinoRule = !sbarazzinoRule;
            refreshOptionLabels();
            //save setting
            saveGameSettings();
            return true;
        }
        if (newGameButtons.get(18).isHit(0, touchX, touchY))
        {
            sbarazzinoRule = !sbarazzinoRule;
            refreshOptionLabels();
            //save setting
            saveGameSettings();
            return true;
        }
        return false;
    }
    public void updateSoundLabels()
    {
        // The audio labels sit at indices 3 and 5 of settingsButtons, and each ends in "On" or "Off".
        TCUIBaseText p = (TCUIBaseText)settingsButtons.get(3);
        if (musicEnabled) p.setText(engine.getContext().getString(R.string.menu_s_audio) + " " + "On");
        else p.setText(engine.getContext().getString(R.string.menu_s_audio) + " " + "Off");

        p = (TCUIBaseText)settingsButtons.get(5);
        if (sfxEnabled) p.setText(engine.getContext().getString(R.string.menu_s_sfx) + " " + "On");
        else p.setText(engine.getContext().getString(R.string.menu_s_sfx) + " " + "Off");
    }

    /**
     * Back key. It is ignored while the sign-in banner, a dialog or the achievement lock is up.
     * With the camera still, it slides one step back toward the main panel and plays the click
     * sound. On the main panel it returns false so the system handles the key. Every back press
     * past those checks returns true, even while the camera moves.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (InterstitialScreen.bannerVisible) return false;
            if (dialogOpen) return false;//if there is a stand alone dialog open then ignore this.

            if (inputLocked) return false;//if is locked return.

            //navigate back only while no cursor animation is running
            if (cameraMover != null && !cameraMover.isActive())
            {
                if (currentState == 0) return false;

                //restore the "forward arrow" on the last selected button
                if (selectedButton != null) selectedButton.setMaterial(arrowRightImage);

                int screenID = currentState;
                // Game settings go back to settings. The game-play, Wi-Fi and Bluetooth panels go
                // back to the lobby and clear connectionMode.
                if (screenID == 8)
                {
                    cursorPosition.x = 45.0f;
                    cursorPosition.y = 160.0f - panelHeight / 2.0f - 160.0f;
                    cameraMover.moveTo(cursorPosition);
                    setState(2);

                }
                else if (screenID == 10)
                {
                    cursorPosition.x = 225.0f;
                    cursorPosition.y = 160.0f - panelHeight / 2.0f;
                    cameraMover.moveTo(cursorPosition);
                    setState(1);

                    connectionMode=-1;
                }
                else if (screenID == 5)//SERVER
                {
                    cursorPosition.x = 225.0f;
                    cursorPosition.y = 160.0f - panelHeight / 2.0f;
                    cameraMover.moveTo(cursorPosition);
                    setState(1);

                    connectionMode=-1;
                }
                else if (screenID == 6)//BTCONNECTION
                {
                    cursorPosition.x = 225.0f;
                    cursorPosition.y = 160.0f - panelHeight / 2.0f;
                    cameraMover.moveTo(cursorPosition);
                    setState(1);

                    connectionMode=-1;
                }
                else if (screenID == 9)
                {
                    //case: HOST or JOIN
                    if (kolyGame && connectionMode ==-1) {
                        // A notify-link game returns to the lobby and leaves the game. This branch
                        // returns before the click sound plays.
                        cursorPosition.x = 225.0f;
                        cursorPosition.y = 160.0f - panelHeight / 2.0f;
                        setState(1);
                        cameraMover.moveTo(cursorPosition);

                        handleMenuSelection();

                        return true;
                    }
                    else if (onlineGame && connectionMode ==-1)
                    {
                        // An online game returns to the game-play panel at (225, 240).
                        cursorPosition.x = 225.0f;
                        cursorPosition.y = 160.0f - panelHeight / 2.0f + 160.0f;
                        cameraMover.moveTo(cursorPosition);
                        setState(10);

                        handleMenuSelection();

                        return true;

                    }
                    else//WIFI*
                    {

                        //CASE server
                        if (connectionMode == 0) {
                            // A Wi-Fi link goes back to the Wi-Fi panel and a Bluetooth link to
                            // the Bluetooth panel. Neither branch tears the link down here.
                            cursorPosition.x = 225.0f;
                            cursorPosition.y = 160.0f - panelHeight / 2.0f - 160.0f;
                            setState(5);

                        } else if (connectionMode == 1)//BT
                        {
                            cursorPosition.x = 405.0f;
                            cursorPosition.y = 160.0f - panelHeight / 2.0f;
                            setState(6);

                        }

                        cameraMover.moveTo(cursorPosition);
                    }

                }
                else //generica
                {
                    // Any other state, such as 1, 2, 3 or 7, returns to the main panel at (45,
                    // 80).
                    cursorPosition.x = 45.0f;
                    cursorPosition.y = 160.0f - panelHeight / 2.0f;
                    cameraMover.moveTo(cursorPosition);
                    setState(0);
                }

                //play the click sound
                engine.getAudio().play(clickSound);
            }

            return true;
        }

        return false;

    }

    @Override
    public void onNetworkMessage(TCBaseNetworkMessage message) {
        // Every branch here matches with contains(), so the reply "OK^1" is itself seen as an OK.
        // The handshakeDone flag makes each side answer only once. Example: A sends "OK^", B answers
        // "OK^1", A answers "OK^1" once, and then both stop.
        if (message.msg.contains("OK^")) {
            remoteReady = true;//message came, peer is OK

            if (!handshakeDone)
            {
                sendNetworkMessage("OK^" + "1");
                handshakeTimer = 0;
                handshakeDone = true;
            }
        } else if (message.msg.equalsIgnoreCase("READY^")) {
            readyReceived = true;//message came, peer is OK
            remoteReady = true;
        } else if (message.msg.contains("SERV^")) {

            remoteReady = true;//message came, peer is OK

            String serverAvatarID = message.msg.replace("SERV^", "");

            //ASSEGNO AVATAR SERVER come avversario
            remoteSeed = Integer.valueOf(serverAvatarID);
        } else if (!message.msg.contains("REMATCH^") && !message.msg.contains("EXIT^") && !message.msg.contains("LEAVE^")) {
            parseMatchInfo(message.msg);
        }
    }

    /**
     * Touch handler for the pregame panel (state 9). Button 2 goes back and tears the link down,
     * and button 3 sends READY^.
     */
    public boolean onReadyTap(int screenX, int screenY, int touchX, int touchY)
    {
        //BTN BACK backbutton
        if (pregameWidgets.get(2).isHit(0, touchX, touchY))
        {
            if (dialogOpen) return false;//if there is a stand alone dialog open then ignore this.

            if (cameraMover.isActive()) return true;

            //case: HOST or JOIN
            if (kolyGame && connectionMode ==-1)
            {
                cursorPosition.x = 225.0f;
                cursorPosition.y = 160.0f - panelHeight / 2.0f;
                setState(1);
                cameraMover.moveTo(cursorPosition);

                handleMenuSelection();

                return true;
            }
            else if (onlineGame && connectionMode ==-1)
            {
                cursorPosition.x = 225.0f;
                cursorPosition.y = 160.0f - panelHeight / 2.0f + 160.0f;
                cameraMover.moveTo(cursorPosition);
                setState(10);

                handleMenuSelection();

                return true;

            }
            else//WIFI*
            {

                //CASE server
                if (connectionMode == 0) {
                    cursorPosition.x = 225.0f;
                    cursorPosition.y = 160.0f - panelHeight / 2.0f - 160.0f;
                    setState(5);

                } else if (connectionMode == 1)//BT
                {
                    cursorPosition.x = 405.0f;
                    cursorPosition.y = 160.0f - panelHeight / 2.0f;
                    setState(6);

                }

                cameraMover.moveTo(cursorPosition);
            }

            // Wi-Fi and Bluetooth links are torn down here. The notify and online branches already
            // did that before returning.
            handleMenuSelection();
            return true;
        }

        // READY^ is sent once. readySent is set right after sending, so more taps do nothing. The
        // button also stays inert until serverChosen is true.
        if (pregameWidgets.get(3).isHit(0, touchX, touchY) && serverChosen && readySent==false)
        {
            sendNetworkMessage("READY^");

            pregameStatusText = engine.getContext().getString(R.string.pregame_wait);
            readySent = true;
            return true;
        }

        return false;
    }
    /**
     * Queues the enable texts when there is no adapter or it is off. When Bluetooth is on, the
     * current texts are left alone.
     */
    public void refreshBluetoothState ()
    {
        //check if the bluetooth adapter is valid
        if (engine.getNetwork().getBluetooth() == null)
        {
            btButtonText = engine.getContext().getString(R.string.menu_bt_enable);
            btStatusText = engine.getContext().getString(R.string.menu_bt_state_disabled);
            return;
        }
        //checks if the bluetooth is enabled
        if (engine.getNetwork().getBluetooth().isEnabled() == false)
        {
            btButtonText = engine.getContext().getString(R.string.menu_bt_enable);
            btStatusText = engine.getContext().getString(R.string.menu_bt_state_disabled);
        }

    }

    /**
     * Opens the detail for the first achievement image that was hit. Its list index is also its
     * AppData index.
     */
    public boolean onAchievementTap(int screenX, int screenY, int touchX, int touchY)
    {
        if (inputLocked) return false;

        int i = 0;
        while (i < achievementImages.size())
        {
            if (achievementImages.get(i).isHit(0, touchX, touchY))
            {
                showAchievementDetail(i);
                inputLocked = true;
                return true;
            }
            i++;
        }

        return false;
    }

    /**
     * Loads the preview for cardTypeIndex 0 to 12 into cardPreviewMaterial's texture in place.
     * renderWithUpdate calls it when cardTypeIndex changes.
     */
    public final void loadPreviewImage()
    {
        String resName = "previews/";

        if (cardTypeIndex == 0) resName += "pokerprev.png";
        else if (cardTypeIndex == 1) resName += "tuscanprev.png";
        else if (cardTypeIndex == 2) resName += "naplesprev.png";
        else if (cardTypeIndex == 3) resName += "siciprev.png";
        else if (cardTypeIndex == 4) resName += "romaprev.png";
        else if (cardTypeIndex == 5) resName += "piaceprev.png";
        else if (cardTypeIndex == 6) resName += "triesteprev.png";
        else if (cardTypeIndex == 7) resName += "trentoprev.png";
        else if (cardTypeIndex == 8) resName += "lombaprev.png";
        else if (cardTypeIndex == 9) resName += "sardeprev.png";
        else if (cardTypeIndex == 10) resName += "treviprev.png";
        else if (cardTypeIndex == 11) resName += "genovaprev.png";
        else if (cardTypeIndex == 12) resName += "piemonteprev.png";

        // The texture goes into the first layer of cardPreviewMaterial's payload, so that payload needs
        // at least one layer.
        engine.getTextureCache().addAssetBitmap(cardPreviewMaterial.payload.units.get(0).texture, resName);
    }

    /**
     * This method builds the whole menu: shaders, textures and materials, the scene graph under
     * scene, every panel layout and its extra widgets. It then loads saved settings, stats and
     * achievements and starts audio. camera, secondCamera, every panel RenderQueue field,
     * profileElements, settingsButtons and playerStats must already be set, because this method reads
     * them without assigning them. It always returns true.
     */
    @Override
    public boolean activate() {
        // Resets the shared frame clock as the menu becomes active.
        FrameClock.elapsed = 0.0f;

        peerSearch = new ServerInfo(engine);


        btEnableHandle = new BluetoothLink(engine);

        TextureCache texturesManager = engine.getTextureCache();
        ShaderManager shaderManager = engine.getShaderManager();
        PageStore materialsManager = engine.getMaterialManager();
        ResourceLoader meshManager = engine.getResourceLoader();
        RenderNodeFactory renderer = engine.getRenderNodeFactory();

        //generic nodes
        ClearColor clearColor = new ClearColor(0f, 0f, 0f, 1.0f);
        // The clear node paints black and depthNode carries DepthTest(0). Both are added to the
        // scene below.
        DepthTest depthTest = new DepthTest(0);
        ClipRect clip = new ClipRect(-177f, 20f, 45f, 60f, 1);
        ClipRect clip2 = new ClipRect(0f, 0f, 90f, 90f, 0);
        DataNode clearColorNode = new DataNode(clearColor);
        DataNode depthNode = new DataNode(depthTest);
        new DataNode(clip);
        new DataNode(clip2);
        // cameraMover wraps camera and is added to the scene, so its updates move the view.
        cameraMover = new UnitController(camera);
        new SceneNode(secondCamera);

        dialogOpen = false;

        //shader type
        mainShader = shaderManager.createProgram("AssoShader",
                "uniform mat4 u_MVPMatrix;      \n" +
                        "uniform mat4 u_LocalMatrix;      \n" +
                        "attribute vec4 a_Position;     \n" +
                        "attribute vec2 a_Texture;        \n" +   // texture coordinate

                        "varying vec2 v_Texture;          \n" +   // varying

                        "uniform vec3 u_Offset;\t\t\t\n" +
                        "uniform vec3 u_TOffset;\t\t\t\n" +
                        "void main()                    \n" +
                        "{                              \n" +
                        "   v_Texture = a_Texture; \n" +
                        "   vec4 tmppos = u_LocalMatrix*a_Position; \n" +
                        "   vec4 myPos = vec4(tmppos.x+u_Offset.x,tmppos.y+u_Offset.y,tmppos.z+u_Offset.z,tmppos.w); \n" +
                        "   gl_Position = u_MVPMatrix   \n" +
                        "               * myPos;   \n" +
                        "}                              \n"
                ,
                "precision mediump float;       \n" +
                        "uniform sampler2D s_Texture;      \n" +
                        "varying vec2 v_Texture;          \n" +

                        "uniform float f_Fader;\t\t\t\n" +
                        "void main()                    \n" +
                        "{                              \n" +
                        "   vec4 base  = texture2D(s_Texture, v_Texture);     \n" +
                        "  gl_FragColor = vec4(base.x*f_Fader,base.y*f_Fader,base.z*f_Fader,base.w);\n" +
                        "}                                \n"
        );

        // The vertex stage of both programs transforms the position by u_LocalMatrix, adds
        // u_Offset, then applies u_MVPMatrix. mainShader's fragment stage scales RGB by f_Fader
        // and keeps alpha, and this one also multiplies by v_FColor.
        menuShaderMui = shaderManager.createProgram("AssoShaderMUI3",
                "uniform mat4 u_MVPMatrix;      \n" +
                        "uniform mat4 u_LocalMatrix;      \n" +
                        "attribute vec4 a_Position;     \n" +
                        "attribute vec2 a_Texture;        \n" +   // texture coordinate

                        "varying vec2 v_Texture;          \n" +   // varying

                        "uniform vec3 u_Offset;\t\t\t\n" +
                        "uniform vec3 u_TOffset;\t\t\t\n" +
                        "void main()                    \n" +
                        "{                              \n" +
                        "   v_Texture = a_Texture; \n" +
                        "   vec4 tmppos = u_LocalMatrix*a_Position; \n" +
                        "   vec4 myPos = vec4(tmppos.x+u_Offset.x,tmppos.y+u_Offset.y,tmppos.z+u_Offset.z,tmppos.w); \n" +
                        "   gl_Position = u_MVPMatrix   \n" +
                        "               * myPos;   \n" +
                        "}                              \n"
                ,
                "precision mediump float;       \n" +
                        "uniform sampler2D s_Texture;      \n" +
                        "varying vec2 v_Texture;          \n" +

                        "uniform float f_Fader;\t\t\t\n" +
                        "uniform vec3 v_FColor;\t\t\t\n" +
                        "void main()                    \n" +
                        "{                              \n" +
                        "   vec4 base  = texture2D(s_Texture, v_Texture);     \n" +
                        "  gl_FragColor = vec4(base.x*f_Fader*v_FColor.x,base.y*f_Fader*v_FColor.y,base.z*f_Fader*v_FColor.z,base.w);\n" +
                        "}                                \n"
        );

        //meshes

        String deviceCountry = engine.getContext().getResources().getConfiguration().locale.getCountry().toLowerCase();

        //logo mesh
        MeshPart skyBackground = meshManager.createQuad(new Vector2(0f, -5f), new Vector2(40f, 15f), new Vector2(1, 3f / 8f), "VT", true);
        // The logo quad sits at (45, 150, 5), near the top of the main panel's view.
        skyBackground.translation[0] = 45f;
        skyBackground.translation[1] = 150f;
        skyBackground.translation[2] = 5f;

        // deviceCountry holds the locale's country code lower-cased, not its language. Only a
        // device set to Italy ("it") moves the logo from y 150 down to 148.
        if (deviceCountry.equalsIgnoreCase("it"))
            skyBackground.translation[1] = 148f;

        // Each texture is cached by name, wrapped in unit 0 and turned into a material on
        // mainShader. The same pattern repeats for every image below.
        Texture transpaTex = texturesManager.loadDrawable("TranspaTex", R.drawable.transp);
        TextureUnit transpaTextureUnit = new TextureUnit(transpaTex, 0);
        CachedPage transpaMaterial = materialsManager.createMaterial("TranspaMat", mainShader, transpaTextureUnit);
        Texture mobiTex = texturesManager.loadDrawable("MobiTex", R.drawable.mobielem);
        TextureUnit mobiTTexUnit = new TextureUnit(mobiTex, 0);
        CachedPage mobiMaterial = materialsManager.createMaterial("MobiMat", mainShader, mobiTTexUnit);

        Texture mobiTex2;
        if (deviceCountry.equalsIgnoreCase("it"))
            mobiTex2 = texturesManager.loadDrawable("MobiTex2", R.drawable.mobielem2);
        else
            mobiTex2 = texturesManager.loadDrawable("MobiTex2", R.drawable.mobielem2);
        TextureUnit mobiTexUnit2 = new TextureUnit(mobiTex2, 0);
        CachedPage mobiMaterial2 = materialsManager.createMaterial("MobiMat2", mainShader, mobiTexUnit2);


        //back buttons
        sweepLinkImage = engine.getUiBuilder().addImage("mobielement", mobiMaterial2, multiPanel, new Vector2(1900, 760), new Vector2(700, 700));
        Texture talloniTex = texturesManager.loadDrawable("Btngp", R.drawable.gp64);
        TextureUnit logoTextureUnit2 = new TextureUnit(talloniTex, 0);
        CachedPage logoMaterial2 = materialsManager.createMaterial("LogoMat2gp", mainShader, logoTextureUnit2);
        // Button images placed straight on the multiplayer and game-play panels. Of these, only
        // sweepLinkImage is kept in a field.
        engine.getUiBuilder().addImage("backbtngp", logoMaterial2, multiPanel, new Vector2(1900, 205), new Vector2(100, 100));
        talloniTex = texturesManager.loadDrawable("Btngpa", R.drawable.gpachi);
        logoTextureUnit2 = new TextureUnit(talloniTex, 0);
        logoMaterial2 = materialsManager.createMaterial("LogoMat2gpa", mainShader, logoTextureUnit2);
        engine.getUiBuilder().addImage("backbtngpa", logoMaterial2, gpPanel, new Vector2(1900, -695), new Vector2(100, 100));
        talloniTex = texturesManager.loadDrawable("Btngpl", R.drawable.gpleader);
        logoTextureUnit2 = new TextureUnit(talloniTex, 0);
        logoMaterial2 = materialsManager.createMaterial("LogoMat2gpl", mainShader, logoTextureUnit2);
        engine.getUiBuilder().addImage("backbtngpa", logoMaterial2, gpPanel, new Vector2(1900, -895), new Vector2(100, 100));
        talloniTex = texturesManager.loadDrawable("Btngpmul", R.drawable.gpmulti);
        logoTextureUnit2 = new TextureUnit(talloniTex, 0);
        materialsManager.createMaterial("LogoMat2gpmul", mainShader, logoTextureUnit2);


        //panels
        engine.getUiBuilder().addImage("mobielement", mobiMaterial, optionPanel, new Vector2(400, 2360), new Vector2(600, 600));
        // Transparent backdrops behind the Wi-Fi and Bluetooth panels.
        engine.getUiBuilder().addImage("mobielement", transpaMaterial, wifiPanel, new Vector2(1825, 1850), new Vector2(850, 1000));
        engine.getUiBuilder().addImage("mobielement", transpaMaterial, btGroup, new Vector2(3625, 250), new Vector2(850, 1000));
        //logo
        Texture logoTex = texturesManager.loadDrawable("LogoTex", R.drawable.logo);
        TextureUnit logoTextureUnit = new TextureUnit(logoTex, 0);
        RenderNode skyRenderer = renderer.createRenderNode(skyBackground, materialsManager.createMaterial("LogoMat", mainShader, logoTextureUnit));


        //other material
        Texture boardTex = texturesManager.loadTextureFromAssets("TableTex", "tables/tavoloasso.pkm");
        TextureUnit tableTextureUnit = new TextureUnit(boardTex, 0);
        CachedPage tableMaterial = materialsManager.createMaterial("TableMat", mainShader, tableTextureUnit);
        Texture arrowTex = texturesManager.loadDrawable("Btn2Tex", R.drawable.btnbkg2);
        TextureUnit arrowTextureUnit = new TextureUnit(arrowTex, 0);
        // The highlight material, arrowLeftImage, comes from btnbkg2.
        arrowLeftImage = materialsManager.createMaterial("Btn2Mat", mainShader, arrowTextureUnit);


        //card background mesh
        MeshPart cardBg = meshManager.createQuad(new Vector2(45f, 80f), new Vector2(450f, 640f), new Vector2(20, 24f), "VT", true);
        RenderNode cardRenderer = renderer.createRenderNode(cardBg, tableMaterial);
        cardBg.translation[2] = 0f;


        Texture bluetoothTex = texturesManager.loadDrawable("BTTex", R.drawable.btlogo);
        TextureUnit bluetoothTextureUnit = new TextureUnit(bluetoothTex, 0);
        Texture wifiTex = texturesManager.loadDrawable("WifiTex", R.drawable.wifilogo);
        TextureUnit wifiTextureUnit = new TextureUnit(wifiTex, 0);
        // The Bluetooth and Wi-Fi logos. createLobbyWidgets and initTexts use them for the two
        // panel buttons.
        btMaterial = materialsManager.createMaterial("BTMat", mainShader, bluetoothTextureUnit);
        wifiMaterial = materialsManager.createMaterial("WifiMat", mainShader, wifiTextureUnit);


        // The scene is rebuilt from scratch on each activate: clear color, camera mover, table
        // backdrop and depth state first, then the panels.
        scene.clearChildren();
        scene.addNode(clearColorNode);
        scene.addNode(cameraMover);
        scene.addNode(cardRenderer);
        scene.addNode(depthNode);


        //Main buttons (main screen)
        mainButtons = meshManager.loadLayout(R.raw.asso_main, mainShader, mainPanel, 90, 160);
        // The logo render node hangs under mainPanel, not scene.
        mainPanel.add(skyRenderer);

        //Load gp button layout
        gpButtons = meshManager.loadLayout(R.raw.asso_gp, mainShader, gpPanel, 90, 160);
        // Each loadLayout call builds a panel's widgets from a raw layout resource, sized 90 by
        // 160, and returns them in layout order. The index-based handlers depend on that order.
        multiButtons = meshManager.loadLayout(R.raw.asso_multi, mainShader, multiPanel, 90, 160);
        //Load settings buttons

        settingsButtons = meshManager.loadLayout(R.raw.asso_settings, mainShader, optionPanel, 90, 160);
        gameSettingsButtons = meshManager.loadLayout(R.raw.asso_gamesettings, mainShader, gameSettingsPanel, 90, 160);
        //Load new game buttons
        newGameButtons = meshManager.loadLayout(R.raw.asso_newsingle, mainShader, newGamePanel, 90, 160);
        wifiPanelButtons = meshManager.loadLayout(R.raw.asso_wifi, mainShader, wifiPanel, 90, 160);

        //Pregame buttons
        pregameWidgets = meshManager.loadLayout(R.raw.asso_pregame, mainShader, pregamePanel, 90, 160);

        btPanelButtons = meshManager.loadLayout(R.raw.asso_bt, mainShader, btGroup, 90, 160);
        //profile buttons
        profileButtons = meshManager.loadLayout(R.raw.asso_profile, mainShader, profilePanel, 90, 160);

        scene.addNode(mainPanel);
        scene.addNode(multiPanel);
        scene.addNode(optionPanel);
        scene.addNode(profilePanel);
        scene.addNode(wifiPanel);
        scene.addNode(btGroup);

        // The user, stats and goals panels hang under profilePanel rather than scene.
        // The stats and goals panels are switched off further down, which leaves only the
        // user panel active.
        profilePanel.add(userPanel);
        profilePanel.add(statsPanel);
        profilePanel.add(goalsPanel);


        //new game
        scene.addNode(gameSettingsPanel);
        scene.addNode(newGamePanel);
        scene.addNode(pregamePanel);
        scene.addNode(gpPanel);
        // initTexts runs after wifiPanel is in the scene and after wifiMaterial exists, which it
        // uses for the Wi-Fi button.
        initTexts();

        Texture mobiTex2gp = texturesManager.loadDrawable("MobiTex2gp", R.drawable.gpl);

        TextureUnit mobiTexUnit2gp = new TextureUnit(mobiTex2gp, 0);
        CachedPage mobiMaterial2gp = materialsManager.createMaterial("MobiMat2gp", mainShader, mobiTexUnit2gp);
        brandGpImage = engine.getUiBuilder().addImage("brandgp", mobiMaterial2gp, gpPanel, new Vector2(1825, -325), new Vector2(200, 200));

        //set the new game notification visible/invisible
        if (UpdatePrefs.hasNewBadge(engine.getContext())) {
            // mainButtons 16 is a badge shown only while UpdatePrefs reports something new.
            // onStart and refreshToggleState check it again.
            mainButtons.get(16).setVisible(true);
        } else
            mainButtons.get(16).setVisible(false);

        statsPanel.setVisible(false);
        goalsPanel.setVisible(false);
        // active is set before the panel init calls below, so those calls already see it as
        // true.
        active = true;

        // These label refreshes need the layouts loaded above. createLobbyWidgets then adds the
        // Bluetooth rows and needs btMaterial.
        refreshMainMenu();
        refreshSinglePlayerLabel();
        createLobbyWidgets();

        // Taken before any button is highlighted, so it holds the normal material.
        arrowRightImage = ((TCUIImageRel) mainButtons.get(1)).getMaterial();

        //load settings
        SharedPreferences sP = engine.getSharedPreferences("game");
        SharedPreferences statP = engine.getSharedPreferences("stats");
        SharedPreferences achP = engine.getSharedPreferences("achi");

        // On the first launch, default prefs, stats and achievements are written, then read back
        // below as on any launch.
        if (sP.getBoolean("firstlaunch", true)) {
            resetDefaults(sP);
            playerStats.writeDefaults(statP);
            AppData.getInstance()
                    .writeDefaults(achP);

        }

        playerStats.load(statP);
        loadSettings(sP);
        AppData.getInstance()
                .load(achP);


        //We refresh everything
        AppData.getInstance().refresh();


        // The arrow materials must exist before buildStatsElements and the profile, new game and
        // game settings arrows use them.
        TextureUnit texUnit = new TextureUnit(getArrowRightImage(), 0);
        arrowRightMat = materialsManager.createMaterial("ProfArrDX", mainShader, texUnit);
        texUnit = new TextureUnit(getArrowLeftImage(), 0);
        arrowLeftMat = materialsManager.createMaterial("ProfArrSX", mainShader, texUnit);

        //Set Compare boxes
        buildStatsElements();
        buildAchievementItems();

        // Texture units for the player's avatar and flag, the polaroid, the profile frame, and the
        // first country and male avatar sheets. Each becomes one material below.
        TextureUnit avaTexUnit = new TextureUnit(getAvatarImage(), 0);
        TextureUnit avaTexUnit2 = new TextureUnit(getUnknownAvatarTexture(), 0);
        TextureUnit flagTexUnit = new TextureUnit(getFlagImage(), 0);
        TextureUnit flagTexUnit2 = new TextureUnit(getPolarTexture(), 0);
        TextureUnit frameTextUnit = new TextureUnit(getFrameImage(), 0);
        TextureUnit frameTextUnit2 = new TextureUnit(getAllZeroImage(), 0);
        TextureUnit frameTextUnit3 = new TextureUnit(getAllMalImage(), 0);

        avatarMaterial = materialsManager.createMaterial("AvaMainMat", mainShader, avaTexUnit);
        flagMaterial = materialsManager.createMaterial("FlagMainMat", mainShader, flagTexUnit);
        polaroidMaterial = materialsManager.createMaterial("PolaMainMat", mainShader, flagTexUnit2);
        profileFrameMaterial = materialsManager.createMaterial("ProfFrameMainMat", mainShader, frameTextUnit);
        countryGridMaterial = materialsManager.createMaterial("ProfFrameMainMat2", mainShader, frameTextUnit2);
        avatarGridMaterial = materialsManager.createMaterial("ProfFrameMainMat3", mainShader, frameTextUnit3);

        //loading avatar position and frame
        opponentAvatarMaterial = materialsManager.createMaterial("PreGameAvaMat", mainShader, avaTexUnit2);
        TextureUnit preGameFlagTexUnit = new TextureUnit(getPregameFlagImage(), 0);
        opponentFlagMaterial = materialsManager.createMaterial("PreGameFlagMaterial", mainShader, preGameFlagTexUnit);

        // These load the right sheets for gridGender and countryPage into the grid materials just
        // made.
        updateAllAvatarImage();
        updateAllElemImage();

        // Profile elements land at fixed indices: 0 polaroid, 1 flag, 2 name, 3 hint, 4 country, 5
        // and 6 arrows, then 7 avatar grid and 8 country grid. handleProfileTouch reads them by
        // those numbers. The plain avatar image is not in the list.
        profileElements.add(engine.getUiBuilder().addImage("provapola", polaroidMaterial, userPanel, new Vector2(-1750, 240), new Vector2(170, 250)));
        engine.getUiBuilder().addImage("prova", avatarMaterial, userPanel, new Vector2(-1735, 250), new Vector2(140, 223));
        profileElements.add(engine.getUiBuilder().addImage("provaflag", flagMaterial, userPanel, new Vector2(-1050, 230), new Vector2(100, 100)));

        engine.getUiBuilder().addImage("provaframe", profileFrameMaterial, userPanel, new Vector2(-1775, 560), new Vector2(850, 700));


        //text
        profileElements.add(engine.getUiBuilder().addText("testo", mainShader, userPanel, new Vector2(-1350, 175), new Vector2(84, 84), "justify", "Shonar Bangla", truncateName(playerName)));
        profileElements.add(engine.getUiBuilder().addText("testo", mainShader, userPanel, new Vector2(-1350, 1270), new Vector2(48, 48), "justify", "Shonar Bangla", engine.getContext().getString(R.string.menu_pr_hint)));
        // The country name is shown in English, or in Italian when AssoPigliatutto.isItalian is
        // set. A code of "de" reads "Germany" or "Germania". Upper-casing with a fixed locale
        // keeps the code from changing under the device's own case rules. playerCountry must be
        // non-null by here, since toUpperCase on null throws.
        Locale loc = new Locale("en", playerCountry.toUpperCase(Locale.US));
        if (AssoPigliatutto.isItalian)
            loc = new Locale("it", playerCountry.toUpperCase(Locale.ITALY));

        countryDisplay = loc.getDisplayCountry(loc);
        if (countryDisplay.length() > 35)
            countryDisplay = countryDisplay.substring(0, 32) + "..";
        // displayCountryName starts equal to countryDisplay, so the first frame does not rewrite
        // the country text.
        displayCountryName = countryDisplay;
        profileElements.add(engine.getUiBuilder().addText("testo", mainShader, userPanel, new Vector2(-1350, 498), new Vector2(72, 72), "justify", "Shonar Bangla", countryDisplay));

        profileElements.add(engine.getUiBuilder().addImage("arrowsx", arrowLeftMat, userPanel, new Vector2(-1775, 860), new Vector2(100, 100)));
        profileElements.add(engine.getUiBuilder().addImage("arrowdx", arrowRightMat, userPanel, new Vector2(-1025, 860), new Vector2(100, 100)));

        // If the asso_newsingle layout yields five entries, these appended widgets take indices 5
        // to 24: arrows 5 to 8, titles 9 and 10, values 11 and 12, rule arrows 13 to 18, rule
        // titles 19 to 21 and rule values 22 to 24. Those are the numbers onOptionsTap,
        // updateCountLabel, updateDifficultyLabel and refreshOptionLabels use.
        newGameButtons.add(engine.getUiBuilder().addImage("arrowsxsp1", arrowLeftMat, newGamePanel, new Vector2(25, -1470), new Vector2(100, 100)));
        newGameButtons.add(engine.getUiBuilder().addImage("arrowdxsp1", arrowRightMat, newGamePanel, new Vector2(775, -1470), new Vector2(100, 100)));
        newGameButtons.add(engine.getUiBuilder().addImage("arrowsxsp2", arrowLeftMat, newGamePanel, new Vector2(25, -1270), new Vector2(100, 100)));
        newGameButtons.add(engine.getUiBuilder().addImage("arrowdxsp2", arrowRightMat, newGamePanel, new Vector2(775, -1270), new Vector2(100, 100)));

        newGameButtons.add(engine.getUiBuilder().addText("testosets", menuShaderMui, newGamePanel, new Vector2(450, -1550), new Vector2(96, 96), "justify", "Shonar Bangla", engine.getContext().getString(R.string.menu_gw_master)));
        ((TCUIBaseText) newGameButtons.get(newGameButtons.size() - 1)).setPosition(1, 0.5f, 0.5f);
        newGameButtons.add(engine.getUiBuilder().addText("testodifficolta", menuShaderMui, newGamePanel, new Vector2(450, -1350), new Vector2(96, 96), "justify", "Shonar Bangla", engine.getContext().getString(R.string.menu_gl_master)));
        ((TCUIBaseText) newGameButtons.get(newGameButtons.size() - 1)).setPosition(1, 0.5f, 0.5f);
        newGameButtons.add(engine.getUiBuilder().addText("valoresets", mainShader, newGamePanel, new Vector2(450, -1455), new Vector2(96, 96), "justify", "Shonar Bangla", engine.getContext().getString(R.string.menu_gw_master)));
        newGameButtons.add(engine.getUiBuilder().addText("valoredifficolta", mainShader, newGamePanel, new Vector2(450, -1255), new Vector2(96, 96), "justify", "Shonar Bangla", engine.getContext().getString(R.string.menu_gl_master)));

        newGameButtons.add(engine.getUiBuilder().addImage("arrowsxsp3", arrowLeftMat, newGamePanel, new Vector2(25, -1070), new Vector2(100, 100)));
        newGameButtons.add(engine.getUiBuilder().addImage("arrowdxsp3", arrowRightMat, newGamePanel, new Vector2(775, -1070), new Vector2(100, 100)));
        newGameButtons.add(engine.getUiBuilder().addImage("arrowsxsp3", arrowLeftMat, newGamePanel, new Vector2(25, -870), new Vector2(100, 100)));
        newGameButtons.add(engine.getUiBuilder().addImage("arrowdxsp3", arrowRightMat, newGamePanel, new Vector2(775, -870), new Vector2(100, 100)));
        newGameButtons.add(engine.getUiBuilder().addImage("arrowsxsp3", arrowLeftMat, newGamePanel, new Vector2(25, -670), new Vector2(100, 100)));
        newGameButtons.add(engine.getUiBuilder().addImage("arrowdxsp3", arrowRightMat, newGamePanel, new Vector2(775, -670), new Vector2(100, 100)));

        newGameButtons.add(engine.getUiBuilder().addText("testore", menuShaderMui, newGamePanel, new Vector2(450, -1150), new Vector2(96, 96), "justify", "Shonar Bangla", engine.getContext().getString(R.string.menu_gk_master)));
        ((TCUIBaseText) newGameButtons.get(newGameButtons.size() - 1)).setPosition(1, 0.5f, 0.5f);
        newGameButtons.add(engine.getUiBuilder().addText("testonapola", menuShaderMui, newGamePanel, new Vector2(450, -950), new Vector2(96, 96), "justify", "Shonar Bangla", engine.getContext().getString(R.string.menu_gn_master)));
        ((TCUIBaseText) newGameButtons.get(newGameButtons.size() - 1)).setPosition(1, 0.5f, 0.5f);
        newGameButtons.add(engine.getUiBuilder().addText("testosbarazzino", menuShaderMui, newGamePanel, new Vector2(450, -750), new Vector2(96, 96), "justify", "Shonar Bangla", engine.getContext().getString(R.string.menu_gn_sbarazzino)));
        ((TCUIBaseText) newGameButtons.get(newGameButtons.size() - 1)).setPosition(1, 0.5f, 0.5f);

        newGameButtons.add(engine.getUiBuilder().addText("valorere", mainShader, newGamePanel, new Vector2(450, -1055), new Vector2(96, 96), "justify", "Shonar Bangla", engine.getContext().getString(R.string.menu_gx_yes)));
        newGameButtons.add(engine.getUiBuilder().addText("valorenapola", mainShader, newGamePanel, new Vector2(450, -855), new Vector2(96, 96), "justify", "Shonar Bangla", engine.getContext().getString(R.string.menu_gx_no)));
        newGameButtons.add(engine.getUiBuilder().addText("valoresbarazzino", mainShader, newGamePanel, new Vector2(450, -655), new Vector2(96, 96), "justify", "Shonar Bangla", engine.getContext().getString(R.string.menu_gx_no)));

        // Pregame widgets, appended in this order: own flag, own avatar, own country (size-6),
        // opponent country (size-5), own name (size-4), opponent name (size-3), then the
        // opponent's flag and avatar. Other methods count back from the end to reach them.
        pregameWidgets.add(engine.getUiBuilder().addImage("prflag", flagMaterial, pregamePanel, new Vector2(4375, 1775), new Vector2(100, 100)));
        pregameWidgets.add(engine.getUiBuilder().addImage("prava", avatarMaterial, pregamePanel, new Vector2(3675, 1775), new Vector2(140, 223)));
        pregameWidgets.add(engine.getUiBuilder().addText("paesemio", mainShader, pregamePanel, new Vector2(4050, 2025), new Vector2(72, 72), "justify", "Shonar Bangla", countryDisplay));
        pregameWidgets.add(engine.getUiBuilder().addText("paesealtro", mainShader, pregamePanel, new Vector2(4050, 2725), new Vector2(72, 72), "justify", "Shonar Bangla", "?????"));
        pregameWidgets.add(engine.getUiBuilder().addText("testomio", mainShader, pregamePanel, new Vector2(4050, 1650), new Vector2(84, 84), "justify", "Shonar Bangla", truncateName(playerName)));
        pregameWidgets.add(engine.getUiBuilder().addText("testoaltro", mainShader, pregamePanel, new Vector2(4050, 2350), new Vector2(84, 84), "justify", "Shonar Bangla", "?????"));
        pregameWidgets.add(engine.getUiBuilder().addImage("prflag", opponentFlagMaterial, pregamePanel, new Vector2(4375, 2475), new Vector2(100, 100)));
        pregameWidgets.add(engine.getUiBuilder().addImage("prava", opponentAvatarMaterial, pregamePanel, new Vector2(3675, 2475), new Vector2(140, 223)));


        // After a layout of two entries, with back at index 1, these arrows take indices 2 to 7,
        // the numbers handleGameSettingsTouch tests.
        gameSettingsButtons.add(engine.getUiBuilder().addImage("arrowsxg1", arrowLeftMat, gameSettingsPanel, new Vector2(-1775, 1780), new Vector2(100, 100)));
        gameSettingsButtons.add(engine.getUiBuilder().addImage("arrowdxg1", arrowRightMat, gameSettingsPanel, new Vector2(-1025, 1780), new Vector2(100, 100)));
        gameSettingsButtons.add(engine.getUiBuilder().addImage("arrowsxg2", arrowLeftMat, gameSettingsPanel, new Vector2(-1775, 2230), new Vector2(100, 100)));
        gameSettingsButtons.add(engine.getUiBuilder().addImage("arrowdxg2", arrowRightMat, gameSettingsPanel, new Vector2(-1025, 2230), new Vector2(100, 100)));
        gameSettingsButtons.add(engine.getUiBuilder().addImage("arrowsxg3", arrowLeftMat, gameSettingsPanel, new Vector2(-1775, 2680), new Vector2(100, 100)));
        gameSettingsButtons.add(engine.getUiBuilder().addImage("arrowdxg3", arrowRightMat, gameSettingsPanel, new Vector2(-1025, 2680), new Vector2(100, 100)));

        //set text
        String deckText;
        // Any cardTypeIndex outside 0 to 11, negative included, shows menu_gc_piemonte. Likewise a
        // tableIndex outside 0 to 3 shows menu_gt_wo and a backIndex outside 0 to 1 shows
        // menu_gb_bl. All three indices are read after the settings have been loaded.
        switch (cardTypeIndex) {
            case 0:
                deckText = engine.getContext().getString(R.string.menu_gc_pok);
                break;
            case 1:
                deckText = engine.getContext().getString(R.string.menu_gc_tus);
                break;
            case 2:
                deckText = engine.getContext().getString(R.string.menu_gc_nap);
                break;
            case 3:
                deckText = engine.getContext().getString(R.string.menu_gc_sici);
                break;
            case 4:
                deckText = engine.getContext().getString(R.string.menu_gc_roma);
                break;
            case 5:
                deckText = engine.getContext().getString(R.string.menu_gc_piace);
                break;
            case 6:
                deckText = engine.getContext().getString(R.string.menu_gc_trieste);
                break;
            case 7:
                deckText = engine.getContext().getString(R.string.menu_gc_trento);
                break;
            case 8:
                deckText = engine.getContext().getString(R.string.menu_gc_lomba);
                break;
            case 9:
                deckText = engine.getContext().getString(R.string.menu_gc_sarde);
                break;
            case 10:
                deckText = engine.getContext().getString(R.string.menu_gc_trevi);
                break;
            case 11:
                deckText = engine.getContext().getString(R.string.menu_gc_genova);
                break;
            default:
                deckText = engine.getContext().getString(R.string.menu_gc_piemonte);
                break;
        }

        String tableText;
        switch (tableIndex) {
            case 0:
                tableText = engine.getContext().getString(R.string.menu_gt_az);
                break;
            case 1:
                tableText = engine.getContext().getString(R.string.menu_gt_bl);
                break;
            case 2:
                tableText = engine.getContext().getString(R.string.menu_gt_gr);
                break;
            case 3:
                tableText = engine.getContext().getString(R.string.menu_gt_re);
                break;
            default:
                tableText = engine.getContext().getString(R.string.menu_gt_wo);
                break;
        }

        String backText;
        switch (backIndex) {
            case 0:
                backText = engine.getContext().getString(R.string.menu_gb_re);
                break;
            case 1:
                backText = engine.getContext().getString(R.string.menu_gb_bk);
                break;
            default:
                backText = engine.getContext().getString(R.string.menu_gb_bl);
                break;
        }

        // The values come first, so they land at 8, 9 and 10 after the arrows, where
        // updateCardTypeLabel, updateCardBackLabel and updateTableLabel expect them. The titles
        // follow.
        gameSettingsButtons.add(engine.getUiBuilder().addText("testocarte", mainShader, gameSettingsPanel, new Vector2(-1350, 1950), new Vector2(72, 72), "justify", "Shonar Bangla", deckText));
        gameSettingsButtons.add(engine.getUiBuilder().addText("testoretro", mainShader, gameSettingsPanel, new Vector2(-1350, 2400), new Vector2(72, 72), "justify", "Shonar Bangla", backText));
        gameSettingsButtons.add(engine.getUiBuilder().addText("testotavolo", mainShader, gameSettingsPanel, new Vector2(-1350, 2850), new Vector2(72, 72), "justify", "Shonar Bangla", tableText));

        gameSettingsButtons.add(engine.getUiBuilder().addText("testocarte", mainShader, gameSettingsPanel, new Vector2(-1350, 1650), new Vector2(96, 96), "justify", "Shonar Bangla", engine.getContext().getString(R.string.menu_gc_master)));
        gameSettingsButtons.add(engine.getUiBuilder().addText("testoretro", mainShader, gameSettingsPanel, new Vector2(-1350, 2100), new Vector2(96, 96), "justify", "Shonar Bangla", engine.getContext().getString(R.string.menu_gb_master)));
        gameSettingsButtons.add(engine.getUiBuilder().addText("testotavolo", mainShader, gameSettingsPanel, new Vector2(-1350, 2550), new Vector2(96, 96), "justify", "Shonar Bangla", engine.getContext().getString(R.string.menu_gt_master)));

        // These three must run before the three preview images below. Those images read
        // cardPreviewMaterial, backImage and boardPreviewImage, and nothing else in this method sets
        // those fields.
        createCardPreviewMaterial();
        updateTablePreview();
        updateRetroPreview();
        gameSettingsButtons.add(engine.getUiBuilder().addScaledImage("cardpreview", cardPreviewMaterial, gameSettingsPanel, new Vector2(-1650, 1730), new Vector2(600, 200), 1.0f, 0.25f));
        gameSettingsButtons.add(engine.getUiBuilder().addImage("retropreview", backImage, gameSettingsPanel, new Vector2(-1450, 2180), new Vector2(200, 200)));
        gameSettingsButtons.add(engine.getUiBuilder().addScaledImage("tablepreview", boardPreviewImage, gameSettingsPanel, new Vector2(-1650, 2630), new Vector2(600, 200), 1.0f, 0.25f));

        // The grid images go last on userPanel. They are hidden below and show only after the
        // polaroid or the flag is tapped.
        profileElements.add(engine.getUiBuilder().addImage("provaframe22", avatarGridMaterial, userPanel, new Vector2(-1700, 615), new Vector2(700, 560)));
        profileElements.add(engine.getUiBuilder().addImage("provaframe2", countryGridMaterial, userPanel, new Vector2(-1675, 585), new Vector2(650, 650)));

        //hide the last four elements of the profile panel
        userPanel.getItem(userPanel.getItemCount() - 4).setVisible(false);
        userPanel.getItem(userPanel.getItemCount() - 3).setVisible(false);
        userPanel.getItem(userPanel.getItemCount() - 2).setVisible(false);
        userPanel.getItem(userPanel.getItemCount() - 1).setVisible(false);


        // Registers every text whose content changes later. onStart repeats the same list.
        engine.getUiBuilder().register(newGameButtons.get(11));
        engine.getUiBuilder().register(newGameButtons.get(12));
        engine.getUiBuilder().register(newGameButtons.get(22));
        engine.getUiBuilder().register(newGameButtons.get(23));
        engine.getUiBuilder().register(newGameButtons.get(24));
        engine.getUiBuilder().register(profileElements.get(2));
        engine.getUiBuilder().register(profileElements.get(3));
        engine.getUiBuilder().register(profileElements.get(4));
        engine.getUiBuilder().register(settingsButtons.get(3));
        engine.getUiBuilder().register(settingsButtons.get(5));
        engine.getUiBuilder().register(gameSettingsButtons.get(8));
        engine.getUiBuilder().register(gameSettingsButtons.get(9));
        engine.getUiBuilder().register(gameSettingsButtons.get(10));
        engine.getUiBuilder().register(statsElements.get(2));
        engine.getUiBuilder().register(statsElements.get(3));
        engine.getUiBuilder().register(statsElements.get(4));
        engine.getUiBuilder().register(statsElements.get(5));
        engine.getUiBuilder().register(statsElements.get(6));
        engine.getUiBuilder().register(statsElements.get(7));
        ((TCUIBaseText) wifiPanelButtons.get(1)).setText(engine.getContext().getString(R.string.network_enable));
        // wifiPanelButtons holds the asso_wifi layout and btPanelButtons the asso_bt layout, so these
        // lines set the Wi-Fi and Bluetooth labels. Both labels start on network_enable. The
        // enable and begin strings are also kept in fields.
        wifiButtonText = engine.getContext().getString(R.string.network_enable);
        wifiStatusText = engine.getContext().getString(R.string.network_wifibegin);
        engine.getUiBuilder().register(wifiPanelButtons.get(1));
        ((TCUIBaseText) btPanelButtons.get(1)).setText(engine.getContext().getString(R.string.network_enable));
        btButtonText = engine.getContext().getString(R.string.network_enable);
        btStatusText = engine.getContext().getString(R.string.network_btbegin);
        engine.getUiBuilder().register(btPanelButtons.get(1));
        engine.getUiBuilder().register(pregameWidgets.get(pregameWidgets.size() - 6));
        engine.getUiBuilder().register(pregameWidgets.get(pregameWidgets.size() - 5));
        engine.getUiBuilder().register(pregameWidgets.get(pregameWidgets.size() - 4));
        engine.getUiBuilder().register(pregameWidgets.get(pregameWidgets.size() - 3));
        engine.getUiBuilder().register(pregameWidgets.get(4));

        ((TCUIBaseText) multiButtons.get(1)).setText(engine.getContext().getString(R.string.menu_m_gp));
        engine.getUiBuilder().register(multiButtons.get(1));
        ((TCUIBaseText) gpButtons.get(12)).setText(Integer.toString(InterstitialScreen.pendingAdCount) + " " + engine.getContext().getString(R.string.menu_gp_invites));
        engine.getUiBuilder().register(gpButtons.get(12));

        // Game-play entries 7 to 12, including the invites count, start hidden.
        gpButtons.get(7).setVisible(false);
        gpButtons.get(8).setVisible(false);
        gpButtons.get(9).setVisible(false);
        gpButtons.get(10).setVisible(false);
        gpButtons.get(11).setVisible(false);
        gpButtons.get(12).setVisible(false);

        // Pushes the queued Wi-Fi texts, which apply only when state 5 is current or previous, and
        // fills every option and sound label from the loaded settings.
        refreshWifiTexts();
        refreshAll();

        // Both flags are applied, but playback starts only when musicEnabled is true. sfxEnabled
        // on its own starts nothing here.
        engine.getAudio().setAudioEnabled(sfxEnabled);
        engine.getAudio().setMusicEnabled(musicEnabled);

        if (musicEnabled)
            engine.getAudio().play();

        return true;
    }

    /**
     * Called when the Wi-Fi Direct peer list changes. It fills wifiNames with up to eight names,
     * or addresses when a name is missing, pads the rest with "-----", and queues a count text.
     * refreshWifiTexts shows them.
     */
    @Override
    public void onWifiPeersChanged()
    {
        // aggiorna la lista dei servizi trovati in rete
        String strString = null;
        int iServiceCount = 0;
        // Only the first 8 discovered services are copied into wifiNames, so wifiNames must hold
        // at least 8 entries. The count in the label stops at 8 too: with 11 services found it
        // reports 8.
        for (int iLoop = 0; iLoop < engine.getNetwork().getWifiPeer().getDeviceCount(); iLoop++)
        {
            if (iServiceCount < 8)
            {
                // usa il nome del servizio trovato
                strString = engine.getNetwork().getWifiPeer().getName(iLoop);
                if (strString == null)
                {
                    // in mancanza del nome usa l'indirizzo
                    strString = engine.getNetwork().getWifiPeer().getAddress(iLoop);
                }

                this.wifiNames.set(iServiceCount, strString);
                iServiceCount++;
            }
        }

        // imposta il testo con il numero di servizi trovati
        wifiStatusText = engine.getContext().getString(R.string.network_wififound) + " " + Integer.toString(iServiceCount) + " " + engine.getContext().getString(R.string.network_wififoundtwo);

        // riempi le righe rimanenti della lista
        for (; iServiceCount < 8; iServiceCount++)
        {
            this.wifiNames.set(iServiceCount, "-----");
        }
    }

    /**
     * Routes a touch on the choice screen. Checks run in this order and the first hit wins. Panel
     * tabs sit at profileButtons 1, 3 and 5, and back at 7. Returns true when the touch was used.
     */
    public boolean handleProfileTouch(int screenX, int screenY, int iTX, int iTY)
    {
        // realizza la pressione al primo pulsante
        if ((this.profileButtons.get(1)).isHit(0, iTX, iTY) == true)
        {
            // evidenzia il pulsante premuto
            ((TCUIImageRel) this.profileButtons.get(1)).setMaterial(this.arrowLeftImage);

            // ripristina gli altri pulsanti
            ((TCUIImageRel) this.profileButtons.get(3)).setMaterial(this.arrowRightImage);
            ((TCUIImageRel) this.profileButtons.get(5)).setMaterial(this.arrowRightImage);

            // mostra solo il pannello scelto
            this.userPanel.setVisible(true);
            this.statsPanel.setVisible(false);
            this.goalsPanel.setVisible(false);

            // conferma operazione
            return true;
        }

        // realizza la pressione al secondo pulsante
        if ((this.profileButtons.get(3)).isHit(0, iTX, iTY) == true)
        {
            // evidenzia il pulsante premuto
            ((TCUIImageRel) this.profileButtons.get(3)).setMaterial(this.arrowLeftImage);

            // ripristina gli altri pulsanti
            ((TCUIImageRel) this.profileButtons.get(1)).setMaterial(this.arrowRightImage);
            ((TCUIImageRel) this.profileButtons.get(5)).setMaterial(this.arrowRightImage);

            // mostra solo il pannello scelto
            this.userPanel.setVisible(false);
            this.statsPanel.setVisible(true);
            this.goalsPanel.setVisible(false);

            // conferma operazione
            return true;
        }

        // realizza la pressione al terzo pulsante
        if ((this.profileButtons.get(5)).isHit(0, iTX, iTY) == true)
        {
            // evidenzia il pulsante premuto
            ((TCUIImageRel) this.profileButtons.get(5)).setMaterial(this.arrowLeftImage);

            // ripristina gli altri pulsanti
            ((TCUIImageRel) this.profileButtons.get(1)).setMaterial(this.arrowRightImage);
            ((TCUIImageRel) this.profileButtons.get(3)).setMaterial(this.arrowRightImage);

            // mostra solo il pannello scelto
            this.userPanel.setVisible(false);
            this.statsPanel.setVisible(false);
            this.goalsPanel.setVisible(true);

            // conferma operazione
            return true;
        }

        // realizza la pressione al quarto pulsante
        if ((this.profileButtons.get(7)).isHit(0, iTX, iTY) == true)
        {
            // se c'e' una finestra attiva lascia il lavoro
            if (dialogOpen == true)
            {
                return false;
            }

            if (this.cameraMover.isActive())
            {
                // lascia il lavoro
                return true;
            }

            // imposta la destinazione
            Vector2 v2a = this.cursorPosition;
            // cursorPosition is overwritten in place. With panelHeight 160 the target is (45, 80),
            // the same point onStart gives the camera.
            v2a.x = 45.0f;
            v2a.y = 160.0f - (this.panelHeight / 2.0f);

            // muovi al punto desiderato
            this.cameraMover.moveTo(v2a);

            // imposta il menu
            setState(0);

            // ritorna evento
            return true;
        }

        // realizza la pressione al pannello lingue
        if (goalsPanel.isVisible())
        {
            // conferma l'evento
            return onAchievementTap(screenX, screenY, iTX, iTY);
        }

        // realizza la pressione al primo pulsante di scorrimento opzioni
        if ((statsElements.get(0)).isHit(0, iTX, iTY) && statsPanel.isVisible())
        {
            // scorri le opzioni
            this.optionIndex--;

            // ricicla il conteggio
            if (this.optionIndex < 0)
            {
                // Example: stepping back from 0 gives 6, the online category.
                this.optionIndex = 6;
            }

            // aggiorna il testo
            updateStatsText();

            // conferma evento
            return true;
        }
        if ((statsElements.get(1)).isHit(0, iTX, iTY) && statsPanel.isVisible())
        {
            // scorri le opzioni
            this.optionIndex++;

            // ricicla il conteggio
            if (this.optionIndex > 6)
            {
                // Stepping forward from 6 gives 0.
                this.optionIndex = 0;
            }

            // aggiorna il testo
            updateStatsText();

            // conferma l'evento
            return true;
        }

        // realizza la pressione alla griglia delle nazioni del profilo giocatore
        if (userPanel.getItem(userPanel.getItemCount() - 1).isVisible() && userPanel.isVisible())
        {
            // individua l'indice scelto
            int iButtonIndex = touchToBoardIndex((this.profileElements.get(this.profileElements.size() - 1)).toLocal(iTX, iTY));
            // -1 means the touch fell outside the country grid. The grid is the last userPanel
            // element and its hit area is the last profileElements element.
            if (iButtonIndex != -1)
            {
                // memorizza un oggetto locale
                String language = "";
                Locale myLocale = null;

                // scegli la lingua per il nome della nazione
                if (AssoPigliatutto.isItalian == false)
                {
                    // usa l'inglese
                    language = "en";
                }
                else
                {
                    // usa l'italiano
                    language = "it";
                }

                // usa la pagina di nazioni visualizzata
                switch (this.countryPage)
                {
                    // countryPage picks which of the four code tables the grid index reads. The
                    // same index feeds both the display locale and playerCountry.
                    case 0:
                        // ottieni la nazione dal codice
                        myLocale = new Locale(language, AppData.countryCodesFirst[iButtonIndex]);
                        // The new code and name reach the screen on the next frame, when
                        // renderWithUpdate sees them differ from lastPlayerCountry and
                        // displayCountryName.
                        this.playerCountry = AppData.countryCodesFirst[iButtonIndex];
                        break;
                    case 1:
                        // ottieni la nazione dal codice
                        myLocale = new Locale(language, AppData.countryCodesSecond[iButtonIndex]);
                        this.playerCountry = AppData.countryCodesSecond[iButtonIndex];
                        break;
                    case 2:
                        // ottieni la nazione dal codice
                        myLocale = new Locale(language, AppData.countryCodesThird[iButtonIndex]);
                        this.playerCountry = AppData.countryCodesThird[iButtonIndex];
                        break;
                    case 3:
                        // se l'indice e' maggiore di 48 ignora
                        if (iButtonIndex <= 48)
                        {
                            // ottieni la nazione dal codice
                            myLocale = new Locale(language, AppData.countryCodesFourth[iButtonIndex]);
                            this.playerCountry = AppData.countryCodesFourth[iButtonIndex];
                        }
                        else
                        {
                            // Indices above 48 on the last page are not consumed, and playerCountry
                            // and countryDisplay stay as they were.
                            return false;
                        }
                        break;
                }

                // ottieni il nome del paese
                this.countryDisplay = myLocale.getDisplayCountry(myLocale);

                // scrivi le preferenze del giocatore
                savePlayerPrefs();

                // conferma
                return true;
            }
        }

        // realizza la pressione alla griglia degli avatar del profilo giocatore
        if (userPanel.getItem(userPanel.getItemCount() - 2).isVisible() && userPanel.isVisible())
        {
            // individua l'indice scelto
            int iButtonIndex = touchToWideCell((this.profileElements.get(this.profileElements.size() - 2)).toLocal(iTX, iTY));
            // Valid avatar cells are 0 to 30, and the gender of the sheet shown becomes
            // playerGender.
            if (iButtonIndex != -1 && iButtonIndex <= 30)
            {
                // memorizza il gruppo di avatar scelto
                this.playerGender = this.gridGender;

                // Any group other than 0 or 1 leaves avatarIndex unchanged, but the preferences are
                // still saved.
                switch (this.playerGender)
                {
                    default:
                        break;
                    case 0:
                        // reperisci l'indice dal primo gruppo
                        this.avatarIndex = Integer.valueOf(AppData.avatarCodesFirst[iButtonIndex].substring(3));
                        break;
                    case 1:
                        // reperisci l'indice dal secondo gruppo
                        this.avatarIndex = Integer.valueOf(AppData.avatarCodesSecond[iButtonIndex].substring(3));
                        break;
                }

                // salva l'avatar impostato
                savePlayerPrefs();

                // conferma
                return true;
            }
        }

        // realizza la pressione al pulsante con indice 2 dell'array profilo giocatore
        if ((this.profileElements.get(2)).isHit(0, iTX, iTY) && this.userPanel.isVisible())
        {
            // nascondi gli altri elementi
            userPanel.getItem(userPanel.getItemCount() - 4).setVisible(false);
            userPanel.getItem(userPanel.getItemCount() - 3).setVisible(false);
            userPanel.getItem(userPanel.getItemCount() - 2).setVisible(false);
            userPanel.getItem(userPanel.getItemCount() - 1).setVisible(false);

            // realizza una finestra per la scelta del nome
            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(engine.getContext());
            View mView = layoutInflaterAndroid.inflate(R.layout.asso_prompt, null);

            // realizza una finestra con un nuovo builder
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(engine.getContext());

            // imposta alcuni componenti e le azioni
            alertDialogBuilder.setView(mView);
            final EditText userInput = mView.findViewById(R.id.editTextDialogUserInput);

            // rendi visibile il testo del giocatore
            userInput.setText(this.playerName);

            // imposta la finestra dialog come aperta
            dialogOpen = true;

            // imposta i pulsanti della finestra
            alertDialogBuilder.setCancelable(true).setPositiveButton(engine.getContext().getString(R.string.generic_ok),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // scrivi il testo se non e' vuoto
                            if (userInput.getText().toString().isEmpty() != true)
                            {
                                playerName = userInput.getText().toString();
                            }

                            // imposta il testo
                            ((TCUIBaseText) profileElements.get(2)).setText(truncateName(playerName));

                            // aggiorna il testo
                            ((TCUIBaseText) pregameWidgets.get(pregameWidgets.size() - 4)).setText(truncateName(playerName));

                            // salva le preferenze
                            savePlayerPrefs();

                            // imposta la finestra dialog come chiusa
                            dialogOpen = false;
                        }
                    }).setNegativeButton(engine.getContext().getString(R.string.generic_cancel),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // cancella
                            dialog.cancel();

                            // imposta la finestra dialog come chiusa
                            dialogOpen = false;
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // imposta la finestra dialog come chiusa
                    dialogOpen = false;
                }
            });

            // imposta una finestra di dialogo
            AlertDialog alertDialog = alertDialogBuilder.create();

            // cambia il testo del suggerimento
            ((TCUIBaseText) this.profileElements.get(3)).setText(engine.getContext().getString(R.string.menu_pr_hint));

            // visualizza la finestra
            alertDialog.show();

            // conferma l'operazione
            return true;
        }

        // realizza la pressione al pulsante con indice 0 dell'array profilo giocatore
        if (this.profileElements.get(0).isHit(0, iTX, iTY) && this.userPanel.isVisible())
        {
            // mostra la griglia degli avatar e nascondi quella delle nazioni
            this.userPanel.getItem(this.userPanel.getItemCount() - 2).setVisible(true);
            this.userPanel.getItem(this.userPanel.getItemCount() - 1).setVisible(false);

            // mostra gli elementi di scorrimento
            this.userPanel.getItem(this.userPanel.getItemCount() - 4).setVisible(true);
            this.userPanel.getItem(this.userPanel.getItemCount() - 3).setVisible(true);

            // mostra il gruppo di avatar scelto
            if (this.gridGender == 0)
            {
                ((TCUIBaseText) this.profileElements.get(3)).setText(engine.getContext().getString(R.string.menu_pr_ava0));
            }
            else
            {
                ((TCUIBaseText) this.profileElements.get(3)).setText(engine.getContext().getString(R.string.menu_pr_ava1));
            }

            // conferma l'operazione
            return true;
        }

        // realizza la pressione al pulsante con indice 1 dell'array profilo giocatore
        if (this.profileElements.get(1).isHit(0, iTX, iTY) && this.userPanel.isVisible())
        {
            // mostra la griglia delle nazioni e nascondi quella degli avatar
            this.userPanel.getItem(this.userPanel.getItemCount() - 2).setVisible(false);
            this.userPanel.getItem(this.userPanel.getItemCount() - 1).setVisible(true);

            // mostra gli elementi di scorrimento
            this.userPanel.getItem(this.userPanel.getItemCount() - 4).setVisible(true);
            this.userPanel.getItem(this.userPanel.getItemCount() - 3).setVisible(true);

            // mostra la pagina delle nazioni
            ((TCUIBaseText) this.profileElements.get(3)).setText(Integer.toString(this.countryPage + 1) + "/4");

            // conferma l'operazione
            return true;
        }

        // realizza la pressione al pulsante con indice 5 dell'array profilo giocatore
        if (this.profileElements.get(5).isHit(0, iTX, iTY) && this.userPanel.isVisible())
        {
            // controlla se gli elementi di scorrimento sono visibili
            if (this.userPanel.getItem(this.userPanel.getItemCount() - 4).isVisible())
            {
                // controlla se la griglia degli avatar e' visibile
                if (this.userPanel.getItem(this.userPanel.getItemCount() - 2).isVisible())
                {
                    // scambia il gruppo di avatar
                    this.gridGender = 1 - this.gridGender;

                    // cambia il testo
                    if (this.gridGender == 0)
                    {
                        ((TCUIBaseText) this.profileElements.get(3)).setText(engine.getContext().getString(R.string.menu_pr_ava0));
                    }
                    else
                    {
                        ((TCUIBaseText) this.profileElements.get(3)).setText(engine.getContext().getString(R.string.menu_pr_ava1));
                    }
                }

                // controlla se la griglia delle nazioni e' visibile
                if (this.userPanel.getItem(this.userPanel.getItemCount() - 1).isVisible())
                {
                    // pagina precedente
                    this.countryPage--;

                    // ricicla il conteggio
                    if (this.countryPage < 0)
                    {
                        this.countryPage = 3;
                    }

                    // cambia il testo
                    ((TCUIBaseText) this.profileElements.get(3)).setText(Integer.toString(this.countryPage + 1) + "/4");
                }

                // conferma l'operazione
                return true;
            }
        }

        // realizza la pressione al pulsante con indice 6 dell'array profilo giocatore
        if (this.profileElements.get(6).isHit(0, iTX, iTY) && this.userPanel.isVisible())
        {
            // controlla se gli elementi di scorrimento sono visibili
            if (this.userPanel.getItem(this.userPanel.getItemCount() - 4).isVisible())
            {
                // controlla se la griglia degli avatar e' visibile
                if (this.userPanel.getItem(this.userPanel.getItemCount() - 2).isVisible())
                {
                    // scambia il gruppo di avatar
                    this.gridGender = 1 - this.gridGender;

                    // cambia il testo
                    if (this.gridGender == 0)
                    {
                        ((TCUIBaseText) this.profileElements.get(3)).setText(engine.getContext().getString(R.string.menu_pr_ava0));
                    }
                    else
                    {
                        ((TCUIBaseText) this.profileElements.get(3)).setText(engine.getContext().getString(R.string.menu_pr_ava1));
                    }
                }

                // controlla se la griglia delle nazioni e' visibile
                if (this.userPanel.getItem(this.userPanel.getItemCount() - 1).isVisible())
                {
                    // pagina successiva
                    this.countryPage++;

                    // ricicla il conteggio
                    if (this.countryPage > 3)
                    {
                        this.countryPage = 0;
                    }

                    // cambia il testo
                    ((TCUIBaseText) this.profileElements.get(3)).setText(Integer.toString(this.countryPage + 1) + "/4");
                }

                // conferma l'operazione
                return true;
            }
        }

        // evento non gestito
        return false;
    }

    /**
     * Difficulty 0 to 3 each map to their own label, and any other value shows the menu_gl_ch
     * text. newGameButtons must hold index 12.
     */
    public void updateDifficultyLabel()
    {
        // ottieni l'elemento
        TCUIBaseText st = (TCUIBaseText) this.newGameButtons.get(12);

        // regola il testo
        if (difficulty == 0)
        {
            st.setText(engine.getContext().getString(R.string.menu_gl_nb));
        }
        else if (difficulty == 1)
        {
            st.setText(engine.getContext().getString(R.string.menu_gl_ea));
        }
        else if (difficulty == 2)
        {
            st.setText(engine.getContext().getString(R.string.menu_gl_me));
        }
        else if (difficulty == 3)
        {
            st.setText(engine.getContext().getString(R.string.menu_gl_hd));
        }
        else
        {
            st.setText(engine.getContext().getString(R.string.menu_gl_ch));
        }
    }

    /**
     * Sets the shared adsEnabled flag when the screen pauses.
     */
    @Override
    public void onPause()
    {
        // imposta il flag statico della schermata base
        InterstitialScreen.adsEnabled = true;
    }

    @Override
    public void onDraw()
    {
        // controlla se l'istanza e' stata inizializzata
        if (engine == null)
        {
            // lascia il lavoro
            return;
        }

        // controlla se il gestore audio e' stato realizzato
        if (engine.getAudio() == null)
        {
            // lascia il lavoro
            return;
        }

        // controlla se i suoni sono abilitati
        if (sfxEnabled == true)
        {
            // Matches setAudioEnabled(true) in onUnload.
            engine.getAudio().setAudioEnabled(false);
        }

        // controlla se la musica e' abilitata
        if (musicEnabled == true)
        {
            // Matches stop() in onUnload.
            engine.getAudio().start();
        }
    }

    /**
     * Routes a touch on the sound menu. Its buttons are the even settingsButtons indices 0 to 8.
     * Returns true when the touch was used.
     */
    public boolean handleSettingsTouch(int screenX, int screenY, int iTX, int iTY)
    {
        // realizza la pressione al primo pulsante
        if (this.settingsButtons.get(0).isHit(0, iTX, iTY))
        {
            // imposta la destinazione
            Vector2 v2a = this.cursorPosition;
            // The game settings panel at (-135, -80), state 8.
            v2a.x = -135.0f;
            v2a.y = 160.0f - (this.panelHeight / 2.0f) - 160.0f;

            // muovi al punto desiderato
            this.cameraMover.moveTo(v2a);

            // cambia lo stato del menu
            setState(8);

            // evidenzia il pulsante premuto
            (this.selectedButton = (TCUIImageRel) this.settingsButtons.get(0)).setMaterial(this.arrowLeftImage);

            // conferma
            return true;
        }
        // Toggling music saves at once, then restarts the looping track or stops music when it was
        // turned off.
        if (this.settingsButtons.get(2).isHit(0, iTX, iTY))
        {
            // scambia l'abilitazione
            musicEnabled = !musicEnabled;

            // aggiorna il testo
            updateSoundLabels();

            // memorizza le impostazioni
            saveSoundSettings();

            // imposta lo stato
            engine.getAudio().setMusicEnabled(musicEnabled);

            // controlla se l'audio e' abilitato
            if (musicEnabled)
            {
                // carica la traccia in ciclo
                engine.getAudio().playMusic(R.raw.fal, true);

                // avvia la riproduzione
                engine.getAudio().play();
            }
            else
            {
                // ferma ogni audio
                engine.getAudio().stopMusic();
            }

            // conferma
            return true;
        }

        // realizza la pressione al pulsante suoni
        if (settingsButtons.get(4).isHit(0, iTX, iTY))
        {
            // scambia l'abilitazione
            sfxEnabled = !sfxEnabled;

            // aggiorna il testo
            updateSoundLabels();

            // memorizza le impostazioni
            saveSoundSettings();

            // imposta lo stato
            engine.getAudio().setAudioEnabled(sfxEnabled);

            // conferma
            return true;
        }

        // realizza la pressione al pulsante about
        if (settingsButtons.get(6).isHit(0, iTX, iTY))
        {
            // realizza la finestra
            AboutDialog cdd = new AboutDialog(engine.getContext());

            // imposta il titolo
            cdd.setTitle("About");

            // mostra la finestra di dialogo
            cdd.show();

            // conferma operazione
            return true;
        }

        // realizza la pressione al pulsante back
        if (this.settingsButtons.get(8).isHit(0, iTX, iTY) == true)
        {
            // se c'e' una finestra attiva lascia
            if (this.dialogOpen == true)
            {
                return false;
            }

            if (this.cameraMover.isActive())
            {
                // lascia il lavoro
                return true;
            }

            // imposta la destinazione
            Vector2 v2a = this.cursorPosition;
            v2a.x = 45.0f;
            v2a.y = 160.0f - (this.panelHeight / 2.0f);

            // muovi al punto desiderato
            this.cameraMover.moveTo(v2a);

            // imposta il menu
            setState(0);

            // ritorna evento
            return true;
        }

        // evento non gestito
        return false;
    }

    /**
     * gamesToWin starts at 11, so the label shows "11" until it changes.
     */
    public void updateCountLabel()
    {
        // aggiorna il testo
        ((TCUIBaseText) this.newGameButtons.get(11)).setText(Integer.toString(gamesToWin));
    }

    /**
     * Runs each time the menu becomes the current screen. It clears the launch flags, tears down
     * any link left from a game, saves the cleared link state, registers the changing texts again,
     * shows the main panel, reloads prefs, stats and achievements, merges the saved snapshot, and
     * syncs with the Games services when signed in.
     */
    @Override
    public void onStart()
    {
        // traccia lo schermo
        trackMenuScreen();

        // invia un messaggio
        ((AssoPigliatutto) engine.getContext()).logStartMenuEvent();

        // imposta i valori di default
        kolyGame = false;
        this.onlineGame = false;
        this.readyReceived = false;
        this.fadingOut = false;
        // pendingEnter false and launchTarget -1 keep nextScreen returning null until a new
        // fade-out ends.
        this.pendingEnter = false;
        this.launchTarget = -1;

        // resetta lo stato
        if (this.linkUp == true)
        {
            // resetta il gioco
            leaveKolyGame();

            // resetta l'elemento
            resetGameState();

            // cambia il valore
            gameStateReset = true;
        }

        // resetta lo stato
        if (this.serverChosen == true)
        {
            // resetta il gioco
            clearOnlineGame();

            // resetta l'elemento
            resetGameState();

            // cambia il valore
            gameStateReset = true;
        }

        // chiudi la connessione usata
        if (this.connectionMode != -1)
        {
            // Each mode stops its own service and resets its own panel.
            if (this.connectionMode == 0)
            {
                // ferma i servizi di rete
                stopNetworkServices();

                // resetta il wifi
                resetWifi();
            }
            else if (this.connectionMode == 1)
            {
                // ferma il servizio bluetooth
                stopBluetoothService();

                // resetta gli avversari
                resetOpponents();
            }

            // resetta il gioco
            resetGameState();

            // cambia il valore
            gameStateReset = true;
        }

        // resetta le posizioni
        this.connectionMode = -1;
        // The link fields are cleared after the teardown above, which still needed connectionMode.
        this.linkUp = false;
        this.serverChosen = false;
        this.readySent = false;
        this.profileReceived = false;
        this.opponentRules = -1;
        this.serverMulti = -1;
        this.touchedIndex = -1;

        // salva i parametri di gioco
        saveMultiplayerSettings();

        // ripristina l'immagine del pulsante evidenziato
        if (this.selectedButton != null)
        {
            // selectedButton holds the last sound button highlighted in handleSettingsTouch. Here it
            // returns to the normal image.
            this.selectedButton.setMaterial(this.arrowRightImage);
        }

        // aggiorna gli elementi grafici
        engine.getUiBuilder().register(this.newGameButtons.get(11));
        engine.getUiBuilder().register(this.newGameButtons.get(12));
        engine.getUiBuilder().register(this.newGameButtons.get(22));
        engine.getUiBuilder().register(this.newGameButtons.get(23));
        engine.getUiBuilder().register(this.newGameButtons.get(24));
        engine.getUiBuilder().register(this.profileElements.get(2));
        engine.getUiBuilder().register(this.profileElements.get(3));
        engine.getUiBuilder().register(this.profileElements.get(4));
        engine.getUiBuilder().register(this.settingsButtons.get(3));
        engine.getUiBuilder().register(this.settingsButtons.get(5));
        engine.getUiBuilder().register(this.gameSettingsButtons.get(8));
        engine.getUiBuilder().register(this.gameSettingsButtons.get(9));
        engine.getUiBuilder().register(this.gameSettingsButtons.get(10));
        engine.getUiBuilder().register(this.statsElements.get(2));
        engine.getUiBuilder().register(this.statsElements.get(3));
        engine.getUiBuilder().register(this.statsElements.get(4));
        engine.getUiBuilder().register(this.statsElements.get(5));
        engine.getUiBuilder().register(this.statsElements.get(6));
        engine.getUiBuilder().register(this.statsElements.get(7));
        engine.getUiBuilder().register(this.gpButtons.get(12));
        engine.getUiBuilder().register(this.wifiPanelButtons.get(1));
        engine.getUiBuilder().register(this.btPanelButtons.get(1));
        engine.getUiBuilder().register(this.pregameWidgets.get(4));
        engine.getUiBuilder().register(this.pregameWidgets.get(this.pregameWidgets.size() - 6));
        engine.getUiBuilder().register(this.pregameWidgets.get(this.pregameWidgets.size() - 5));
        engine.getUiBuilder().register(this.pregameWidgets.get(this.pregameWidgets.size() - 3));
        engine.getUiBuilder().register(this.pregameWidgets.get(this.pregameWidgets.size() - 4));
        engine.getUiBuilder().register(this.multiButtons.get(1));

        // liste di testo
        for (int iLoop = 0; iLoop < 8; iLoop++)
        {
            // deviceLabels and wifiLabels must each hold at least 8 entries.
            engine.getUiBuilder().register(this.deviceLabels.get(iLoop));
        }

        // imposta l'elemento
        engine.getUiBuilder().register(this.btStatusLabel);

        // imposta l'elemento
        engine.getUiBuilder().register(this.btSelectedLabel);

        // liste di testo
        for (int iLoop = 0; iLoop < 8; iLoop++)
        {
            engine.getUiBuilder().register(this.wifiLabels.get(iLoop));
        }

        engine.getUiBuilder().register(this.wifiStatusLabel);
        engine.getUiBuilder().register(this.wifiSelectedLabel);

        // resetta lo stato del menu
        this.currentState = 0;
        this.previousState = -1;

        // seleziona il primo avversario
        showFirstPanel();

        // posiziona la camera
        this.camera.position.set(45.0f, 160.0f - (this.panelHeight / 2.0f), 30);
        // The camera position is set directly, so the main panel shows at once without a slide.
        this.camera.far = 100.0f;
        this.camera.setActive(true);

        // carica le preferenze di gioco
        loadSettings(engine.getSharedPreferences("game"));

        // ottieni le preferenze delle statistiche di gioco
        SharedPreferences stats = engine.getSharedPreferences("stats");

        // ottieni le preferenze degli achievement
        SharedPreferences achi = engine.getSharedPreferences("achi");

        // carica le statistiche di gioco del giocatore
        playerStats.load(stats);

        // carica gli achievement
        AppData.getInstance().load(achi);
        // refresh runs after the load, as it does in activate.
        AppData.getInstance().refresh();

        // aggiorna i dati salvati del giocatore
        this.snapshotManager.prepare(playerStats, AppData.getInstance());
        this.snapshotManager.restore(playerStats, AppData.getInstance());

        // controlla se hai accesso ai servizi di gioco
        if (gameHelper.isSignedIn() == true)
        {
            this.snapshotManager.sync();
        }

        if (gameHelper.isSignedIn() == true)
        {
            // invia i punteggi in classifica
            submitLeaderboardScores();

            // reperisci gli achievement
            loadAchievements();
        }

        // aggiorna le etichette
        updateSoundLabels();

        // aggiorna le statistiche
        updateStatsText();

        // aggiorna il riferimento alla grafica
        updateAchievementImages();

        // imposta l'area visibile
        engine.getUiBuilder().setScreen(90.0f, 160.0f, 900.0f, 1600.0f);

        // mostra il pulsante delle novita' se presenti
        if (UpdatePrefs.hasNewBadge(engine.getContext()) == true)
        {
            // abilita il pulsante
            this.mainButtons.get(16).setVisible(true);
        }
        else
        {
            // disabilita il pulsante
            this.mainButtons.get(16).setVisible(false);
        }

        // carica un interstitial se previsto
        if (AdsManager.getInstance(getEngine().getContext()).shouldShowInterstitial() == true)
        {
            ((AssoPigliatutto) engine.getContext()).loadInterstitialOnUi();
        }
    }

    /**
     * Returns early until engine and its audio exist. Otherwise it turns sound effects back on and
     * stops playback when the matching flags are set.
     */
    @Override
    public void onUnload()
    {
        // controlla se l'istanza e' stata inizializzata
        if (engine == null)
        {
            // lascia il lavoro
            return;
        }

        // controlla se il gestore audio e' stato inizializzato
        if (engine.getAudio() == null)
        {
            // lascia il lavoro
            return;
        }

        // controlla se i suoni sono abilitati
        if (sfxEnabled == true)
        {
            engine.getAudio().setAudioEnabled(true);
        }

        // controlla se la musica e' abilitata
        if (musicEnabled == true)
        {
            engine.getAudio().stop();
        }
    }

    /**
     * Touch handler for the Wi-Fi panel (state 5). Button 0 starts discovery or stops the service,
     * a row connects to that peer, and button 2 returns to the lobby.
     */
    public boolean onNetworkPanelTap(int screenX, int screenY, int worldX, int worldY) {
        if (wifiPanelButtons.get(0).isHit(0, worldX, worldY)) {
            if (dialogOpen) return false;
            if (avatarLoaded2) {
                engine.getNetwork().getWifiService().stop();
                engine.getNetwork().getWifiPeer().stop();
                return true;
            }
            if (peerSearchStarted) {
                backLoaded = true;
                return true;
            }
            // A failed startDiscovery leaves peerSearchStarted false, so the next tap tries again.
            if (!engine.getNetwork().getWifiPeer().startDiscovery(peerSearch)) {
                wifiStatusText = engine.getContext().getString(R.string.network_wifinotena);
                return true;
            }
            peerSearchStarted = true;
            backLoaded = true;
            return true;
        }
        if (!avatarLoaded2) {
            for (int i2 = 0; i2 < 8; i2++) {
                if (wifiLabels.get(i2).isHit(0, worldX, worldY)) {
                    String text = wifiLabels.get(i2).getText();
                    // A placeholder row, or a row past the current peer count, only queues a
                    // not-found text.
                    if (text.equalsIgnoreCase("-----") || i2 >= engine.getNetwork().getWifiPeer().getDeviceCount()) {
                        wifiStatusText = engine.getContext().getString(R.string.network_wifinodevf);
                        return true;
                    }
                    // connect takes the row index, which matches the peer index because
                    // onWifiPeersChanged fills the rows in peer order.
                    engine.getNetwork().getWifiPeer().connect(i2);
                    wifiStatusText = engine.getContext().getString(R.string.network_connecting);
                    return true;
                }
            }
        }
        if (!wifiPanelButtons.get(2).isHit(0, worldX, worldY)) {
            return false;
        }
        if (dialogOpen) return false;
        if (cameraMover.isActive()) {
            return true;
        }
        cursorPosition.x = 225.0f;
        cursorPosition.y = 160.0f - panelHeight / 2.0f;
        cameraMover.moveTo(cursorPosition);
        setState(1);
        connectionMode = -1;
        return true;
    }

    public void refreshOptionLabels() {
        // newGameButtons 22, 23 and 24 must be TCUIBaseText, otherwise the cast throws.
        TCUIBaseText fastText = (TCUIBaseText) newGameButtons.get(22);
        if (rebelloRule) {
            fastText.setText(engine.getContext().getString(R.string.menu_gx_yes));
        } else {
            fastText.setText(engine.getContext().getString(R.string.menu_gx_no));
        }

        TCUIBaseText networkText = (TCUIBaseText) newGameButtons.get(23);
        if (napulaRule) {
            networkText.setText(engine.getContext().getString(R.string.menu_gx_yes));
        } else {
            networkText.setText(engine.getContext().getString(R.string.menu_gx_no));
        }

        TCUIBaseText hardText = (TCUIBaseText) newGameButtons.get(24);
        if (sbarazzinoRule) {
            hardText.setText(engine.getContext().getString(R.string.menu_gx_yes));
        } else {
            hardText.setText(engine.getContext().getString(R.string.menu_gx_no));
        }
    }

    /**
     * Sizes the dialog to the display's full width and 66 percent of its height. On a 1080 by 1920
     * display that is 1080 by 1267.
     */
    public void sizeDialogWindow(AlertDialog dialog) {
        Display display = ((WindowManager) engine.getContext().getSystemService("window")).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        dialog.getWindow().setLayout(point.x, (int) (point.y * 0.66f));
    }

    /**
     * Rewrites every option and sound label from the current fields.
     */
    public void refreshAll() {
        updateCountLabel();
        updateDifficultyLabel();
        refreshOptionLabels();
        updateSoundLabels();
        clearPanels();
    }

    /**
     * Only down events reach the handlers, and only while the camera is still. The handler for
     * currentState gets the touch in menu coordinates, and a click plays when it returns true. It
     * returns true only for a pointer index above 1, and false on every other path.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (cameraMover != null && !cameraMover.isActive()) {
            if (selectedButton != null) {
                selectedButton.setMaterial(arrowRightImage);
            }

            // pointer index is stored in the second byte of the action
            int pointerIndex = (motionEvent.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

            if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_DOWN) {
                if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_POINTER_DOWN) {
                    return false;
                }
            }
            // Pointers 0 and 1 are handled. A higher pointer index is consumed without any action.
            if (pointerIndex <= 1) {
                if (InterstitialScreen.bannerVisible) return false;
            } else {
                return true;
            }

            // Converts pixels to menu units. Y is flipped against the stored screen height
            // (screenHeight) because touch Y grows downward. For example, on a 1080x1920 screen
            // pixelsPerUnitX is 12, so x=540 gives 45.
            float screenX = motionEvent.getX(pointerIndex) / pixelsPerUnitX;
            float screenY = (screenHeight - motionEvent.getY(pointerIndex)) / pixelsPerUnitY;
            // World coordinates add the lower-left corner of the view: x = camera x - 45 and y =
            // camera y - panelHeight / 2. Example: camera at (225, 80), panelHeight 160 and a
            // touch at (540, 960) on a 1080 by 1920 screen give (225, 80).
            float worldX = (cameraMover.getCamera().position.x - 45.0f) + motionEvent.getX(pointerIndex) / pixelsPerUnitX;
            float worldY = (cameraMover.getCamera().position.y - panelHeight / 2.0f) + (screenHeight - motionEvent.getY(pointerIndex)) / pixelsPerUnitY;

            switch (currentState) {
                case 0:
                    if (onMenuTap((int) screenX, (int) screenY, (int) worldX, (int) worldY)) {
                        engine.getAudio().play(clickSound);
                        break;
                    }
                    break;
                case 1:
                    if (onLobbyTap((int) screenX, (int) screenY, (int) worldX, (int) worldY)) {
                        engine.getAudio().play(clickSound);
                        break;
                    }
                    break;
                case 2:
                    if (handleSettingsTouch((int) screenX, (int) screenY, (int) worldX, (int) worldY)) {
                        engine.getAudio().play(clickSound);
                        break;
                    }
                    break;
                case 3:
                    if (onOptionsTap((int) screenX, (int) screenY, (int) worldX, (int) worldY)) {
                        engine.getAudio().play(clickSound);
                        break;
                    }
                    break;
                // State 4 has no handler.
                case 4:
                default:
                    break;
                case 5:
                    if (onNetworkPanelTap((int) screenX, (int) screenY, (int) worldX, (int) worldY)) {
                        engine.getAudio().play(clickSound);
                        break;
                    }
                    break;
                case 6:
                    if (handleConnectionTouch((int) screenX, (int) screenY, (int) worldX, (int) worldY)) {
                        engine.getAudio().play(clickSound);
                        break;
                    }
                    break;
                case 7:
                    if (handleProfileTouch((int) screenX, (int) screenY, (int) worldX, (int) worldY)) {
                        engine.getAudio().play(clickSound);
                        break;
                    }
                    break;
                case 8:
                    if (handleGameSettingsTouch((int) screenX, (int) screenY, (int) worldX, (int) worldY)) {
                        engine.getAudio().play(clickSound);
                        break;
                    }
                    break;
                case 9:
                    if (onReadyTap((int) screenX, (int) screenY, (int) worldX, (int) worldY)) {
                        engine.getAudio().play(clickSound);
                        break;
                    }
                    break;
                case 10:
                    if (handleGamePlayTouch((int) screenX, (int) screenY, (int) worldX, (int) worldY)) {
                        engine.getAudio().play(clickSound);
                        break;
                    }
                    break;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * deviceLabels, deviceNames and deviceAddresses must already be non-null. Each call appends eight more
     * entries to each list.
     */
    public final void createLobbyWidgets() {
        // The Bluetooth panel widgets sit around x 4050. The rows run from y 450 to 1150 in steps
        // of 100.
        btButtonImage = engine.getUiBuilder().addImage(
                "btbtn", this.btMaterial,
                this.btGroup,
                new Vector2(3610.0f, 1290.0f),
                new Vector2(150.0f, 150.0f)
        );

        btStatusLabel = engine.getUiBuilder().addText(
                "testo", this.mainShader,
                this.btGroup,
                new Vector2(4050.0f, 1275.0f),
                new Vector2(48.0f, 48.0f),
                "justify", "Shonar Bangla",
                engine.getContext().getString(R.string.network_btbegin)
        );

        btStatusText = engine.getContext().getString(R.string.network_btbegin);

        btSelectedLabel = engine.getUiBuilder().addText(
                "testo1", this.mainShader,
                this.btGroup,
                new Vector2(4050.0f, 300.0f),
                new Vector2(96.0f, 96.0f),
                "justify", "Shonar Bangla",
                "-----"
        );
        btSelectedText = "-----";

        for (int i = 0; i < 8; i++) {
            deviceLabels.add(engine.getUiBuilder().addText(
                    "testo1", this.mainShader,
                    this.btGroup,
                    new Vector2(4050.0f, i * 100 + 450),
                    new Vector2(96.0f, 96.0f),
                    "justify", "Shonar Bangla",
                    "-----"
            ));
            deviceNames.add(new String("-----"));
            deviceAddresses.add(new String(""));
            engine.getUiBuilder().register(deviceLabels.get(i));
        }

        engine.getUiBuilder().register(btStatusLabel);
        engine.getUiBuilder().register(btSelectedLabel);
    }

    /**
     * Called every frame. It hides all ten panels and lights the one for currentState, and during
     * a slide also the one for previousState, so both show while the camera moves. States above 4
     * map to index state - 1, so state 9 lights pregamePanel at index 8, and states 4 and 5 both
     * map to the Wi-Fi panel.
     */
    public void showStatePanels() {
        for (int i = 0; i < panels.size(); i++) {
            this.panels.get(i).setVisible(false);
        }
        if (currentState > 4) {
            panels.get(currentState - 1).setVisible(true);
        } else {
            panels.get(currentState).setVisible(true);
        }
        if (previousState == -1) {
            return;
        }
        // Once the scroller has finished, dirty is set and the pending panel is lit as well. While
        // it is still moving, one pass uses up dirty to light it, and the next pass clears
        // previousState.
        if (!cameraMover.isDone()) {
            if (!dirty) {
                previousState = -1;
                return;
            }
            dirty = false;
        } else {
            dirty = true;
        }
        if (previousState > 4) {
            panels.get(previousState - 1).setVisible(true);
        } else {
            panels.get(previousState).setVisible(true);
        }
    }

    /**
     * Example: 1080 by 1920 gives 1920 * 9 / 1080 = 16, so panelHeight is 160. 1200 by 1920 gives
     * 14.4, raised to 15, so 150. Any ratio lands panelHeight between 150 and 160.
     */
    @Override
    public boolean resize(int width, int height) {
        // screenHeight holds the last applied height, so a resize with an unchanged height keeps the
        // current cameras.
        if (screenHeight == height) {
            return true;
        }
        float floor = (height * 9.0f) / width;
        if (floor < 15.0f) {
            floor = 15.0f;
        }
        if (floor > 16.0f) {
            floor = 16.0f;
        }
        panelHeight = (float) Math.floor(10.0f * floor);
        // Both cameras are replaced, and cameraMover is pointed at the new one only if it
        // already exists.
        camera = new GameCamera(90, (int) panelHeight);
        if (cameraMover != null) {
            this.cameraMover.setCamera(this.camera);
        }
        this.camera.position.set(45.0f, 80.0f, 30.0f);
        camera.far = 100.0f;
        secondCamera = new GameCamera(90, (int) panelHeight);
        secondCamera.position.set(45.0f, 80.0f, 30.0f);
        secondCamera.far = 100.0f;
        camera.setViewport(90.0f, panelHeight);
        // The final position centers the camera on the main panel at (45, 160 - panelHeight / 2),
        // which keeps the top of the view at y 160.
        camera.position.set(45.0f, 160.f - (panelHeight / 2.0f), 30.0f);
        camera.far = 100.0f;
        secondCamera.setViewport(90.0f, panelHeight);
        secondCamera.position.set(45.0f, 160.f - (panelHeight / 2.0f), 30.0f);
        secondCamera.far = 100.0f;
        camera.update();
        secondCamera.update();
        screenWidth = width;
        screenHeight = height;
        // pixelsPerUnitX and pixelsPerUnitY are pixels per world unit and are used by onTouch to convert touch
        // points.
        pixelsPerUnitX = width / 90.0f;
        pixelsPerUnitY = height / panelHeight;
        return true;
    }

    /**
     * A new helper clears any pending sign-in refresh.
     */
    @Override
    public void setGameHelper(com.google.example.games.basegameutils.GameHelper help) {
        super.setGameHelper(help);
        signInChanged = false;
    }

    /**
     * Called once in activate, before the card preview image uses cardPreviewMaterial.
     */
    public final void createCardPreviewMaterial() {
        Texture bitmapByKey = getPreviewTexture();
        // Uses the texture for the cardTypeIndex at call time, bound to unit 0.
        TextureUnit textureUnit = new TextureUnit(bitmapByKey, 0);
        cardPreviewMaterial = engine.getMaterialManager().createMaterial(
                "cardpreviewmat", this.mainShader,
                textureUnit
        );
    }

    public void loadAvatarImage(int i, int avaIndex) {
        String avatarPath;
        // 0 selects male avatars and any other value female. For example, (1, 3) loads
        // avatars/fem3.png into opponentAvatarMaterial's first texture.
        if (i == 0) {
            avatarPath = "avatars/mal";
        } else {
            avatarPath = "avatars/fem";
        }
        engine.getTextureCache().addAssetBitmap(
                this.opponentAvatarMaterial.payload.units.get(0).texture,
                avatarPath + Integer.toString(avaIndex) + ".png"
        );
    }

    /**
     * Before activate, mainButtons is still the empty list from the constructor, so the size check
     * skips the badge.
     */
    @Override
    public void refreshToggleState() {
        if (mainButtons != null && mainButtons.size() > 16) {
            UiElement badge = mainButtons.get(16);
            if (badge != null && engine != null) {
                if (UpdatePrefs.hasNewBadge(engine.getContext())) {
                    mainButtons.get(16).setVisible(true);
                } else {
                    mainButtons.get(16).setVisible(false);
                }
            }
        }
        super.refreshToggleState();
    }

    /**
     * Same mapping as loadPreviewImage. An index outside 0 to 12 leaves only the folder path.
     */
    public final Texture getPreviewTexture() {
        TextureCache cache = engine.getTextureCache();
        String previewPath;
        if (cardTypeIndex == 0) {
            previewPath = "previews/" + "pokerprev.png";
        } else if (cardTypeIndex == 1) {
            previewPath = "previews/" + "tuscanprev.png";
        } else if (cardTypeIndex == 2) {
            previewPath = "previews/" + "naplesprev.png";
        } else if (cardTypeIndex == 3) {
            previewPath = "previews/" + "siciprev.png";
        } else if (cardTypeIndex == 4) {
            previewPath = "previews/" + "romaprev.png";
        } else if (cardTypeIndex == 5) {
            previewPath = "previews/" + "piaceprev.png";
        } else if (cardTypeIndex == 6) {
            previewPath = "previews/" + "triesteprev.png";
        } else if (cardTypeIndex == 7) {
            previewPath = "previews/" + "trentoprev.png";
        } else if (cardTypeIndex == 8) {
            previewPath = "previews/" + "lombaprev.png";
        } else if (cardTypeIndex == 9) {
            previewPath = "previews/" + "sardeprev.png";
        } else if (cardTypeIndex == 10) {
            previewPath = "previews/" + "treviprev.png";
        } else if (cardTypeIndex == 11) {
            previewPath = "previews/" + "genovaprev.png";
        } else if (cardTypeIndex == 12) {
            previewPath = "previews/" + "piemonteprev.png";
        } else {
            previewPath = "previews/";
        }
        return cache.loadBitmapByKey(previewPath);
    }

    public void setFlagImage(String flagName) {
        // For example, "it" loads flags/it.png into opponentFlagMaterial's first texture.
        engine.getTextureCache().addAssetBitmap(
                this.opponentFlagMaterial.payload.units.get(0).texture,
                "flags/" + flagName + ".png"
        );
    }

    public final Texture getPolarTexture() {
        return engine.getTextureCache().loadBitmapByKey("elems/polar2.jpg");
    }

    /**
     * Loads the male or female avatar sheet into the avatar grid material in place.
     * renderWithUpdate calls it when gridGender changes.
     */
    public final void updateAllAvatarImage() {
        if (gridGender == 0) {
            engine.getTextureCache().addAssetBitmap(
                    this.avatarGridMaterial.payload.units.get(0).texture,
                    "elems/allmal.png"
            );
        } else {
            engine.getTextureCache().addAssetBitmap(
                    this.avatarGridMaterial.payload.units.get(0).texture,
                    "elems/allfem.png"
            );
        }
    }

    public final Texture getUnknownAvatarTexture() {
        return engine.getTextureCache().loadTextureFromAssets(
                "pregameava",
                "avatars/ava_unk.png"
        );
    }

    public final void updateAllElemImage() {
        // For example, countryPage 2 loads elems/all-2.png.
        engine.getTextureCache().addAssetBitmap(
                this.countryGridMaterial.payload.units.get(0).texture,
                "elems/all-" + Integer.toString(this.countryPage) + ".png"
        );
    }

    /**
     * The per-frame update. It applies flags and pending texts set by callbacks, drives the
     * handshake, seed and ready steps of a link, runs the fades, reloads textures whose source
     * index changed, updates panel visibility and the camera move, and then lets the base class
     * draw.
     */
    @Override
    public boolean renderWithUpdate(GL10 gl) {
        // paused is a shared flag. The first frame after it is set calls onStartHook once and
        // clears it.
        if (InterstitialScreen.paused) {
            onStartHook();
            InterstitialScreen.paused = false;
        }
        // Index 12 of gpButtons must be the invites label. The count text is rebuilt only
        // when needsRefresh is raised.
        if (InterstitialScreen.needsRefresh == true) {
            ((TCUIBaseText) gpButtons.get(12)).
                    setText(Integer.toString(InterstitialScreen.pendingAdCount) + " "
                    + engine.getContext().getString(R.string.menu_gp_invites));
            InterstitialScreen.needsRefresh = false;
        }
        // The snapshot manager is created on the first frame. After that, any frame on which
        // isLoaded reports true merges the snapshot into stats and achievements, saves both
        // locally and, when signed in, pushes them to the Games services.
        if (this.snapshotManager == null) {
            this.snapshotManager = new SnapshotSaveManager(gameHelper, engine);
        } else if (this.snapshotManager.isLoaded()) {
            this.snapshotManager.merge(this.playerStats, AppData.getInstance());
            this.updateStatsText();
            this.updateAchievementImages();
            this.playerStats.save(engine.getSharedPreferences("stats"));
            AppData.getInstance().save(engine.getSharedPreferences("achi"));
            if (this.gameHelper.isSignedIn()) {
                this.loadAchievements();
                this.submitLeaderboardScores();
            }
        }
        if (this.snapshotManager.isStarted() == false) {
            this.snapshotManager.start(this.playerStats, AppData.getInstance());
        }
        this.gameHelper.isSignedIn();
        // signInChanged is a one-shot flag. The pregame button 1 label depends on the sign-in
        // state at that moment.
        if (this.signInChanged == true) {
            this.signInChanged = false;
            if (this.gameHelper.isSignedIn()) {
                enableAutoLogin();
                if (this.snapshotManager.isOpen() == false) {
                    this.snapshotManager.open();
                }
                ((TCUIBaseText) this.multiButtons.get(1)).
                        setText(engine.getContext().getString(R.string.menu_m_gp_opt));
            } else {
                ((TCUIBaseText) this.multiButtons.get(1)).setText(engine.getContext().getString(R.string.menu_m_gp));
            }
        }
        if (this.opponentResetPending == true) {
            this.resetOpponentView();
            this.opponentResetPending = false;
        }
        // Pending pregame, Bluetooth and Wi-Fi texts are applied here, each only while its panel
        // is current or being left.
        this.showPregameStatus();
        this.refreshBluetoothTexts();
        this.refreshWifiTexts();
        // Both seeds known: the higher one starts; on a tie a new seed is drawn
        if ((this.remoteSeed != -1) && (this.localSeed != -1) && (this.serverChosen == false)) {
            // A tie, say both 700, clears both seeds and asks for a new local seed to be sent.
            if (this.remoteSeed == this.localSeed) {
                this.remoteSeed = -1;
                this.localSeed = -1;
                this.needSeedSend = true;
            } else {
                this.serverChosen = true;
                if (this.remoteSeed > this.localSeed) {
                    serverMulti = 0;
                    this.pregameStatusText = engine.getContext().getString(R.string.pregame_start);
                } else {
                    serverMulti = 1;
                    this.pregameStatusText = engine.getContext().getString(R.string.pregame_start);
                }
                saveMultiplayerSettings();
            }
        }
        // The fade into the game starts only once READY^ has been both sent and received.
        if ((readyReceived == true) && (this.readySent == true)) {
            this.fadingOut = true;
        }
        // profileReceived is one-shot. pregameWidgets must keep the name label at size-3 and the
        // country label at size-5, counted from the end, so these stay valid if entries are added
        // before them.
        if (this.profileReceived == true) {
            ((TCUIBaseText) this.pregameWidgets.get(this.pregameWidgets.size() - 3)).
                    setText(truncateName(this.opponentName));
            this.setFlagImage(this.opponentCountry);
            Locale locale = new Locale("en", this.opponentCountry.toUpperCase(Locale.US));
            if (AssoPigliatutto.isItalian == true) {
                locale = new Locale("it", this.opponentCountry.toUpperCase(Locale.ITALY));
            }
            String displayName = locale.getDisplayCountry(locale);
            if (displayName.length() > 35) {
                displayName = displayName.substring(0, 32) + "..";
            }
            ((TCUIBaseText) this.pregameWidgets.
                    get(this.pregameWidgets.size() - 5)).
                    setText(displayName);
            this.loadAvatarImage(this.opponentGender, this.opponentAvatar);
            this.saveMultiplayerSettings();
            this.profileReceived = false;
        }
        // The handshake runs only while the camera is still. Until the peer has answered, OK^1
        // goes out once a second.
        if (this.profilePending == true && this.cameraMover.isActive() == false) {
            if (this.remoteReady == false) {
                this.handshakeTimer = this.handshakeTimer + this.smoothedFrameTime;
                if (this.handshakeTimer > 1000.0f) {
                    // Subtracting 1000 instead of zeroing keeps the leftover, so the one-second
                    // cadence does not drift. For example, 1016 ms becomes 16 ms. The same
                    // handshakeTimer also times the profile and seed sends.
                    this.handshakeTimer = this.handshakeTimer - 1000.0f;
                    this.sendNetworkMessage("OK^1");
                }
            } else {
                this.handshakeTimer = this.handshakeTimer + this.smoothedFrameTime;
                if (this.handshakeTimer > 1000.0f) {
                    // Option bits are rebelloRule = 1, napulaRule = 2 and sbarazzinoRule = 4. For
                    // example, re bello plus sbarazzino sends 5.
                    int flags = 0;
                    if (this.rebelloRule == true) {
                        flags += 1;
                    }
                    if (this.napulaRule == true) {
                        flags += 2;
                    }
                    if (this.sbarazzinoRule == true) {
                        flags += 4;
                    }
                    // and the target points above them (to 11 points, re bello plus sbarazzino sends
                    // 93): the rules of a link match (GameScreen)
                    flags += this.gamesToWin * 8;
                    // The fields are joined by percentSign in the order parseMatchInfo reads them:
                    // name, country, gender, avatar number, option word.
                    this.sendNetworkMessage(this.playerName + percentSign + this.playerCountry + percentSign
                            + Integer.toString(this.lastAvatarGender) + percentSign
                            + Integer.toString(this.lastAvatarIndex) + percentSign
                            + Integer.toString(flags));
                    this.profilePending = false;
                    this.handshakeTimer = 0;
                    this.needSeedSend = true;
                }
            }
        }
        // The profile send above resets handshakeTimer to 0 and raises needSeedSend, so the seed goes
        // out about one second after the profile. The seed is only drawn while serverChosen is false
        // and the panel has stopped moving.
        if (((this.needSeedSend == true) && (this.serverChosen == false)) && (this.cameraMover.isActive() == false)) {
            this.handshakeTimer = this.handshakeTimer + this.smoothedFrameTime;
            if (this.handshakeTimer > 1000.0f) {
                this.handshakeTimer = this.handshakeTimer - 1000.0f;
                // The local seed lies in 0..99999 and is kept in localSeed, so it can be
                // compared once the other side's seed is in remoteSeed. A tie clears both
                // and sends a fresh seed.
                this.localSeed = new Random().nextInt(100000);
                this.sendNetworkMessage("SERV^" + Integer.toString(this.localSeed));
                this.needSeedSend = false;
            }
        }
        // Bluetooth work deferred from callbacks. btVisible starts a search, and btEnabled first
        // clears the eight slots.
        if (this.btVisible == true) {
            engine.getNetwork().getBluetooth().startSearch();
            this.btVisible = false;
            this.btStatusText = engine.getContext().getString(R.string.network_search);
        }
        if (this.btEnabled == true) {
            foundDevices = 0;
            for (int i = 0; i < 8; i++) {
                this.deviceNames.set(i, "-----");
                this.deviceAddresses.set(i, "");
            }
            engine.getNetwork().getBluetooth().startSearch();
            this.btStatusText = engine.getContext().getString(R.string.network_search);
            btEnabled = false;
        }
        // On the main panel the fade rises by smoothedFrameTime / 750 ms each frame, so it reaches
        // 1 in 0.75 s. At 16 ms per frame that is about 47 frames.
        if (this.currentState == 0) {
            if (GlSceneRenderer.fade < 1.0f) {
                GlSceneRenderer.fade = GlSceneRenderer.fade + this.smoothedFrameTime / 1000.0f / 0.75f;
                if (GlSceneRenderer.fade >= 1.0f) {
                    GlSceneRenderer.fade = 1.0f;
                }
            }
        }
        if (this.fadingOut == true) {
            if (GlSceneRenderer.fade > 0.0f) {
                GlSceneRenderer.fade = GlSceneRenderer.fade - this.smoothedFrameTime / 1000.0f / 0.75f;
                // Reaching full black is what ends the screen: launchTarget is set to 1 and pendingEnter
                // is raised.
                if (GlSceneRenderer.fade <= 0.00f) {
                    GlSceneRenderer.fade = 0.00f;
                    this.launchTarget = 1;
                    pendingEnter = true;
                }
            }
        }
        // Texture swaps happen here. Each check compares a value with its last copy, reloads the
        // matching texture in place, then updates the copy.
        if (this.lastGridGender != this.gridGender) {
            this.updateAllAvatarImage();
            this.lastGridGender = this.gridGender;
        }
        if (this.oldCardTypeIndex != this.cardTypeIndex) {
            this.loadPreviewImage();
            this.oldCardTypeIndex = this.cardTypeIndex;
        }
        if (this.oldTableIndex != this.tableIndex) {
            this.updateBoardPreview();
            this.oldTableIndex = this.tableIndex;
        }
        if (this.oldBackIndex != this.backIndex) {
            this.updateBackPreview();
            this.oldBackIndex = this.backIndex;
        }
        if (this.lastCountryPage != this.countryPage) {
            this.updateAllElemImage();
            this.lastCountryPage = this.countryPage;
        }
        if ((this.lastAvatarIndex != this.avatarIndex)
                || (this.lastAvatarGender != this.playerGender)) {
            this.updateAvatarImage();
            this.lastAvatarGender = this.playerGender;
            this.lastAvatarIndex = this.avatarIndex;
        }
        // lastPlayerCountry and displayCountryName must be non-null before the first frame, because
        // equalsIgnoreCase is called on them.
        if (this.lastPlayerCountry.equalsIgnoreCase(this.playerCountry) == false) {
            this.updateFlagImage();
            this.lastPlayerCountry = this.playerCountry;
        }
        if (this.displayCountryName.equalsIgnoreCase(this.countryDisplay) == false) {
            // updateCountryText may shorten countryDisplay in place, so copying it afterwards makes
            // the next frame's comparison match. Without that, the update would repeat every
            // frame.
            this.updateCountryText();
            this.displayCountryName = this.countryDisplay;
        }
        // Panel visibility is refreshed after the state changes above, and then the camera move
        // advances by the frame time in seconds.
        this.showStatePanels();

        this.cameraMover.update(this.smoothedFrameTime / 1000.0f);
        super.renderWithUpdate(gl);
        return true;
    }

    /**
     * Shows the badge in mainButtons 16 without checking UpdatePrefs.
     */
    @Override
    public void onPostUpdate() {
        this.mainButtons.get(16).setVisible(true);
    }

    public final Texture getPregameFlagImage() {
        return engine.getTextureCache().loadTextureFromAssets("pregameflag", "flags/flag_unk.png");
    }

    public void updateAchievementImages() {
        // achievementImages must have at least as many entries as AppData. Each image reloads into
        // its existing texture id. Locked icons use the "g" file, for example key "x" gives
        // "achieve/xg.png".
        for (int i = 0; i < AppData.getInstance().count(); i++) {
            if (AppData.getInstance().getItem(i).unlocked == true) {
                engine.getTextureCache().addAssetBitmap(
                        ((TCUIImageRel) this.achievementImages.get(i)).getMaterial().payload.units.get(0).texture,
                        "achieve/" + AppData.getInstance().getItem(i).key + ".png");
            } else {
                engine.getTextureCache().addAssetBitmap(
                        ((TCUIImageRel) this.achievementImages.get(i)).getMaterial().payload.units.get(0).texture,
                        "achieve/" + AppData.getInstance().getItem(i).key + "g.png");
            }
        }
    }

    public final Texture getArrowRightImage() {
        return engine.getTextureCache().loadBitmapByKey("elems/ArrowDX.png");
    }

    public void updateStatsText() {
        String categoryText;
        // optionIndex 0 to 4 are single-player categories and index the per-category arrays. 5 is
        // multiplayer and 6 is online. Above 6, only row 2 is set. Points always include
        // achiScore.
        if (this.optionIndex <= 4) {
            categoryText = engine.getContext().getString(R.string.menu_gl_nb);
            if (this.optionIndex == 1) {
                categoryText = engine.getContext().getString(R.string.menu_gl_ea);
            } else if (this.optionIndex == 2) {
                categoryText = engine.getContext().getString(R.string.menu_gl_me);
            } else if (this.optionIndex == 3) {
                categoryText = engine.getContext().getString(R.string.menu_gl_hd);
            } else if (this.optionIndex == 4) {
                categoryText = engine.getContext().getString(R.string.menu_gl_ch);
            }
            ((TCUIBaseText) this.statsElements.get(2)).setText(engine.getContext().getString(R.string.menu_st_single));
            ((TCUIBaseText) this.statsElements.get(3)).setText(categoryText);
            ((TCUIBaseText) this.statsElements.get(4)).
                    setText(engine.getContext().getString(R.string.menu_st_tgames) + " "
                    + Integer.toString(this.playerStats.gamesPerLevel[this.optionIndex]));
            ((TCUIBaseText) this.statsElements.get(5)).
                    setText(engine.getContext().getString(R.string.menu_st_won) + " "
                    + Integer.toString(this.playerStats.wonPerLevel[this.optionIndex]));
            ((TCUIBaseText) this.statsElements.get(6)).
                    setText(engine.getContext().getString(R.string.menu_st_lost) + " "
                    + Integer.toString(this.playerStats.lostPerLevel[this.optionIndex]));
            ((TCUIBaseText) this.statsElements.get(7)).
                    setText(engine.getContext().getString(R.string.menu_st_points) + " "
                    + Integer.toString(this.playerStats.pointsPerLevel[this.optionIndex] + this.playerStats.achiScore));
        } else {
            // States 5 and 6 both start from the online title, and 5 replaces it with the
            // multiplayer title.
            categoryText = engine.getContext().getString(R.string.menu_st_online);
            if (this.optionIndex == 5) {
                categoryText = engine.getContext().getString(R.string.menu_st_multi);
            }
            ((TCUIBaseText) this.statsElements.get(2)).setText(categoryText);
            if (this.optionIndex == 5) {
                ((TCUIBaseText) this.statsElements.get(3)).setText("");
                ((TCUIBaseText) this.statsElements.get(4)).
                        setText(engine.getContext().getString(R.string.menu_st_tgames) + " "
                        + Integer.toString(this.playerStats.multiGames));
                ((TCUIBaseText) this.statsElements.get(5)).
                        setText(engine.getContext().getString(R.string.menu_st_won) + " "
                        + Integer.toString(this.playerStats.multiGamesWon));
                ((TCUIBaseText) this.statsElements.get(6)).
                        setText(engine.getContext().getString(R.string.menu_st_lost) + " "
                        + Integer.toString(this.playerStats.multiGamesLost));
                ((TCUIBaseText) this.statsElements.get(7)).
                        setText(engine.getContext().getString(R.string.menu_st_points) + " "
                        + Integer.toString(this.playerStats.multiPoints + this.playerStats.achiScore));
            } else if (this.optionIndex == 6) {
                ((TCUIBaseText) this.statsElements.get(3)).setText("");
                ((TCUIBaseText) this.statsElements.get(4)).
                        setText(engine.getContext().getString(R.string.menu_st_tgames) + " "
                        + Integer.toString(this.playerStats.onlineGames));
                ((TCUIBaseText) this.statsElements.get(5)).
                        setText(engine.getContext().getString(R.string.menu_st_won) + " "
                        + Integer.toString(this.playerStats.onlineGamesWon));
                ((TCUIBaseText) this.statsElements.get(6)).
                        setText(engine.getContext().getString(R.string.menu_st_lost) + " "
                        + Integer.toString(this.playerStats.onlineGamesLost));
                ((TCUIBaseText) this.statsElements.get(7)).
                        setText(engine.getContext().getString(R.string.menu_st_points) + " "
                        + Integer.toString(this.playerStats.onlinePoints + this.playerStats.achiScore));
            }
        }
    }

    /**
     * Copies pending Bluetooth texts and the eight device names to their labels while the
     * Bluetooth panel is current or being left. Label text is compared ignoring case.
     */
    public void refreshBluetoothTexts() {
        if ((this.currentState == 6) ||
                (this.previousState == 6)) {
            if (this.btSelectedText.isEmpty() == false) {
                this.btSelectedLabel.setText(this.btSelectedText);
                this.btSelectedText = "";
            }
            if (this.btStatusText.isEmpty() == false) {
                this.btStatusLabel.setText(this.btStatusText);
                this.btStatusText = "";
            }
            if (this.btButtonText.isEmpty() == false) {
                ((TCUIBaseText) this.btPanelButtons.get(1)).setText(this.btButtonText);
                this.btButtonText = "";
            }
            for (int i = 0; i < 8; i++) {
                if (deviceLabels.get(i).getText().equalsIgnoreCase(deviceNames.get(i)) ==
                        false) {
                    deviceLabels.get(i).setText(deviceNames.get(i));
                }
            }
        }
    }

    public final Texture getArrowLeftImage() {
        return engine.getTextureCache().loadBitmapByKey("elems/ArrowSX.png");
    }

    /**
     * Loads the card back preview for backIndex 0 to 2 into backImage's texture in place.
     * renderWithUpdate calls it on change. Any other index leaves only the folder path.
     */
    public final void updateBackPreview() {
        String finalPath = "previews/";
        if (this.backIndex == 0) {
            finalPath = finalPath + "retroredprev.png";
        }
        if (this.backIndex == 1) {
            finalPath = finalPath + "retroblaprev.png";
        }
        if (this.backIndex == 2) {
            finalPath = finalPath + "retrobluprev.png";
        }
        engine.getTextureCache().addAssetBitmap(this.backImage.payload.units.get(0).texture, finalPath);
    }

    /**
     * Tears down whatever link is active, without moving the camera. It leaves a notify game,
     * clears an online game, or stops Wi-Fi or Bluetooth and resets that panel and the handshake.
     */
    public void handleMenuSelection() {
        if ((this.kolyGame == true) && (this.connectionMode == -1)) {
            this.leaveKolyGame();
        } else if ((this.onlineGame == true) && (this.connectionMode == -1)) {
            this.clearOnlineGame();
        } else if (this.connectionMode == 0) {
            this.stopNetworkServices();
            this.resetWifi();
            this.resetGameState();
        } else if (this.connectionMode == 1) {
            this.stopBluetoothService();
            this.resetOpponents();
            this.resetGameState();
        }
    }

    public final Texture getFrameImage() {
        return engine.getTextureCache().loadBitmapByKey("elems/frameprof2.png");
    }

    /**
     * Loads the board preview for tableIndex 0 to 4 into boardPreviewImage's texture in place.
     * renderWithUpdate calls it when tableIndex changes.
     */
    public final void updateBoardPreview() {
        String finalPath = "previews/";
        if (this.tableIndex == 0) {
            finalPath = finalPath + "azureprev.png";
        }
        if (this.tableIndex == 1) {
            finalPath = finalPath + "bluprev.png";
        }
        if (this.tableIndex == 2) {
            finalPath = finalPath + "greenprev.png";
        }
        if (this.tableIndex == 3) {
            finalPath = finalPath + "redprev.png";
        }
        if (this.tableIndex == 4) {
            finalPath = finalPath + "woodprev.png";
        }
        engine.getTextureCache().addAssetBitmap(this.boardPreviewImage.payload.units.get(0).texture, finalPath);
    }

    /**
     * Leaves the pregame panel for the panel the link came from and tears the link down. With
     * panelHeight 160, a notify game goes to the lobby (225, 80), an online game to game-play
     * (225, 240), Wi-Fi to (225, -80) and Bluetooth to (405, 80).
     */
    public void layoutSelectedOption() {
        if ((this.kolyGame == true) && (this.connectionMode == -1)) {
            this.leaveKolyGame();
            this.cursorPosition.x = 225;
            this.cursorPosition.y = 160 - (this.panelHeight / 2);
            this.setState(1);
            this.cameraMover.moveTo(this.cursorPosition);
            return;
        }
        if ((this.onlineGame == true) && (this.connectionMode == -1)) {
            this.clearOnlineGame();
            this.cursorPosition.x = 225;
            this.cursorPosition.y = 160 - (this.panelHeight / 2) + 160;
            this.setState(10);
            this.cameraMover.moveTo(this.cursorPosition);
            return;
        }
        if (this.connectionMode == 0) {
            this.cursorPosition.x = 225;
            this.cursorPosition.y = 160 - (this.panelHeight / 2) - 160;
            this.setState(5);
            this.stopNetworkServices();
            this.resetWifi();
        } else if (this.connectionMode == 1) {
            this.cursorPosition.x = 405;
            this.cursorPosition.y = 160 - (this.panelHeight / 2);
            this.setState(6);
            this.stopBluetoothService();
            this.resetOpponents();
        }
        this.cameraMover.moveTo(this.cursorPosition);
    }

    public final Texture getAllMalImage() {
        return engine.getTextureCache().loadBitmapByKey("elems/allmal.png");
    }

    /**
     * Loads the player's avatar file into avatarMaterial's texture in place, so the profile image
     * and the pregame image both change.
     */
    public final void updateAvatarImage() {
        String finalPath = null;
        if (this.playerGender == 0) {
            finalPath = "avatars/mal";
        } else {
            finalPath = "avatars/fem";
        }
        finalPath = finalPath + Integer.toString(this.avatarIndex) + ".png";
        engine.getTextureCache().addAssetBitmap(this.avatarMaterial.payload.units.get(0).texture, finalPath);
    }

    /**
     * Shows an invitation prompt. The positive button opens the invitations and sets
     * bannerVisible, which blocks touches and the back key while it is set.
     */
    @Override
    public void onExit() {
        this.dialogOpen = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(engine.getContext());
        builder.setCancelable(true)
                .setMessage(engine.getContext().getString(R.string.gpg_invite))
                .setPositiveButton(engine.getContext().getString(R.string.gpg_invite_see),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                GameMenuScreen.this.showInvitations();
                InterstitialScreen.bannerVisible = true;
                GameMenuScreen.this.dialogOpen = false;
            }
        }).setNegativeButton(engine.getContext().getString(R.string.gpg_invite_later),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                GameMenuScreen.this.dialogOpen = false;
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dlgInt) {
                GameMenuScreen.this.dialogOpen = false;
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Copies pregameStatusText to pregameWidgets 4 while the pregame panel is current or being
     * left, then clears it.
     */
    public void showPregameStatus() {
        if ((this.currentState == 9) ||
                (this.previousState == 9)) {
            if (this.pregameStatusText.isEmpty() == false) {
                ((TCUIBaseText) this.pregameWidgets.get(4)).setText(this.pregameStatusText);
                this.pregameStatusText = "";
            }
        }
    }

    public final Texture getAllZeroImage() {
        return engine.getTextureCache().loadBitmapByKey("elems/all-0.png");
    }

    public final void updateCountryText() {
        // The stored countryDisplay is shortened itself, not a copy. It is cut at 32 characters
        // plus "..". Profile element 4 and the label at size-6 in pregameWidgets show the same
        // text.
        if (this.countryDisplay.length() > 35) {
            this.countryDisplay = this.countryDisplay.substring(0, 32) + "..";
        }
        ((TCUIBaseText) this.profileElements.get(4)).setText(this.countryDisplay);
        ((TCUIBaseText) this.pregameWidgets.get(this.pregameWidgets.size() - 6)).setText(this.countryDisplay);
    }

}
