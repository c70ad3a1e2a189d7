/*
 * Base card-playing strategy with shared helpers and default behaviour; its chooseMove plays a
 * random card with a random move, and HeuristicStrategy and SimpleStrategy override it along with
 * score and the record hooks. buildGroups fills groups, one list per hand position and three in
 * all, with each card's moves and refreshes tableCards. updateRemaining then lists the table cards
 * a given move would leave, which hasScorableRemaining and isRemainingEmpty read. The other
 * helpers compute card values and keys, binomial-based factors and index searches over a CardList.
 */
package app.ai;

import app.cards.CardSelection;
import app.cards.MoveSequence;
import app.cards.Player;
import app.cards.TableBoard;
import app.cards.CardList;
import net.garvilia.game.assopigliatutto.GameScreen;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Random;

public class Strategy {
    /**
     * Copy of the table cards, refilled by each buildGroups call and read by updateRemaining.
     */
    public ArrayList<Player> tableCards = null;
    public GameScreen game = null;
    /**
     * Index k holds the moves found for hand card k; only three lists exist, so buildGroups serves
     * hands of up to three cards.
     */
    public ArrayList<ArrayList<MoveSequence>> groups = null;
    /**
     * Table cards the last move passed to updateRemaining would leave behind.
     */
    public ArrayList<Player> remaining = null;
    public Random random = null;

    public Strategy() {
        this.groups = new ArrayList<>();
        this.tableCards = new ArrayList<>();
        this.remaining = new ArrayList<>();
        this.groups.add(new ArrayList());
        this.groups.add(new ArrayList());
        this.groups.add(new ArrayList());
        this.random = new Random();
    }

    /**
     * Default score of -1 for any card and move.
     */
    public float score(Player _card, MoveSequence _move) {
        return -1.0f;
    }

    /**
     * The record hooks do nothing here.
     */
    public void recordMove(CardSelection _selection) {
    }

    public void recordPlayed(CardSelection _selection) {
    }

    public void recordOpponentPlayed(CardSelection _selection) {
    }

    public void syncFromBoard() {
    }

    /**
     * HeuristicStrategy compares these values against maxValueBySuit. Example: number 6 (21)
     * outranks number 0 (16), and numbers 7 to 9 all share 10.
     */
    public int cardValue(Player _card) {
        int _value;
        if (_card.getNumber() == 6) {
            _value = 21;
        } else if (_card.getNumber() == 5) {
            _value = 18;
        } else if (_card.getNumber() == 0) {
            _value = 16;
        } else if (_card.getNumber() == 4) {
            _value = 15;
        } else if (_card.getNumber() == 3) {
            _value = 14;
        } else if (_card.getNumber() == 2) {
            _value = 13;
        } else if (_card.getNumber() == 1) {
            _value = 12;
        } else {
            _value = 10;
        }
        return _value;
    }

    /**
     * Lists the table cards from the last buildGroups whose code matches no taken card, comparing
     * codes case-insensitively.
     */
    public void updateRemaining(MoveSequence _move) {
        boolean _found;
        this.remaining.clear();
        for (int k = 0; k < this.tableCards.size(); k++) {
            Player _card = this.tableCards.get(k);
            boolean _found2 = false;
            // _found2 turns true on the first match and stays true, so after the loop it means
            // that any taken card matched.
            for (int i = 0; i < _move.cards.size(); i++) {
                Player _card2 = _move.cards.get(i);
                if (_card.getCode().equalsIgnoreCase(_card2.getCode())) {
                    _found = true;
                } else {
                    _found = _found2;
                }
                _found2 = _found;
            }
            if (!_found2) {
                this.remaining.add(_card);
            }
        }
    }

    public boolean isRemainingEmpty() {
        return this.remaining.size() == 0;
    }

    /**
     * True only when the next numbers left total between 1 and 10; it returns false as soon as the
     * running sum passes 10, and also for an empty list.
     */
    public boolean hasScorableRemaining() {
        int _sum = 0;
        for (int i = 0; i < this.remaining.size(); i++) {
            _sum += this.remaining.get(i).getNextNumber();
            if (_sum > 10) {
                return false;
            }
        }
        return _sum != 0;
    }

    public void buildGroups(CardList _cards) {
        this.groups.get(0).clear();
        this.groups.get(1).clear();
        this.groups.get(2).clear();
        TableBoard _board = this.game.getTableBoard();
        for (int k = 0; k < _cards.count(); k++) {
            // filterMovesByPile refreshes getMoves for this card, so its moves are copied before
            // the next card's call replaces them.
            _board.filterMovesByPile(_cards.cardAt(k));
            for (int i = 0; i < _board.getMoves().size(); i++) {
                this.groups.get(k).add(_board.getMoves().get(i));
            }
        }
        // tableCards is refilled from the table slots, not from the cards passed in.
        this.tableCards.clear();
        for (int i2 = 0; i2 < _board.countCards(); i2++) {
            this.tableCards.add(_board.getSlotCard(i2));
        }
    }

    /**
     * Default pick: a random card, then a random move from getMoves, or getSingleMove when
     * hasUniqueMove is false.
     */
    public CardSelection chooseMove(CardList _hand) {
        CardSelection _selection = new CardSelection();
        if (_hand.count() == 1) {
            _selection.card = pickCard(_hand, 0);
        } else {
            _selection.card = pickCard(_hand, this.random.nextInt(_hand.count()));
        }
        TableBoard _board = this.game.getTableBoard();
        _board.filterMovesByPile(_selection.card);
        if (_board.hasUniqueMove()) {
            _selection.move = _board.getMoves().get(this.random.nextInt(_board.getMoves().size()));
        } else {
            _selection.move = _board.getSingleMove();
        }
        return _selection;
    }

