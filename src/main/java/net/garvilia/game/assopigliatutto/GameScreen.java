/*
 * Runs one match of a two-player capture card game and draws it. startMatch picks the opponent and
 * seeds the deal. startHand shuffles 40 cards, lays four on the table and deals three to each
 * side. play applies every move, dealing again when both hands are empty and calling endHand once
 * the deck is out too; endHand scores the hand and either starts the next one or ends the match
 * through endMatch, which files the statistics. Each frame renderWithUpdate advances the card
 * tweens and asks the opponent for a move, while touches and network messages feed both sides'
 * moves into the same play path, sharing turn, pending and lastTaker.
 */
package net.garvilia.game.assopigliatutto;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.math.Vector2;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import app.ai.HeuristicStrategy;
import app.ai.RandomPlayer;
import app.ai.SimpleStrategy;
import app.ai.Strategy;
import app.ai.TextMovePlayer;
import app.ai.TrackingPlayer;
import app.camera.GameCamera;
import app.cards.AppData;
import app.cards.CardList;
import app.cards.CardSelection;
import app.cards.GameSettings;
import app.cards.InterstitialScreen;
import app.cards.Player;
import app.cards.Player2;
import app.cards.PlayerCounters;
import app.cards.PlayerStats;
import app.cards.ShaderSources;
import app.cards.SpriteAnimator;
import app.cards.TableBoard;
import app.config.CyririxEngine;
import app.mesh.MeshPart;
import app.render.DataNode;
import app.render.GlRendererGroup;
import app.render.GlSceneRenderer;
import app.render.RenderGroupNode;
import app.render.RenderNode;
import app.render.RenderQueue;
import app.render.SceneNode;
import app.render.state.ClearColor;
import app.render.state.DepthTest;
import app.scene.ShaderProgram;
import app.storage.CachedPage;
import app.storage.PageList;
import gl.texture.TextureUnit;
import net.garvilia.cyririx.network.TCBaseNetworkMessage;
import net.garvilia.cyririx.ui.elements.TCUIBaseText;
import ui.GameBase;
import ui.Screen;

/**
 * The match screen ("Asso"): the 40-card deck, the table, the player (0, bottom) and the opponent
 * (1, top: a computer strategy by difficulty, or a TextMovePlayer fed with the peer's moves).
 * Hands of three cards are dealt until the deck is out; then the table goes to the last side that
 * took, the hand is scored and the points added, until a side reaches the target. The world is 90
 * by 160 units, y up; the player's hand lies at y = 20, the opponent's at y = 140.
 */
public class GameScreen extends InterstitialScreen {
    /**
     * Must be set by setListener before create or onStart, since startMatch reads it at once.
     */
    public GameSettings settings = null;
    public TableBoard tableBoard = new TableBoard();
    public CardList deck = new CardList();
    public Player2[] players = {new Player2("player"), new Player2("opponent")};
    /** The side to play, or -1 when the match is over. */
    public int turn = -1;
    /**
     * Flipped at the start of every hand, so the value set in startMatch is the opposite of the
     * first hand's dealer; the dealer's opponent is dealt first and moves first.
     */
    public int dealer = 0;
    /** The side that took last; the table left at the end of a hand goes to it. */
    public int lastTaker = -1;
    /** A hand card chosen by touch whose capture waits for a table card to be chosen. */
    public CardSelection pending = null;
    /**
     * Raised by the back key or a lost link and read through hasExitOrLeave; startMatch clears it.
     */
    public boolean leftMatch = false;
    /**
     * Set only by endMatch; it stops both playOpponent and playLane and turns the next touch into
     * a return to the menu.
     */
    public boolean matchOver = false;
    public PlayerStats playerStats = new PlayerStats();
    public SharedPreferences statsPrefs = null;
    public SharedPreferences achiPrefs = null;
    /**
     * Replaced with one seeded from the handshake for a match over a link so both devices shuffle
     * alike; otherwise it keeps running from match to match.
     */
    public Random random = new Random();
    /** The 40 cards of the hand being played. */
    public ArrayList<Player> cards = new ArrayList<>();
    /** The view of the 90 by 160 world. */
    public GameCamera camera = new GameCamera(90, 160);
    /** Cards: placed by their node's position (u_Offset), pulsing while they can be taken. */
    public ShaderProgram cardShader = null;
    public ShaderProgram tableShader = null;
    public MeshPart tableQuad = null;
    /** One quad per card (suit * 10 + number), its texture coordinates on the card's cell. */
    public MeshPart[] cardQuads = new MeshPart[40];
    /** Asset names by GameSettings.cardBack and GameSettings.table. */
    public static final String[] BACKS = {"retrored", "retrobla", "retroblu"};
    public static final String[] TABLES = {"azure", "blu", "green", "red", "wood"};
    /** The score over the cards: the totals and the target at the top, a hand's points or the winner below. */
    public RenderQueue scoreTexts = new RenderQueue();
    public TCUIBaseText totalsText = null;
    public TCUIBaseText handText = null;
    /**
     * The last hand's points per side, kept so showScore can show them after endHand has already
     * moved on to the next hand.
     */
    public int[] handPoints = new int[2];

