/*
 * Scores and picks a card for a computer player in a capture card game. With an empty table,
 * chooseMove leads a number-0 card if the hand has one, and otherwise a card chosen at random.
 * With one card in hand it plays that card and takes the best-scoring table move. Otherwise it
 * scores every group in the inherited groups list for each hand card, falls back to score(card,
 * null) for a card with no group, and plays the best card. score rewards captured cards, type-1
 * cards, sixes, sevens and the type-1 seven and ten, and penalises a low remainder.
 */
package app.ai;

import app.cards.Player;
import app.cards.MoveSequence;
import app.cards.TableBoard;
import app.cards.CardSelection;
import app.cards.CardList;
import net.garvilia.game.assopigliatutto.GameScreen;

import java.util.ArrayList;

public class RandomPlayer extends Strategy {

    /**
     * Returns a heuristic value for playing card with move, where a null move means laying the
     * card without a capture. Lay scores are fixed values from -9.9 to 0, checked in order so that
     * the first matching rule wins. Capture scores are added together.
     */
    @Override
    public float score(Player card, MoveSequence move)
    {
        float result;
        
        result = 0;
        
        if (move == null)
        {
            // penalizzo lo scarto se tavolo e carta insieme valgono al massimo 10
            int tableValue = 0;
            // The laid card's getNextNumber is added to this table total. For example, table cards
            // of 3 and 4 plus a card of 2 give 9, which is at most 10, so the method returns -9.9
            // before any other rule.
            for (int i = 0; i < game.getTableBoard().countCards(); i++) {
                tableValue += game.getTableBoard().getSlotCard(i).getNextNumber();
            }
            if (tableValue + card.getNextNumber() <= 10) {
                return -9.9f;
            }
            
            // penalizzo netto la scelta di carte pericolose
            if (game.isRebelloEnabled() && card.getNextNumber() == 10 && card.getType() == 1) {
                // The type-1 ten is penalised only when isRebelloEnabled is on, while the type-1
                // seven below is penalised in every case.
                return -9;
            }
            if (card.getNextNumber() == 7 && card.getType() == 1) {
                return -9;
            }
            
            // Order matters here: a type-1 seven has already returned -9, so this -0.5 covers the
            // other type-1 cards, including the six, and the 6 and 7 penalties below reach only
            // cards of other types.
            if (card.getType() == 1)
            {
                //evito di scartare briscole
                return -0.5f;
            }
            // evito di scartare i 6
            if (card.getNextNumber() == 6) {
                return -0.4f;
            }
            // evito di scartare i 7
            if (card.getNextNumber() == 7) {
                return -1.6f;
            }
            return 0;
        }
        
        
        // valore della cattura: numero di carte prese
        result+=move.cards.size();
        
        // A type-1 played card gets +0.5 here and another +0.5 at the second type-1 check, so 1.0
        // in all.
        if (card.getType() == 1) {
            result += 0.5f;
        }
        
        // re bello
        if (game.isRebelloEnabled())
        {
            // With the option on, a type-1 ten adds +10 whether it is the played card or a
            // captured one.
            if (card.getNextNumber() == 10 && card.getType() == 1) {
                result += 10;
            }
            for (int i = 0; i < move.cards.size(); i++)
            {
                Player candidate = move.cards.get(i);
                
                if (candidate.getNextNumber() == 10 && candidate.getType() == 1) {
                    result += 10;
                }
            }
        }
        
        // valore in punti della cattura
        if (card.getNextNumber() == 7 && card.getType() == 1) {
            // Worked example: a type-1 seven capturing one plain six scores 1 for the card count,
            // +0.5, +10, +0.5 and +2 for the played card, then +1 for the captured six, giving 15
            // before the remainder check.
            result+=10;
        }
        
        if (card.getType() == 1)
        {
            result += 0.5f;
        }
        
        if (card.getNextNumber() == 6) {
            result += 1;
        }

        if (card.getNextNumber() == 7) {
            result += 2;
        }
        
        
        // punteggio delle carte di cui ho la cattura
        for (int i = 0; i < move.cards.size(); i++)
        {
            Player candidate = move.cards.get(i);

            if (candidate.getNextNumber() == 7 && candidate.getType() == 1) {
                result += 10;
            }

            if (candidate.getType() == 1)
            {
                result += 0.5f;
            }

            if (candidate.getNextNumber() == 6) {
                result += 1;
            }

            if (candidate.getNextNumber() == 7) {
                result += 2;
            }
        }
        
        // somma dei valori delle carte restanti
        updateRemaining(move);

        int totalValue=0;
        for (int index = 0; index < remaining.size(); index++) {
            totalValue+=remaining.get(index).getNextNumber();
        }
        
        // penalizzo se il resto vale al massimo 10
        if (totalValue <= 10) {
            // The -10 applies to any total from 0 to 10, but a total of exactly 0 then returns 100
            // instead.
            result+=-10;
        }

        if (totalValue == 0) {
            return 100;
        }
        
        return result;
    }

