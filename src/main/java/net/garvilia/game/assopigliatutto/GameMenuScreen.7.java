package net.garvilia.game.assopigliatutto;

import bluetooth.BluetoothLink;
import bluetooth.ServerInfo;
import camera.GameCamera;
import app.cards.InterstitialScreen;
import motion.CameraScroller;
import render.RenderQueue;
import app.scene.ShaderProgram;
import app.storage.CachedPage;
import app.update.UpdatePrefs;
import app.widget.UiElement;
import android.app.AlertDialog;
import android.graphics.Point;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.badlogic.gdx.math.Vector2;

import gl.texture.Texture;
import gl.texture.TextureCache;
import gl.texture.TextureUnit;

import java.util.ArrayList;
import net.garvilia.cyririx.ui.elements.TCUIBaseText;
import net.garvilia.cyririx.ui.elements.TCUIImageRel;

public class GameMenuScreen extends InterstitialScreen {
    public float offsetX;
    public float offsetY;
    public GameCamera camera = null;
    public GameCamera cardTextureSet = null;
    public ShaderProgram mainLayer = null;
    public int menuPhase = 0;
    public int pageIndex = 0;
    public int currentState = 0;
    public int nextState = -1;
    public ArrayList<String> playerNames = null;
    public ArrayList<String> backNames = null;
    public ArrayList<TCUIBaseText> labelTexts = null;
    public TCUIBaseText beginLabel = null;
    public TCUIBaseText statusLabel = null;
    public String pendingMessage = "";
    public CachedPage backgroundImage2 = null;
    public TCUIImageRel avatarImage = null;
    public BluetoothLink flagSprite = null;
    public boolean btVisible = false;
    public int listIndex = 0;
    public TCUIImageRel previewImage = null;
    public CachedPage backgroundTexture = null;
    public TCUIImageRel avatarImage2 = null;
    public TCUIBaseText footerLabel = null;
    public TCUIBaseText cityLabel = null;
    public String cityText = "";
    public ArrayList<String> hintLines = null;
    public ArrayList<TCUIBaseText> achievementLabels = null;
    public ServerInfo achievementManager = null;
    public boolean isInviteShown = false;
    public boolean backLoaded = false;
    public boolean avatarLoaded2 = false;
    public ArrayList<UiElement> mainButtons = null;
    public ArrayList<UiElement> backButtons = null;
    public ArrayList<UiElement> actionButtons = null;
    public ArrayList<UiElement> buttonsStart = null;
    public ArrayList<RenderQueue> panels = null;
    public RenderQueue backgroundImage = null;
    public RenderQueue btGroup = null;
    public RenderQueue avatarSprite = null;
    public RenderQueue dialogPanelE = null;
    public RenderQueue cardSprite = null;
    public RenderQueue cardPreviewGroup = null;
    public RenderQueue languagePanel = null;
    public CachedPage arrowLeftImage = null;
    public CachedPage arrowRightImage = null;
    public CachedPage avatarSprite2 = null;
    public CachedPage cardTexture = null;
    public CachedPage activeImage = null;
    public CachedPage allAvatarTexture = null;
    public CachedPage flagTexture = null;
    public CachedPage allZeroImage = null;
    public CachedPage arrowLeftMat = null;
    public CachedPage cancelButton = null;
    public TCUIImageRel achievementImage = null;
    public String clickLabel = "Click";
    public int avatarGender = 0;

