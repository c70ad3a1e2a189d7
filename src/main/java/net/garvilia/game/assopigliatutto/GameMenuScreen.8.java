package net.garvilia.game.assopigliatutto;

import app.cards.AppData;
import app.cards.InterstitialScreen;
import app.cards.PlayerStats;
import app.render.GlSceneRenderer;
import app.scene.ShaderProgram;
import app.storage.CachedPage;
import app.widget.UiElement;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.badlogic.gdx.math.Vector2;

import zenvadex.SnapshotSaveManager;
import cursor.UnitController;
import gl.texture.Texture;
import server.ServerInfo;
import draw.RenderQueue;
import camera.GameCamera;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import net.garvilia.cyririx.ui.elements.TCUIBaseText;
import net.garvilia.cyririx.ui.elements.TCUIImageRel;

public class GameMenuScreen
        extends InterstitialScreen {
    public AlertDialog dialog = null;

    public int currentState = 0;
    public int nextState = -1;
    public int connectionMode = -1;

    public PlayerStats playerStats = null;

    public int avatarIndex2 = 0;
    public int avatarIndex = 0;
    public String playerName = null;
    public String countryCode;
    public String countryCode2 = null;
    public String countryDisplay = null;
    public int countryIndex;
    public int avatarGender2 = 0;
    public int lastAvatarGender = 0;
    public int lastAvatarIndex = 0;
    public String localeText;
    public boolean audioEnabled = true;
    public String hintText2 = null;
    public String displayCountryName = null;
    public int mulGender;
    public boolean hasNetworkFlagA = false;
    public boolean fastMode = false;
    public boolean hardMode = false;
    public ArrayList<String> playerNames = null;
    public ArrayList<String> backNames = null;

    public int tableIndex = 0;
    public int lastBoardPreviewIndex = 0;
    public int backIndex = 0;
    public int cardBackTone = 0;
    public int optionIndex = 0;
    public int statsGames = 0;

    public ArrayList<TCUIBaseText> labelTexts = null;
    public TCUIBaseText beginLabel = null;
    public TCUIBaseText statusLabel = null;
    public String pendingMessage = "";
    public TCUIImageRel avatarImage = null;
    public boolean btVisible = false;
    public int listIndex = 0;

    public String statusText = "";

    public ArrayList<TCUIBaseText> achievementLabels = null;

    public ServerInfo achievementManager = null;
    public boolean bluetoothRequested = false;

    public boolean isInviteShown = false;

    public boolean backLoaded = false;

    public boolean flagLoaded = false;

    public boolean avatarLoaded = false;
    public boolean gameLoaded = false;
    public boolean needSeedSend = false;
    public int mulGender2;
    public int avatarIndexLeft = -1;
    public int avatarIndexRight = -1;

    public int selectedIndex = -1;
    public boolean hasAvatar = false;
    public boolean achievementsLoaded = false;

    public boolean hasRules = false;


    public boolean btEnabled = false;

    public GameCamera cardTextureSet = null;
    public ShaderProgram mainLayer = null;
    public ShaderProgram menuShaderMui = null;

    public ArrayList<UiElement> mainButtons = null;
    public ArrayList<UiElement> buttonsPregame = null;
    public ArrayList<UiElement> avatarButtons = null;
    public ArrayList<UiElement> buttonsStart = null;
    public ArrayList<UiElement> buttonsOptions = null;
    public ArrayList<UiElement> achButtons = null;

    public ArrayList<UiElement> arrowButtons = null;
    public ArrayList<UiElement> achievementImages = null;

    public RenderQueue backgroundImage = null;
    public RenderQueue dialogPanelB = null;
    public RenderQueue dialogPanelC = null;
    public RenderQueue footerImage = null;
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
    public CachedPage boardPreviewImage = null;
    public CachedPage backImage = null;

    public boolean remoteReady = false;
    public int avatarGender = 0;
    public int lastRound = 0;
    public int elemIndex = 0;
    public int lastBoardMode = 0;
    public int previewIndex = 0;
    public int hoverIndex = 0;
    public SnapshotSaveManager achievementTracker = null;
    public boolean canHostLocal = false;
    public boolean canJoinLocal = false;
    public boolean achievementsDone = false;
    public String connectingText = "";
    public String bluetoothEnableText = "";
    public String beginText = "";
    public String networkSearchLabelText = "";
    public boolean inputLocked = false;
    public boolean dialogOpen = false;

    public UnitController backgroundSprite = null;
    public boolean fadingOut = false;
    public float sendDelay = 0.0f;
    public float panelHeight = 160.0f;
    public Vector2 cursorPosition;

    @Override
    public boolean renderWithUpdate(GL10 gl) {
        // The paused flag is consumed here, so onStartHook runs once per resume.
        if (InterstitialScreen.paused) {
            onStartHook();
            InterstitialScreen.paused = false;
        }
        // Index 12 of buttonsOptions must be the invites label. The count text is rebuilt only
        // when needsRefresh is raised.
        if (InterstitialScreen.needsRefresh == true) {
            ((TCUIBaseText) buttonsOptions.get(12)).
                    setText(Integer.toString(InterstitialScreen.pendingAdCount) + " "
                    + host.getActivity().getString(R.string.menu_gp_invites));
            InterstitialScreen.needsRefresh = false;
        }
        // The tracker is created on the first frame. The check below then starts it in that same
        // frame.
        if (this.achievementTracker == null) {
            this.achievementTracker = new SnapshotSaveManager(gameHelper, host);
        } else if (this.achievementTracker.isLoaded()) {
            // Merged stats and achievements are saved to the "stats" and "achi" storages. They are
            // submitted only when signed in.
            this.achievementTracker.merge(this.playerStats, AppData.getInstance());
            this.updateStatsText();
            this.updateAchievementImages();
            this.playerStats.save(host.getStorage("stats"));
            AppData.getInstance().save(host.getStorage("achi"));
            if (this.gameHelper.isSignedIn()) {
                this.submitAchievements();
                this.submitScores();
            }
        }
        if (this.achievementTracker.isStarted() == false) {
            this.achievementTracker.start(this.playerStats, AppData.getInstance());
        }
        this.gameHelper.isSignedIn();
        // achievementsDone is a one-shot flag. The pregame button 1 label depends on the sign-in
        // state at that moment.
        if (this.achievementsDone == true) {
            this.achievementsDone = false;
            if (this.gameHelper.isSignedIn()) {
                this.onSignedIn();
                if (this.achievementTracker.isOpen() == false) {
                    this.achievementTracker.open();
                }
                ((TCUIBaseText) this.buttonsPregame.get(1)).
                        setText(host.getActivity().getString(R.string.menu_m_gp_opt));
            } else {
                ((TCUIBaseText) this.buttonsPregame.get(1)).setText(host.getActivity().getString(R.string.menu_m_gp));
            }
        }
        if (this.bluetoothRequested == true) {
            this.resetOpponentView();
            this.bluetoothRequested = false;
        }
        this.showPregameStatus();
        this.updateCardBackLabel();
        this.refreshTexts();
        // Both seeds known: the higher one starts; on a tie a new seed is drawn
        if ((this.avatarIndexRight != -1) && (this.avatarIndexLeft != -1) && (this.gameLoaded == false)) {
            if (this.avatarIndexRight == this.avatarIndexLeft) {
                this.avatarIndexRight = -1;
                this.avatarIndexLeft = -1;
                this.needSeedSend = true;
            } else {
                this.gameLoaded = true;
                if (this.avatarIndexRight > this.avatarIndexLeft) {
                    selectedIndex = 0;
                    this.connectingText = host.getActivity().getString(R.string.pregame_start);
                } else {
                    selectedIndex = 1;
                    this.connectingText = host.getActivity().getString(R.string.pregame_start);
                }
                saveMultiplayerSettings();
            }
        }
        if ((achievementsLoaded == true) && (this.hasAvatar == true)) {
            this.fadingOut = true;
        }
        // hasRules is one-shot. buttonsStart must keep the language label at size-3 and the
        // country label at size-5, counted from the end, so these stay valid if entries are added
        // before them.
        if (this.hasRules == true) {
            ((TCUIBaseText) this.buttonsStart.get(this.buttonsStart.size() - 3)).
                    setText(truncateName(this.localeText));
            this.setFlagImage(this.countryCode);
            // The country name is shown in the UI language, English or Italian, with the code
            // upper-cased as Locale expects.
            Locale locale = new Locale("en", this.countryCode.toUpperCase(Locale.US));
            if (AssoPigliatutto.isItalian == true) {
                locale = new Locale("it", this.countryCode.toUpperCase(Locale.ITALY));
            }
            String displayName = locale.getDisplayCountry(locale);
            // Names over 35 characters become the first 32 plus "..", for example 40 characters
            // become 34. Names of 33 to 35 characters are kept whole.
            if (displayName.length() > 35) {
                displayName = displayName.substring(0, 32) + "..";
            }
            ((TCUIBaseText) this.buttonsStart.
                    get(this.buttonsStart.size() - 5)).
                    setText(displayName);
            this.loadAvatarImage(this.mulGender, this.countryIndex);
            this.saveMultiplayerSettings();
            this.hasRules = false;
        }
        if (this.avatarLoaded == true && this.backgroundSprite.isMoving() == false) {
            if (this.remoteReady == false) {
                this.sendDelay = this.sendDelay + this.deltaMs;
                if (this.sendDelay > 1000.0f) {
                    // Subtracting 1000 instead of zeroing keeps the leftover, so the one-second
                    // cadence does not drift. For example, 1016 ms becomes 16 ms. The same
                    // sendDelay also times the profile and seed sends.
                    this.sendDelay = this.sendDelay - 1000.0f;
                    this.sendNetworkMessage("OK^1");
                }
            } else {
                this.sendDelay = this.sendDelay + this.deltaMs;
                if (this.sendDelay > 1000.0f) {
                    // Option bits are fastMode = 1, hasNetworkFlagA = 2 and hardMode = 4. For
                    // example, fast plus hard sends 5.
                    int flags = 0;
                    if (this.fastMode == true) {
                        flags += 1;
                    }
                    if (this.hasNetworkFlagA == true) {
                        flags += 2;
                    }
                    if (this.hardMode == true) {
                        flags += 4;
                    }
                    // lastAvatarGender and lastAvatarIndex are refreshed further down this method,
                    // so the message carries the avatar applied as of the previous frame.
                    this.sendNetworkMessage(this.playerName + separator + this.countryCode2 + separator
                            + Integer.toString(this.lastAvatarGender) + separator
                            + Integer.toString(this.lastAvatarIndex) + separator
                            + Integer.toString(flags));
                    this.avatarLoaded = false;
                    this.sendDelay = 0;
                    this.needSeedSend = true;
                }
            }
        }
        // The profile send above resets sendDelay to 0 and raises needSeedSend, so the seed goes
        // out about one second after the profile. The seed is only drawn while gameLoaded is false
        // and the panel has stopped moving.
        if (((this.needSeedSend == true) && (this.gameLoaded == false)) && (this.backgroundSprite.isMoving() == false)) {
            this.sendDelay = this.sendDelay + this.deltaMs;
            if (this.sendDelay > 1000.0f) {
                this.sendDelay = this.sendDelay - 1000.0f;
                // The local seed lies in 0..99999 and is kept in avatarIndexLeft, so it can be
                // compared once the other side's seed is in avatarIndexRight. A tie clears both
                // and sends a fresh seed.
                this.avatarIndexLeft = new Random().nextInt(100000);
                this.sendNetworkMessage("SERV^" + Integer.toString(this.avatarIndexLeft));
                this.needSeedSend = false;
            }
        }
        // btVisible is consumed here, so the Bluetooth search starts once per request.
        if (this.btVisible == true) {
            host.getNetwork().getBluetooth().startSearch();
            this.btVisible = false;
            this.networkSearchLabelText = host.getActivity().getString(R.string.network_search);
        }
        // This one-shot clears all 8 list rows to "-----" and "" before the search starts, so old
        // results are not shown. Both lists need at least 8 entries.
        if (this.btEnabled == true) {
            listIndex = 0;
            String tmpName;
            for (int i = 0; i < 8; i++) {
                tmpName = this.playerNames.get(i);
                this.playerNames.set(i, "-----");
                tmpName = this.backNames.get(i);
                this.backNames.set(i, "");
            }
            host.getNetwork().getWifi().startSearch();
            this.beginText = host.getActivity().getString(R.string.network_search);
            btEnabled = false;
        }
        this.updateElements();
        // The fade-in only runs in state 0. The fade-out runs in any state once fadingOut is set.
        if (this.currentState == 0) {
            if (GlSceneRenderer.fade < 1.0f) {
                // A fade takes 0.75 s whatever the frame rate. At 16 ms per frame the step is
                // about 0.021, so about 47 frames.
                GlSceneRenderer.fade = GlSceneRenderer.fade + this.deltaMs / 1000.0f / 0.75f;
                if (GlSceneRenderer.fade >= 1.0f) {
                    GlSceneRenderer.fade = 1.0f;
                }
            }
        }
        if (this.fadingOut == true) {
            if (GlSceneRenderer.fade > 0.0f) {
                GlSceneRenderer.fade = GlSceneRenderer.fade - this.deltaMs / 1000.0f / 0.75f;
                // Reaching full black is what ends the screen: statsGames is set to 1 and finished
                // is raised.
                if (GlSceneRenderer.fade <= 0.00f) {
                    GlSceneRenderer.fade = 0.00f;
                    this.statsGames = 1;
                    finished = true;
                }
            }
        }
        if (this.lastRound != this.avatarGender) {
            this.updateAllAvatarImage();
            this.lastRound = this.avatarGender;
        }
        if (this.hoverIndex != this.previewIndex) {
            this.loadPreviewImage();
            this.hoverIndex = this.previewIndex;
        }
        if (this.lastBoardPreviewIndex != this.tableIndex) {
            this.updateBoardPreview();
            this.lastBoardPreviewIndex = this.tableIndex;
        }
        if (this.cardBackTone != this.backIndex) {
            this.updateRetroPreview2();
            this.cardBackTone = this.backIndex;
        }
        if (this.lastBoardMode != this.elemIndex) {
            this.updateAllElemImage();
            this.lastBoardMode = this.elemIndex;
        }
        if ((this.lastAvatarIndex != this.avatarIndex)
                || (this.lastAvatarGender != this.avatarGender2)) {
            this.updateAvatarImage();
            this.lastAvatarGender = this.avatarGender2;
            this.lastAvatarIndex = this.avatarIndex;
        }
        // hintText2 and displayCountryName must be non-null before the first frame, because
        // equalsIgnoreCase is called on them.
        if (this.hintText2.equalsIgnoreCase(this.countryCode2) == false) {
            this.updateFlagImage();
            this.hintText2 = this.countryCode2;
        }
        if (this.displayCountryName.equalsIgnoreCase(this.countryDisplay) == false) {
            // updateNameText may shorten countryDisplay in place, so copying it afterwards makes
            // the next frame's comparison match. Without that, the update would repeat every
            // frame.
            this.updateNameText();
            this.displayCountryName = this.countryDisplay;
        }
        this.updateSelectionHighlight();

        this.backgroundSprite.update(this.deltaMs / 1000.0f);
        super.renderWithUpdate(gl);
        return true;
    }

    @Override
    public void onPostUpdate() {
        // Button 16 of mainButtons is re-enabled after every update.
        this.mainButtons.get(16).setActive(true);
    }

    public final Texture getPregameFlagImage() {
        // The named texture uses the unknown-flag image as its initial picture.
        return host.getTextures().loadNamedTexture("pregameflag", "flags/flag_unk.png");
    }

    public void updateAchievementImages() {
        // achievementImages must have at least as many entries as AppData. Each image reloads into
        // its existing texture id. Locked icons use the "g" file, for example iconName "x" gives
        // "achieve/xg.png".
        for (int i = 0; i < AppData.getInstance().size(); i++) {
            if (AppData.getInstance().get(i).unlocked == true) {
                host.getTextures().reloadTexture(
                        ((TCUIImageRel) this.achievementImages.get(i)).getImage().payload.frames.get(0).textureId,
                        "achieve/" + AppData.getInstance().get(i).iconName + ".png");
            } else {
                host.getTextures().reloadTexture(
                        ((TCUIImageRel) this.achievementImages.get(i)).getImage().payload.frames.get(0).textureId,
                        "achieve/" + AppData.getInstance().get(i).iconName + "g.png");
            }
        }
    }

    public final Texture getArrowRightImage() {
        return host.getTextures().loadTexture("elems/ArrowDX.png");
    }

    public void updateStatsText() {
        String categoryText;
        // optionIndex 0 to 4 are single-player categories and index the per-category arrays. 5 is
        // multiplayer and 6 is online. Above 6, only row 2 is set. Points always include
        // bonusPoints.
        if (this.optionIndex <= 4) {
            // Index 0, or any index not matched below, keeps the menu_gl_nb label.
            categoryText = host.getActivity().getString(R.string.menu_gl_nb);
            if (this.optionIndex == 1) {
                categoryText = host.getActivity().getString(R.string.menu_gl_ea);
            } else if (this.optionIndex == 2) {
                categoryText = host.getActivity().getString(R.string.menu_gl_me);
            } else if (this.optionIndex == 3) {
                categoryText = host.getActivity().getString(R.string.menu_gl_hd);
            } else if (this.optionIndex == 4) {
                categoryText = host.getActivity().getString(R.string.menu_gl_ch);
            }
            ((TCUIBaseText) this.arrowButtons.get(2)).setText(host.getActivity().getString(R.string.menu_st_single));
            ((TCUIBaseText) this.arrowButtons.get(3)).setText(categoryText);
            ((TCUIBaseText) this.arrowButtons.get(4)).
                    setText(host.getActivity().getString(R.string.menu_st_tgames) + " "
                    + Integer.toString(this.playerStats.games[this.optionIndex]));
            ((TCUIBaseText) this.arrowButtons.get(5)).
                    setText(host.getActivity().getString(R.string.menu_st_won) + " "
                    + Integer.toString(this.playerStats.won[this.optionIndex]));
            ((TCUIBaseText) this.arrowButtons.get(6)).
                    setText(host.getActivity().getString(R.string.menu_st_lost) + " "
                    + Integer.toString(this.playerStats.lost[this.optionIndex]));
            ((TCUIBaseText) this.arrowButtons.get(7)).
                    setText(host.getActivity().getString(R.string.menu_st_points) + " "
                    + Integer.toString(this.playerStats.points[this.optionIndex] + this.playerStats.bonusPoints));
        } else {
            categoryText = host.getActivity().getString(R.string.menu_st_online);
            if (this.optionIndex == 5) {
                categoryText = host.getActivity().getString(R.string.menu_st_multi);
            }
            ((TCUIBaseText) this.arrowButtons.get(2)).setText(categoryText);
            if (this.optionIndex == 5) {
                ((TCUIBaseText) this.arrowButtons.get(3)).setText("");
                ((TCUIBaseText) this.arrowButtons.get(4)).
                        setText(host.getActivity().getString(R.string.menu_st_tgames) + " "
                        + Integer.toString(this.playerStats.multiGames));
                ((TCUIBaseText) this.arrowButtons.get(5)).
                        setText(host.getActivity().getString(R.string.menu_st_won) + " "
                        + Integer.toString(this.playerStats.multiWon));
                ((TCUIBaseText) this.arrowButtons.get(6)).
                        setText(host.getActivity().getString(R.string.menu_st_lost) + " "
                        + Integer.toString(this.playerStats.multiLost));
                ((TCUIBaseText) this.arrowButtons.get(7)).
                        setText(host.getActivity().getString(R.string.menu_st_points) + " "
                        + Integer.toString(this.playerStats.multiPoints + this.playerStats.bonusPoints));
            } else if (this.optionIndex == 6) {
                ((TCUIBaseText) this.arrowButtons.get(3)).setText("");
                ((TCUIBaseText) this.arrowButtons.get(4)).
                        setText(host.getActivity().getString(R.string.menu_st_tgames) + " "
                        + Integer.toString(this.playerStats.onlineGames));
                ((TCUIBaseText) this.arrowButtons.get(5)).
                        setText(host.getActivity().getString(R.string.menu_st_won) + " "
                        + Integer.toString(this.playerStats.onlineWon));
                ((TCUIBaseText) this.arrowButtons.get(6)).
                        setText(host.getActivity().getString(R.string.menu_st_lost) + " "
                        + Integer.toString(this.playerStats.onlineLost));
                ((TCUIBaseText) this.arrowButtons.get(7)).
                        setText(host.getActivity().getString(R.string.menu_st_points) + " "
                        + Integer.toString(this.playerStats.onlinePoints + this.playerStats.bonusPoints));
            }
        }
    }

    public void updateCardBackLabel() {
        // Labels are only updated while state 6 is current or pending. Each pending text is
        // applied once and then cleared.
        if ((this.currentState == 6) ||
                (this.nextState == 6)) {
            if (this.pendingMessage.isEmpty() == false) {
                this.statusLabel.setText(this.pendingMessage);
                this.pendingMessage = "";
            }
            if (this.beginText.isEmpty() == false) {
                this.beginLabel.setText(this.beginText);
                this.beginText = "";
            }
            if (this.bluetoothEnableText.isEmpty() == false) {
                ((TCUIBaseText) this.avatarButtons.get(1)).setText(this.bluetoothEnableText);
                this.bluetoothEnableText = "";
            }
            for (int i = 0; i < 8; i++) {
                // The comparison ignores case, so a name differing only in case does not update
                // its label.
                if (labelTexts.get(i).getText().equalsIgnoreCase(playerNames.get(i)) ==
                        false) {
                    labelTexts.get(i).setText(playerNames.get(i));
                }
            }
        }
    }

    public final Texture getArrowLeftImage() {
        return host.getTextures().loadTexture("elems/ArrowSX.png");
    }

    public final void updateRetroPreview2() {
        String finalPath = "previews/";
        // Only backIndex 0 to 2 add a file name to the path.
        if (this.backIndex == 0) {
            finalPath = finalPath + "retroredprev.png";
        }
        if (this.backIndex == 1) {
            finalPath = finalPath + "retroblaprev.png";
        }
        if (this.backIndex == 2) {
            finalPath = finalPath + "retrobluprev.png";
        }
        host.getTextures().reloadTexture(this.backImage.payload.frames.get(0).textureId, finalPath);
    }

    public void handleMenuSelection() {
        // The local host and join choices apply only while connectionMode is -1. Otherwise mode 0
        // resets the Wi-Fi side and mode 1 the Bluetooth side.
        if ((this.canHostLocal == true) && (this.connectionMode == -1)) {
            this.resetGamePlayState();
        } else if ((this.canJoinLocal == true) && (this.connectionMode == -1)) {
            this.resetUiLockFlag();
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
        return host.getTextures().loadTexture("elems/frameprof2.png");
    }

    public final void updateBoardPreview() {
        String finalPath = "previews/";
        // Only tableIndex 0 to 4 add a file name to the path.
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
        host.getTextures().reloadTexture(this.boardPreviewImage.payload.frames.get(0).textureId, finalPath);
    }

    public void layoutSelectedOption() {
        if ((this.canHostLocal == true) && (this.connectionMode == -1)) {
            this.resetGamePlayState();
            this.cursorPosition.x = 225;
            // With panelHeight 160, y is 80. Join adds 160, giving 240, and mode 0 subtracts 160,
            // giving -80.
            this.cursorPosition.y = 160 - (this.panelHeight / 2);
            this.setState(1);
            this.backgroundSprite.moveTo(this.cursorPosition);
            // The early returns skip the shared moveTo at the end. If no branch matches, the panel
            // is still sent to the unchanged cursorPosition.
            return;
        }
        if ((this.canJoinLocal == true) && (this.connectionMode == -1)) {
            this.resetUiLockFlag();
            this.cursorPosition.x = 225;
            this.cursorPosition.y = 160 - (this.panelHeight / 2) + 160;
            this.setState(10);
            this.backgroundSprite.moveTo(this.cursorPosition);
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
        this.backgroundSprite.moveTo(this.cursorPosition);
    }

    public final Texture getAllMalImage() {
        return host.getTextures().loadTexture("elems/allmal.png");
    }

    public final void updateAvatarImage() {
        String finalPath = null;
        // Any nonzero gender picks the female set. For example, gender 0 with index 3 gives
        // "avatars/mal3.png".
        if (this.avatarGender2 == 0) {
            finalPath = "avatars/mal";
        } else {
            finalPath = "avatars/fem";
        }
        finalPath = finalPath + Integer.toString(this.avatarIndex) + ".png";
        host.getTextures().reloadTexture(this.avatarSprite2.payload.frames.get(0).textureId, finalPath);
    }

    @Override
    public void onExit() {
        // dialogOpen stays true while the dialog is up. Every way out (see, later or cancel)
        // clears it.
        this.dialogOpen = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
        builder.setCancelable(true)
                .setMessage(host.getActivity().getString(R.string.gpg_invite))
                .setPositiveButton(host.getActivity().getString(R.string.gpg_invite_see),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Choosing to see the invites refreshes the layout and shows the banner before the
                // flag is cleared.
                GameMenuScreen.refreshLayout(GameMenuScreen.this);
                InterstitialScreen.bannerVisible = true;
                GameMenuScreen.this.dialogOpen = false;
            }
        }).setNegativeButton(host.getActivity().getString(R.string.gpg_invite_later),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // cancel also fires the cancel listener, which clears dialogOpen again with the
                // same value.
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

    public void showPregameStatus() {
        // Status text is applied only while state 9 is current or pending, and is cleared once
        // shown.
        if ((this.currentState == 9) ||
                (this.nextState == 9)) {
            if (this.connectingText.isEmpty() == false) {
                ((TCUIBaseText) this.buttonsStart.get(4)).setText(this.connectingText);
                this.connectingText = "";
            }
        }
    }

    public final Texture getAllZeroImage() {
        return host.getTextures().loadTexture("elems/all-0.png");
    }

    public final void updateNameText() {
        // The stored countryDisplay is shortened itself, not a copy. It is cut at 32 characters
        // plus "..". Achievement label 4 and the label at size-6 in buttonsStart show the same
        // text.
        if (this.countryDisplay.length() > 35) {
            this.countryDisplay = this.countryDisplay.substring(0, 32) + "..";
        }
        ((TCUIBaseText) this.achButtons.get(4)).setText(this.countryDisplay);
        ((TCUIBaseText) this.buttonsStart.get(this.buttonsStart.size() - 6)).setText(this.countryDisplay);
    }
}
