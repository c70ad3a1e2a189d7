package net.garvilia.game.assopigliatutto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import ads.AdsManager;
import app.cards.AppData;
import app.cards.InterstitialScreen;
import app.cards.PlayerStats;
import app.storage.CachedPage;
import app.update.UpdatePrefs;
import app.widget.UiElement;
import zenvadex.SnapshotSaveManager;
import com.badlogic.gdx.math.Vector2;
import cursor.UnitController;
import java.util.ArrayList;
import java.util.Locale;
import net.garvilia.cyririx.ui.elements.TCUIBaseText;
import net.garvilia.cyririx.ui.elements.TCUIImageRel;
import network.ServerInfo;
import render.RenderQueue;
import scene.GameCamera;

// This file holds one section of the menu screen class. The section covers the touch handling
// for the option, list and choice panels, the name entry dialog, and the screen start and
// unload steps. It relies on these members declared in the other sections:
//   public void saveSoundSettings()
//   public void saveMultiplayerSettings()
//   public void savePlayerPrefs()
//   public void loadSettings(SharedPreferences preferences)
//   public void selectFirstOpponent()
//   public void resetGameState()
//   public void resetOpponents()
//   public void resetWifi()
//   public void stopBluetoothService()
//   public final void resetUiLockFlag()
//   public final void resetGamePlayState()
//   public void stopNetworkServices()
//   public void trackMenuScreen()
//   public void setState(int state)
//   public String truncateName(String name)
//   public int touchToWideCell(Vector2 vector)
//   public int touchToBoardIndex(Vector2 vector)
//   public boolean onListTap(int action, int pointer, int x, int y)
//   public void loadAchievements()
//   public void submitLeaderboardScores()
//   public void updateSoundLabels()
//   public void updateAchievementImages()
//   public void updateStatsText()
public class GameMenuScreen extends InterstitialScreen
{
    public String listTitle;
    public int startX;
    public int startY;
    public int countryIndex;
    public GameCamera camera = null;
    public int currentState = 0;
    public int nextState = -1;
    public int countValue = 11;
    public int difficulty = 0;
    /**
     * -1 means no connection. 0 and 1 pick the teardown path in onStart.
     */
    public int connectionMode = -1;
    /**
     * Kept within 0..6 by the option arrows.
     */
    public int optionIndex = 0;
    public int statsGames = 0;
    public int mulGender2 = 0;
    public int avatarId = 0;
    public String countryCode = null;
    public String FrameName = null;
    public String playerName = null;
    public int listIndex = 0;
    public String statsText = null;
    public String listText = null;
    public boolean audioEnabled = true;
    public boolean musicEnabled = true;
    public boolean fastMode = false;
    public boolean hardMode = false;
    public int achievementCount = 0;
    public ArrayList<TCUIBaseText> labelTexts = null;
    public TCUIBaseText beginLabel = null;
    public TCUIBaseText statusLabel = null;
    public boolean networkConnected = false;
    public boolean searchRequested = false;
    public int scrollOffset = 0;
    public TCUIBaseText footerLabel = null;
    public TCUIBaseText cityLabel = null;
    public String inputText = "";
    public ArrayList<String> hintLines = null;
    public ArrayList<TCUIBaseText> achievementLabels = null;
    public ServerInfo serverInfo = null;
    public boolean gameStateReset = false;
    public boolean hasAvatar = false;
    public boolean hasRules = false;
    public int flagIndex = -1;
    public int selectedIndex = -1;
    public int touchedIndex = -1;
    public boolean canHostLocal = false;
    public boolean canJoinLocal = false;
    public boolean btVisible = false;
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
    public ArrayList<UiElement> extraButtons = null;
    public RenderQueue settingsPanel = null;
    public RenderQueue presetPanel = null;
    public RenderQueue dialogPanelC = null;
    public RenderQueue soundPanel = null;
    public RenderQueue gamePanel = null;
    public RenderQueue cardSprite = null;       // pannello del profilo giocatore
    public RenderQueue optionsPanel = null;
    public RenderQueue languagePanel = null;
    public CachedPage arrowLeftImage = null;
    public CachedPage arrowRightImage = null;
    public CachedPage checkImage = null;
    public CachedPage frameImage = null;
    public CachedPage activeImage = null;
    public CachedPage cancelImage = null;
    public CachedPage backImage = null;
    public TCUIImageRel achievementImage = null;
    public boolean achievementsLoaded = false;
    /**
     * 0 or 1, flipped by either scroll arrow while the avatar grid shows.
     */
    public int mulGender = 0;
    /**
     * Kept within 0..3, and shown one-based as "n/4".
     */
    public int countryPage = 0;
    public SnapshotSaveManager achievementTracker = null;
    public PlayerStats playerStats = null;
    public boolean flagLoaded = false;
    public boolean gameLoaded = false;
    public String networkSearchLabelText = "";
    /**
     * Read by both back handlers. A true value stops back from leaving the screen.
     */
    public boolean dialogOpen = false;          // memorizza se una finestra di dialogo e' attiva
    public UnitController backgroundSprite = null;
    public boolean fadingOut = false;
    /**
     * Used to centre the menu: 160 - 160 / 2 = 80.
     */
    public float panelHeight = 160.0F;
    public Vector2 targetPosition;