    public boolean onNetworkPanelTap(int screenX, int screenY, int worldX, int worldY) {
        // Button 0 either stops host and Wi-Fi (when avatarLoaded2 is set), or only sets
        // backLoaded if discovery was already started. Otherwise it starts discovery.
        if (actionButtons.get(0).isHit(0, worldX, worldY)) {
            if (dialogOpen) return false;
            if (avatarLoaded2) {
                engine.getWorldModule().getHost().stop();
                engine.getWorldModule().getWifi().stop();
                return true;
            }
            if (isInviteShown) {
                backLoaded = true;
                return true;
            }
            // A failed startDiscovery leaves isInviteShown false, so the next tap tries again.
            if (!engine.getWorldModule().getWifi().startDiscovery(achievementManager)) {
                networkSearchLabelText = engine.getContext().getString(R.string.network_wifinotena);
                return true;
            }
            isInviteShown = true;
            backLoaded = true;
            return true;
        }
        // The eight rows are tappable only while avatarLoaded2 is false. Row i connects to device
        // i.
        if (!avatarLoaded2) {
            for (int i2 = 0; i2 < 8; i2++) {
                if (achievementLabels.get(i2).isHit(0, worldX, worldY)) {
                    String text = achievementLabels.get(i2).getText();
                    // "-----" is the placeholder text from createLobbyWidgets. It and rows past
                    // the device count never trigger a connect.
                    if (text.equalsIgnoreCase("-----") || i2 >= engine.getWorldModule().getWifi().getDeviceCount()) {
                        networkSearchLabelText = engine.getContext().getString(R.string.network_wifinodevf);
                        return true;
                    }
                    engine.getWorldModule().getWifi().connect(i2);
                    networkSearchLabelText = engine.getContext().getString(R.string.network_wifinodevf);
                    return true;
                }
            }
        }
        // Button 2 is ignored while a dialog is open. While the scroller is still active the tap
        // is consumed but nothing moves.
        if (!actionButtons.get(2).isHit(0, worldX, worldY)) {
            return false;
        }
        if (dialogOpen) return false;
        if (backgroundSprite.isActive()) {
            return true;
        }
        // Scrolls back to x=225, with the same top-aligned y formula as resize, then returns to
        // state 1 and resets connectionMode.
        cursorPosition.x = 225.0f;
        cursorPosition.y = 160.0f - panelHeight / 2.0f;
        backgroundSprite.moveTo(cursorPosition);
        setState(1);
        connectionMode = -1;
        return true;
    }

    public void refreshOptionLabels() {
        // backButtons 22, 23 and 24 must be TCUIBaseText, otherwise the cast throws.
        TCUIBaseText fastText = (TCUIBaseText) backButtons.get(22);
        if (fastMode) {
            fastText.setText(engine.getContext().getString(R.string.menu_gx_yes));
        } else {
            fastText.setText(engine.getContext().getString(R.string.menu_gx_no));
        }

        TCUIBaseText networkText = (TCUIBaseText) backButtons.get(23);
        if (hasNetworkFlagA) {
            networkText.setText(engine.getContext().getString(R.string.menu_gx_yes));
        } else {
            networkText.setText(engine.getContext().getString(R.string.menu_gx_no));
        }

        TCUIBaseText hardText = (TCUIBaseText) backButtons.get(24);
        if (hardMode) {
            hardText.setText(engine.getContext().getString(R.string.menu_gx_yes));
        } else {
            hardText.setText(engine.getContext().getString(R.string.menu_gx_no));
        }
    }

    public void sizeDialogWindow(AlertDialog dialog) {
        Display display = ((WindowManager) engine.getContext().getSystemService("window")).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // Full screen width and 66% of the height. For example, 1920 becomes 1267 after the int
        // cast.
        dialog.getWindow().setLayout(point.x, (int) (point.y * 0.66f));
    }

