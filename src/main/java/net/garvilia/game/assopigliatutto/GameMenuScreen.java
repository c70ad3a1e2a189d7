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
import render.RenderQueue;
import camera.GameCamera;
import zenvadex.SnapshotSaveManager;
import cursor.UnitController;
import gl.texture.Texture;
import gl.texture.TextureCache;
import gl.texture.TextureUnit;
import link.BluetoothLink;
import link.ServerInfo;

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

/**
 * Menu screen: game options, statistics, achievements and multiplayer setup.
 */
public class GameMenuScreen extends InterstitialScreen {

    /**
     * Request codes for activity results. They must stay distinct so each result can be told
     * apart.
     */
    public final static int REQUEST_SIGN_IN = 1000;
    public final static int REQUEST_ACHIEVEMENTS = 16006;
    public final static int REQUEST_LEADERBOARD = 16007;
    public final static int REQUEST_INVITE = 16008;
    public final static int REQUEST_MATCH = 16009;
    public final static int REQUEST_QUICK_MATCH = 16010;
    // multiplayer profile
    public String localeText;
    public String countryCode;
    public int countryIndex;
    public int mulGender;
    public int flagIndex;
    public AlertDialog dialog = null;

    public float offsetX;
    public Vector2 cursorPosition;

    public GameCamera camera = null;

    public GameCamera cardTextureSet = null;

    public ShaderProgram mainLayer = null;
    public ShaderProgram menuShaderMui = null;
    public int menuPhase = 0;

    public int pageIndex = 0;
    // sub states
    public int currentState = 0;
    public int nextState = -1;
    public int tableIndex = 0;
    public int lastBoardPreviewIndex = 0;
    public int backIndex = 0;
    public int cardBackTone = 0;
    // game rules setup
    public int countValue = 11;
    public int difficulty = 0;
    public int connectionMode = -1;
    public int optionIndex = 0;
    public int statsGames = 0;
    public int avatarGender2 = 0;
    public int avatarIndex = 0;
    public String countryCode2 = null;
    public String countryDisplay = null;
    public String playerName = null;
    public int lastAvatarGender = 0;
    public int lastAvatarIndex = 0;
    public String hintText2 = null;
    public String displayCountryName = null;
    public boolean audioEnabled = true;
    public boolean musicEnabled = true;
    public boolean hasNetworkFlagA = false;
    public float offsetY;
    public boolean fastMode = false;
    public boolean hardMode = false;
    public int achievementCount = 0;
    public ArrayList<String> playerNames = null;
    public ArrayList<String> backNames = null;
    public ArrayList<TCUIBaseText> labelTexts = null;
    public TCUIBaseText beginLabel = null;
    public TCUIBaseText statusLabel = null;
    public String pendingMessage = "";
    public CachedPage backgroundImage2 = null;
    public TCUIImageRel avatarImage = null;
    public BluetoothLink flagSprite = null;
    public boolean dialogOpen2 = false;
    public boolean btVisible = false;
    public int listIndex = 0;
    // images
    public TCUIImageRel previewImage = null;
    public CachedPage backgroundTexture = null;
    public TCUIImageRel avatarImage2 = null;
    public TCUIBaseText footerLabel = null;
    public TCUIBaseText cityLabel = null;
    public String statusText = "";
    public ArrayList<String> hintLines = null;
    public ArrayList<TCUIBaseText> achievementLabels = null;
    public ServerInfo achievementManager = null;
    public boolean bluetoothRequested = false;
    public boolean isInviteShown = false;
    public boolean needSeedSend = false;
    public boolean backLoaded = false;
    public RenderQueue achievementsRoot = null;
    public boolean flagLoaded = false;
    public boolean avatarLoaded = false;
    public boolean btRequested = false;
    public boolean gameLoaded = false;
    public boolean hasAvatar = false;
    public int avatarIndexLeft = -1;
    public int avatarIndexRight = -1;
    public int selectedIndex = -1;
    public boolean hasRules = false;
    public boolean btEnabled = false;
    public boolean refreshNeeded = false;
    public ArrayList<UiElement> mainButtons = null;
    public ArrayList<UiElement> buttonsPregame = null;
    public ArrayList<UiElement> audioLabels = null;
    public ArrayList<UiElement> backButtons = null;
    public ArrayList<UiElement> actionButtons = null;
    public ArrayList<UiElement> avatarButtons = null;
    public ArrayList<UiElement> buttonsStart = null;
    public ArrayList<UiElement> buttonsOptions = null;
    public ArrayList<UiElement> choiceButtons = null;
    public ArrayList<UiElement> achButtons = null;
    public ArrayList<UiElement> arrowButtons = null;
    public ArrayList<UiElement> achievementImages = null;
    public ArrayList<UiElement> extraButtons = null;
    public ArrayList<RenderQueue> panels = null;
    public RenderQueue backgroundImage = null;
    public RenderQueue dialogPanelB = null;
    public RenderQueue optionPanel = null;
    public RenderQueue dialogPanelC = null;
    public RenderQueue btGroup = null;
    public RenderQueue footerImage = null;
    public RenderQueue avatarSprite = null;
    public RenderQueue dialogPanelE = null;
    public RenderQueue cardSprite = null;
    public RenderQueue cardPreviewGroup = null;
    public RenderQueue languagePanel = null;
    public CachedPage arrowLeftImage = null;
    public CachedPage arrowRightImage = null;
    public CachedPage avatarSprite2 = null;
    public CachedPage cardTexture = null;
    public CachedPage frameImage = null;
    public CachedPage activeImage = null;
    public CachedPage allAvatarTexture = null;
    public CachedPage boardPreviewSprite = null;
    public CachedPage flagTexture = null;
    public CachedPage allZeroImage = null;
    public CachedPage arrowRightMat = null;
    public CachedPage arrowLeftMat = null;
    public CachedPage cancelButton = null;
    public CachedPage boardPreviewImage = null;
    public CachedPage backImage = null;
    public TCUIImageRel achievementImage = null;
    public boolean avatarLoaded2 = false;
    public String clickLabel = "Click";
    public int avatarGender = 0;
    public int lastRound = 0;
    public int elemIndex = 0;
    public int lastBoardMode = 0;
    public int previewIndex = 0;
    public int hoverIndex = 0;
    public SnapshotSaveManager achievementTracker = null;
    public PlayerStats playerStats = null;
    public boolean canHostLocal = false;
    public boolean canJoinLocal = false;
    public String pendingHost = "";
    public RenderQueue achievementPanel = null;
    public TCUIImageRel brandGpImage = null;
    public boolean achievementsLoaded = false;

