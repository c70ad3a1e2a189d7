/*
 * Chooses which hand card to play and which table cards to take with it, scoring each option from
 * tables that track the cards seen so far. setGame must run first, because it sizes and zeroes the
 * arrays that recordMove, recordPlayed, recordOpponentPlayed and syncFromBoard then fill. Each
 * card is marked once in seenCards, so rankCounts counts distinct cards per number. chooseMove
 * syncs the table into those tables, calls buildGroups to list candidate moves per hand position,
 * scores each with score, and takes the winning card out of the hand only at the end. score reads
 * the table list that buildGroups fills, so it must follow buildGroups.
 */
package app.ai;

import app.cards.CardSelection;
import app.cards.MoveSequence;
import app.cards.Player;
import app.cards.TableBoard;
import app.cards.CardList;
import net.garvilia.game.assopigliatutto.GameScreen;
import search.tree.Placement;
import search.tree.SearchNode;
import search.tree.TreeSearch;

import java.util.ArrayList;
import java.util.Random;

public class HeuristicStrategy extends Strategy {
    /**
     * Indexed by cardKey (type*10+number), 40 entries; it guards every rankCounts increment so a
     * card reported twice is counted once.
     */
    public boolean[] seenCards;
    /**
     * Distinct cards seen for each getNumber value 0..9; a count of 4 means the number has been
     * seen in all four types.
     */
    public int[] rankCounts;
    /**
     * Highest cardValue recorded per type, fed only by my own played and taken cards.
     */
    public int[] maxValueBySuit;
    public int suit1CountMine;
    public int playedCount;
    /**
     * Which suit-1 numbers have passed through my plays or captures, read by the napola bonus in
     * score.
     */
    public boolean[] seenSuit1Mine;
    public int suit1CountOpp;
    public int playedCountOpp;
    public boolean[] seenSuit1Opp;
    public TreeSearch stats = null;
    public SearchNode memo = null;

    public int lastChosen = -1;

    /**
     * Marks the played card and each taken card as seen, raising rankCounts only for cards not
     * seen before; unlike recordPlayed it leaves the per-side counters alone.
     */
    @Override // app.ai.Strategy
    public void recordMove(CardSelection _selection) {
        if (!this.seenCards[cardKey(_selection.card)]) {
            this.rankCounts[_selection.card.getNumber()]++;
            this.seenCards[cardKey(_selection.card)] = true;
        }
        if (_selection.move != null) {
            for (int k = 0; k < _selection.move.cards.size(); k++) {
                if (!this.seenCards[cardKey(_selection.move.cards.get(k))]) {
                    this.rankCounts[_selection.move.cards.get(k).getNumber()]++;
                    this.seenCards[cardKey(_selection.move.cards.get(k))] = true;
                }
            }
        }
    }

    /**
     * Copies each card's type into row and its number into column, keeping the list's order.
     */
    public ArrayList<Placement> toCardInfos(CardList _cards) {
        ArrayList<Placement> _infos = new ArrayList<>();
        for (int i = 0; i < _cards.count(); i++) {
            Placement _inf = new Placement();
            _inf.row = _cards.cardAt(i).getType();
            _inf.column = _cards.cardAt(i).getNumber();
            _infos.add(_inf);
        }
        return _infos;
    }

