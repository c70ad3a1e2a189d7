/*
 * Builds GameScreen positions by hand and checks what the rules do with them. match starts a real
 * match against the computer, then wipes the table and one side's hand and lays the given
 * two-character card codes, so playLane, chooseTableCard, playOpponent and endHand act on a known
 * layout. Every helper that lays cards ends by setting turn and calling tableBoard.generateMoves,
 * so moves are worked out from the final cards. The link tests build two screens and compare their
 * cards: one pair sends a move as text and replays it, the other deals from the same seed.
 */
package net.garvilia.game.assopigliatutto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ai.TextMovePlayer;
import app.cards.AppData;
import app.cards.CardSelection;
import app.cards.GameSettings;
import app.cards.MoveSequence;
import app.cards.Player;
import app.cards.SpriteAnimator;

/**
 * The rules as GameScreen joins them: captures on the table, a hand scored, the computer
 * strategies and a move replayed from its text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameScreenRulesTest {

    /**
     * AppData.init runs before every test, ahead of any GameScreen built in it.
     */
    @Before
    public void achievements() {
        AppData.init();
    }

    /** A match against the computer at the difficulty, with the given cards on the table and in
     * the hand of the side to play (codes as Player.setTypeAndNumber writes them: c, q, f, p). */
    private GameScreen match(int difficulty, int side, String table, String hand) {
        return match(new GameScreen(), difficulty, side, table, hand);
    }

    /**
     * Takes the screen as an argument so a subclass, such as the one overriding sendMove below, is
     * set up the same way; startMatch deals as usual and the deal on the table and in one hand is
     * then replaced.
     */
    private GameScreen match(GameScreen screen, int difficulty, int side, String table, String hand) {
        GameSettings settings = new GameSettings();
        settings.gamesToWin = 11;
        settings.difficulty = difficulty;
        settings.localMulti = -1;
        settings.serverMulti = -1;
        screen.setListener(settings);
        // No Activity builds this screen, so both preference stores are taken by name from the
        // Robolectric application.
        screen.statsPrefs = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("stats", 0);
        screen.achiPrefs = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("achi", 0);
        screen.startMatch();
        // An empty table string leaves the table empty, because "".split(" ") gives one empty
        // code, which is skipped.
        screen.tableBoard.clearAll();
        for (String code : table.split(" ")) {
            if (!code.isEmpty()) screen.tableBoard.placeInSlot(card(code));
        }
        // Only the side to play gets the given hand; the other side keeps what startMatch dealt
        // it.
        screen.players[side].getHand().getCards().clear();
        String[] codes = hand.split(" ");
        for (int i = 0; i < codes.length; i++) {
            Player c = card(codes[i]);
            screen.players[side].addCard(c);
            // A card's lane is its index in the code string, so playLane(i) means the i-th card
            // given. Lanes stay as set when cards leave the hand: in the first test c2 is still
            // lane 1 after p3 has gone.
            c.setLane(i);
        }
        // turn is forced to the given side, and generateMoves runs only after all cards are laid
        // so it sees them.
        screen.turn = side;
        screen.tableBoard.generateMoves();
        return screen;
    }

    /**
     * Reads a code as two characters: the letter's index in "cqfp" is the type (c 0, q 1, f 2, p
     * 3) and the digit is the number, so "q6" is type 1, number 6; each card gets its own
     * SpriteAnimator mesh.
     */
    private static Player card(String code) {
        Player c = new Player();
        c.mesh = new SpriteAnimator();
        c.setTypeAndNumber("cqfp".indexOf(code.charAt(0)), code.charAt(1) - '0');
        return c;
    }

    /**
     * Codes kept in list order, so the asserts check the order in which cards were taken as well
     * as which cards.
     */
    private static List<String> codes(List<Player> cards) {
        List<String> out = new ArrayList<>();
        for (Player c : cards) out.add(c.getCode());
        return out;
    }

    /**
     * Table codes by slot index, from slot 0 up to countCards.
     */
    private static List<String> table(GameScreen screen) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < screen.tableBoard.countCards(); i++) {
            out.add(screen.tableBoard.getSlotCard(i).getCode());
        }
        return out;
    }

    @Test
    public void captureTakesEqualCardFirstElseSumAndAceTakesTable() {
        // a four (number 3) on c3 q0 f1: the equal c3, not the sum q0 + f1
        GameScreen screen = match(1, 0, "c3 q0 f1", "p3 c2 c5");
        assertTrue(screen.playLane(0));
        assertEquals(Arrays.asList("p3", "c3"), codes(screen.players[0].scoringCards));
        assertEquals(Arrays.asList("q0", "f1"), table(screen));

        // no equal card: the three (number 2) takes q0 + f1, which sum to 3
        screen.turn = 0;
        screen.tableBoard.generateMoves();
        assertTrue(screen.playLane(1));
        // A card is worth its number plus one: c2 is worth 3, and q0 and f1 are worth 1 and 2. The
        // sum capture empties the table, and the pile grows to five cards in play order.
        assertEquals(Arrays.asList("p3", "c3", "c2", "q0", "f1"), codes(screen.players[0].scoringCards));
        assertEquals(0, screen.tableBoard.countCards());

        // an ace takes the whole table when no ace lies on it
        screen = match(1, 0, "c3 q6 f9", "p0 c5 c7");
        // The ace comes first, then the three table cards in slot order.
        assertTrue(screen.playLane(0));
        assertEquals(Arrays.asList("p0", "c3", "q6", "f9"), codes(screen.players[0].scoringCards));
        assertEquals(0, screen.tableBoard.countCards());
    }

    @Test
    public void captureChosenByTouchTakesTheChosenCards() {
        // a seven (number 6) on c6 q6: two captures, the touched table card decides
        GameScreen screen = match(1, 0, "c6 q6 f2", "p6 c8 p8");
        // With two equal cards, playLane still returns true but leaves pending set until a table
        // card is touched. Touching slot 1, the q6, takes it and leaves c6 and f2 in their order.
        assertTrue(screen.playLane(0));
        assertNotNull(screen.pending);
        assertTrue(screen.chooseTableCard(screen.tableBoard.getSlotCard(1)));
        assertEquals(Arrays.asList("p6", "q6"), codes(screen.players[0].scoringCards));
        assertEquals(Arrays.asList("c6", "f2"), table(screen));
    }

    @Test
    public void handScoredAndComparedAtItsEnd() {
        // The hand card c0 is never played. The deck and both hands are emptied, so endHand scores
        // only the piles built below.
        GameScreen screen = match(1, 0, "", "c0");
        // Both optional rules are switched on after match has built the settings, before endHand
        // scores.
        screen.settings.napula = true;
        screen.settings.rebello = true;
        screen.deck.getCards().clear();
        screen.players[0].getHand().getCards().clear();
        screen.players[1].getHand().getCards().clear();
        // the player: 21 cards, 6 denari with the settebello, the king and ace-2-3-4 of denari
        // (napola 4), primiera 21 (7 coppe) + 21 (7 denari) + 21 (7 fiori) + 16 = 79
        List<Player> mine = screen.players[0].scoringCards;
        for (String code : ("q0 q1 q2 q3 q6 q9 c6 f6 p0 c1 c2 c3 c4 c5 c7 c8 c9 f1 f2 f3 f4").split(" ")) {
            mine.add(card(code));
        }
        // the opponent: the other 19, primiera 16 + 18 + 18 + 21 = 73; the last 'p9' lies on the
        // table and goes to the opponent, who took last
        List<Player> other = screen.players[1].scoringCards;
        for (String code : ("q4 q5 q7 q8 c0 f0 f5 f7 f8 f9 p1 p2 p3 p4 p5 p6 p7 p8").split(" ")) {
            other.add(card(code));
        }
        // The p9 on the table goes to lastTaker, side 1, which brings the opponent's count to 18 +
        // 1 = 19. The player's 21 still wins the cards point.
        screen.tableBoard.clearAll();
        screen.tableBoard.placeInSlot(card("p9"));
        screen.lastTaker = 1;

        screen.endHand();

        // cards, denari, settebello, primiera, re bello, napola 4
        assertEquals(9, screen.players[0].total);
        assertEquals(0, screen.players[1].total);
        assertEquals(19, screen.players[1].getStats().cardCount);
        assertEquals(4, screen.players[0].getStats().napola);
        assertEquals(79, screen.players[0].getStats().primiera);
        // 9 points is below gamesToWin 11, so the match goes on.
        assertFalse(screen.matchOver);
    }

    @Test
    public void matchEndsWhenASideReachesTheTarget() {
        GameScreen screen = match(1, 0, "", "c0");
        screen.deck.getCards().clear();
        screen.players[0].getHand().getCards().clear();
        screen.players[1].getHand().getCards().clear();
        // Both sides start one point short of 11, so any point scored in this hand ends the match.
        screen.players[0].total = 10;
        screen.players[1].total = 10;
        for (String code : "q6 q0 q1 q2 q3 q4 c6".split(" ")) screen.players[0].scoringCards.add(card(code));
        // lastTaker -1 gives no side a last take; the table is empty anyway.
        screen.lastTaker = -1;
        screen.endHand();
        // denari and settebello for the player, primiera for the player (7 coppe): 13 against 10
        assertEquals(13, screen.players[0].total);
        assertTrue(screen.matchOver);
        assertFalse(screen.isFirstPlayerTurn());
    }

    @Test
    public void eachStrategyChoosesALegalMoveAndHarderOnesTheBetterCapture() {
        // Difficulties 0 to 4, each on a fresh screen where the computer, side 1, holds p6 c8 p8
        // over c6 q6 f2.
        for (int difficulty = 0; difficulty <= 4; difficulty++) {
            GameScreen screen = match(difficulty, 1, "c6 q6 f2", "p6 c8 p8");
            assertTrue(screen.playOpponent());
            List<String> pile = codes(screen.players[1].scoringCards);
            List<String> onTable = table(screen);
            // Whatever the move, one of the three hand cards is gone.
            assertEquals(2, screen.players[1].getHand().count());
            if (pile.isEmpty()) {
                // a lay-down: a hand card now on the table
                assertEquals(4, onTable.size());
            } else {
                // p6 with the c6 or the q6: both value 7
                assertEquals("p6", pile.get(0));
                assertEquals(2, pile.size());
                assertEquals(2, onTable.size());
            }
            // From difficulty 1 up, the choice must be q6 over the equal c6; difficulty 0 is held
            // only to a legal move.
            if (difficulty >= 1) {
                assertEquals("difficulty " + difficulty, Arrays.asList("p6", "q6"), pile);
            }
            // After the computer's move the turn is back with side 0.
            assertEquals(0, screen.turn);
        }
    }

    @Test
    public void hardAndChampionTakeWithACaptureScoredAtTheFloorAndWithTwoAces() {
        for (int difficulty = 3; difficulty <= 4; difficulty++) {
            // either ace takes the c0 and leaves the f4 (5): -10 late in a hand, when the computer
            // has taken 21 cards (no ace, no five) and the player none
            GameScreen screen = match(difficulty, 1, "c0 f4", "p0 f0");
            // recordPlayed gets one move that makes 21 cards taken by the computer: c1 plus the 20
            // codes below, none of them number 0 or 4.
            CardSelection taken = new CardSelection();
            taken.card = card("c1");
            taken.move = new MoveSequence();
            for (String code : "c2 c3 c6 c7 c8 c9 q1 q2 q3 q6 q7 q8 q9 p1 p2 p3 p6 p7 p8 p9".split(" ")) {
                taken.move.cards.add(card(code));
            }
            // The record goes to the strategy before playOpponent, so the choice below already
            // counts those cards.
            screen.players[1].getStrategy().recordPlayed(taken);
            assertTrue(screen.playOpponent());
            // p0 is the first ace in the hand. The result also shows that an ace played onto a
            // table holding an ace takes just that ace and leaves f4.
            assertEquals("difficulty " + difficulty, Arrays.asList("p0", "c0"), codes(screen.players[1].scoringCards));
            assertEquals(Arrays.asList("f4"), table(screen));
        }
    }

    @Test
    public void lastCardOfTheHandIsScoredOnTheTableAsItIs() {
        for (int difficulty = 1; difficulty <= 4; difficulty++) {
            // the one card left takes the settebello rather than the c6
            GameScreen screen = match(difficulty, 1, "c6 q6", "p6");
            // With one card in hand there is no choice of card, only of capture, and the move
            // completes in playOpponent with no pending choice.
            assertTrue(screen.playOpponent());
            assertEquals("difficulty " + difficulty, Arrays.asList("p6", "q6"), codes(screen.players[1].scoringCards));
        }
    }

    @Test
    public void moveSentAsTextIsReplayedByTextMovePlayer() {
        // the player's capture on one device of a link goes to the peer as text ...
        List<String> sent = new ArrayList<>();
        // This anonymous subclass keeps each text given to sendMove instead of sending it.
        GameScreen sender = match(new GameScreen() {
            @Override
            public void sendMove(String text) {
                sent.add(text);
            }
        }, 1, 0, "c6 q6 f2", "p6 c8 p8");
        // localMulti is set to 0 only after match, which sets it to -1; after that, the capture
        // below reaches sendMove as text.
        sender.settings.localMulti = 0;
        sender.playLane(0);
        sender.chooseTableCard(sender.tableBoard.getSlotCard(1));
        // The text is CARD^ with the played card's code, then MOVE^ with the captured card's code.
        assertEquals(Arrays.asList("CARD^p6MOVE^q6"), sent);

        // ... is the peer's opponent move on the other
        GameScreen receiver = match(1, 1, "c6 q6 f2", "p6 c8 p8");
        receiver.settings.localMulti = 0;
        // After startMatch runs with localMulti at 0, side 1's strategy is a TextMovePlayer, as
        // the cast below needs; withLink then lays the same position again.
        receiver.startMatch();
        receiver = withLink(receiver, "c6 q6 f2", "p6 c8 p8");
        TextMovePlayer peer = (TextMovePlayer) receiver.players[1].getStrategy();
        // With no text queued, playOpponent returns false and nothing moves. Queueing the sent
        // text lets the same call replay the capture.
        assertFalse(receiver.playOpponent());
        peer.queueMove(sent.get(0));
        assertTrue(receiver.playOpponent());
        assertEquals(Arrays.asList("p6", "q6"), codes(receiver.players[1].scoringCards));

        // an ace led to an empty table: no captured cards, "MOVE^" with nothing after it
        receiver = withLink(receiver, "", "c0 c8 p8");
        peer = (TextMovePlayer) receiver.players[1].getStrategy();
        peer.queueMove("CARD^c0MOVE^");
        assertTrue(receiver.playOpponent());
        assertEquals(Arrays.asList("c0"), codes(receiver.players[1].scoringCards));
        assertEquals(0, receiver.tableBoard.countCards());
    }

    /** One device of a link match: the handshake's seed, and whether its own seed was the higher. */
    private GameScreen linked(int seed, int serverMulti) {
        // Unlike match, the screen is left exactly as startMatch dealt it from settings.seed.
        GameSettings settings = new GameSettings();
        settings.gamesToWin = 11;
        settings.localMulti = 1;
        settings.serverMulti = serverMulti;
        settings.seed = seed;
        GameScreen screen = new GameScreen();
        screen.setListener(settings);
        screen.startMatch();
        return screen;
    }

    @Test
    public void bothDevicesOfALinkMatchDealTheSameDeck() {
        // Same seed, opposite serverMulti: in the loop below, mine has the turn in the first hand
        // and the peer in the second.
        GameScreen mine = linked(4242, 1);
        GameScreen peer = linked(4242, 0);
        for (int hand = 0; hand < 2; hand++) {
            // the same table and deck; each device's hand is the other's opponent hand
            assertEquals(table(mine), table(peer));
            assertEquals(codes(mine.deck.getCards()), codes(peer.deck.getCards()));
            assertEquals(codes(mine.players[0].getHand().getCards()), codes(peer.players[1].getHand().getCards()));
            assertEquals(codes(mine.players[1].getHand().getCards()), codes(peer.players[0].getHand().getCards()));
            // the higher seed's side leads the first hand, the other the next
            assertEquals(hand, mine.turn);
            assertEquals(1 - hand, peer.turn);
            // startHand deals the next hand on both screens, so the second pass checks that deal
            // too.
            mine.startHand();
            peer.startHand();
        }
        // and it is the seed that decides the deck
        assertFalse(codes(linked(4243, 1).cards).equals(codes(linked(4242, 1).cards)));
    }

    /**
     * Lays a position for side 1 on a screen already set up for a link. Unlike match, it sets no
     * lanes and leaves side 0 and the deck as they are. It clears side 1's pile so earlier
     * captures don't show.
     */
    private GameScreen withLink(GameScreen screen, String table, String hand) {
        screen.tableBoard.clearAll();
        for (String code : table.split(" ")) {
            if (!code.isEmpty()) screen.tableBoard.placeInSlot(card(code));
        }
        screen.players[1].scoringCards.clear();
        screen.players[1].getHand().getCards().clear();
        String[] codes = hand.split(" ");
        for (int i = 0; i < codes.length; i++) {
            screen.players[1].addCard(card(codes[i]));
        }
        screen.turn = 1;
        screen.tableBoard.generateMoves();
        return screen;
    }
}