    /** The menu hands the match its settings. */
    @Override
    public void setListener(GameBase s) {
        super.setListener(s);
        // The cast throws ClassCastException if the listener is any other kind of GameBase.
        settings = (GameSettings) s;
    }

    @Override
    public boolean create(CyririxEngine e) {
        renderer = new GlRendererGroup();
        scene = new RenderGroupNode();
        super.create(e);
        cardShader = e.getShaderManager().createProgram("AssoCards", ShaderSources.VERTEX_SHADER_OFFSET,
                ShaderSources.FRAGMENT_SHADER_HIGHLIGHT);
        tableShader = e.getShaderManager().createProgram("AssoTable", ShaderSources.VERTEX_SHADER_OFFSET,
                ShaderSources.FRAGMENT_SHADER_FADE);
        tableQuad = e.getResourceLoader().createQuad(new Vector2(0.0f, 0.0f), new Vector2(90.0f, 160.0f),
                new Vector2(1.0f, 1.0f), "VT", true);
        // The camera sits over the middle of the 90 by 160 world, at x 45 and y 80.
        camera.position.set(45.0f, 80.0f, 30.0f);
        for (int i = 0; i < 40; i++) {
            // Each card quad is 17 by 25.5 units centred on its origin, and its texture spans one
            // tenth by one quarter of the deck picture, one cell.
            cardQuads[i] = e.getResourceLoader().createQuad(new Vector2(-8.5f, -12.75f), new Vector2(17.0f, 25.5f),
                    new Vector2(0.1f, 0.25f), "VT", false);
            // the deck picture holds the cards in rows by suit, columns by number (V xyz, T uv)
            FloatBuffer vertices = cardQuads[i].getGeometry().getVertexBuilder().getBuffer();
            // Six vertices of five floats each: index 3 is u and index 4 is v, so card 23 gets u
            // moved by 0.3 (column 3) and v by 0.5 (row 2).
            for (int k = 0; k < 6; k++) {
                vertices.put(k * 5 + 3, vertices.get(k * 5 + 3) + (i % 10) * 0.1f);
                vertices.put(k * 5 + 4, vertices.get(k * 5 + 4) + (i / 10) * 0.25f);
            }
            // Built after the buffer edit so the shifted coordinates take effect.
            cardQuads[i].getGeometry().build();
        }
        statsPrefs = e.getSharedPreferences("stats");
        achiPrefs = e.getSharedPreferences("achi");
        playerStats.load(statsPrefs);
        // the menu's font, which it drops when it hands over the match
        e.getUiBuilder().loadRawResource("shonarbangla", "Shonar Bangla");
        // Both texts render into scoreTexts, which showCards adds last to the scene, so they
        // appear over the cards.
        totalsText = e.getUiBuilder().addText("score", tableShader, scoreTexts, new Vector2(450, 20), new Vector2(40, 40), "justify", "Shonar Bangla", "-");
        handText = e.getUiBuilder().addText("hand", tableShader, scoreTexts, new Vector2(450, 1550), new Vector2(40, 40), "justify", "Shonar Bangla", "-");
        // startMatch needs the shaders, quads and texts made above, since startHand calls
        // showCards and startMatch calls showScore.
        startMatch();
        loaded = true;
        return true;
    }