    /**
     * Rates playing _card with _move, or laying it down when _move is null; higher is better, and
     * chooseMove compares results against a floor of -10.
     */
    @Override // app.ai.Strategy
    public float score(Player _card, MoveSequence _move) {
        if (_move == null) {
            // Lay-down case: adds the next numbers of the table cards and of this card to see
            // whether together they total 10 or less.
            int _sum = 0;
            for (int i = 0; i < this.game.getTableBoard().countCards(); i++) {
                _sum += this.game.getTableBoard().getSlotCard(i).getNextNumber();
            }
            int _sum2 = _sum + _card.getNextNumber();
            if (_sum2 <= 10) {
                // rankCounts is read at sum minus one; a count of 4 gives 0, otherwise the
                // lay-down costs 9.9. Example: table 3 and 4 plus a 2 gives 9, checking
                // rankCounts[8].
                if (this.rankCounts[_sum2 - 1] == 4) {
                    return 0.0f;
                }
                return -9.9f;
            }
            // Laying down the suit-1 ten (with re bello on) or the suit-1 seven costs 9.0.
            if (this.game.isRebelloEnabled() && _card.getNextNumber() == 10 && _card.getType() == 1) {
                return -9.0f;
            }
            if (_card.getNextNumber() == 7 && _card.getType() == 1) {
                return -9.0f;
            }
            // Other suit-1 cards cost 0.5 until either side has more than 5 suit-1 cards; sixes
            // cost 0.4 and sevens 1.6.
            if (_card.getType() == 1) {
                if (this.suit1CountMine > 5 || this.suit1CountOpp > 5) {
                    return 0.0f;
                }
                return -0.5f;
            }
            if (_card.getNextNumber() == 6) {
                return -0.4f;
            }
            if (_card.getNextNumber() == 7) {
                return -1.6f;
            }
            return 0.0f;
        }
        float _score = 0.0f;
        if (this.playedCount <= 20 || this.playedCountOpp > 20) {
            _score = 0.0f + _move.cards.size();
        }
        // The same suit-1 bonus is applied again below, so a played suit-1 card adds 1.0 in total
        // while both counts are 5 or less.
        if (_card.getType() == 1 && this.suit1CountMine <= 5 && this.suit1CountOpp <= 5) {
            _score += 0.5f;
        }
        // With re bello on, each suit-1 ten, whether played or among the taken cards, adds 10.
        if (this.game.isRebelloEnabled()) {
            if (_card.getNextNumber() == 10 && _card.getType() == 1) {
                _score += 10.0f;
            }
            for (int i2 = 0; i2 < _move.cards.size(); i2++) {
                Player _card2 = _move.cards.get(i2);
                if (_card2.getNextNumber() == 10 && _card2.getType() == 1) {
                    _score += 10.0f;
                }
            }
        }
        // Bonus for suit-1 cards whose lower ranks were all taken already; skipped once both sides hold one of the three lowest
        if (this.game.isNapolaEnabled() && ((!this.seenSuit1Mine[0] && !this.seenSuit1Mine[1] && !this.seenSuit1Mine[2]) || (!this.seenSuit1Opp[0] && !this.seenSuit1Opp[1] && !this.seenSuit1Opp[2]))) {
            // Example: a played suit-1 card with number 2 and seenSuit1Mine entries 0 and 1 set
            // adds 3; number 0 has no lower entries and always adds 1.
            if (_card.getType() == 1) {
                boolean _added = true;
                for (int i3 = 0; i3 < _card.getNumber(); i3++) {
                    if (!this.seenSuit1Mine[i3]) {
                        _added = false;
                    }
                }
                if (_added) {
                    _score += _card.getNumber() + 1;
                }
            }
            // Each taken card gets the same test and the same number+1 bonus as the played card.
            for (int i4 = 0; i4 < _move.cards.size(); i4++) {
                Player _card3 = _move.cards.get(i4);
                if (_card3.getType() == 1) {
                    boolean _added = true;
                    for (int i5 = 0; i5 < _card3.getNumber(); i5++) {
                        if (!this.seenSuit1Mine[i5]) {
                            _added = false;
                        }
                    }
                    if (_added) {
                        _score += _card3.getNumber() + 1;
                    }
                }
            }
        }
        // A played suit-1 seven gets 10 here plus the 2 every seven gets below, 12 in total; the
        // taken-card loop applies the same bonuses card by card.
        if (_card.getNextNumber() == 7 && _card.getType() == 1) {
            _score += 10.0f;
        }
        if (_card.getType() == 1 && this.suit1CountMine <= 5 && this.suit1CountOpp <= 5) {
            _score += 0.5f;
        }
        // A six adds 1 when its cardValue beats the highest value recorded for its type in
        // maxValueBySuit.
        if (_card.getNextNumber() == 6 && cardValue(_card) > this.maxValueBySuit[_card.getType()]) {
            _score += 1.0f;
        }
        if (_card.getNextNumber() == 7) {
            _score += 2.0f;
        }
        for (int i6 = 0; i6 < _move.cards.size(); i6++) {
            Player _card4 = _move.cards.get(i6);
            if (_card4.getNextNumber() == 7 && _card4.getType() == 1) {
                _score += 10.0f;
            }
            if (_card4.getType() == 1 && this.suit1CountMine <= 5 && this.suit1CountOpp <= 5) {
                _score += 0.5f;
            }
            if (_card4.getNextNumber() == 6 && cardValue(_card4) > this.maxValueBySuit[_card4.getType()]) {
                _score += 1.0f;
            }
            if (_card4.getNextNumber() == 7) {
                _score += 2.0f;
            }
        }
        // updateRemaining works from tableCards, which buildGroups filled; the total of what would
        // stay on the table decides the last adjustments.
        updateRemaining(_move);
        int _sum2 = 0;
        for (int i7 = 0; i7 < this.remaining.size(); i7++) {
            _sum2 += this.remaining.get(i7).getNextNumber();
        }
        // Taking every table card overrides all bonuses with 100.
        if (_sum2 == 0) {
            return 100.0f;
        }
        // If the cards left total 10 or less and rankCounts at that total minus one is below 4, 10
        // is subtracted. Example: leaving a lone 3 with rankCounts[2] at 2 turns a score of 4 into
        // -6.
        if (_sum2 <= 10 && this.rankCounts[_sum2 - 1] < 4) {
            return _score - 10.0f;
        }
        return _score;
    }

