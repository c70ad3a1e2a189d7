package net.garvilia.game.assopigliatutto;

import app.bluetooth.BluetoothLink;
import app.bluetooth.ServerInfo;
import app.camera.GameCamera;
import app.cards.AppData;
import app.cards.InterstitialScreen;
import app.cards.PlayerStats;
import app.graph.DataNode;
import app.graph.RenderNode;
import app.graph.RenderQueue;
import app.graph.SceneNode;
import app.mesh.MeshPart;
import app.render.state.ClearColor;
import app.render.state.ClipRect;
import app.render.state.DepthTest;
import app.scene.ShaderManager;
import app.scene.ShaderProgram;
import app.shader.ShaderModule;
import app.storage.CachedPage;
import app.storage.PageStore;
import app.timing.FrameClock;
import app.update.UpdatePrefs;
import app.widget.UiElement;
import cursor.UnitController;
import gl.texture.Texture;
import gl.texture.TextureCache;
import gl.texture.TextureUnit;
import render.support.ResourceLoader;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Locale;
import net.garvilia.cyririx.ui.elements.TCUIBaseText;
import net.garvilia.cyririx.ui.elements.TCUIImageRel;

import android.content.SharedPreferences;

public class GameMenuScreen extends InterstitialScreen {

    //Camera
    public GameCamera camera = null;
    public GameCamera cameraRadar = null;

    //Shaders
    public ShaderProgram mainLayer = null;
    public ShaderProgram menuShaderMui = null;

    public int tableIndex = 0;
    public int backIndex = 0;

    //Some settings
    public String countryCode2 = null;
    public String countryDisplay = null;
    public String playerName = null;
    public String displayCountryName = null;
    public boolean audioEnabled = true;
    public boolean musicEnabled = true;
    public boolean fastMode = false;

    //labels
    public ArrayList<TCUIBaseText> textLabels = null;

    public CachedPage backgroundImage2 = null;
    public BluetoothLink flagSprite = null;
    public CachedPage backgroundTexture = null;
    public TCUIImageRel avatarImage2 = null;
    public TCUIBaseText footerLabel = null;
    public String statusText = "";

    //Other texts
    public ArrayList<String> hintLines = null;
    public ArrayList<TCUIBaseText> invitesTexts = null;

    public ServerInfo achievementManager = null;

    //For network support
    public boolean inputDialogOpen = false;
    public boolean hasRules = false;
    public boolean btRequesting = false;
    public boolean wifiRequesting = false;
    public RenderQueue achievementsRoot = null;
    public boolean btEnabled = false;
    public boolean wifiDiscovering = false;
    public boolean btDiscovering = false;

    //Avatar slots
    public int avatarIndexLeft = -1;
    public int avatarIndexRight = -1;
    public int selectedIndex = -1;

    public boolean bluetoothRequested = false;
    public boolean isInviteShown = false;

    //buttons arrays
    public ArrayList<UiElement> backButtons = null;
    public ArrayList<UiElement> extraButtons = null;
    public ArrayList<UiElement> audioLabels = null;
    public ArrayList<UiElement> buttonsPregame = null;
    public ArrayList<UiElement> actionButtons = null;
    public ArrayList<UiElement> avatarButtons = null;
    public ArrayList<UiElement> buttonsStart = null;
    public ArrayList<UiElement> buttonsOptions = null;
    public ArrayList<UiElement> choiceButtons = null;
    public ArrayList<UiElement> profileElements = null;
    public ArrayList<UiElement> achButtons = null;
    public ArrayList<UiElement> labelTexts = null;

    //panels we need for dialogs
    public RenderQueue backgroundImage = null;
    public RenderQueue multiplayerPanel = null;
    public RenderQueue optionPanel = null;
    public RenderQueue wifiPanel = null;
    public RenderQueue btGroup = null;
    public RenderQueue footerImage = null;
    public RenderQueue cardPreviewGroup = null;
    public RenderQueue gameSettingsPanel = null;
    public RenderQueue profilePanel = null;
    public RenderQueue dialogPanelE = null;
    public RenderQueue languagePanel = null;

    //Some materials
    public CachedPage arrowLeftImage = null;
    public CachedPage arrowRightImage = null;
    public CachedPage avatarMaterial = null;
    public CachedPage polaroidMaterial = null;
    public CachedPage profileFrameMaterial = null;
    public CachedPage profileFrameMaterial2 = null;
    public CachedPage profileFrameMaterial3 = null;
    public CachedPage flagMaterial = null;
    public CachedPage preGameFlagMaterial = null;
    public CachedPage preGameAvatarMaterial = null;
    public CachedPage arrowRightMat = null;
    public CachedPage arrowLeftMat = null;
    public CachedPage cancelButton = null;
    public CachedPage boardPreviewImage = null;
    public CachedPage backImage = null;

    //Preview data
    public int previewIndex = 0;
    public PlayerStats playerStats = null;
    public RenderQueue achievementPanel = null;
    public TCUIImageRel brandGpImage = null;
    public String bluetoothEnableText = "";
    public String pendingLabel = "";
    public String beginText = "";
    public String networkSearchLabelText = "";
    public boolean dialogOpen = false;
    public UnitController backgroundSprite = null;