    /** Back in the match from the menu: a new one with the settings just handed over. */
    @Override
    public void onStart() {
        // Clears the leave request raised by the back key, a lost link or a touch after the match,
        // then starts afresh.
        pendingEnter = false;
        startMatch();
    }

    /** Back key: the player leaves the match for the menu. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            // Returning false leaves other keys unhandled so they go on to the usual handling.
            return false;
        }
        leftMatch = true;
        pendingEnter = true;
        return true;
    }

    /** The link to the peer dropped: the match counts as left and the menu comes back. */
    @Override
    public void onConnectionLost() {
        leftMatch = true;
        pendingEnter = true;
    }

    /** A local link's state: "L", the link lost (Bluetooth or Wi-Fi Direct), ends the match. */
    @Override
    public void onConnectionState(String status) {
        if (status.equals("L")) {
            onConnectionLost();
        }
    }

    /** Back to the menu; an online match's room is left. */
    @Override
    public Screen nextScreen(HashMap<String, Screen> screens) {
        messageListener.close();
        return screens.get("menu");
    }

    /**
     * Opponent by the settings: a human on the local link plays through a TextMovePlayer, else a
     * computer strategy by difficulty (0 random, 1 easy ... 4 master).
     */
    public void startMatch() {
        // Indexed by settings.difficulty, so a difficulty outside 0..4 throws
        // ArrayIndexOutOfBoundsException.
        Strategy[] byLevel = {new Strategy(), new SimpleStrategy(), new RandomPlayer(),
                new TrackingPlayer(), new HeuristicStrategy()};
        // A linked or online opponent uses a TextMovePlayer, which plays the moves queued by
        // onNetworkMessage.
        Strategy opponent = isOpponentHuman() || settings.onlineGame ? new TextMovePlayer()
                : byLevel[settings.difficulty];
        // New Player2 objects so no totals or piles carry over from the previous match.
        players[0] = new Player2("player");
        players[1] = new Player2("opponent");
        players[1].setStrategy(opponent);
        tableBoard.computeLayout(AppData.laneX);
        if (isOpponentHuman()) {
            // over the link both devices deal the same deck: the handshake's seed; the side whose
            // seed was the higher (serverMulti 1) plays first
            random = new Random(settings.seed);
            // startHand flips the dealer before dealing: with serverMulti 1 the dealer becomes 1
            // and turn = 1 - 1 = 0, so this device moves first, while the other device gets dealer
            // 1, flipped to 0, and turn 1.
            dealer = settings.serverMulti == 1 ? 0 : 1;
            // both play by that side's rules and target: the other side has them from its profile
            // (mulRules: re bello 1, napola 2, sbarazzino 4, the target points times 8)
            if (settings.serverMulti == 0) {
                // Example: mulRules 91 has bits 1 and 2 set, so re bello and napola are on, and 91
                // / 8 gives a target of 11.
                settings.rebello = (settings.mulRules & 1) != 0;
                settings.napula = (settings.mulRules & 2) != 0;
                settings.gamesToWin = settings.mulRules / 8;
            }
        }
        matchOver = false;
        leftMatch = false;
        startHand();
        showScore(0, 0);
    }