    /**
     * Binds the game and resets every tracking table; call it before any record method or
     * chooseMove, since they all index these arrays.
     */
    @Override // app.ai.Strategy
    public void setGame(GameScreen _game) {
        super.setGame(_game);
        this.random = new Random();
        this.stats = new TreeSearch();
        this.lastChosen = -1;
        // These sizes fix the ranges the record methods rely on: cardKey below 40, numbers 0 to 9,
        // types 0 to 3.
        this.seenCards = new boolean[40];
        this.rankCounts = new int[10];
        this.maxValueBySuit = new int[4];
        this.seenSuit1Mine = new boolean[10];
        this.seenSuit1Opp = new boolean[10];
        for (int i = 0; i < 40; i++) {
            this.seenCards[i] = false;
        }
        for (int i2 = 0; i2 < 10; i2++) {
            this.rankCounts[i2] = 0;
            this.seenSuit1Mine[i2] = false;
            this.seenSuit1Opp[i2] = false;
        }
        for (int i3 = 0; i3 < 4; i3++) {
            this.maxValueBySuit[i3] = 0;
        }
        this.suit1CountOpp = 0;
        this.suit1CountMine = 0;
        this.playedCountOpp = 0;
        this.playedCount = 0;
    }

    /**
     * Returns the card taken from _hand and the move to pair with it, or a null move for laying it
     * down.
     */
    @Override // app.ai.Strategy
    public CardSelection chooseMove(CardList _hand) {
        // Table cards are marked seen first, so rankCounts includes them before any scoring.
        syncFromBoard();
        int _bestIndex = -1;
        CardSelection _selection = new CardSelection();
        TableBoard _board = this.game.getTableBoard();
        // Empty table: there is nothing to score, so the choice rests on rankCounts and on
        // number-0 cards.
        if (_board.countCards() == 0) {
            _selection.move = null;
            if (_hand.count() == 1) {
                _selection.card = pickCard(_hand, 0);
                // A number-0 card is paired with an empty MoveSequence whose moveIndex is 1
                // instead of a null move; every empty-table branch builds this same pairing.
                if (_selection.card.getNumber() == 0) {
                    _selection.move = new MoveSequence();
                    _selection.move.cards = new ArrayList<>();
                    _selection.move.moveIndex = 1;
                }
            } else {
                // Finds the hand card whose number has the most seen cards. Counts are never
                // negative, so with a non-empty hand the first card sets _bestIndex even when all
                // counts are 0, and ties keep the earliest card.
                int _maxFreq = -1;
                for (int k = 0; k < _hand.count(); k++) {
                    if (this.rankCounts[_hand.cardAt(k).getNumber()] > _maxFreq) {
                        _maxFreq = this.rankCounts[_hand.cardAt(k).getNumber()];
                        _bestIndex = k;
                    }
                }
                // With at least 3 cards of that number seen, that card is played; otherwise the
                // first number-0 card in hand is preferred.
                if (_maxFreq >= 3) {
                    _selection.card = pickCard(_hand, _bestIndex);
                    if (_selection.card.getNumber() == 0) {
                        _selection.move = new MoveSequence();
                        _selection.move.cards = new ArrayList<>();
                        _selection.move.moveIndex = 1;
                    }
                } else {
                    int i = 0;
                    while (true) {
                        if (i >= _hand.count()) {
                            break;
                        } else if (_hand.cardAt(i).getNumber() != 0) {
                            i++;
                        } else {
                            _selection.move = new MoveSequence();
                            // The card is read before pickCard takes it from the same position, so
                            // pickCard's return value is not needed.
                            _selection.card = _hand.cardAt(i);
                            _selection.move.cards = new ArrayList<>();
                            _selection.move.moveIndex = 1;
                            pickCard(_hand, i);
                            return _selection;
                        }
                    }
                    _selection.card = pickCard(_hand, _bestIndex);
                    if (_selection.card.getNumber() == 0) {
                        _selection.move = new MoveSequence();
                        _selection.move.cards = new ArrayList<>();
                        _selection.move.moveIndex = 1;
                    }
                }
            }
            return _selection;
        }
        // Every score must beat -10 to replace the first option.
        float _maxscore = -10.0f;
        int _besthandcard = 0;
        if (_hand.count() == 1) {
            // buildGroups runs before scoring so that score's updateRemaining has tableCards.
            buildGroups(_hand);
            _selection.card = pickCard(_hand, 0);
            _board.filterMovesByPile(_selection.card);
            if (_board.hasUniqueMove()) {
                int _bestmove = 0;
                // Keeps the first move with the highest score; if no score beats -10 the first
                // move is kept.
                for (int i2 = 0; i2 < _board.getMoves().size(); i2++) {
                    float _score = score(_selection.card, _board.getMoves().get(i2));
                    if (_score > _maxscore) {
                        _maxscore = _score;
                        _bestmove = i2;
                    }
                }
                _selection.move = _board.getMoves().get(_bestmove);
            } else {
                _selection.move = _board.getSingleMove();
            }
            return _selection;
        }
        buildGroups(_hand);
        // One slot per hand position, matching the three lists in groups; -1 in _maxidx means lay
        // the card down.
        float[] _maxv = new float[3];
        int[] _maxidx = new int[3];
        _maxv[0] = -10.0f;
        _maxv[1] = -10.0f;
        _maxv[2] = -10.0f;
        _maxidx[0] = -1;
        _maxidx[1] = -1;
        _maxidx[2] = -1;
        for (int k2 = 0; k2 < _hand.count(); k2++) {
            // A hand card with no capture gets the lay-down score.
            if (this.groups.get(k2).size() == 0) {
                _maxv[k2] = score(_hand.cardAt(k2), null);
                _maxidx[k2] = -1;
            }
            for (int i3 = 0; i3 < this.groups.get(k2).size(); i3++) {
                MoveSequence _m = this.groups.get(k2).get(i3);
                float _score2 = score(_hand.cardAt(k2), _m);
                // The i3 == 0 test lets the first move win outright, so a card with captures
                // always records a move even if every move scores -10 or less.
                if (_score2 > _maxv[k2] || i3 == 0) {
                    _maxv[k2] = _score2;
                    _maxidx[k2] = i3;
                }
            }
        }
        // A strictly higher score wins; on a tie a later card replaces the earlier one unless its
        // number is 0. Example: scores 2.0, 2.0 and 1.0, with card 1 having number 5, picks card
        // 1.
        for (int k3 = 0; k3 < _hand.count(); k3++) {
            if (_maxv[k3] > _maxscore) {
                _besthandcard = k3;
                _maxscore = _maxv[k3];
            } else if (_maxv[k3] == _maxscore && _hand.cardAt(k3).getNumber() != 0) {
                _maxscore = _maxv[k3];
                _besthandcard = k3;
            }
        }
        // The card is taken only after every hand position is scored, because the loops above read
        // the hand by position.
        _selection.card = pickCard(_hand, _besthandcard);
        if (_maxidx[_besthandcard] == -1) {
            _selection.move = null;
        } else {
            _selection.move = this.groups.get(_besthandcard).get(_maxidx[_besthandcard]);
        }
        return _selection;
    }

