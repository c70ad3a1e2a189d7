/*
 * Picks a card and a capture with a fixed score and no memory of past plays. On an empty table
 * chooseMove plays a number-0 card with an empty move, or else a random card. Otherwise it scores
 * every capture that buildGroups lists for each hand card and plays the best one; the inherited
 * record hooks stay no-ops.
 */
package app.ai;

import app.cards.CardSelection;
import app.cards.MoveSequence;
import app.cards.Player;
import app.cards.TableBoard;
import app.cards.CardList;
import net.garvilia.game.assopigliatutto.GameScreen;

import java.util.ArrayList;

public class SimpleStrategy extends Strategy {
    @Override // app.ai.Strategy
    public float score(Player _card, MoveSequence _move) {
        // Lay-down penalties keep the suit-1 seven, and the suit-1 ten when re bello is on, in hand;
        // any other seven gets a milder penalty.
        if (_move == null) {
            if (this.game.isRebelloEnabled() && _card.getNextNumber() == 10 && _card.getType() == 1) {
                return -0.99f;
            }
            if (_card.getNextNumber() == 7 && _card.getType() == 1) {
                return -0.99f;
            }
            if (_card.getNextNumber() == 7) {
                return -0.66f;
            }
            return 0.0f;
        }
        // Base is the count of cards taken, plus 5 for each suit-1 seven or re bello suit-1 ten
        // played or taken; taking 2 cards with the suit-1 seven scores 7.
        float _score = _move.cards.size() + 0.0f;
        if (this.game.isRebelloEnabled()) {
            if (_card.getNextNumber() == 10 && _card.getType() == 1) {
                _score += 5.0f;
            }
            for (int i = 0; i < _move.cards.size(); i++) {
                Player _card2 = _move.cards.get(i);
                if (_card2.getNextNumber() == 10 && _card2.getType() == 1) {
                    _score += 5.0f;
                }
            }
        }
        if (_card.getNextNumber() == 7 && _card.getType() == 1) {
            _score += 5.0f;
        }
        for (int i2 = 0; i2 < _move.cards.size(); i2++) {
            Player _card3 = _move.cards.get(i2);
            if (_card3.getNextNumber() == 7 && _card3.getType() == 1) {
                _score += 5.0f;
            }
        }
        return _score;
    }

    /**
     * Only binds the game; this strategy has no tracking state to reset.
     */
    @Override // app.ai.Strategy
    public void setGame(GameScreen _game) {
        super.setGame(_game);
    }

    @Override // app.ai.Strategy
    public CardSelection chooseMove(CardList _hand) {
        int _index = 0;
        CardSelection _selection = new CardSelection();
        TableBoard _board = this.game.getTableBoard();
        // The first number-0 card is played with an empty MoveSequence whose moveIndex is 1;
        // without one, a card is drawn at random.
        if (_board.countCards() == 0) {
            _selection.move = null;
            for (int i = 0; i < _hand.count(); i++) {
                if (_hand.cardAt(i).getNumber() == 0) {
                    _selection.move = new MoveSequence();
                    _selection.card = _hand.cardAt(i);
                    _selection.move.cards = new ArrayList<>();
                    _selection.move.moveIndex = 1;
                    // The card is read first, then taken from the same position.
                    pickCard(_hand, i);
                    return _selection;
                }
            }
            if (_hand.count() == 1) {
                _selection.card = pickCard(_hand, 0);
            } else {
                _selection.card = pickCard(_hand, this.random.nextInt(_hand.count()));
            }
            return _selection;
        }
        // Single-card hands skip buildGroups because this score never reads tableCards or
        // remaining.
        float _maxscore = -10.0f;
        int _besthandcard = -1;
        if (_hand.count() == 1) {
            _selection.card = pickCard(_hand, 0);
            _board.filterMovesByPile(_selection.card);
            if (_board.hasUniqueMove()) {
                // Only a strictly higher score replaces the choice, so the first of equal scores
                // is kept and _index stays 0 if none beats -10.
                for (int i2 = 0; i2 < _board.getMoves().size(); i2++) {
                    float _score = score(_selection.card, _board.getMoves().get(i2));
                    if (_score > _maxscore) {
                        _maxscore = _score;
                        _index = i2;
                    }
                }
                _selection.move = _board.getMoves().get(_index);
            } else {
                _selection.move = _board.getSingleMove();
            }
            return _selection;
        }
        buildGroups(_hand);
        float[] _maxv = new float[3];
        int[] _maxidx = new int[3];
        _maxv[0] = -10.0f;
        _maxv[1] = -10.0f;
        _maxv[2] = -10.0f;
        _maxidx[0] = -1;
        _maxidx[1] = -1;
        _maxidx[2] = -1;
        // A move replaces the start value only when its score is strictly higher; unlike
        // HeuristicStrategy, the first move is not forced in.
        for (int k = 0; k < _hand.count(); k++) {
            if (this.groups.get(k).size() == 0) {
                _maxv[k] = score(_hand.cardAt(k), null);
                _maxidx[k] = -1;
            }
            for (int i3 = 0; i3 < this.groups.get(k).size(); i3++) {
                MoveSequence _m = this.groups.get(k).get(i3);
                float _score2 = score(_hand.cardAt(k), _m);
                if (_score2 > _maxv[k]) {
                    _maxv[k] = _score2;
                    _maxidx[k] = i3;
                }
            }
        }
        // Ties pass to the later card unless its number is 0; the winning card keeps its lay-down
        // or move choice from _maxidx.
        for (int k2 = 0; k2 < 3; k2++) {
            if (_maxv[k2] > _maxscore) {
                _besthandcard = k2;
                _maxscore = _maxv[k2];
            } else if (_maxv[k2] == _maxscore && _hand.cardAt(k2).getNumber() != 0) {
                _maxscore = _maxv[k2];
                _besthandcard = k2;
            }
        }
        // Taken after scoring, because scoring reads the hand by position.
        _selection.card = pickCard(_hand, _besthandcard);
        if (_maxidx[_besthandcard] == -1) {
            _selection.move = null;
        } else {
            _selection.move = this.groups.get(_besthandcard).get(_maxidx[_besthandcard]);
        }
        return _selection;
    }
}