    /**
     * Runs when the achievement load finishes. On any status other than STATUS_OK nothing is sent.
     * Each server achievement is matched against every local entry by externalId, ignoring case,
     * so the work grows with the product of the two list sizes.
     */
    public ResultCallback<Achievements.LoadAchievementsResult> achievementsCallback =
            new ResultCallback<Achievements.LoadAchievementsResult>() {
                @Override
                public void onResult(Achievements.LoadAchievementsResult result) {
                    int status = result.getStatus().getStatusCode();
                    if (status == GamesStatusCodes.STATUS_OK) {
                        EntityList acList = AppData.getAchievements();

                        AchievementBuffer buffer = result.getAchievements();
                        for (int i = 0; i < buffer.getCount(); i++) {
                            Achievement ach = buffer.get(i);
                            for (int j = 0; j < acList.count(); j++) {
                                AchievementBase elem = acList.getItem(j);
                                if (elem.externalId.equalsIgnoreCase(ach.getAchievementId())) {
                                    // push the local progress the server does not have yet
                                    int rem = elem.remainingSteps(ach);
                                    // Only a positive remainder is pushed, so a server that is
                                    // already level with or ahead of local progress gets no call.
                                    // A standard achievement is unlocked outright, while an
                                    // incremental one is advanced by exactly rem steps. For
                                    // example, 7 local steps against 4 on the server sends 3.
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
    public String connectingText = "";
    public String bluetoothEnableText = "";
    public String pendingLabel = "";
    public String beginText = "";
    public String networkSearchLabelText = "";
    public boolean inputLocked = false;
    public boolean dialogOpen = false;
    public boolean achievementsDone = false;
    public boolean dirty = false;
    public UnitController backgroundSprite = null;
    public float tickerTime = 0;
    public boolean fadingOut = false;
    public float sendDelay = 0;
    public float panelHeight = 160;
    public GameSettings scoreCounter;


    /**
     * Sets up the cameras, the UI lists and the render panels.
     */
    public GameMenuScreen() {
        camera = new GameCamera(90, 140);
        camera.position.set(45, 80, 30);
        camera.far = 100f;

        cardTextureSet = new GameCamera(90, 140);
        cardTextureSet.position.set(45, 80, 30);
        cardTextureSet.far = 100f;

        // These later calls set the values that take effect: a 90x140 view at position (45, 90,
        // 30) with far plane 100. They replace the position set just above.
        camera.setViewSize(90, 140);
        camera.position.set(45, 90, 30);
        camera.far = 100f;

        cardTextureSet.setViewSize(90, 140);
        cardTextureSet.position.set(45, 90, 30);
        cardTextureSet.far = 100f;

        camera.setActive(true);
        cardTextureSet.setActive(true);

        achievementLabels = new ArrayList<>();

        hintLines = new ArrayList<>();

        labelTexts = new ArrayList<>();

        playerNames = new ArrayList<>();
        backNames = new ArrayList<>();
        mainButtons = new ArrayList<>();
        buttonsPregame = new ArrayList<>();
        audioLabels = new ArrayList<>();
        extraButtons = new ArrayList<>();
        backButtons = new ArrayList<>();
        actionButtons = new ArrayList<>();
        avatarButtons = new ArrayList<>();
        buttonsOptions = new ArrayList<>();
        buttonsStart = new ArrayList<>();
        choiceButtons = new ArrayList<>();
        achButtons = new ArrayList<>();
        arrowButtons = new ArrayList<>();
        achievementImages = new ArrayList<>();

        Vector2 touchTemp = new Vector2();
        cursorPosition = touchTemp;
        scoreCounter = new GameSettings();
        backgroundImage = new RenderQueue();
        dialogPanelB = new RenderQueue();
        optionPanel = new RenderQueue();
        dialogPanelC = new RenderQueue();
        btGroup = new RenderQueue();
        footerImage = new RenderQueue();
        cardSprite = new RenderQueue();
        avatarSprite = new RenderQueue();
        dialogPanelE = new RenderQueue();
        cardPreviewGroup = new RenderQueue();
        languagePanel = new RenderQueue();
        achievementsRoot = new RenderQueue();
        achievementPanel = new RenderQueue();
        playerStats = new PlayerStats();
        // Only these ten queues are collected in panels. cardSprite, cardPreviewGroup and
        // languagePanel are held in their own fields only.
        panels = new ArrayList<>();
        panels.add(backgroundImage);
        panels.add(dialogPanelB);
        panels.add(optionPanel);
        panels.add(avatarSprite);
        panels.add(dialogPanelC);
        panels.add(btGroup);
        panels.add(footerImage);
        panels.add(dialogPanelE);
        panels.add(achievementsRoot);
        panels.add(achievementPanel);
        // Called last, after every list and queue of this screen exists.
        AppData.init();
    }


    // update cardtype text
    public void updateCardTypeLabel() {
        // extraButtons must hold a TCUIBaseText at index 8. Any previewIndex outside 0 to 11,
        // including negative values, shows the menu_gc_piemonte label.
        TCUIBaseText text = (TCUIBaseText) extraButtons.get(8);
        // switch of card type
        if (previewIndex == 0)
            text.setText(app.getActivity().getString(R.string.menu_gc_pok));
        else if (previewIndex == 1)
            text.setText(app.getActivity().getString(R.string.menu_gc_tus));
        else if (previewIndex == 2)
            text.setText(app.getActivity().getString(R.string.menu_gc_nap));
        else if (previewIndex == 3)
            text.setText(app.getActivity().getString(R.string.menu_gc_sici));
        else if (previewIndex == 4)
            text.setText(app.getActivity().getString(R.string.menu_gc_roma));
        else if (previewIndex == 5)
            text.setText(app.getActivity().getString(R.string.menu_gc_piace));
        else if (previewIndex == 6)
            text.setText(app.getActivity().getString(R.string.menu_gc_trieste));
        else if (previewIndex == 7)
            text.setText(app.getActivity().getString(R.string.menu_gc_trento));
        else if (previewIndex == 8)
            text.setText(app.getActivity().getString(R.string.menu_gc_lomba));
        else if (previewIndex == 9)
            text.setText(app.getActivity().getString(R.string.menu_gc_sarde));
        else if (previewIndex == 10)
            text.setText(app.getActivity().getString(R.string.menu_gc_trevi));
        else if (previewIndex == 11)
            text.setText(app.getActivity().getString(R.string.menu_gc_genova));
        else
            text.setText(app.getActivity().getString(R.string.menu_gc_piemonte));
    }

    public void buildAchievementItems() {
        TextureCache tm = app.getTextureCache();
        PageStore pageMan = app.getPageStore();
        new Random();
        for (int a = 0; a < AppData.getAchievements().count(); a++) {
            Texture ttt;
            // locked achievements use the grey variant of the icon
            if (AppData.getAchievements().getItem(a).unlocked)
                ttt = tm.loadBitmapWithKey("AchLM" + Integer.toString(a),
                        "achieve/" + AppData.getAchievements().getItem(a).key + ".png");
            else
                ttt = tm.loadBitmapWithKey("AchLM" + Integer.toString(a),
                        "achieve/" + AppData.getAchievements().getItem(a).key + "g.png");

            TextureUnit tz = new TextureUnit(ttt, 0);
            CachedPage achAllMat = pageMan.createPageWithItem("AchLMMat" + Integer.toString(a), mainLayer, tz);
            // grid of four icons per row
            achievementImages.add(app.getUiBuilder().createSkinnedImage("achielement", achAllMat, languagePanel,
                    new Vector2(225 * (a % 4) + -1787.5f, 225 * (a / 4) + 250), new Vector2(200, 200)));
        }

        app.getUiBuilder().createSkinnedText("testo", mainLayer, languagePanel,
                new Vector2(-1350, 1270), new Vector2(48, 48), "justify", "Shonar Bangla",
                app.getActivity().getString(R.string.menu_ach_hint));
    }

    public final void updateFlagImage() {
        // reload the flag of the selected country
        app.getTextureCache().addAssetBitmap(boardPreviewSprite.payload.units.get(0).texture,
                "flags/" + countryCode2 + ".png");
    }

    // update cardback set
    public void updateCardBackLabel() {
        // extraButtons must hold a TCUIBaseText at index 9. Any backIndex other than 0 or 1 shows
        // the menu_gb_bl label.
        TCUIBaseText text = (TCUIBaseText) extraButtons.get(9);
        // switch of card back type
        if (backIndex == 0)
            text.setText(app.getActivity().getString(R.string.menu_gb_re));
        else if (backIndex == 1)
            text.setText(app.getActivity().getString(R.string.menu_gb_bk));
        else
            text.setText(app.getActivity().getString(R.string.menu_gb_bl));
    }

    // update gameboard labels
    public void updateTableLabel() {
        // extraButtons must hold a TCUIBaseText at index 10. Any tableIndex outside 0 to 3 shows
        // the menu_gt_wo label.
        TCUIBaseText text = (TCUIBaseText) extraButtons.get(10);
        // switch for gameboard change
        if (tableIndex == 0)
            text.setText(app.getActivity().getString(R.string.menu_gt_az));
        else if (tableIndex == 1)
            text.setText(app.getActivity().getString(R.string.menu_gt_bl));
        else if (tableIndex == 2)
            text.setText(app.getActivity().getString(R.string.menu_gt_gr));
        else if (tableIndex == 3)
            text.setText(app.getActivity().getString(R.string.menu_gt_re));
        else
            text.setText(app.getActivity().getString(R.string.menu_gt_wo));
    }

    public final void updateRetroPreview() {
        TextureUnit tz = new TextureUnit(retroPreviewTexture(), 0);
        // The page name is fixed, so each call builds a page under the same "retropreviewmat" key
        // for the current backIndex.
        backImage = app.getPageStore().createPageWithItem("retropreviewmat", mainLayer, tz);
    }

    // save music and sound effects on prefs
    public void saveSoundSettings() {
        // Writes audioEnabled under "music" and musicEnabled under "sfx". This is the same mapping
        // saveGameSettings uses, so both methods must keep the pairing identical or the stored
        // values will swap.
        SharedPreferences prefz = app.getPreferences("game");
        SharedPreferences.Editor editor = prefz.edit();
        editor.putBoolean("music", audioEnabled);
        editor.putBoolean("sfx", musicEnabled);
        editor.apply();
    }

    public void refreshTexts() {
        // Pending texts are applied only while the screen is in state 5 or about to enter it. Each
        // one is cleared once shown, so it appears once, and an empty string means nothing is
        // pending.
        if (currentState == 5 || nextState == 5) {
            if (!statusText.isEmpty()) {
                cityLabel.setText(statusText);
                statusText = "";
            }
            if (!networkSearchLabelText.isEmpty()) {
                footerLabel.setText(networkSearchLabelText);
                networkSearchLabelText = "";
            }
            if (!pendingLabel.isEmpty()) {
                ((TCUIBaseText) actionButtons.get(1)).setText(pendingLabel);
                pendingLabel = "";
            }
            // Assumes both achievementLabels and hintLines hold at least 8 entries, or get(t)
            // throws. A label is rewritten only when its text differs ignoring case, so a change
            // in letter case alone is not shown.
            for (int t = 0; t < 8; t++) {
                if (!achievementLabels.get(t).getText().equalsIgnoreCase(hintLines.get(t)))
                    achievementLabels.get(t).setText(hintLines.get(t));
            }
        }
    }

    // preview texture of the selected card back
    public final Texture retroPreviewTexture() {
        // switch for multiple backs type
        String fname = "previews/";

        // Any backIndex other than 0, 1 or 2 leaves the path as the bare folder "previews/".
        if (backIndex == 0)
            fname += "retroredprev.png";
        if (backIndex == 1)
            fname += "retroblaprev.png";
        if (backIndex == 2)
            fname += "retrobluprev.png";
        return app.getTextureCache().loadBitmapByKey(fname);
    }

    public void clearPanels() {
    }

    public final void updateTablePreview() {
        TextureUnit tz = new TextureUnit(tablePreviewTexture(), 0);
        // The page name is fixed, so each call builds a page under the same "tablepreviewmat" key.
        boardPreviewImage = app.getPageStore().createPageWithItem("tablepreviewmat", mainLayer, tz);
    }

    // build the statistics page of the single player game
    public void buildLocalGameButtons() {
        String diffText = app.getActivity().getString(R.string.menu_gl_nb);

        // setup difficulty
        this.optionIndex = difficulty;
        if (optionIndex == 1)
            diffText = app.getActivity().getString(R.string.menu_gl_ea);
        else if (optionIndex == 2)
            diffText = app.getActivity().getString(R.string.menu_gl_me);
        else if (optionIndex == 3)
            diffText = app.getActivity().getString(R.string.menu_gl_hd);
        else if (optionIndex == 4)
            diffText = app.getActivity().getString(R.string.menu_gl_ch);
        // Entries are appended in a fixed order: left arrow, right arrow, title, difficulty text,
        // then games, won, lost and points. Code that reads arrowButtons by position depends on
        // this order.
        arrowButtons.add(app.getUiBuilder().createSkinnedImage("arrowsxst", arrowLeftMat, cardPreviewGroup,
                new Vector2(-1775f, 1150f), new Vector2(100, 100)));
        arrowButtons.add(app.getUiBuilder().createSkinnedImage("arrowdxst", arrowRightMat, cardPreviewGroup,
                new Vector2(-1025f, 1150f), new Vector2(100, 100)));

        arrowButtons.add(app.getUiBuilder().createSkinnedText("testo", menuShaderMui, cardPreviewGroup,
                new Vector2(-1350, 175), new Vector2(96, 96), "justify", "Shonar Bangla",
                app.getActivity().getString(R.string.menu_st_single)));
        ((TCUIBaseText) arrowButtons.get(arrowButtons.size() - 1)).setPosition(1, 0.5f, 0.5f);

        arrowButtons.add(app.getUiBuilder().createSkinnedText("testo1", menuShaderMui, cardPreviewGroup,
                new Vector2(-1350, 290), new Vector2(84, 84), "justify", "Shonar Bangla", diffText));

        arrowButtons.add(app.getUiBuilder().createSkinnedText("testo2", menuShaderMui, cardPreviewGroup,
                new Vector2(-1750, 500), new Vector2(84, 84), "default", "Shonar Bangla",
                app.getActivity().getString(R.string.menu_st_tgames) + " " + Integer.toString(playerStats.gamesPerLevel[optionIndex])));

        arrowButtons.add(app.getUiBuilder().createSkinnedText("testo2", menuShaderMui, cardPreviewGroup,
                new Vector2(-1750, 590), new Vector2(84, 84), "default", "Shonar Bangla",
                app.getActivity().getString(R.string.menu_st_won) + " " + Integer.toString(playerStats.wonPerLevel[optionIndex])));

        arrowButtons.add(app.getUiBuilder().createSkinnedText("testo2", menuShaderMui, cardPreviewGroup,
                new Vector2(-1750, 680), new Vector2(84, 84), "default", "Shonar Bangla",
                app.getActivity().getString(R.string.menu_st_lost) + " " + Integer.toString(playerStats.lostPerLevel[optionIndex])));

        arrowButtons.add(app.getUiBuilder().createSkinnedText("testo2", menuShaderMui, cardPreviewGroup,
                new Vector2(-1750, 790), new Vector2(84, 84), "default", "Shonar Bangla",
                app.getActivity().getString(R.string.menu_st_points) + " " + Integer.toString(playerStats.pointsPerLevel[optionIndex] + playerStats.achiScore)));
    }

    @Override
    public void onCreateScene() {
        beginText = app.getActivity().getString(R.string.network_conn);
        dialogOpen2 = true;

        bluetoothEnableText = app.getActivity().getString(R.string.network_disconnect);
        this.cursorPosition.x = 405;
        // Works out to minus half the panel height. With panelHeight 160 this is 160 - 80 - 160 =
        // -80. backgroundSprite starts as null, so it must be assigned before this callback runs.
        this.cursorPosition.y = 160 - this.panelHeight / 2 - 160;
        backgroundSprite.moveTo(this.cursorPosition);
        setState(9);
        avatarLoaded = true;
        this.btRequested = false;
        connectingText = app.getActivity().getString(R.string.pregame_conn);
        titleText = "";
        flagLoaded = true;
    }

    @Override
    public void onPauseScene() {
        beginText = app.getActivity().getString(R.string.network_connecting);
    }

    @Override
    public void onResumeScene() {
        beginText = app.getActivity().getString(R.string.network_btnotvisi);
        // Starts the Bluetooth service and marks it visible. onSceneSelected repeats the same two
        // steps with a different status text.
        app.getPlatform().getServices().startService(APBTService.class);
        this.btVisible = true;
    }

    @Override
    public void onSceneSelected(int id) {
        beginText = app.getActivity().getString(R.string.network_btvisi);
        app.getPlatform().getServices().startService(APBTService.class);
        this.btVisible = true;
    }

    public void saveGameSettings() {
        SharedPreferences prefz = app.getPreferences("game");
        // apply queues the write and returns at once. Every field here is read back under the same
        // key strings, so renaming a key drops the previously saved value.
        SharedPreferences.Editor editor = prefz.edit();
        editor.putInt("gamestowin", countValue);
        editor.putInt("difficulty", difficulty);
        editor.putInt("cardtype", previewIndex);
        editor.putInt("cardback", backIndex);
        editor.putInt("table", tableIndex);
        editor.putInt("loc_multi", connectionMode);
        editor.putBoolean("kolygame", canHostLocal);
        editor.putBoolean("onlgame", canJoinLocal);
        editor.putBoolean("music", audioEnabled);
        editor.putBoolean("sfx", musicEnabled);
        editor.putBoolean("rebello", fastMode);
        editor.putBoolean("napula", hasNetworkFlagA);
        editor.putBoolean("sbarazzino", hardMode);
        editor.apply();
    }

    public void saveMultiplayerSettings() {
        SharedPreferences prefz = app.getPreferences("game");
        // Uses commit, which writes synchronously on the calling thread. The other save methods
        // use apply. The keys loc_multi, kolygame and onlgame are also written by
        // saveGameSettings, so whichever save runs last decides their value.
        SharedPreferences.Editor editor = prefz.edit();
        editor.putInt("mul_avatar", countryIndex);
        editor.putInt("mul_gender", mulGender);
        // Saves flagIndex under "mul_rules" and countryIndex under "mul_avatar". Readers must use
        // these exact keys.
        editor.putInt("mul_rules", flagIndex);
        editor.putString("mul_flag", countryCode);
        editor.putString("mul_name", localeText);
        editor.putInt("loc_multi", connectionMode);
        editor.putBoolean("kolygame", canHostLocal);
        editor.putBoolean("onlgame", canJoinLocal);
        editor.putInt("server_multi", selectedIndex);
        editor.commit();
    }

}