    /**
     * Records my own play. The played card and each taken card raise playedCount and update
     * maxValueBySuit, and for suit 1 also suit1CountMine and seenSuit1Mine; rankCounts rises only
     * for cards not yet in seenCards, so only it is protected against a repeated report.
     */
    @Override // app.ai.Strategy
    public void recordPlayed(CardSelection _selection) {
        if (cardValue(_selection.card) > this.maxValueBySuit[_selection.card.getType()]) {
            this.maxValueBySuit[_selection.card.getType()] = cardValue(_selection.card);
        }
        if (_selection.card.getType() == 1) {
            this.seenSuit1Mine[_selection.card.getNumber()] = true;
            this.suit1CountMine++;
        }
        this.playedCount++;
        if (!this.seenCards[cardKey(_selection.card)]) {
            this.rankCounts[_selection.card.getNumber()]++;
            this.seenCards[cardKey(_selection.card)] = true;
        }
        if (_selection.move != null) {
            for (int k = 0; k < _selection.move.cards.size(); k++) {
                if (_selection.move.cards.get(k).getType() == 1) {
                    this.suit1CountMine++;
                    this.seenSuit1Mine[_selection.move.cards.get(k).getNumber()] = true;
                }
                this.playedCount++;
                if (cardValue(_selection.move.cards.get(k)) > this.maxValueBySuit[_selection.move.cards.get(k).getType()]) {
                    this.maxValueBySuit[_selection.move.cards.get(k).getType()] = cardValue(_selection.move.cards.get(k));
                }
                if (!this.seenCards[cardKey(_selection.move.cards.get(k))]) {
                    this.rankCounts[_selection.move.cards.get(k).getNumber()]++;
                    this.seenCards[cardKey(_selection.move.cards.get(k))] = true;
                }
            }
        }
    }