    public void refreshAll() {
        updateCountLabel();
        updateDifficultyLabel();
        refreshOptionLabels();
        clearPanels();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (backgroundSprite != null && !backgroundSprite.isActive()) {
            if (achievementImage != null) {
                achievementImage.setMaterial(arrowRightImage);
            }

            // pointer index is stored in the second byte of the action
            int pointerIndex = (motionEvent.getAction() & 0xFF00) >> 8;
            motionEvent.getPointerCount();

            if ((motionEvent.getAction() & 0xFF) != 0) {
                if ((motionEvent.getAction() & 0xFF) != 5) {
                    return false;
                }
            }
            // Pointers past the second are consumed without effect. The first two are dropped
            // while a banner is showing.
            if (pointerIndex <= 1) {
                if (InterstitialScreen.bannerVisible) return false;
            } else {
                return true;
            }

            // Converts pixels to menu units. Y is flipped against the stored screen height
            // (pageIndex) because touch Y grows downward. For example, on a 1080x1920 screen
            // offsetX is 12, so x=540 gives 45.
            float screenX = motionEvent.getX(pointerIndex) / offsetX;
            float screenY = (pageIndex - motionEvent.getY(pointerIndex)) / offsetY;
            // World coordinates add the camera's bottom-left corner: its centre minus half the
            // 90-unit width and half of panelHeight.
            float worldX = (backgroundSprite.getCamera().position.x - 45.0f) + motionEvent.getX(pointerIndex) / offsetX;
            float worldY = (backgroundSprite.getCamera().position.y - panelHeight / 2.0f) + (pageIndex - motionEvent.getY(pointerIndex)) / offsetY;

            // Dispatch depends on currentState. A handler returning true plays the click sound.
            // The event itself is always reported as unhandled.
            switch (currentState) {
                case 0:
                    if (onMenuTap((int) screenX, (int) screenY, (int) worldX, (int) worldY)) {
                        engine.getTimer().play(clickLabel);
                        break;
                    }
                    break;
                case 1:
                    if (onLobbyTap((int) screenX, (int) screenY, (int) worldX, (int) worldY)) {
                        engine.getTimer().play(clickLabel);
                        break;
                    }
                    break;
                case 2:
                    if (handleMenuTouch((int) screenX, (int) screenY, (int) worldX, (int) worldY)) {
                        engine.getTimer().play(clickLabel);
                        break;
                    }
                    break;
                case 3:
                    if (onOptionsTap((int) screenX, (int) screenY, (int) worldX, (int) worldY)) {
                        engine.getTimer().play(clickLabel);
                        break;
                    }
                    break;
                // State 4 has no touch handler, which matches it having no entry in panels.
                case 4:
                default:
                    break;
                case 5:
                    if (onNetworkPanelTap((int) screenX, (int) screenY, (int) worldX, (int) worldY)) {
                        engine.getTimer().play(clickLabel);
                        break;
                    }
                    break;
                case 6:
                    if (handleConnectionTouch((int) screenX, (int) screenY, (int) worldX, (int) worldY)) {
                        engine.getTimer().play(clickLabel);
                        break;
                    }
                    break;
                case 7:
                    if (handleChoiceTouch((int) screenX, (int) screenY, (int) worldX, (int) worldY)) {
                        engine.getTimer().play(clickLabel);
                        break;
                    }
                    break;
                case 8:
                    if (handleSetupTouch((int) screenX, (int) screenY, (int) worldX, (int) worldY)) {
                        engine.getTimer().play(clickLabel);
                        break;
                    }
                    break;
                case 9:
                    if (onReadyTap((int) screenX, (int) screenY, (int) worldX, (int) worldY)) {
                        engine.getTimer().play(clickLabel);
                        break;
                    }
                    break;
                case 10:
                    if (handleGamePlayTouch((int) screenX, (int) screenY, (int) worldX, (int) worldY)) {
                        engine.getTimer().play(clickLabel);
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
     * labelTexts, playerNames and backNames must already be non-null. Each call appends eight more
     * entries to each list.
     */
    public final void createLobbyWidgets() {
        avatarImage = engine.getEffectsModule().addImage(
                "btbtn", this.backgroundImage2,
                this.btGroup,
                new Vector2(3610.0f, 1290.0f),
                new Vector2(150.0f, 150.0f)
        );

        beginLabel = engine.getEffectsModule().addText(
                "testo", this.mainLayer,
                this.btGroup,
                new Vector2(4050.0f, 1275.0f),
                new Vector2(48.0f, 48.0f),
                "justify", "Shonar Bangla",
                engine.getContext().getString(R.string.network_btbegin)
        );

        beginText = engine.getContext().getString(R.string.network_btbegin);

        statusLabel = engine.getEffectsModule().addText(
                "testo1", this.mainLayer,
                this.btGroup,
                new Vector2(4050.0f, 300.0f),
                new Vector2(96.0f, 96.0f),
                "justify", "Shonar Bangla",
                "-----"
        );
        pendingMessage = "-----";

        // The eight rows sit 100 units apart, from y=450 to y=1150. Their "-----" text is what
        // onNetworkPanelTap checks.
        for (int i = 0; i < 8; i++) {
            labelTexts.add(engine.getEffectsModule().addText(
                    "testo1", this.mainLayer,
                    this.btGroup,
                    new Vector2(4050.0f, i * 100 + 450),
                    new Vector2(96.0f, 96.0f),
                    "justify", "Shonar Bangla",
                    "-----"
            ));
            playerNames.add(new String("-----"));
            backNames.add(new String(""));
            engine.getEffectsModule().register(labelTexts.get(i));
        }

        engine.getEffectsModule().register(beginLabel);
        engine.getEffectsModule().register(statusLabel);
    }

    public void updateSelectionHighlight() {
        for (int i = 0; i < panels.size(); i++) {
            this.panels.get(i).setActive(false);
        }
        // States above 4 map to panels[state - 1] because state 4 owns no panel. For example,
        // state 5 uses panels[4].
        if (currentState > 4) {
            panels.get(currentState - 1).setActive(true);
        } else {
            panels.get(currentState).setActive(true);
        }
        if (nextState == -1) {
            return;
        }
        // Once the scroller has finished, dirty is set and the pending panel is lit as well. While
        // it is still moving, one pass uses up dirty to light it, and the next pass clears
        // nextState.
        if (!backgroundSprite.isDone()) {
            if (!dirty) {
                nextState = -1;
                return;
            }
            dirty = false;
        } else {
            dirty = true;
        }
        if (nextState > 4) {
            panels.get(nextState - 1).setActive(true);
        } else {
            panels.get(nextState).setActive(true);
        }
    }

    @Override
    public boolean resize(int width, int height) {
        // pageIndex holds the last applied height, so a resize with an unchanged height keeps the
        // current cameras.
        if (pageIndex == height) {
            return true;
        }
        // The height*9/width ratio is clamped to 15..16, so panelHeight is 150 or 160. A 1080x1920
        // screen gives 16 and therefore 160. A 1920x1080 screen gives about 5.06, which clamps to
        // 15 and gives 150.
        float floor = (height * 9.0f) / width;
        if (floor < 15.0f) {
            floor = 15.0f;
        }
        if (floor > 16.0f) {
            floor = 16.0f;
        }
        panelHeight = (float) Math.floor(10.0f * floor);
        // Both cameras are replaced, and backgroundSprite is pointed at the new one only if it
        // already exists.
        camera = new GameCamera(90, (int) panelHeight);
        if (backgroundSprite != null) {
            this.backgroundSprite.setCamera(this.camera);
        }
        this.camera.position.set(45.0f, 80.0f, 30.0f);
        camera.far = 100.0f;
        cardTextureSet = new GameCamera(90, (int) panelHeight);
        cardTextureSet.position.set(45.0f, 80.0f, 30.0f);
        cardTextureSet.far = 100.0f;
        camera.setViewport(90.0f, panelHeight);
        // Placing the centre at 160 - panelHeight/2 keeps the top edge at y=160 whatever
        // panelHeight is. These values replace the positions set just above.
        camera.position.set(45.0f, 160.f - (panelHeight / 2.0f), 30.0f);
        camera.far = 100.0f;
        cardTextureSet.setViewport(90.0f, panelHeight);
        cardTextureSet.position.set(45.0f, 160.f - (panelHeight / 2.0f), 30.0f);
        cardTextureSet.far = 100.0f;
        camera.update((boolean) true);
        cardTextureSet.update((boolean) true);
        menuPhase = width;
        pageIndex = height;
        // offsetX and offsetY are pixels per world unit and are used by onTouch to convert touch
        // points.
        offsetX = width / 90.0f;
        offsetY = height / panelHeight;
        return true;
    }

    @Override
    public void setGameHelper(com.google.example.games.basegameutils.a_2 help) {
        super.setGameHelper(help);
        // Cleared on every new helper.
        achievementsDone = false;
    }

    public final void createCardPreviewMaterial() {
        Texture bitmapByKey = getPreviewTexture();
        // Uses the texture for the previewIndex at call time, bound to unit 0.
        TextureUnit textureUnit = new TextureUnit(bitmapByKey, 0);
        cancelButton = engine.getSoundModule().createMaterial(
                "cardpreviewmat", this.mainLayer,
                textureUnit
        );
    }

    public void loadAvatarImage(int i, int avaIndex) {
        String avatarPath;
        // 0 selects male avatars and any other value female. For example, (1, 3) loads
        // avatars/fem3.png into allZeroImage's first texture.
        if (i == 0) {
            avatarPath = "avatars/mal";
        } else {
            avatarPath = "avatars/fem";
        }
        engine.getAudioModule().addAssetBitmap(
                this.allZeroImage.payload.textures.get(0).handle,
                avatarPath + Integer.toString(avaIndex) + ".png"
        );
    }

    @Override
    public void refreshToggleState() {
        // The size check guards index 16. The element is shown only while UpdatePrefs reports a
        // new badge.
        if (mainButtons != null && mainButtons.size() > 16) {
            UiElement UiElement = mainButtons.get(16);
            if (UiElement != null && engine != null) {
                if (UpdatePrefs.hasNewBadge(engine.getContext())) {
                    mainButtons.get(16).setVisible(true);
                } else {
                    mainButtons.get(16).setVisible(false);
                }
            }
        }
        super.refreshToggleState();
    }

    public final Texture getPreviewTexture() {
        TextureCache cache = engine.getAudioModule();
        String previewPath;
        // Valid indices are 0..12. Any other value asks the cache for the bare "previews/" key.
        if (previewIndex == 0) {
            previewPath = "previews/" + "pokerprev.png";
        } else if (previewIndex == 1) {
            previewPath = "previews/" + "tuscanprev.png";
        } else if (previewIndex == 2) {
            previewPath = "previews/" + "naplesprev.png";
        } else if (previewIndex == 3) {
            previewPath = "previews/" + "siciprev.png";
        } else if (previewIndex == 4) {
            previewPath = "previews/" + "romaprev.png";
        } else if (previewIndex == 5) {
            previewPath = "previews/" + "piaceprev.png";
        } else if (previewIndex == 6) {
            previewPath = "previews/" + "triesteprev.png";
        } else if (previewIndex == 7) {
            previewPath = "previews/" + "trentoprev.png";
        } else if (previewIndex == 8) {
            previewPath = "previews/" + "lombaprev.png";
        } else if (previewIndex == 9) {
            previewPath = "previews/" + "sardeprev.png";
        } else if (previewIndex == 10) {
            previewPath = "previews/" + "treviprev.png";
        } else if (previewIndex == 11) {
            previewPath = "previews/" + "genovaprev.png";
        } else if (previewIndex == 12) {
            previewPath = "previews/" + "piemonteprev.png";
        } else {
            previewPath = "previews/";
        }
        return cache.loadBitmapByKey(previewPath);
    }

    public void setFlagImage(String flagName) {
        // For example, "it" loads flags/it.png into flagTexture's first texture.
        engine.getAudioModule().addAssetBitmap(
                this.flagTexture.payload.textures.get(0).handle,
                "flags/" + flagName + ".png"
        );
    }

    public final Texture getPolarTexture() {
        return engine.getAudioModule().loadBitmapByKey("elems/polar2.jpg");
    }

    public final void updateAllAvatarImage() {
        // 0 selects elems/allmal.png and any other value elems/allfem.png.
        if (avatarGender == 0) {
            engine.getAudioModule().addAssetBitmap(
                    this.allAvatarTexture.payload.textures.get(0).handle,
                    "elems/allmal.png"
            );
        } else {
            engine.getAudioModule().addAssetBitmap(
                    this.allAvatarTexture.payload.textures.get(0).handle,
                    "elems/allfem.png"
            );
        }
    }

    public final Texture getUnknownAvatarTexture() {
        return engine.getAudioModule().loadBitmapWithKey(
                "pregameava",
                "avatars/ava_unk.png"
        );
    }

    public final void updateAllElemImage() {
        // For example, elemIndex 2 loads elems/all-2.png.
        engine.getAudioModule().addAssetBitmap(
                this.activeImage.payload.textures.get(0).handle,
                "elems/all-" + Integer.toString(this.elemIndex) + ".png"
        );
    }

    public CameraScroller backgroundSprite = null;
    public float panelHeight = 160.0f;
    public Vector2 cursorPosition;
    public int connectionMode = -1;
    public boolean hasNetworkFlagA = false;
    public boolean fastMode = false;
    public boolean hardMode = false;
    public int elemIndex = 0;
    public int previewIndex = 0;
    public boolean achievementsDone = false;
    public String beginText = "";
    public String networkSearchLabelText = "";
    public boolean dirty = false;
    public boolean dialogOpen = false;
}