    public void startHand() {
        deck = new CardList();
        // Four suits times ten numbers give 40 cards, in the order cardQuads uses, suit * 10 +
        // number.
        for (int type = 0; type < 4; type++) {
            for (int number = 0; number < 10; number++) {
                Player card = new Player();
                card.mesh = new SpriteAnimator();
                card.setTypeAndNumber(type, number);
                deck.add(card);
            }
        }
        // Shuffled with the shared random, so two devices with the same seed get the same order as
        // long as both have shuffled the same number of times.
        Collections.shuffle(deck.getCards(), random);
        // A copy of the full list that outlives the deck's emptying, so drawing and tweens still
        // reach every card.
        cards = new ArrayList<>(deck.getCards());
        // the rules also run without a view
        if (engine != null) {
            showCards();
        }
        tableBoard.clearAll();
        for (Player2 p : players) {
            p.scoringCards.clear();
            p.setSweeps(0);
        }
        lastTaker = -1;
        dealer = 1 - dealer;
        // Four cards to the table first; that leaves 36, six deals of three cards to each side.
        for (int i = 0; i < 4; i++) {
            tableBoard.snapToSlot(deck.takeCard(0));
        }
        deal();
        turn = 1 - dealer;
        // a new deck: the card counting starts again
        players[1].getStrategy().setGame(this);
        // Moves are generated only once the table holds its cards and the hands are dealt.
        tableBoard.generateMoves();
    }

    /**
     * The scene of the hand: the table, then the 40 cards face down (the deck) with their pictures
     * by the settings' deck and back, drawn in that order (no depth test after the table).
     */
    public void showCards() {
        CachedPage face = page("cards/" + settings.cardTypeName + ".png", cardShader);
        PageList back = new PageList();
        back.pages.add(page("cards/" + BACKS[settings.cardBack] + ".png", cardShader));
        scene.clearChildren();
        scene.addNode(new DataNode(new ClearColor(0.0f, 0.0f, 0.0f, 1.0f)));
        scene.addNode(new SceneNode(camera));
        scene.addNode(engine.getRenderNodeFactory().createRenderNode(tableQuad,
                page("tables/" + TABLES[settings.table] + ".png", tableShader)));
        // With depth testing off, the cards overlap by their order in the cards list, later ones
        // on top.
        scene.addNode(new DataNode(new DepthTest(0)));
        for (Player card : cards) {
            // The index suit * 10 + number picks the quad whose texture sits on this card's cell.
            card.mesh.setMesh(cardQuads[card.getType() * 10 + card.getNumber()]);
            // the node's position is the offset the quad is drawn at
            card.mesh.getGeometry().translation = card.getActor().getTransform().values;
            card.mesh.setMaterialGroup(back);
            card.getSprite().setSprite(face);
            card.getSprite().setRotation(card.rotation);
            // a node of its own: Player.getType is the card's suit, not a scene item type
            scene.addNode(new RenderNode(card.mesh));
        }
        scene.addNode(scoreTexts);
    }

    /** The page (made once) of the picture at the asset path, with the card mask on unit 1. */
    public CachedPage page(String path, ShaderProgram shader) {
        // Looked up by path first, so each table, deck and back picture is made once and shared by
        // every node that uses it.
        CachedPage page = engine.getMaterialManager().findMaterial(path);
        if (page == null) {
            page = engine.getMaterialManager().createPageWithItemPair(path, shader,
                    new TextureUnit(engine.getTextureCache().loadBitmapByKey(path), 0),
                    new TextureUnit(engine.getTextureCache().loadBitmapByKey("cards/mask.png"), 1));
        }
        return page;
    }

    /** Three cards to each hand, the dealer's opponent first; the player's face up in lanes 0..2. */
    public void deal() {
        // The dealer's opponent is dealt first: with dealer 1 the order is side 0, then side 1.
        for (int p : new int[] {1 - dealer, dealer}) {
            for (int i = 0; i < 3; i++) {
                Player card = deck.takeCard(0);
                players[p].addCard(card);
                card.setLane(i);
                card.moveTo(new Vector2(AppData.laneX[i], p == 0 ? 20.0f : 140.0f));
                if (p == 0) {
                    card.resetSpin();
                }
            }
        }
    }

    /**
     * Lets the computer or the peer play when it is its turn; false while waiting.
     */
    public boolean playOpponent() {
        // Nothing happens on the player's turn, or once the match is over and turn is -1.
        if (turn != 1 || matchOver) {
            return false;
        }
        CardSelection sel = players[1].chooseMove();
        // A null choice means no move yet; renderWithUpdate calls this every frame, so the
        // opponent is asked again on the next one.
        if (sel == null) {
            return false;
        }
        play(1, sel);
        return true;
    }