    @Override
    public void setGame(GameScreen game)
    {
        super.setGame(game);
    }
    
    /**
     * Per-card scores and chosen group indexes are kept in arrays of three, indexed by each card's
     * position in available.
     */
    @Override
    public CardSelection chooseMove(CardList available)
    {
        
        CardSelection result;
        int tableValue;
        int group_sel;
        float best;
        
        result = new CardSelection();
        
        // collect data on game move
        TableBoard tableBoard = game.getTableBoard();
        tableValue = tableBoard.countCards();
        
        // tableValue holds the number of table cards, not their value, so 0 means the table is
        // empty.
        if (tableValue == 0)
        {
            result.move = null;
            
            for (int i = 0; i < available.count(); i++) {
                // A number-0 card is played with an empty MoveSequence whose moveIndex is 1 rather
                // than with a null move. The card is read with cardAt, and pickCard is then called
                // on the same index.
                if (available.cardAt(i).getNumber() == 0) {
                    result.move = new MoveSequence();
                    result.card = available.cardAt(i);
                    result.move.cards = new ArrayList<Player>();
                    result.move.moveIndex = 1;
                    pickCard(available, i);
                    return result;
                }
            }
            
            
            if (available.count() == 1) {
                result.card = pickCard(available, 0);
            } else {
                // nextInt gives an index from 0 to count()-1, and the lead goes out with a null move.
                result.card = pickCard(available, random.nextInt(available.count()));
            }
            
            return result;
        }
        // with a single card in hand, play it and pick the best capture
        if (available.count() == 1)
        {
            buildGroups(available);
            result.card = pickCard(available, 0);
            tableBoard.filterMovesByPile(result.card);
            
            if (tableBoard.hasUniqueMove())
            {
                // best starts at -10, so if no move scores above -10, group_sel stays 0 and the
                // first move is used.
                group_sel = 0; best = -10;
                for (int i = 0; i < tableBoard.getMoves().size(); i++)
                {
                    float moveScore = score(result.card, tableBoard.getMoves().get(i));
                    if (moveScore > best)
                    { 
                        best = moveScore; group_sel = i;
                    }
                }
                
                result.move = tableBoard.getMoves().get(group_sel);
            }
            else
            {
                result.move = tableBoard.getSingleMove();
            }
            
            
            return result;
        }
        
        buildGroups(available);
        
        float scores[] = new float[3];
        int selected_moves[] = new int[3];
        
        // If every group of a card scores -10 or less, that card's selected_moves entry stays -1,
        // and the card is then played with a null move.
        scores[0] = -10;
        scores[1] = -10;
        scores[2] = -10;
        
        selected_moves[0] = -1;
        selected_moves[1] = -1;
        selected_moves[2] = -1;
        
        // build scores
        for (int cardIndex = 0; cardIndex < available.count(); cardIndex++)
        {
            // A card with no groups can only be laid, so its score comes from the null-move rules.
            if (groups.get(cardIndex).size() == 0) {
                scores[cardIndex] = score(available.cardAt(cardIndex), null);
                selected_moves[cardIndex] = -1;
            }
            
            for (int group = 0; group < groups.get(cardIndex).size(); group++)
            {
                MoveSequence move = groups.get(cardIndex).get(group);

                float iteration_score = score(available.cardAt(cardIndex), move);

                if (iteration_score > scores[cardIndex])
                {
                    scores[cardIndex] = iteration_score;
                    selected_moves[cardIndex] = group;
                }
            }
        }
        
        // on ties, prefer a card whose number is not zero
        group_sel = -1; best = -10;
        // Strict > keeps the first best card. On an equal score, a later card takes over only if
        // its getNumber is not 0. For example, scores of -0.5, 2 and 2, with the third card's
        // number 4, pick index 2.
        for (int candidate = 0; candidate < 3; candidate++)
        {
            if (scores[candidate] > best)
            {
                best = scores[candidate];
                group_sel = candidate;
            } else {
                if (scores[candidate] == best) {
                    int valCandidate = available.cardAt(candidate).getNumber();

                    if (valCandidate != 0) {
                       best = scores[candidate];
                       group_sel = candidate;
                    }
                }
            }
        }
        
        result.card = pickCard(available, group_sel);
        
        // -1 means no group was chosen for this card, so it is laid with a null move.
        if (selected_moves[group_sel] == -1) {
            result.move = null;
        } else {
            result.move = groups.get(group_sel).get(selected_moves[group_sel]);
        }
        
        return result;
    }
    
}