    /**
     * Rebuilds the 8-row list of network services and its summary label from the current discovery
     * results.
     */
    @Override
    public void onCollide()
    {
        // aggiorna la lista dei servizi trovati in rete
        String strString = null;
        int iServiceCount = 0;
        // Only the first 8 discovered services are copied into hintLines, so hintLines must hold
        // at least 8 entries. The count in the label stops at 8 too: with 11 services found it
        // reports 8.
        for (int iLoop = 0; iLoop < engine.getWorldModule().getDiscovery().getCount(); iLoop++)
        {
            if (iServiceCount < 8)
            {
                // prendi il nome
                strString = this.hintLines.get(iServiceCount);

                // usa il nome del servizio trovato
                strString = engine.getWorldModule().getDiscovery().getName(iLoop);
                // A service without a name is listed by its address.
                if (strString == null)
                {
                    // in mancanza del nome usa l'indirizzo
                    strString = engine.getWorldModule().getDiscovery().getAddress(iLoop);
                }

                this.hintLines.set(iServiceCount, strString);
                iServiceCount++;
            }
        }

        // imposta il testo con il numero di servizi trovati
        networkSearchLabelText = engine.getContext().getString(R.string.network_wififound) + " " + Integer.toString(iServiceCount) + " " + engine.getContext().getString(R.string.network_wififoundtwo);

        // riempi le righe rimanenti della lista
        for (; iServiceCount < 8; iServiceCount++)
        {
            // Pads the unused rows with dashes so names from an earlier, larger scan do not stay
            // on screen. With 3 services found, rows 3 to 7 become "-----".
            strString = this.hintLines.get(iServiceCount);
            this.hintLines.set(iServiceCount, "-----");
        }
    }