    /**
     * The player plays the hand card in the given lane. A card with several captures waits for a
     * table card (chooseTableCard).
     */
    public boolean playLane(int lane) {
        // Refused while an earlier card waits for a table card, so a second touch on the hand
        // cannot play another.
        if (turn != 0 || matchOver || pending != null) {
            return false;
        }
        CardList hand = players[0].getHand();
        for (int i = 0; i < hand.count(); i++) {
            // Cards are found by lane, not by position, because the hand shrinks: after lane 0 is
            // played, the lane 2 card sits at index 1.
            if (hand.cardAt(i).getLaneIndex() == lane) {
                CardSelection sel = new CardSelection();
                // The card leaves the hand before its move is known; a pending card stays out of
                // the hand until chooseTableCard plays it.
                sel.card = hand.takeCard(i);
                tableBoard.filterMovesByPile(sel.card);
                // When hasUniqueMove reports true the card is kept pending and the table redrawn
                // for a choice; otherwise the move from getSingleMove is played at once.
                if (tableBoard.hasUniqueMove()) {
                    pending = sel;
                    tableBoard.refreshCards();
                    return true;
                }
                sel.move = tableBoard.getSingleMove();
                play(0, sel);
                return true;
            }
        }
        return false;
    }

    /** Chooses the capture of the pending card that holds the touched table card. */
    public boolean chooseTableCard(Player card) {
        // filterMovesByName narrows the moves by the touched card; a false result, or a touch on
        // no card, leaves the pending card waiting.
        if (pending == null || card == null || !tableBoard.filterMovesByName(card)) {
            return false;
        }
        // While hasUniqueMove still reports true, the table is redrawn and another table card must
        // be touched.
        if (tableBoard.hasUniqueMove()) {
            tableBoard.refreshCards();
            return true;
        }
        CardSelection sel = pending;
        pending = null;
        sel.move = tableBoard.getSingleMove();
        play(0, sel);
        return true;
    }

    /**
     * Applies a move: a capture takes its cards from the table to the side's pile (a sweep when it
     * clears the table), any other card is laid on the table.
     */
    public void play(int side, CardSelection sel) {
        // Only the player's own moves go to the peer; the peer's moves arrive through
        // onNetworkMessage and are not sent back.
        if (side == 0 && isOpponentHuman()) {
            sendMove(sel.serialize());
        }
        // Both sides' moves go to the opponent's strategy so it can track the cards played.
        Strategy ai = players[1].getStrategy();
        if (side == 1) {
            ai.recordPlayed(sel);
        } else {
            ai.recordOpponentPlayed(sel);
        }
        if (sel.move == null) {
            tableBoard.releaseToSlot(sel.card);
        } else {
            // the played card to the middle of the table (the opponent's face up), then the pile
            tableBoard.startDrag(side, sel);
            tableBoard.alignMoveCards(side, sel);
            tableBoard.removeMoveCards(sel);
            players[side].addTurn(sel);
            lastTaker = side;
            // A sweep needs a capture that took cards and left the table empty; a capture with an
            // empty card list never counts.
            if (!sel.move.cards.isEmpty() && tableBoard.countCards() == 0) {
                players[side].incrementSweeps();
            }
        }
        // Moves are cleared before the turn passes so the next side gets moves built for its own
        // hand.
        tableBoard.clearMoves();
        tableBoard.refreshCards();
        turn = 1 - side;
        // Play goes on while either hand holds a card; a new deal comes only when both are empty,
        // and the hand ends only when the deck is out too.
        if (players[0].hasCards() || players[1].hasCards()) {
            tableBoard.generateMoves();
            return;
        }
        if (deck.count() > 0) {
            deal();
            tableBoard.generateMoves();
            return;
        }
        // turn has already passed; endHand then resets it through startHand, or to -1 through
        // endMatch.
        endHand();
    }