    /**
     * Mirror of recordPlayed for the opponent, feeding suit1CountOpp, seenSuit1Opp and
     * playedCountOpp; maxValueBySuit is left untouched.
     */
    @Override // app.ai.Strategy
    public void recordOpponentPlayed(CardSelection _selection) {
        if (_selection.card.getType() == 1) {
            this.suit1CountOpp++;
            this.seenSuit1Opp[_selection.card.getNumber()] = true;
        }
        this.playedCountOpp++;
        if (!this.seenCards[cardKey(_selection.card)]) {
            this.rankCounts[_selection.card.getNumber()]++;
            this.seenCards[cardKey(_selection.card)] = true;
        }
        if (_selection.move != null) {
            for (int k = 0; k < _selection.move.cards.size(); k++) {
                if (_selection.move.cards.get(k).getType() == 1) {
                    this.suit1CountOpp++;
                    this.seenSuit1Opp[_selection.move.cards.get(k).getNumber()] = true;
                }
                this.playedCountOpp++;
                if (!this.seenCards[cardKey(_selection.move.cards.get(k))]) {
                    this.rankCounts[_selection.move.cards.get(k).getNumber()]++;
                    this.seenCards[cardKey(_selection.move.cards.get(k))] = true;
                }
            }
        }
    }

    /**
     * Marks every card now on the table as seen; the seenCards check keeps repeated calls from
     * counting a card twice.
     */
    @Override // app.ai.Strategy
    public void syncFromBoard() {
        for (int i = 0; i < this.game.getTableBoard().countCards(); i++) {
            if (!this.seenCards[cardKey(this.game.getTableBoard().getSlotCard(i))]) {
                this.rankCounts[this.game.getTableBoard().getSlotCard(i).getNumber()]++;
                this.seenCards[cardKey(this.game.getTableBoard().getSlotCard(i))] = true;
            }
        }
    }
}