    /**
     * Binomial coefficient in doubles; choose(5,3) = 120/(6*2) = 10.
     */
    public double choose(int _m, int _n) {
        return factorial(_m) / (factorial(_n) * factorial(_m - _n));
    }

    /**
     * Same formula in BigInteger; the division is integer division and the result is then
     * converted to float.
     */
    public float chooseBig(int _m, int _n) {
        return factorialBig(_m).divide(factorialBig(_n).multiply(factorialBig(_m - _n))).floatValue();
    }

    /**
     * Returns 0, not 1, for n of 0 or below.
     */
    public double factorial(int _n) {
        if (_n <= 0) {
            return 0.0d;
        }
        double _value = 1.0d;
        for (int i = 1; i <= _n; i++) {
            _value *= i;
        }
        return _value;
    }

    public BigInteger factorialBig(int _n) {
        if (_n <= 0) {
            return BigInteger.ZERO;
        }
        BigInteger _value = BigInteger.ONE;
        for (int i = 1; i <= _n; i++) {
            _value = _value.multiply(BigInteger.valueOf(i));
        }
        return _value;
    }

    /**
     * Gives keys 0..39 for types 0..3 and numbers 0..9; type 2 with number 5 gives 25.
     */
    public int cardKey(Player _card) {
        return (_card.getType() * 10) + _card.getNumber();
    }

    public Player getCard(CardList _cards, int _index) {
        return _cards.cardAt(_index);
    }

    /**
     * Matches codes case-insensitively and returns -1 when no card matches.
     */
    public int indexOfName(String _name, CardList _cards) {
        for (int k = 0; k < _cards.count(); k++) {
            if (_cards.cardAt(k).getCode().equalsIgnoreCase(_name)) {
                return k;
            }
        }
        return -1;
    }

    /**
     * Highest getRemappedNumber within the suit, with the first card winning ties; returns 0 when
     * no card has the suit.
     */
    public int indexOfMaxValueOfSuit(CardList _cards, int _suit) {
        int _value = -1;
        int _cardIndex = 0;
        for (int i = 0; i < _cards.count(); i++) {
            if (_cards.cardAt(i).getType() == _suit && _cards.cardAt(i).getRemappedNumber() > _value) {
                _value = _cards.cardAt(i).getRemappedNumber();
                _cardIndex = i;
            }
        }
        return _cardIndex;
    }

    /**
     * Lowest getRemappedNumber within the suit, with the same tie and not-found rules as the
     * maximum search.
     */
    public int indexOfMinValueOfSuit(CardList _cards, int _suit) {
        int _value = 10000;
        int _cardIndex = 0;
        for (int i = 0; i < _cards.count(); i++) {
            if (_cards.cardAt(i).getType() == _suit && _cards.cardAt(i).getRemappedNumber() < _value) {
                _value = _cards.cardAt(i).getRemappedNumber();
                _cardIndex = i;
            }
        }
        return _cardIndex;
    }

    /**
     * survivalFactor with size 1, without the size-0 check.
     */
    public float survivalFactorPrev(int _n) {
        int _p = _n - 1;
        if (_p < 3) {
            return 1.0f;
        }
        if (_p == 3) {
            return 0.75f;
        }
        return 1.0f - ((float) (choose(_p, 3) / choose(_n, 3)));
    }

    public int indexOfMinValue(CardList _cards) {
        int _value = 10000;
        int _cardIndex = 0;
        for (int i = 0; i < _cards.count(); i++) {
            if (_cards.cardAt(i).getRemappedNumber() < _value) {
                _value = _cards.cardAt(i).getRemappedNumber();
                _cardIndex = i;
            }
        }
        return _cardIndex;
    }

    /**
     * Computes 1 - C(n-size,3)/C(n,3), fixed at 1 when n-size is below 3, 0.75 when it is exactly
     * 3, and 0 when size is 0. Example: n=6 and size=2 give 1 - 4/20 = 0.8.
     */
    public float survivalFactor(int _n, int _size) {
        if (_size == 0) {
            return 0.0f;
        }
        int _p = _n - _size;
        if (_p < 3) {
            return 1.0f;
        }
        if (_p == 3) {
            return 0.75f;
        }
        return 1.0f - ((float) (choose(_p, 3) / choose(_n, 3)));
    }

    public int countOfSuit(CardList _cards, int _suit) {
        int _count = 0;
        for (int i = 0; i < _cards.count(); i++) {
            if (_cards.cardAt(i).getType() == _suit) {
                _count++;
            }
        }
        return _count;
    }

    /**
     * survivalFactor with size 2, without the size-0 check.
     */
    public float survivalFactorPrev2(int _n) {
        int _p = _n - 2;
        if (_p < 3) {
            return 1.0f;
        }
        if (_p == 3) {
            return 0.75f;
        }
        return 1.0f - ((float) (choose(_p, 3) / choose(_n, 3)));
    }

    public void setGame(GameScreen _game) {
        this.game = _game;
    }

    /**
     * Takes the card at _index through takeCard; each chooseMove shown calls this for the card it
     * plays.
     */
    public Player pickCard(CardList _collection, int _index) {
        return _collection.takeCard(_index);
    }
}