    /**
     * The table left goes to the last side that took; then each side gets its points: cards,
     * denari and settebello (Player2.computeStats), primiera to the higher sum, re bello and
     * napola when those rules are on.
     */
    public void endHand() {
        if (lastTaker != -1) {
            // If nobody took all hand, lastTaker is -1 and the table cards are cleared without
            // going to either side.
            tableBoard.alignSlots(lastTaker);
            players[lastTaker].addTableCards(tableBoard);
        }
        tableBoard.clearAll();
        players[0].computeStats();
        players[1].computeStats();
        for (int p = 0; p < 2; p++) {
            PlayerCounters mine = players[p].getStats();
            PlayerCounters other = players[1 - p].getStats();
            int pts = mine.points;
            // The primiera point goes only to a strictly higher sum; on a tie neither side gets
            // it.
            if (mine.primiera > other.primiera) pts++;
            if (isRebelloEnabled()) pts += mine.reBello;
            if (isNapolaEnabled()) pts += mine.napola;
            handPoints[p] = pts;
            players[p].addPoints(pts);
        }
        AppData.getInstance().applyToGroup(this, 1);
        // kept at once: the player may leave the match before its end
        AppData.getInstance().save(achiPrefs);
        int target = settings.gamesToWin;
        // A side must reach the target with the totals apart: with target 11, 11 to 11 deals
        // another hand, 12 to 11 ends the match.
        if ((players[0].total >= target || players[1].total >= target)
                && players[0].total != players[1].total) {
            endMatch();
        } else {
            startHand();
        }
        // Called after startHand or endMatch, so the bottom line names the winner when matchOver
        // was just set.
        showScore(handPoints[0], handPoints[1]);
    }

    /** The totals and the target; below, the hand's points given, or the winner once the match is over. */
    public void showScore(int mine, int other) {
        // Until create has made the texts, or when the rules run without a view, nothing is shown.
        if (totalsText == null) {
            return;
        }
        totalsText.setText(engine.getContext().getString(R.string.game_score, players[0].total, players[1].total, settings.gamesToWin));
        totalsText.refreshMesh(engine);
        // During play the bottom line shows the hand's points; after the match, equal totals never
        // end it, so lost means the opponent is ahead.
        int bottom = !matchOver ? R.string.game_hand : players[0].total > players[1].total ? R.string.game_won : R.string.game_lost;
        handText.setText(engine.getContext().getString(bottom, mine, other));
        handText.refreshMesh(engine);
    }

    /**
     * Stats and achievements are updated and saved.
     */
    public void endMatch() {
        matchOver = true;
        turn = -1;
        boolean won = players[0].total > players[1].total;
        int points = players[0].total;
        // Three tallies: a linked match off the online services, an online match, or a computer
        // match counted per difficulty level.
        if (isOpponentHuman() && !isOnlineMatch()) {
            playerStats.multiGames++;
            playerStats.multiPoints += points;
            if (won) playerStats.multiGamesWon++; else playerStats.multiGamesLost++;
        } else if (isOnlineMatch()) {
            playerStats.onlineGames++;
            playerStats.onlinePoints += points;
            playerStats.onlineDevicePoints += points;
            if (won) playerStats.onlineGamesWon++; else playerStats.onlineGamesLost++;
        } else {
            // The level indexes the per-level arrays of PlayerStats, so it must lie within their
            // length.
            int level = settings.difficulty;
            playerStats.gamesPerLevel[level]++;
            playerStats.pointsPerLevel[level] += points;
            playerStats.devicePointsPerLevel[level] += points;
            if (won) playerStats.wonPerLevel[level]++; else playerStats.lostPerLevel[level]++;
        }
        AppData.getInstance().applyToGroup(this, 2);
        AppData.getInstance().save(achiPrefs);
        AppData.getInstance().refresh();
        // The stats are saved last, after the achievements are refreshed and their score synced
        // into them.
        playerStats.syncAchiScore();
        playerStats.save(statsPrefs);
    }

    /** The player's move to the peer, over the link the match uses (0 Wi-Fi, 1 Bluetooth, online). */
    public void sendMove(String text) {
        // localMulti picks the link; with neither value and no kolyGame, the move is not sent
        // anywhere.
        if (settings.localMulti == 0) {
            engine.getNetwork().getWifiService().send(text);
        } else if (settings.localMulti == 1) {
            engine.getNetwork().getBluetooth().send(text);
        } else if (settings.kolyGame) {
            notifyListener(text);
        }
    }