    /**
     * Routes a touch on the choice screen. Checks run in this order and the first hit wins. Panel
     * tabs sit at choiceButtons 1, 3 and 5, and back at 7. Returns true when the touch was used.
     */
    public boolean handleChoiceTouch(int iType, int iIndex, int iTX, int iTY)
    {
        // realizza la pressione al primo pulsante
        if ((this.choiceButtons.get(1)).isHit(0, iTX, iTY) == true)
        {
            // evidenzia il pulsante premuto
            ((TCUIImageRel) this.choiceButtons.get(1)).setMaterial(this.arrowLeftImage);

            // ripristina gli altri pulsanti
            ((TCUIImageRel) this.choiceButtons.get(3)).setMaterial(this.arrowRightImage);
            ((TCUIImageRel) this.choiceButtons.get(5)).setMaterial(this.arrowRightImage);

            // mostra solo il pannello scelto
            this.cardSprite.setVisible(true);
            this.optionsPanel.setVisible(false);
            this.languagePanel.setVisible(false);

            // conferma operazione
            return true;
        }

        // realizza la pressione al secondo pulsante
        if ((this.choiceButtons.get(3)).isHit(0, iTX, iTY) == true)
        {
            // evidenzia il pulsante premuto
            ((TCUIImageRel) this.choiceButtons.get(3)).setMaterial(this.arrowLeftImage);

            // ripristina gli altri pulsanti
            ((TCUIImageRel) this.choiceButtons.get(1)).setMaterial(this.arrowRightImage);
            ((TCUIImageRel) this.choiceButtons.get(5)).setMaterial(this.arrowRightImage);

            // mostra solo il pannello scelto
            this.cardSprite.setVisible(false);
            this.optionsPanel.setVisible(true);
            this.languagePanel.setVisible(false);

            // conferma operazione
            return true;
        }

        // realizza la pressione al terzo pulsante
        if ((this.choiceButtons.get(5)).isHit(0, iTX, iTY) == true)
        {
            // evidenzia il pulsante premuto
            ((TCUIImageRel) this.choiceButtons.get(5)).setMaterial(this.arrowLeftImage);

            // ripristina gli altri pulsanti
            ((TCUIImageRel) this.choiceButtons.get(1)).setMaterial(this.arrowRightImage);
            ((TCUIImageRel) this.choiceButtons.get(3)).setMaterial(this.arrowRightImage);

            // mostra solo il pannello scelto
            this.cardSprite.setVisible(false);
            this.optionsPanel.setVisible(false);
            this.languagePanel.setVisible(true);

            // conferma operazione
            return true;
        }

        // realizza la pressione al quarto pulsante
        if ((this.choiceButtons.get(7)).isHit(0, iTX, iTY) == true)
        {
            // se c'e' una finestra attiva lascia il lavoro
            if (dialogOpen == true)
            {
                // While the name dialog is open, back is not consumed and the state does not
                // change.
                return false;
            }

            // A tap during a running move is consumed without starting a second move or changing
            // state.
            if (this.backgroundSprite.isActive())
            {
                // lascia il lavoro
                return true;
            }

            // imposta la destinazione
            Vector2 v2a = this.targetPosition;
            // targetPosition is overwritten in place. With panelHeight 160 the target is (45, 80),
            // the same point onStart gives the camera.
            v2a.x = 45.0f;
            v2a.y = 160.0f - (this.panelHeight / 2.0f);

            // muovi al punto desiderato
            this.backgroundSprite.moveTo(v2a);

            // imposta il menu
            setState(0);

            // ritorna evento
            return true;
        }

        // realizza la pressione al pannello lingue
        if (languagePanel.isVisible())
        {
            // conferma l'evento
            return onListTap(iType, iIndex, iTX, iTY);
        }

        // realizza la pressione al primo pulsante di scorrimento opzioni
        if ((arrowButtons.get(0)).isHit(0, iTX, iTY) && optionsPanel.isVisible())
        {
            // scorri le opzioni
            this.optionIndex--;

            // ricicla il conteggio
            if (this.optionIndex < 0)
            {
                // optionIndex wraps within 0..6, giving seven options. Left from 0 goes to 6.
                this.optionIndex = 6;
            }

            // aggiorna il testo
            updateStatsText();

            // conferma evento
            return true;
        }
        if ((arrowButtons.get(1)).isHit(0, iTX, iTY) && optionsPanel.isVisible())
        {
            // scorri le opzioni
            this.optionIndex++;

            // ricicla il conteggio
            if (this.optionIndex > 6)
            {
                // Right from 6 wraps back to 0.
                this.optionIndex = 0;
            }

            // aggiorna il testo
            updateStatsText();

            // conferma l'evento
            return true;
        }

        // realizza la pressione alla griglia delle nazioni del profilo giocatore
        if (cardSprite.get(cardSprite.size() - 1).isVisible() && cardSprite.isVisible())
        {
            // individua l'indice scelto
            int iButtonIndex = touchToBoardIndex((this.achButtons.get(this.achButtons.size() - 1)).toLocal(iTX, iTY));
            // -1 means the touch fell outside the country grid. The grid is the last cardSprite
            // element and its hit area is the last achButtons element.
            if (iButtonIndex != -1)
            {
                // memorizza un oggetto locale
                String s12 = "";
                // countryPage must be 0..3 here. The wraps on the page arrows keep it there, so
                // myLocale is set on every path that reaches the display name.
                Object myLocale = null;

                // scegli la lingua per il nome della nazione
                if (AssoPigliatutto.isItalian == false)
                {
                    // usa l'inglese
                    s12 = "en";
                }
                else
                {
                    // usa l'italiano
                    s12 = "it";
                }

                // usa la pagina di nazioni visualizzata
                switch (this.countryPage)
                {
                    // Each page reads its own code table at the grid index. Pages 0 to 2 take
                    // every index the grid returns, so those tables must cover all of them.
                    case 0:
                        // ottieni la nazione dal codice
                        myLocale = new Locale(s12, AppData.countryCodesFirst[iButtonIndex]);
                        this.countryCode = AppData.countryCodesFirst[iButtonIndex];
                        break;
                    case 1:
                        // ottieni la nazione dal codice
                        myLocale = new Locale(s12, AppData.countryCodesSecond[iButtonIndex]);
                        this.countryCode = AppData.countryCodesSecond[iButtonIndex];
                        break;
                    case 2:
                        // ottieni la nazione dal codice
                        myLocale = new Locale(s12, AppData.countryCodesThird[iButtonIndex]);
                        this.countryCode = AppData.countryCodesThird[iButtonIndex];
                        break;
                    case 3:
                        // se l'indice e' maggiore di 48 ignora
                        if (iButtonIndex <= 48)
                        {
                            // ottieni la nazione dal codice
                            myLocale = new Locale(s12, AppData.countryCodesFourth[iButtonIndex]);
                            this.countryCode = AppData.countryCodesFourth[iButtonIndex];
                        }
                        else
                        {
                            // Indices above 48 on the last page are not consumed, and countryCode
                            // and FrameName stay as they were.
                            new Locale(s12, s12);
                            return false;
                        }
                        break;
                }

                // ottieni il nome del paese
                this.FrameName = ((Locale) myLocale).getDisplayCountry((Locale) myLocale);

                // scrivi le preferenze del giocatore
                savePlayerPrefs();

                // conferma
                return true;
            }
        }

        // realizza la pressione alla griglia degli avatar del profilo giocatore
        if (cardSprite.get(cardSprite.size() - 2).isVisible() && cardSprite.isVisible())
        {
            // individua l'indice scelto
            int iButtonIndex = touchToWideCell((this.achButtons.get(this.achButtons.size() - 2)).toLocal(iTX, iTY));
            // Only cells 0..30 are accepted, so each avatar table must hold at least 31 codes.
            if (iButtonIndex != -1 && iButtonIndex <= 30)
            {
                // memorizza il gruppo di avatar scelto
                this.mulGender2 = this.mulGender;

                // Any group other than 0 or 1 leaves avatarId unchanged, but the preferences are
                // still saved.
                switch (this.mulGender2)
                {
                    default:
                        break;
                    case 0:
                        // reperisci l'indice dal primo gruppo
                        this.avatarId = Integer.valueOf(AppData.avatarCodesFirst[iButtonIndex].substring(3));
                        break;
                    case 1:
                        // reperisci l'indice dal secondo gruppo
                        this.avatarId = Integer.valueOf(AppData.avatarCodesSecond[iButtonIndex].substring(3));
                        break;
                }

                // salva l'avatar impostato
                savePlayerPrefs();

                // conferma
                return true;
            }
        }

        // realizza la pressione al pulsante con indice 2 dell'array profilo giocatore
        if ((this.achButtons.get(2)).isHit(0, iTX, iTY) && this.cardSprite.isVisible())
        {
            // nascondi gli altri elementi
            cardSprite.get(cardSprite.size() - 4).setVisible(false);
            // Hiding both grids and the scroll elements stops the grid checks above from taking
            // taps while the name is edited.
            cardSprite.get(cardSprite.size() - 3).setVisible(false);
            cardSprite.get(cardSprite.size() - 2).setVisible(false);
            cardSprite.get(cardSprite.size() - 1).setVisible(false);

            // realizza una finestra per la scelta del nome
            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(engine.getContext());
            // Inflated with no parent. The dialog builder attaches the view through setView.
            View mView = layoutInflaterAndroid.inflate(R.layout.asso_prompt, null);

            // realizza una finestra con un nuovo builder
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(engine.getContext());

            // imposta alcuni componenti e le azioni
            alertDialogBuilder.setView(mView);
            // Final so the OK listener can read the field after this method returns.
            final EditText userInput = (EditText) mView.findViewById(R.id.editTextDialogUserInput);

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
                                // Empty input keeps the previous name, but both labels are still
                                // rewritten and the preferences saved.
                                playerName = userInput.getText().toString();
                            }

                            // imposta il testo
                            ((TCUIBaseText) achButtons.get(2)).setText(truncateName(playerName));

                            // aggiorna il testo
                            ((TCUIBaseText) buttonsStart.get(buttonsStart.size() - 4)).setText(truncateName(playerName));

                            // salva le preferenze
                            savePlayerPrefs();

                            // imposta la finestra dialog come chiusa
                            dialogOpen = false;
                        }
                    }).setNegativeButton(engine.getContext().getString(R.string.generic_cancel),
                    new DialogInterface.OnClickListener()
                    {
                        // dialog.cancel() also fires the cancel listener, so dialogOpen is cleared
                        // twice on this path. The result is the same.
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
            ((TCUIBaseText) this.achButtons.get(3)).setText(engine.getContext().getString(R.string.menu_pr_hint));

            // visualizza la finestra
            alertDialog.show();

            // conferma l'operazione
            return true;
        }

        // realizza la pressione al pulsante con indice 0 dell'array profilo giocatore
        if (this.achButtons.get(0).isHit(0, iTX, iTY) && this.cardSprite.isVisible())
        {
            // mostra la griglia degli avatar e nascondi quella delle nazioni
            this.cardSprite.get(this.cardSprite.size() - 2).setVisible(true);
            this.cardSprite.get(this.cardSprite.size() - 1).setVisible(false);

            // mostra gli elementi di scorrimento
            this.cardSprite.get(this.cardSprite.size() - 4).setVisible(true);
            this.cardSprite.get(this.cardSprite.size() - 3).setVisible(true);

            // mostra il gruppo di avatar scelto
            if (this.mulGender == 0)
            {
                ((TCUIBaseText) this.achButtons.get(3)).setText(engine.getContext().getString(R.string.menu_pr_ava0));
            }
            else
            {
                ((TCUIBaseText) this.achButtons.get(3)).setText(engine.getContext().getString(R.string.menu_pr_ava1));
            }

            // conferma l'operazione
            return true;
        }

        // realizza la pressione al pulsante con indice 1 dell'array profilo giocatore
        if (this.achButtons.get(1).isHit(0, iTX, iTY) && this.cardSprite.isVisible())
        {
            // mostra la griglia delle nazioni e nascondi quella degli avatar
            this.cardSprite.get(this.cardSprite.size() - 2).setVisible(false);
            this.cardSprite.get(this.cardSprite.size() - 1).setVisible(true);

            // mostra gli elementi di scorrimento
            this.cardSprite.get(this.cardSprite.size() - 4).setVisible(true);
            this.cardSprite.get(this.cardSprite.size() - 3).setVisible(true);

            // mostra la pagina delle nazioni
            ((TCUIBaseText) this.achButtons.get(3)).setText(Integer.toString(this.countryPage + 1) + "/4");

            // conferma l'operazione
            return true;
        }

        // realizza la pressione al pulsante con indice 5 dell'array profilo giocatore
        if (this.achButtons.get(5).isHit(0, iTX, iTY) && this.cardSprite.isVisible())
        {
            // controlla se gli elementi di scorrimento sono visibili
            if (this.cardSprite.get(this.cardSprite.size() - 4).isVisible())
            {
                // controlla se la griglia degli avatar e' visibile
                if (this.cardSprite.get(this.cardSprite.size() - 2).isVisible())
                {
                    // scambia il gruppo di avatar
                    this.mulGender = 1 - this.mulGender;

                    // cambia il testo
                    if (this.mulGender == 0)
                    {
                        ((TCUIBaseText) this.achButtons.get(3)).setText(engine.getContext().getString(R.string.menu_pr_ava0));
                    }
                    else
                    {
                        ((TCUIBaseText) this.achButtons.get(3)).setText(engine.getContext().getString(R.string.menu_pr_ava1));
                    }
                }

                // controlla se la griglia delle nazioni e' visibile
                if (this.cardSprite.get(this.cardSprite.size() - 1).isVisible())
                {
                    // pagina precedente
                    this.countryPage--;

                    // ricicla il conteggio
                    if (this.countryPage < 0)
                    {
                        // countryPage wraps within 0..3. Back from the first page shows "4/4".
                        this.countryPage = 3;
                    }

                    // cambia il testo
                    ((TCUIBaseText) this.achButtons.get(3)).setText(Integer.toString(this.countryPage + 1) + "/4");
                }

                // conferma l'operazione
                return true;
            }
        }

        // realizza la pressione al pulsante con indice 6 dell'array profilo giocatore
        if (this.achButtons.get(6).isHit(0, iTX, iTY) && this.cardSprite.isVisible())
        {
            // controlla se gli elementi di scorrimento sono visibili
            if (this.cardSprite.get(this.cardSprite.size() - 4).isVisible())
            {
                // controlla se la griglia degli avatar e' visibile
                if (this.cardSprite.get(this.cardSprite.size() - 2).isVisible())
                {
                    // scambia il gruppo di avatar
                    this.mulGender = 1 - this.mulGender;

                    // cambia il testo
                    if (this.mulGender == 0)
                    {
                        ((TCUIBaseText) this.achButtons.get(3)).setText(engine.getContext().getString(R.string.menu_pr_ava0));
                    }
                    else
                    {
                        ((TCUIBaseText) this.achButtons.get(3)).setText(engine.getContext().getString(R.string.menu_pr_ava1));
                    }
                }

                // controlla se la griglia delle nazioni e' visibile
                if (this.cardSprite.get(this.cardSprite.size() - 1).isVisible())
                {
                    // pagina successiva
                    this.countryPage++;

                    // ricicla il conteggio
                    if (this.countryPage > 3)
                    {
                        // Forward from the last page wraps to the first, which shows "1/4".
                        this.countryPage = 0;
                    }

                    // cambia il testo
                    ((TCUIBaseText) this.achButtons.get(3)).setText(Integer.toString(this.countryPage + 1) + "/4");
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
     * text. backButtons must hold index 12.
     */
    public void updateDifficultyLabel()
    {
        // ottieni l'elemento
        TCUIBaseText st = (TCUIBaseText) this.backButtons.get(12);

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
     * Sets the static flag read by the base screen class.
     */
    @Override
    public void onPause()
    {
        // imposta il flag statico della schermata base
        InterstitialScreen.adsEnabled = true;
    }

    /**
     * Returns early while the engine or its timer is not yet built. Music is muted and audio
     * paused only when the setting is on. onUnload reverses exactly these two steps, so a setting
     * the player turned off is not switched on.
     */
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
        if (engine.getTimer() == null)
        {
            // lascia il lavoro
            return;
        }

        // controlla se la musica e' abilitata
        if (musicEnabled == true)
        {
            // Matches setMusicOn(true) in onUnload.
            engine.getTimer().setMusicOn(false);
        }

        // controlla se l'audio e' abilitato
        if (audioEnabled == true)
        {
            // Matches resume() in onUnload.
            engine.getTimer().pause();
        }
    }

    /**
     * Routes a touch on the sound menu. Its buttons are the even audioLabels indices 0 to 8.
     * Returns true when the touch was used.
     */
    public boolean handleMenuTouch(int iType, int iIndex, int iTX, int iTY)
    {
        // realizza la pressione al primo pulsante
        if (this.audioLabels.get(0).isHit(0, iTX, iTY))
        {
            // imposta la destinazione
            Vector2 v2a = this.targetPosition;
            // With panelHeight 160 the target is (-135, -80), one panel height below the main menu
            // position.
            v2a.x = -135.0f;
            v2a.y = 160.0f - (this.panelHeight / 2.0f) - 160.0f;

            // muovi al punto desiderato
            this.backgroundSprite.moveTo(v2a);

            // cambia lo stato del menu
            setState(8);

            // evidenzia il pulsante premuto
            (this.achievementImage = (TCUIImageRel) this.audioLabels.get(0)).setMaterial(this.arrowLeftImage);

            // conferma
            return true;
        }
        // Labels and saved settings change before the timer so all three agree. Enabling loads the
        // looping track and starts it, and disabling stops all audio.
        if (this.audioLabels.get(2).isHit(0, iTX, iTY))
        {
            // scambia l'abilitazione
            audioEnabled = !audioEnabled;

            // aggiorna il testo
            updateSoundLabels();

            // memorizza le impostazioni
            saveSoundSettings();

            // imposta lo stato
            engine.getTimer().setAudioOn(audioEnabled);

            // controlla se l'audio e' abilitato
            if (audioEnabled)
            {
                // carica la traccia in ciclo
                engine.getTimer().loadTrack(R.raw.fal, true);

                // avvia la riproduzione
                engine.getTimer().play();
            }
            else
            {
                // ferma ogni audio
                engine.getTimer().stop();
            }

            // conferma
            return true;
        }

        // realizza la pressione al pulsante musica
        if (audioLabels.get(4).isHit(0, iTX, iTY))
        {
            // scambia l'abilitazione
            musicEnabled = !musicEnabled;

            // aggiorna il testo
            updateSoundLabels();

            // memorizza le impostazioni
            saveSoundSettings();

            // imposta lo stato
            engine.getTimer().setMusicOn(musicEnabled);

            // conferma
            return true;
        }

        // realizza la pressione al pulsante about
        if (audioLabels.get(6).isHit(0, iTX, iTY))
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
        if (this.audioLabels.get(8).isHit(0, iTX, iTY) == true)
        {
            // se c'e' una finestra attiva lascia
            if (this.dialogOpen == true)
            {
                // Same guard as the choice back button: not consumed while a dialog is open, and a
                // tap during a move is ignored.
                return false;
            }

            if (this.backgroundSprite.isActive())
            {
                // lascia il lavoro
                return true;
            }

            // imposta la destinazione
            Vector2 v2a = this.targetPosition;
            v2a.x = 45.0f;
            v2a.y = 160.0f - (this.panelHeight / 2.0f);

            // muovi al punto desiderato
            this.backgroundSprite.moveTo(v2a);

            // imposta il menu
            setState(0);

            // ritorna evento
            return true;
        }

        // evento non gestito
        return false;
    }

    /**
     * countValue starts at 11, so the label shows "11" until it changes.
     */
    public void updateCountLabel()
    {
        // aggiorna il testo
        ((TCUIBaseText) this.backButtons.get(11)).setText(Integer.toString(countValue));
    }

    /**
     * Each entry to the menu tears down what the last game left. Every flag runs resetGameState,
     * so it can run up to three times here. The flags are cleared afterwards, so a second onStart
     * skips the teardown.
     */
    @Override
    public void onStart()
    {
        // traccia lo schermo
        trackMenuScreen();

        // invia un messaggio
        ((AssoPigliatutto) engine.getContext()).logStartMenuEvent();

        // imposta i valori di default
        canHostLocal = false;
        this.canJoinLocal = false;
        this.achievementsLoaded = false;
        this.fadingOut = false;
        this.screenBusy = false;
        // -1 is set before the stats load below refills the player data.
        this.statsGames = -1;

        // resetta lo stato
        if (this.flagLoaded == true)
        {
            // resetta il gioco
            resetGamePlayState();

            // resetta l'elemento
            resetGameState();

            // cambia il valore
            gameStateReset = true;
        }

        // resetta lo stato
        if (this.gameLoaded == true)
        {
            // resetta il gioco
            resetUiLockFlag();

            // resetta l'elemento
            resetGameState();

            // cambia il valore
            gameStateReset = true;
        }

        // chiudi la connessione usata
        if (this.connectionMode != -1)
        {
            // Mode 0 takes the network path and mode 1 the bluetooth path. Any other value other
            // than -1 only resets the game state.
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
        // Cleared after the teardown above, which reads these flags first.
        this.flagLoaded = false;
        this.gameLoaded = false;
        this.hasAvatar = false;
        this.hasRules = false;
        this.flagIndex = -1;
        this.selectedIndex = -1;
        this.touchedIndex = -1;

        // salva i parametri di gioco
        saveMultiplayerSettings();

        // ripristina l'immagine del pulsante evidenziato
        if (this.achievementImage != null)
        {
            // achievementImage holds the last sound button highlighted in handleMenuTouch. Here it
            // returns to the normal image.
            this.achievementImage.setMaterial(this.arrowRightImage);
        }

        // aggiorna gli elementi grafici
        engine.getEffectsModule().refresh(this.backButtons.get(11));
        engine.getEffectsModule().refresh(this.backButtons.get(12));
        engine.getEffectsModule().refresh(this.backButtons.get(19));
        engine.getEffectsModule().refresh(this.backButtons.get(20));
        engine.getEffectsModule().refresh(this.achButtons.get(2));
        engine.getEffectsModule().refresh(this.achButtons.get(3));
        engine.getEffectsModule().refresh(this.achButtons.get(4));
        engine.getEffectsModule().refresh(this.audioLabels.get(3));
        engine.getEffectsModule().refresh(this.audioLabels.get(5));
        engine.getEffectsModule().refresh(this.extraButtons.get(8));
        engine.getEffectsModule().refresh(this.extraButtons.get(9));
        engine.getEffectsModule().refresh(this.extraButtons.get(10));
        engine.getEffectsModule().refresh(this.arrowButtons.get(2));
        engine.getEffectsModule().refresh(this.arrowButtons.get(3));
        engine.getEffectsModule().refresh(this.arrowButtons.get(4));
        engine.getEffectsModule().refresh(this.arrowButtons.get(5));
        engine.getEffectsModule().refresh(this.arrowButtons.get(6));
        engine.getEffectsModule().refresh(this.arrowButtons.get(7));
        engine.getEffectsModule().refresh(this.buttonsOptions.get(12));
        engine.getEffectsModule().refresh(this.actionButtons.get(1));
        engine.getEffectsModule().refresh(this.avatarButtons.get(1));
        engine.getEffectsModule().refresh(this.buttonsStart.get(4));
        engine.getEffectsModule().refresh(this.buttonsStart.get(this.buttonsStart.size() - 6));
        engine.getEffectsModule().refresh(this.buttonsStart.get(this.buttonsStart.size() - 5));
        engine.getEffectsModule().refresh(this.buttonsStart.get(this.buttonsStart.size() - 3));
        engine.getEffectsModule().refresh(this.buttonsStart.get(this.buttonsStart.size() - 4));
        engine.getEffectsModule().refresh(this.buttonsPregame.get(1));

        // liste di testo
        for (int iLoop = 0; iLoop < 8; iLoop++)
        {
            // labelTexts and achievementLabels must each hold at least 8 entries.
            engine.getEffectsModule().refresh(this.labelTexts.get(iLoop));
        }

        // imposta l'elemento
        engine.getEffectsModule().refresh(this.beginLabel);

        // imposta l'elemento
        engine.getEffectsModule().refresh(this.statusLabel);

        // liste di testo
        for (int iLoop = 0; iLoop < 8; iLoop++)
        {
            engine.getEffectsModule().refresh(this.achievementLabels.get(iLoop));
        }

        engine.getEffectsModule().refresh(this.footerLabel);
        engine.getEffectsModule().refresh(this.cityLabel);

        // resetta lo stato del menu
        this.currentState = 0;
        // The state is set directly, with no transition pending.
        this.nextState = -1;

        // seleziona il primo avversario
        selectFirstOpponent();

        // posiziona la camera
        this.camera.position.set(45.0f, 160.0f - (this.panelHeight / 2.0f), 30);
        // With panelHeight 160 the camera sits at (45, 80), the point the back buttons move to.
        this.camera.zoom = 100.0f;
        this.camera.setEnabled(true);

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
        // Refresh runs after load so it works on the achievement data just read.
        AppData.getInstance().refresh();

        // aggiorna i dati salvati del giocatore
        this.achievementTracker.prepare(playerStats, AppData.getInstance());
        // prepare runs before restore, and both use the stats loaded above.
        this.achievementTracker.restore(playerStats, AppData.getInstance());

        // controlla se hai accesso ai servizi di gioco
        if (playServices.isSignedIn() == true)
        {
            // Sync runs only with a signed-in games account.
            this.achievementTracker.sync();
        }

        // Scores are submitted before achievements are loaded, and both only when signed in.
        if (playServices.isSignedIn() == true)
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
        engine.getEffectsModule().setScreen(90.0f, 160.0f, 900.0f, 1600.0f);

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
     * Reverses onDraw: music comes back on and audio resumes only when their settings are on. It
     * returns early without an engine or timer.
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
        if (engine.getTimer() == null)
        {
            // lascia il lavoro
            return;
        }

        // controlla se la musica e' abilitata
        if (musicEnabled == true)
        {
            engine.getTimer().setMusicOn(true);
        }

        // controlla se l'audio e' abilitato
        if (audioEnabled == true)
        {
            engine.getTimer().resume();
        }
    }

}