    /**
     * This method builds the whole menu: shaders, textures and materials, the scene graph under
     * sceneRoot, every panel layout and its extra widgets. It then loads saved settings, stats and
     * achievements and starts audio. camera, cameraRadar, every panel RenderQueue field,
     * profileElements, achButtons and playerStats must already be set, because this method reads
     * them without assigning them. It always returns true.
     */
    @Override
    public boolean isInteractive() {
        // The static frame clock restarts at zero before any node of this screen is built.
        FrameClock.elapsed = 0.0f;

        achievementManager = new ServerInfo(game);

        game.getGlView().resetFrameCounter();
        game.getGlView().getRenderThread().setMode(1099);

        flagSprite = new BluetoothLink(game);

        TextureCache texturesManager = game.getTextureCache();
        ShaderManager shaderManager = game.getShaderManager();
        PageStore materialsManager = game.getPageStore();
        ResourceLoader meshManager = game.getResourceLoader();
        ShaderModule renderer = game.getShaderModule();

        //generic nodes
        ClearColor clearColor = new ClearColor(0f, 0f, 0f, 1.0f);
        DepthTest depthTest = new DepthTest(0);
        ClipRect clip = new ClipRect(-177f, 20f, 45f, 60f, 1);
        ClipRect clip2 = new ClipRect(0f, 0f, 90f, 90f, 0);
        DataNode clearColorNode = new DataNode(clearColor);
        DataNode depthNode = new DataNode(depthTest);
        new DataNode(clip);
        new DataNode(clip2);
        backgroundSprite = new UnitController(camera);
        new SceneNode(cameraRadar);

        dialogOpen = false;

        //shader type
        mainLayer = shaderManager.createProgram("AssoShader",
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

        // Both programs place a vertex by applying u_LocalMatrix, then adding u_Offset to x, y and
        // z with w untouched, then applying u_MVPMatrix. The offset is therefore not scaled or
        // rotated by the local matrix. Both fragment stages scale RGB by f_Fader and keep alpha.
        // For example, base (0.8, 0.6, 0.4, 1.0) at f_Fader 0.5 gives (0.4, 0.3, 0.2, 1.0). This
        // program also multiplies each channel by v_FColor, so v_FColor (1, 0, 0) keeps only red.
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

        String currentLanguage = game.getContext().getResources().getConfiguration().locale.getCountry().toLowerCase();

        //logo mesh
        MeshPart skyBackground = meshManager.createQuad(new Vector2(0f, -5f), new Vector2(40f, 15f), new Vector2(1, 3f / 8f), "VT", true);
        skyBackground.position[0] = 45f;
        skyBackground.position[1] = 150f;
        skyBackground.position[2] = 5f;

        // currentLanguage holds the locale's country code lower-cased, not its language. Only a
        // device set to Italy ("it") moves the logo from y 150 down to 148.
        if (currentLanguage.equalsIgnoreCase("it"))
            skyBackground.position[1] = 148f;

        Texture transpaTex = texturesManager.loadDrawable("TranspaTex", R.drawable.transp);
        TextureUnit transpaTextureUnit = new TextureUnit(transpaTex, 0);
        CachedPage TranspaMat = materialsManager.createMaterial("TranspaMat", mainLayer, transpaTextureUnit);
        Texture mobiTex = texturesManager.loadDrawable("MobiTex", R.drawable.mobielem);
        TextureUnit mobiTTexUnit = new TextureUnit(mobiTex, 0);
        CachedPage mobiMaterial = materialsManager.createMaterial("MobiMat", mainLayer, mobiTTexUnit);

        Texture mobiTex2;
        if (currentLanguage.equalsIgnoreCase("it"))
            mobiTex2 = texturesManager.loadDrawable("MobiTex2", R.drawable.mobielem2);
        else
            mobiTex2 = texturesManager.loadDrawable("MobiTex2", R.drawable.mobielem2);
        TextureUnit mobiTexUnit2 = new TextureUnit(mobiTex2, 0);
        CachedPage mobiMaterial2 = materialsManager.createMaterial("MobiMat2", mainLayer, mobiTexUnit2);


        //back buttons
        avatarImage2 = game.getUiBuilder().addImage("mobielement", mobiMaterial2, multiplayerPanel, new Vector2(1900, 760), new Vector2(700, 700));
        Texture talloniTex = texturesManager.loadDrawable("Btngp", R.drawable.gp64);
        TextureUnit logoTextureUnit2 = new TextureUnit(talloniTex, 0);
        CachedPage logoMaterial2 = materialsManager.createMaterial("LogoMat2gp", mainLayer, logoTextureUnit2);
        game.getUiBuilder().addImage("backbtngp", logoMaterial2, multiplayerPanel, new Vector2(1900, 205), new Vector2(100, 100));
        // talloniTex, logoTextureUnit2 and logoMaterial2 are reused for each icon, but each
        // material is created under its own name.
        talloniTex = texturesManager.loadDrawable("Btngpa", R.drawable.gpachi);
        logoTextureUnit2 = new TextureUnit(talloniTex, 0);
        logoMaterial2 = materialsManager.createMaterial("LogoMat2gpa", mainLayer, logoTextureUnit2);
        game.getUiBuilder().addImage("backbtngpa", logoMaterial2, achievementPanel, new Vector2(1900, -695), new Vector2(100, 100));
        talloniTex = texturesManager.loadDrawable("Btngpl", R.drawable.gpleader);
        logoTextureUnit2 = new TextureUnit(talloniTex, 0);
        logoMaterial2 = materialsManager.createMaterial("LogoMat2gpl", mainLayer, logoTextureUnit2);
        game.getUiBuilder().addImage("backbtngpa", logoMaterial2, achievementPanel, new Vector2(1900, -895), new Vector2(100, 100));
        talloniTex = texturesManager.loadDrawable("Btngpmul", R.drawable.gpmulti);
        logoTextureUnit2 = new TextureUnit(talloniTex, 0);
        materialsManager.createMaterial("LogoMat2gpmul", mainLayer, logoTextureUnit2);


        //panels
        game.getUiBuilder().addImage("mobielement", mobiMaterial, optionPanel, new Vector2(400, 2360), new Vector2(600, 600));
        game.getUiBuilder().addImage("mobielement", TranspaMat, wifiPanel, new Vector2(1825, 1850), new Vector2(850, 1000));
        game.getUiBuilder().addImage("mobielement", TranspaMat, btGroup, new Vector2(3625, 250), new Vector2(850, 1000));
        //logo
        Texture logoTex = texturesManager.loadDrawable("LogoTex", R.drawable.logo);
        TextureUnit logoTextureUnit = new TextureUnit(logoTex, 0);
        RenderNode skyRenderer = renderer.createRenderNode(skyBackground, materialsManager.createMaterial("LogoMat", mainLayer, logoTextureUnit));


        //other material
        Texture boardTex = texturesManager.loadAsset("TableTex", "tables/tavoloasso.pkm");
        TextureUnit tableTextureUnit = new TextureUnit(boardTex, 0);
        CachedPage tableMaterial = materialsManager.createMaterial("TableMat", mainLayer, tableTextureUnit);
        Texture arrowTex = texturesManager.loadDrawable("Btn2Tex", R.drawable.btnbkg2);
        TextureUnit arrowTextureUnit = new TextureUnit(arrowTex, 0);
        arrowLeftImage = materialsManager.createMaterial("Btn2Mat", mainLayer, arrowTextureUnit);


        //card background mesh
        MeshPart cardBg = meshManager.createQuad(new Vector2(45f, 80f), new Vector2(450f, 640f), new Vector2(20, 24f), "VT", true);
        RenderNode cardRenderer = renderer.createRenderNode(cardBg, tableMaterial);
        cardBg.position[2] = 0f;


        Texture bluetoothTex = texturesManager.loadDrawable("BTTex", R.drawable.btlogo);
        TextureUnit TextureUnit = new TextureUnit(bluetoothTex, 0);
        Texture wifiTex = texturesManager.loadDrawable("WifiTex", R.drawable.wifilogo);
        TextureUnit wifiTextureUnit = new TextureUnit(wifiTex, 0);
        backgroundImage2 = materialsManager.createMaterial("BTMat", mainLayer, TextureUnit);
        backgroundTexture = materialsManager.createMaterial("WifiMat", mainLayer, wifiTextureUnit);


        // The root is emptied first so that a second run does not add a second copy of every node.
        // The clear colour, background, table and depth nodes are added ahead of every panel.
        sceneRoot.clearChildren();
        sceneRoot.addChild(clearColorNode);
        sceneRoot.addChild(backgroundSprite);
        sceneRoot.addChild(cardRenderer);
        sceneRoot.addChild(depthNode);


        //Main buttons (main screen)
        backButtons = meshManager.loadLayout(R.raw.asso_main, mainLayer, backgroundImage, 90, 160);
        // The logo render node hangs under backgroundImage, not sceneRoot.
        backgroundImage.attach(skyRenderer);

        //Load gp button layout
        buttonsOptions = meshManager.loadLayout(R.raw.asso_gp, mainLayer, achievementPanel, 90, 160);
        extraButtons = meshManager.loadLayout(R.raw.asso_multi, mainLayer, multiplayerPanel, 90, 160);
        //Load settings buttons

        audioLabels = meshManager.loadLayout(R.raw.asso_settings, mainLayer, optionPanel, 90, 160);
        labelTexts = meshManager.loadLayout(R.raw.asso_gamesettings, mainLayer, gameSettingsPanel, 90, 160);
        //Load new game buttons
        buttonsPregame = meshManager.loadLayout(R.raw.asso_newsingle, mainLayer, cardPreviewGroup, 90, 160);
        actionButtons = meshManager.loadLayout(R.raw.asso_wifi, mainLayer, wifiPanel, 90, 160);

        //Pregame buttons
        buttonsStart = meshManager.loadLayout(R.raw.asso_pregame, mainLayer, achievementsRoot, 90, 160);

        avatarButtons = meshManager.loadLayout(R.raw.asso_bt, mainLayer, btGroup, 90, 160);
        //profile buttons
        choiceButtons = meshManager.loadLayout(R.raw.asso_profile, mainLayer, footerImage, 90, 160);

        sceneRoot.addChild(backgroundImage);
        sceneRoot.addChild(multiplayerPanel);
        sceneRoot.addChild(optionPanel);
        sceneRoot.addChild(footerImage);
        sceneRoot.addChild(wifiPanel);
        sceneRoot.addChild(btGroup);

        // The profile, dialog and language panels hang under footerImage rather than sceneRoot.
        // The dialog and language panels are switched off further down, which leaves only the
        // profile panel active.
        footerImage.attach(profilePanel);
        footerImage.attach(dialogPanelE);
        footerImage.attach(languagePanel);


        //new game
        sceneRoot.addChild(gameSettingsPanel);
        sceneRoot.addChild(cardPreviewGroup);
        sceneRoot.addChild(achievementsRoot);
        sceneRoot.addChild(achievementPanel);
        initPanelLayouts();

        Texture mobiTex2gp = texturesManager.loadDrawable("MobiTex2gp", R.drawable.gpl);

        TextureUnit mobiTexUnit2gp = new TextureUnit(mobiTex2gp, 0);
        CachedPage mobiMaterial2gp = materialsManager.createMaterial("MobiMat2gp", mainLayer, mobiTexUnit2gp);
        brandGpImage = game.getUiBuilder().addImage("brandgp", mobiMaterial2gp, achievementPanel, new Vector2(1825, -325), new Vector2(200, 200));

        //set the new game notification visible/invisible
        if (UpdatePrefs.hasNewBadge(game.getContext())) {
            // Index 16 is fixed by the asso_main layout order. The layout needs at least 17
            // elements or this throws.
            backButtons.get(16).setVisible(true);
        } else
            backButtons.get(16).setVisible(false);

        dialogPanelE.setActive(false);
        languagePanel.setActive(false);
        // initialized is set before the panel init calls below, so those calls already see it as
        // true.
        initialized = true;

        initMainPanel();
        initNewGamePanel();
        initBluetoothPanel();

        //Set Compare boxes
        initProfileCompareBoxes();
        initGpCompareBoxes();

        // Element 1 of asso_main must be a TCUIImageRel, or the cast throws. The material of its
        // first layer is reused as arrowRightImage.
        arrowRightImage = ((TCUIImageRel) backButtons.get(1)).getLayer(0).getNode().getMaterial();

        //load settings
        SharedPreferences sP = game.getPreferences("game");
        SharedPreferences statP = game.getPreferences("stats");
        SharedPreferences achP = game.getPreferences("achi");

        // Defaults are written only when firstlaunch is missing or true. They are written before
        // any load, so on a first run the loaders read the freshly written values.
        if (sP.getBoolean("firstlaunch", true)) {
            writeDefaultSettings(sP);
            playerStats.writeDefaults(statP);
            AppData.getInstance()
                    .writeDefaults(achP);

        }

        // This runs on every launch, after any defaults and before the three loads, so the loads
        // read whatever it leaves in the stores.
        migrateSettings();

        playerStats.load(statP);
        loadSettings(sP);
        AppData.getInstance()
                .load(achP);


        //We refresh everything
        AppData.getInstance().refresh();


        TextureUnit texUnit = new TextureUnit(getArrowRightTexture(), 0);
        arrowRightMat = materialsManager.createMaterial("ProfArrDX", mainLayer, texUnit);
        texUnit = new TextureUnit(getArrowLeftTexture(), 0);
        arrowLeftMat = materialsManager.createMaterial("ProfArrSX", mainLayer, texUnit);

        TextureUnit avaTexUnit = new TextureUnit(getAvatarTexture(), 0);
        TextureUnit avaTexUnit2 = new TextureUnit(getPreGameAvatarTexture(), 0);
        TextureUnit flagTexUnit = new TextureUnit(getFlagTexture(), 0);
        TextureUnit flagTexUnit2 = new TextureUnit(getPolaroidTexture(), 0);
        TextureUnit frameTextUnit = new TextureUnit(getProfileFrameTexture(), 0);
        TextureUnit frameTextUnit2 = new TextureUnit(getProfileFrameTexture2(), 0);
        TextureUnit frameTextUnit3 = new TextureUnit(getProfileFrameTexture3(), 0);

        avatarMaterial = materialsManager.createMaterial("AvaMainMat", mainLayer, avaTexUnit);
        flagMaterial = materialsManager.createMaterial("FlagMainMat", mainLayer, flagTexUnit);
        polaroidMaterial = materialsManager.createMaterial("PolaMainMat", mainLayer, flagTexUnit2);
        profileFrameMaterial = materialsManager.createMaterial("ProfFrameMainMat", mainLayer, frameTextUnit);
        profileFrameMaterial2 = materialsManager.createMaterial("ProfFrameMainMat2", mainLayer, frameTextUnit2);
        profileFrameMaterial3 = materialsManager.createMaterial("ProfFrameMainMat3", mainLayer, frameTextUnit3);

        //loading avatar position and frame
        preGameAvatarMaterial = materialsManager.createMaterial("PreGameAvaMat", mainLayer, avaTexUnit2);
        TextureUnit preGameFlagTexUnit = new TextureUnit(getPreGameFlagTexture(), 0);
        preGameFlagMaterial = materialsManager.createMaterial("PreGameFlagMaterial", mainLayer, preGameFlagTexUnit);

        initAvatarList();
        initFlagList();

        profileElements.add(game.getUiBuilder().addImage("provapola", polaroidMaterial, profilePanel, new Vector2(-1750, 240), new Vector2(170, 250)));
        game.getUiBuilder().addImage("prova", avatarMaterial, profilePanel, new Vector2(-1735, 250), new Vector2(140, 223));
        profileElements.add(game.getUiBuilder().addImage("provaflag", flagMaterial, profilePanel, new Vector2(-1050, 230), new Vector2(100, 100)));

        game.getUiBuilder().addImage("provaframe", profileFrameMaterial, profilePanel, new Vector2(-1775, 560), new Vector2(850, 700));


        //text
        profileElements.add(game.getUiBuilder().addText("testo", mainLayer, profilePanel, new Vector2(-1350, 175), new Vector2(84, 84), "justify", "Shonar Bangla", formatPlayerName(playerName)));
        profileElements.add(game.getUiBuilder().addText("testo", mainLayer, profilePanel, new Vector2(-1350, 1270), new Vector2(48, 48), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_pr_hint)));
        // The country name is shown in English, or in Italian when AssoPigliatutto.isItalian is
        // set. A code of "de" reads "Germany" or "Germania". Upper-casing with a fixed locale
        // keeps the code from changing under the device's own case rules. countryCode2 must be
        // non-null by here, since toUpperCase on null throws.
        Locale loc = new Locale("en", countryCode2.toUpperCase(Locale.US));
        if (AssoPigliatutto.isItalian)
            loc = new Locale("it", countryCode2.toUpperCase(Locale.ITALY));

        countryDisplay = loc.getDisplayCountry(loc);
        // Names over 35 characters are cut to 32 plus "..", so 34 characters in all. A
        // 35-character name is kept whole. The pregame panel shows this cut string too.
        if (countryDisplay.length() > 35)
            countryDisplay = countryDisplay.substring(0, 32) + "..";
        displayCountryName = countryDisplay;
        profileElements.add(game.getUiBuilder().addText("testo", mainLayer, profilePanel, new Vector2(-1350, 498), new Vector2(72, 72), "justify", "Shonar Bangla", countryDisplay));

        profileElements.add(game.getUiBuilder().addImage("arrowsx", arrowLeftMat, profilePanel, new Vector2(-1775, 860), new Vector2(100, 100)));
        profileElements.add(game.getUiBuilder().addImage("arrowdx", arrowRightMat, profilePanel, new Vector2(-1025, 860), new Vector2(100, 100)));

        buttonsPregame.add(game.getUiBuilder().addImage("arrowsxsp1", arrowLeftMat, cardPreviewGroup, new Vector2(25, -1470), new Vector2(100, 100)));
        buttonsPregame.add(game.getUiBuilder().addImage("arrowdxsp1", arrowRightMat, cardPreviewGroup, new Vector2(775, -1470), new Vector2(100, 100)));
        buttonsPregame.add(game.getUiBuilder().addImage("arrowsxsp2", arrowLeftMat, cardPreviewGroup, new Vector2(25, -1270), new Vector2(100, 100)));
        buttonsPregame.add(game.getUiBuilder().addImage("arrowdxsp2", arrowRightMat, cardPreviewGroup, new Vector2(775, -1270), new Vector2(100, 100)));

        buttonsPregame.add(game.getUiBuilder().addText("testosets", menuShaderMui, cardPreviewGroup, new Vector2(450, -1550), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gw_master)));
        ((TCUIBaseText) buttonsPregame.get(buttonsPregame.size() - 1)).setPosition(1, 0.5f, 0.5f);
        buttonsPregame.add(game.getUiBuilder().addText("testodifficolta", menuShaderMui, cardPreviewGroup, new Vector2(450, -1350), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gl_master)));
        ((TCUIBaseText) buttonsPregame.get(buttonsPregame.size() - 1)).setPosition(1, 0.5f, 0.5f);
        buttonsPregame.add(game.getUiBuilder().addText("valoresets", mainLayer, cardPreviewGroup, new Vector2(450, -1455), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gw_master)));
        buttonsPregame.add(game.getUiBuilder().addText("valoredifficolta", mainLayer, cardPreviewGroup, new Vector2(450, -1255), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gl_master)));

        buttonsPregame.add(game.getUiBuilder().addImage("arrowsxsp3", arrowLeftMat, cardPreviewGroup, new Vector2(25, -1070), new Vector2(100, 100)));
        buttonsPregame.add(game.getUiBuilder().addImage("arrowdxsp3", arrowRightMat, cardPreviewGroup, new Vector2(775, -1070), new Vector2(100, 100)));
        buttonsPregame.add(game.getUiBuilder().addImage("arrowsxsp3", arrowLeftMat, cardPreviewGroup, new Vector2(25, -870), new Vector2(100, 100)));
        buttonsPregame.add(game.getUiBuilder().addImage("arrowdxsp3", arrowRightMat, cardPreviewGroup, new Vector2(775, -870), new Vector2(100, 100)));
        buttonsPregame.add(game.getUiBuilder().addImage("arrowsxsp3", arrowLeftMat, cardPreviewGroup, new Vector2(25, -670), new Vector2(100, 100)));
        buttonsPregame.add(game.getUiBuilder().addImage("arrowdxsp3", arrowRightMat, cardPreviewGroup, new Vector2(775, -670), new Vector2(100, 100)));

        buttonsPregame.add(game.getUiBuilder().addText("testore", menuShaderMui, cardPreviewGroup, new Vector2(450, -1150), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gk_master)));
        ((TCUIBaseText) buttonsPregame.get(buttonsPregame.size() - 1)).setPosition(1, 0.5f, 0.5f);
        buttonsPregame.add(game.getUiBuilder().addText("testonapola", menuShaderMui, cardPreviewGroup, new Vector2(450, -950), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gn_master)));
        ((TCUIBaseText) buttonsPregame.get(buttonsPregame.size() - 1)).setPosition(1, 0.5f, 0.5f);
        buttonsPregame.add(game.getUiBuilder().addText("testosbarazzino", menuShaderMui, cardPreviewGroup, new Vector2(450, -750), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gn_sbarazzino)));
        ((TCUIBaseText) buttonsPregame.get(buttonsPregame.size() - 1)).setPosition(1, 0.5f, 0.5f);

        buttonsPregame.add(game.getUiBuilder().addText("valorere", mainLayer, cardPreviewGroup, new Vector2(450, -1055), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gx_yes)));
        buttonsPregame.add(game.getUiBuilder().addText("valorenapola", mainLayer, cardPreviewGroup, new Vector2(450, -855), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gx_no)));
        buttonsPregame.add(game.getUiBuilder().addText("valoresbarazzino", mainLayer, cardPreviewGroup, new Vector2(450, -655), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gx_no)));

        buttonsStart.add(game.getUiBuilder().addImage("prflag", flagMaterial, achievementsRoot, new Vector2(4375, 1775), new Vector2(100, 100)));
        buttonsStart.add(game.getUiBuilder().addImage("prava", avatarMaterial, achievementsRoot, new Vector2(3675, 1775), new Vector2(140, 223)));
        buttonsStart.add(game.getUiBuilder().addText("paesemio", mainLayer, achievementsRoot, new Vector2(4050, 2025), new Vector2(72, 72), "justify", "Shonar Bangla", countryDisplay));
        // The other slot's country and name start as "?????". The own slot shows the cut country
        // name and the formatted player name.
        buttonsStart.add(game.getUiBuilder().addText("paesealtro", mainLayer, achievementsRoot, new Vector2(4050, 2725), new Vector2(72, 72), "justify", "Shonar Bangla", "?????"));
        buttonsStart.add(game.getUiBuilder().addText("testomio", mainLayer, achievementsRoot, new Vector2(4050, 1650), new Vector2(84, 84), "justify", "Shonar Bangla", formatPlayerName(playerName)));
        buttonsStart.add(game.getUiBuilder().addText("testoaltro", mainLayer, achievementsRoot, new Vector2(4050, 2350), new Vector2(84, 84), "justify", "Shonar Bangla", "?????"));
        buttonsStart.add(game.getUiBuilder().addImage("prflag", preGameFlagMaterial, achievementsRoot, new Vector2(4375, 2475), new Vector2(100, 100)));
        buttonsStart.add(game.getUiBuilder().addImage("prava", preGameAvatarMaterial, achievementsRoot, new Vector2(3675, 2475), new Vector2(140, 223)));


        labelTexts.add(game.getUiBuilder().addImage("arrowsxg1", arrowLeftMat, gameSettingsPanel, new Vector2(-1775, 1780), new Vector2(100, 100)));
        labelTexts.add(game.getUiBuilder().addImage("arrowdxg1", arrowRightMat, gameSettingsPanel, new Vector2(-1025, 1780), new Vector2(100, 100)));
        labelTexts.add(game.getUiBuilder().addImage("arrowsxg2", arrowLeftMat, gameSettingsPanel, new Vector2(-1775, 2230), new Vector2(100, 100)));
        labelTexts.add(game.getUiBuilder().addImage("arrowdxg2", arrowRightMat, gameSettingsPanel, new Vector2(-1025, 2230), new Vector2(100, 100)));
        labelTexts.add(game.getUiBuilder().addImage("arrowsxg3", arrowLeftMat, gameSettingsPanel, new Vector2(-1775, 2680), new Vector2(100, 100)));
        labelTexts.add(game.getUiBuilder().addImage("arrowdxg3", arrowRightMat, gameSettingsPanel, new Vector2(-1025, 2680), new Vector2(100, 100)));

        //set text
        String deckText;
        // Any previewIndex outside 0 to 11, negative included, shows menu_gc_piemonte. Likewise a
        // tableIndex outside 0 to 3 shows menu_gt_wo and a backIndex outside 0 to 1 shows
        // menu_gb_bl. All three indices are read after the settings have been loaded.
        switch (previewIndex) {
            case 0:
                deckText = game.getContext().getString(R.string.menu_gc_pok);
                break;
            case 1:
                deckText = game.getContext().getString(R.string.menu_gc_tus);
                break;
            case 2:
                deckText = game.getContext().getString(R.string.menu_gc_nap);
                break;
            case 3:
                deckText = game.getContext().getString(R.string.menu_gc_sici);
                break;
            case 4:
                deckText = game.getContext().getString(R.string.menu_gc_roma);
                break;
            case 5:
                deckText = game.getContext().getString(R.string.menu_gc_piace);
                break;
            case 6:
                deckText = game.getContext().getString(R.string.menu_gc_trieste);
                break;
            case 7:
                deckText = game.getContext().getString(R.string.menu_gc_trento);
                break;
            case 8:
                deckText = game.getContext().getString(R.string.menu_gc_lomba);
                break;
            case 9:
                deckText = game.getContext().getString(R.string.menu_gc_sarde);
                break;
            case 10:
                deckText = game.getContext().getString(R.string.menu_gc_trevi);
                break;
            case 11:
                deckText = game.getContext().getString(R.string.menu_gc_genova);
                break;
            default:
                deckText = game.getContext().getString(R.string.menu_gc_piemonte);
                break;
        }

        String tableText;
        switch (tableIndex) {
            case 0:
                tableText = game.getContext().getString(R.string.menu_gt_az);
                break;
            case 1:
                tableText = game.getContext().getString(R.string.menu_gt_bl);
                break;
            case 2:
                tableText = game.getContext().getString(R.string.menu_gt_gr);
                break;
            case 3:
                tableText = game.getContext().getString(R.string.menu_gt_re);
                break;
            default:
                tableText = game.getContext().getString(R.string.menu_gt_wo);
                break;
        }

        String backText;
        switch (backIndex) {
            case 0:
                backText = game.getContext().getString(R.string.menu_gb_re);
                break;
            case 1:
                backText = game.getContext().getString(R.string.menu_gb_bk);
                break;
            default:
                backText = game.getContext().getString(R.string.menu_gb_bl);
                break;
        }

        labelTexts.add(game.getUiBuilder().addText("testocarte", mainLayer, gameSettingsPanel, new Vector2(-1350, 1950), new Vector2(72, 72), "justify", "Shonar Bangla", deckText));
        labelTexts.add(game.getUiBuilder().addText("testoretro", mainLayer, gameSettingsPanel, new Vector2(-1350, 2400), new Vector2(72, 72), "justify", "Shonar Bangla", backText));
        labelTexts.add(game.getUiBuilder().addText("testotavolo", mainLayer, gameSettingsPanel, new Vector2(-1350, 2850), new Vector2(72, 72), "justify", "Shonar Bangla", tableText));

        labelTexts.add(game.getUiBuilder().addText("testocarte", mainLayer, gameSettingsPanel, new Vector2(-1350, 1650), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gc_master)));
        labelTexts.add(game.getUiBuilder().addText("testoretro", mainLayer, gameSettingsPanel, new Vector2(-1350, 2100), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gb_master)));
        labelTexts.add(game.getUiBuilder().addText("testotavolo", mainLayer, gameSettingsPanel, new Vector2(-1350, 2550), new Vector2(96, 96), "justify", "Shonar Bangla", game.getContext().getString(R.string.menu_gt_master)));

        // createPreviewMaterials must run before the three preview images below. Those images read
        // cancelButton, backImage and boardPreviewImage, and nothing else in this method sets
        // those fields.
        loadDeckPreview();
        loadTablePreview();
        loadBackPreview();
        loadPreviewFrames();

        createPreviewMaterials();
        labelTexts.add(game.getUiBuilder().addScaledImage("cardpreview", cancelButton, gameSettingsPanel, new Vector2(-1650, 1730), new Vector2(600, 200), 1.0f, 0.25f));
        labelTexts.add(game.getUiBuilder().addImage("retropreview", backImage, gameSettingsPanel, new Vector2(-1450, 2180), new Vector2(200, 200)));
        labelTexts.add(game.getUiBuilder().addScaledImage("tablepreview", boardPreviewImage, gameSettingsPanel, new Vector2(-1650, 2630), new Vector2(600, 200), 1.0f, 0.25f));

        profileElements.add(game.getUiBuilder().addImage("provaframe22", profileFrameMaterial3, profilePanel, new Vector2(-1700, 615), new Vector2(700, 560)));
        profileElements.add(game.getUiBuilder().addImage("provaframe2", profileFrameMaterial2, profilePanel, new Vector2(-1675, 585), new Vector2(650, 650)));

        //hide the last four elements of the profile panel
        profilePanel.getChild(profilePanel.getChildCount() - 4).setActive(false);
        profilePanel.getChild(profilePanel.getChildCount() - 3).setActive(false);
        profilePanel.getChild(profilePanel.getChildCount() - 2).setActive(false);
        profilePanel.getChild(profilePanel.getChildCount() - 1).setActive(false);


        // These indices are absolute. If the asso_newsingle layout yields five elements, 11 and 12
        // are the set and difficulty value texts and 22 to 24 are the three rule value texts,
        // because twenty elements are appended after the layout in this method. Adding or removing
        // one layout element shifts all five.
        game.getUiBuilder().register(buttonsPregame.get(11));
        game.getUiBuilder().register(buttonsPregame.get(12));
        game.getUiBuilder().register(buttonsPregame.get(22));
        game.getUiBuilder().register(buttonsPregame.get(23));
        game.getUiBuilder().register(buttonsPregame.get(24));
        // If profileElements is empty on entry, indices 2, 3 and 4 are the name, hint and country
        // texts. Index 0 is the polaroid and index 1 is the flag, because the avatar image is
        // added to the panel but not to this list.
        game.getUiBuilder().register(profileElements.get(2));
        game.getUiBuilder().register(profileElements.get(3));
        game.getUiBuilder().register(profileElements.get(4));
        game.getUiBuilder().register(audioLabels.get(3));
        game.getUiBuilder().register(audioLabels.get(5));
        // These indices are also absolute. If the asso_gamesettings layout yields two elements,
        // the six arrows sit at 2 to 7, and 8, 9 and 10 are the deck, back and table value texts.
        // Those are the texts whose wording comes from the three switches above.
        game.getUiBuilder().register(labelTexts.get(8));
        game.getUiBuilder().register(labelTexts.get(9));
        game.getUiBuilder().register(labelTexts.get(10));
        game.getUiBuilder().register(achButtons.get(2));
        game.getUiBuilder().register(achButtons.get(3));
        game.getUiBuilder().register(achButtons.get(4));
        game.getUiBuilder().register(achButtons.get(5));
        game.getUiBuilder().register(achButtons.get(6));
        game.getUiBuilder().register(achButtons.get(7));
        ((TCUIBaseText) actionButtons.get(1)).setText(game.getContext().getString(R.string.network_enable));
        // actionButtons holds the asso_wifi layout and avatarButtons the asso_bt layout, so these
        // lines set the Wi-Fi and Bluetooth labels. Both labels start on network_enable. The
        // enable and begin strings are also kept in fields.
        pendingLabel = game.getContext().getString(R.string.network_enable);
        networkSearchLabelText = game.getContext().getString(R.string.network_wifibegin);
        game.getUiBuilder().register(actionButtons.get(1));
        ((TCUIBaseText) avatarButtons.get(1)).setText(game.getContext().getString(R.string.network_enable));
        bluetoothEnableText = game.getContext().getString(R.string.network_enable);
        beginText = game.getContext().getString(R.string.network_btbegin);
        game.getUiBuilder().register(avatarButtons.get(1));
        // Counted from the end, size-6 to size-3 are the own country, other country, own name and
        // other name texts. This holds whatever asso_pregame contains, since eight elements were
        // appended after it. Index 4 is absolute, so it depends on that layout.
        game.getUiBuilder().register(buttonsStart.get(buttonsStart.size() - 6));
        game.getUiBuilder().register(buttonsStart.get(buttonsStart.size() - 5));
        game.getUiBuilder().register(buttonsStart.get(buttonsStart.size() - 4));
        game.getUiBuilder().register(buttonsStart.get(buttonsStart.size() - 3));
        game.getUiBuilder().register(buttonsStart.get(4));

        ((TCUIBaseText) extraButtons.get(1)).setText(game.getContext().getString(R.string.menu_m_gp));
        game.getUiBuilder().register(extraButtons.get(1));
        ((TCUIBaseText) buttonsOptions.get(12)).setText(Integer.toString(InterstitialScreen.pendingAdCount) + " " + game.getContext().getString(R.string.menu_gp_invites));
        // Element 12 gets its text from the static pendingAdCount, so a count of 3 gives "3 " plus
        // menu_gp_invites. It is then hidden along with elements 7 to 11, and keeps that text
        // while hidden.
        game.getUiBuilder().register(buttonsOptions.get(12));

        buttonsOptions.get(7).setVisible(false);
        buttonsOptions.get(8).setVisible(false);
        buttonsOptions.get(9).setVisible(false);
        buttonsOptions.get(10).setVisible(false);
        buttonsOptions.get(11).setVisible(false);
        buttonsOptions.get(12).setVisible(false);

        refreshTexts();
        refreshMenu();

        // Both flags are applied, but playback starts only when audioEnabled is true. musicEnabled
        // on its own starts nothing here.
        game.getAudio().setAudioEnabled(audioEnabled);
        game.getAudio().setMusicEnabled(musicEnabled);

        if (audioEnabled)
            game.getAudio().start();

        return true;
    }

}