    /** The peer's move, replayed by the opponent's TextMovePlayer. */
    @Override
    public void onNetworkMessage(TCBaseNetworkMessage message) {
        // Messages without the CARD^ prefix are ignored here.
        if (message.msg.startsWith("CARD^")) {
            ((TextMovePlayer) players[1].getStrategy()).queueMove(message.msg);
        }
    }

    /**
     * Each frame the cards' tweens advance and the opponent plays when it is its turn.
     */
    @Override
    public boolean renderWithUpdate(GL10 gl) {
        // fades in from the menu's fade-out, as the menu does
        GlSceneRenderer.fade = Math.min(1.0f, GlSceneRenderer.fade + smoothedFrameTime / 1000.0f / 0.75f);
        for (Player card : cards) {
            // The frame time divided by 1000 is passed to every card, including those already
            // played.
            card.update(smoothedFrameTime / 1000.0f);
        }
        // Called every frame, so a peer move is played on the first frame after it is queued.
        playOpponent();
        return super.renderWithUpdate(gl);
    }

    /**
     * A touch in the view (scaled to the 90 by 160 world): the player's hand lanes at the
     * bottom, table cards above.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only the lift completes a tap; down and move events are consumed with no effect.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        // after the end of the match a touch goes back to the menu
        if (matchOver) {
            pendingEnter = true;
            return true;
        }
        // View pixels to world units: a touch at x 540 on a view 1080 wide gives x 45, lane 1.
        float x = event.getX() * 90.0f / view.getWidth();
        float yDown = event.getY() * 160.0f / view.getHeight();
        // Touch y grows downward, so yDown above 120 is the bottom quarter where the player's hand
        // lies; world y 20 is yDown 140, and x splits into thirds at 30 and 60.
        if (yDown > 120.0f) {
            playLane(x < 30.0f ? 0 : x < 60.0f ? 1 : 2);
        } else {
            // A touch away from any card gives findCardAt's null, which chooseTableCard turns
            // down.
            chooseTableCard(tableBoard.findCardAt(x, yDown, 12.0f));
        }
        return true;
    }

    public TableBoard getTableBoard() {
        return tableBoard;
    }

    /** True while the match runs with the player to move; nobody's turn once it is over. */
    public boolean isFirstPlayerTurn() {
        return turn == 0;
    }

    /** A human opponent over a link (Bluetooth, Wi-Fi or the online server). */
    public boolean isOpponentHuman() {
        // -1 in both localMulti and serverMulti means no link; any other value in either counts as
        // a human opponent.
        return settings.localMulti != -1 || settings.serverMulti != -1;
    }

    /** A match on the Play Games room (onlgame) or the online server (kolygame). */
    public boolean isOnlineMatch() {
        return settings.onlineGame || settings.kolyGame;
    }

    /**
     * True for computer and online matches, false only for a match over a local link.
     */
    public boolean isOnlineOrCpuMatch() {
        return !isOpponentHuman() || isOnlineMatch();
    }

    /** The player exited or the opponent left the match. */
    public boolean hasExitOrLeave() {
        return leftMatch;
    }

    /** Extra time: both sides reached the target. */
    public boolean isExtraTime() {
        return players[0].total >= settings.gamesToWin && players[1].total >= settings.gamesToWin;
    }

    public int getPlayerScoreValue() {
        return players[0].total;
    }

    /** The opponent's points, which the player's must pass to win. */
    public int getOpponentScoreValue() {
        return players[1].total;
    }

    /** The deck (card set) in use, the identity the deck achievements collect. */
    public int getCardTypeIndex() {
        return settings.cardTypeIndex;
    }

    public PlayerCounters getHumanStats() {
        return players[0].getStats();
    }

    public boolean isNapolaEnabled() {
        return settings.napula;
    }

    public boolean isRebelloEnabled() {
        return settings.rebello;
    }
}
