/*
 * Chooses moves with the same scoring scheme as RandomPlayer while tracking what has been seen
 * during the game. seenCards, indexed by cardKey, lets each card count only once in valueCounts, a
 * tally per getNumber fed by recordMove, recordPlayed, recordOpponentPlayed and syncFromBoard.
 * recordPlayed and recordOpponentPlayed also count all cards and type-1 cards for this player and
 * for the opponent. score uses these counts to drop the trump adjustments once more than five
 * trumps have gone, to drop the capture-size bonus late in the game, and to skip the low-remainder
 * penalty once a value has been seen four times. setGame must run first, because it allocates
 * every array.
 */
package app.ai;

import app.cards.Player;
import app.cards.MoveSequence;
import app.cards.TableBoard;
import app.cards.CardSelection;
import app.cards.CardList;
import net.garvilia.game.assopigliatutto.GameScreen;
import search.tree.Placement;
import search.tree.SearchNode;
import search.tree.TreeSearch;

import java.util.ArrayList;
import java.util.Random;

public class TrackingPlayer extends Strategy{ 

    /**
     * Sized 40 in setGame, this marks cards already added to valueCounts, so that no card is
     * tallied twice.
     */
    public boolean[] seenCards;    
    /**
     * Number of distinct seen cards for each getNumber value, in 10 slots.
     */
    public int[] valueCounts;
    /**
     * Highest cardValue recorded for each getType, in 4 slots, updated only by recordPlayed.
     */
    public int[] maxPerSuit;
    /**
     * Type-1 cards this player has played or captured. Every report counts, with no seenCards
     * check.
     */
    public int trumpsPlayed;
    /**
     * Cards this player has played plus the cards it has captured.
     */
    public int cardsPlayed;
    public boolean[] trumpValueSeen; 
    
    /**
     * Opponent counterparts of trumpsPlayed and cardsPlayed, filled by recordOpponentPlayed.
     */
    public int opponentTrumps;
    public int opponentCards;    
    public boolean[] opponentTrumpValues;
    
    /**
     * Replaced with a new TreeSearch each time setGame runs.
     */
    public TreeSearch history = null;
    public SearchNode pendingMove = null;

    public int lastPick = -1;

    /**
     * Marks the played card and each captured card as seen. The seenCards check makes a repeated
     * report of the same card leave valueCounts unchanged.
     */
    @Override
    public void recordMove(CardSelection turn)
    {
        if (seenCards[cardKey(turn.card)] == false) {
            valueCounts[turn.card.getNumber()]++;
            seenCards[cardKey(turn.card)] = true;
        }
        
        if (turn.move != null) 
        {
            for (int i = 0; i < turn.move.cards.size(); i++)
            {
                if (seenCards[cardKey(turn.move.cards.get(i))] == false) {
                    valueCounts[turn.move.cards.get(i).getNumber()]++;
                    seenCards[cardKey(turn.move.cards.get(i))] = true;
                }
            }
        }
    }
    
    /**
     * Maps each hand card, in hand order, to a Placement whose row is getType and whose column is
     * getNumber.
     */
    public ArrayList<Placement> toCandidates(CardList available)
    {
        ArrayList<Placement> result = new ArrayList<Placement>();
        for (int i = 0; i < available.count(); i++)
        {
            Placement candidate = new Placement();
            candidate.row = available.cardAt(i).getType();
            candidate.column = available.cardAt(i).getNumber();
            result.add(candidate);
        }
        return result;
    }

    /**
     * Uses the same rules as RandomPlayer.score, except that the tracked counts can turn off the
     * trump adjustments, the capture-count bonus and the low-remainder penalty.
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
            // For example, table cards summing 6 plus a laid 4 give 10, which is at most 10, so
            // the lay returns -9.9.
            for (int i = 0; i < game.getTableBoard().countCards(); i++) {
                tableValue += game.getTableBoard().getSlotCard(i).getNextNumber();
            }
            if (tableValue + card.getNextNumber() <= 10) {
                return -9.9f;
            }
            
            // penalizzo netto la scelta di carte pericolose
            if (game.isRebelloEnabled() && card.getNextNumber() == 10 && card.getType() == 1) {
                return -9;
            }
            if (card.getNextNumber() == 7 && card.getType() == 1) {
                return -9;
            }
            
            // scarto le briscole solo se ne sono uscite molte
            if (card.getType() == 1)
            {
                //evito di scartare briscole
                if (trumpsPlayed <= 5 && opponentTrumps <= 5) {
                    return -0.5f;
                }
                return 0;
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
        
        
        // valore della cattura in base alle carte giocate
        if (cardsPlayed > 20 && opponentCards <= 20) {
            result+=0;
        } else {
            result+=move.cards.size();
        }
        
        // This bonus and the other type-1 bonuses share the five-trump limit, so late in the game
        // a trump earns nothing extra.
        if (card.getType() == 1) {
            if (trumpsPlayed <= 5 && opponentTrumps <= 5) {
                result += 0.5f;
            }
        }
        
        // re bello
        if (game.isRebelloEnabled())
        {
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
            result+=10;
        }
        
        if (card.getType() == 1)
        {
            if (trumpsPlayed <= 5 && opponentTrumps <= 5) {
                result += 0.5f;
            }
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
                if (trumpsPlayed <= 5 && opponentTrumps <= 5) {
                    result += 0.5f;
                }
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
        
        // This check comes before the low-total penalty, so clearing the table returns 100 without
        // the penalty ever being applied.
        if (totalValue == 0) {
            return 100;
        }

        // penalizzo se il resto vale al massimo 10 e di quel valore sono uscite meno di 4 carte
        if (totalValue <= 10) {
            // totalValue-1 maps a total of 1..10 to slots 0..9, and a total of 0 has already
            // returned, so slot -1 is never read. Example: a remainder of 7 with valueCounts[6]
            // equal to 4 skips the -10.
            if (valueCounts[totalValue-1]<4)
            {
                result +=-10;
            }
        }
        return result;
    }
    
    /**
     * Resets all tracking to zero and creates a new Random and TreeSearch. It must be called
     * before chooseMove or any record method, since those index these arrays.
     */
    @Override
    public void setGame(GameScreen game)
    {
        super.setGame(game);
        
        random = new Random();

        history = new TreeSearch();
        lastPick = -1;
        
        seenCards = new boolean[40];
        valueCounts = new int[10];
        trumpValueSeen = new boolean[10];
        opponentTrumpValues = new boolean[10];
        maxPerSuit = new int[4];
        
        // New Java arrays are already zero-filled, so these loops only make the reset explicit.
        for (int i = 0; i < 40; i++) {
            seenCards[i] = false;
        }
        for (int i = 0; i < 10; i++) {
            valueCounts[i] = 0;
            trumpValueSeen[i] = false;
            opponentTrumpValues[i] = false;
        }
        for (int i = 0; i < 4; i++) {
            maxPerSuit[i] = 0;
        }
        trumpsPlayed=0;
        cardsPlayed=0;
        opponentTrumps=0;
        opponentCards=0;
    }
    
    /**
     * Syncs the table into valueCounts first, then handles three cases: leading onto an empty
     * table, playing the last card in hand, and scoring every card and group.
     */
    @Override
    public CardSelection chooseMove(CardList available)
    {
        CardSelection result;
        int pile;
        int group_sel;
        float best;
        
        // register the cards on the table as seen
        syncFromBoard();
        
        result = new CardSelection();
        
        // collect data on game move
        TableBoard tableBoard = game.getTableBoard();
        pile = tableBoard.countCards();
        
        if (pile == 0)
        {
            result.move=null;
            // A single card is led as it is, with no use of the counts.
            if (available.count() == 1)
            {
                result.card = pickCard(available, 0);
                
                // a card with number 0 gets an empty move
                if (result.card.getNumber() == 0) {
                    result.move = new MoveSequence();
                    result.move.cards = new ArrayList<Player>();
                    result.move.moveIndex = 1;
                }
            }
            else 
            {
                // find the card whose number has been seen most often
                int favoured=-1; 
                int foundValue=-1;
                for (int index=0;index<available.count();index++)
                {
                    // Strict > keeps the first card among equal counts, and starting at -1 means
                    // the first card is always chosen at least. Example: hand numbers 2, 5, 0 with
                    // counts 1, 3, 0 make index 1 the favoured card.
                    if (valueCounts[available.cardAt(index).getNumber()]>foundValue)
                    {
                        foundValue=valueCounts[available.cardAt(index).getNumber()];
                        favoured=index;
                    }
                }
                
                // With a count of 3 or more, the favoured card is led at once. Below that, a
                // number-0 card is led first if there is one, and otherwise the favoured card is
                // led.
                if (foundValue >= 3)
                {
                    result.card = pickCard(available, favoured);
                    // a card with number 0 gets an empty move
                    if (result.card.getNumber() == 0) {
                        result.move = new MoveSequence();
                        result.move.cards = new ArrayList<Player>();
                        result.move.moveIndex = 1;
                    }
                } else {
                    // play a zero if there is one in hand
                    for (int index=0; index<available.count(); index++)
                    {
                        if (available.cardAt(index).getNumber()==0)
                        {
                            result.move = new MoveSequence();
                            result.card = available.cardAt(index);
                            result.move.cards = new ArrayList<Player>();
                            result.move.moveIndex = 1;
                            pickCard(available, index);
                            return result;
                        }
                    }
                    // otherwise play the most seen one
                    result.card = pickCard(available, favoured);
                    // a card with number 0 gets an empty move
                    if (result.card.getNumber() == 0) {
                        result.move = new MoveSequence();
                        result.move.cards = new ArrayList<Player>();
                        result.move.moveIndex = 1;
                    }
                }                    
            }
        }
        else
        {
            // with a single card in hand, play it and pick the best capture
            if (available.count() == 1)
            {
                buildGroups(available);
                result.card = pickCard(available, 0);
                tableBoard.filterMovesByPile(result.card);
                
                if (tableBoard.hasUniqueMove())
                {
                    // best starts at -10, so if no move scores above -10, group_sel stays 0 and
                    // the first move is played.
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
        
            float score[] = new float[3];
            int selected_moves[] = new int[3];

            score[0] = -10;
            score[1] = -10;
            score[2] = -10;

            selected_moves[0] = -1;
            selected_moves[1] = -1;
            selected_moves[2] = -1;


            
            for (int cardIndex = 0; cardIndex < available.count(); cardIndex++)
            {
                // A card with no groups can only be laid, so its score comes from the null-move
                // rules, and its move index stays -1.
                if (groups.get(cardIndex).size() == 0) {
                    score[cardIndex] = score(available.cardAt(cardIndex), null);
                    selected_moves[cardIndex] = -1;
                }
                
                for (int group = 0; group < groups.get(cardIndex).size(); group++)
                {
                    MoveSequence move = groups.get(cardIndex).get(group);

                    float iteration_score = score(available.cardAt(cardIndex), move);

                    // A card's first capture counts: a card that can capture is never laid.
                    if (iteration_score > score[cardIndex] || group == 0)
                    {
                        score[cardIndex] = iteration_score;
                        selected_moves[cardIndex] = group;
                    }
                }
            }

            // on ties, prefer a card whose number is not zero
            group_sel = 0; best = -10;
            // This scan covers available.count() entries and starts with group_sel 0. If no score
            // exceeds -10 and no card ties it with a nonzero number, the first card is played.
            for (int candidate = 0; candidate < available.count(); candidate++)
            {
                if (score[candidate] > best)
                {
                    best = score[candidate];
                    group_sel = candidate;
                }
                else if (score[candidate] == best)
                {
                    int valCandidate = available.cardAt(candidate).getNumber();
                    
                    if (valCandidate != 0) {
                       best = score[candidate];
                       group_sel = candidate;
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
        
        }
        
        return result;
    }
    
    /**
     * Updates this player's counters from the played card and each captured card: maxPerSuit by
     * cardValue, trumpValueSeen, trumpsPlayed and cardsPlayed on every report, and valueCounts
     * only once per card. Example: a type-1 card capturing two cards, one of them type 1, adds 3
     * to cardsPlayed and 2 to trumpsPlayed.
     */
    @Override
    public void recordPlayed(CardSelection played)
    {
        if (cardValue(played.card) > maxPerSuit[played.card.getType()]) {
            maxPerSuit[played.card.getType()] = cardValue(played.card);
        }
        
        if (played.card.getType() == 1) {
            trumpValueSeen[played.card.getNumber()] = true;
            trumpsPlayed++;
        }
        cardsPlayed++;
        
        if (seenCards[cardKey(played.card)] == false) {
            valueCounts[played.card.getNumber()]++;
            seenCards[cardKey(played.card)] = true;
        }
        
        if (played.move != null)
        {
            for (int index = 0; index < played.move.cards.size(); index++)
            {
                if (played.move.cards.get(index).getType() == 1) {
                    trumpsPlayed++;
                    trumpValueSeen[played.move.cards.get(index).getNumber()] = true;
                }
                cardsPlayed++;
                
                if (cardValue(played.move.cards.get(index)) > maxPerSuit[played.move.cards.get(index).getType()]) {
                    maxPerSuit[played.move.cards.get(index).getType()] = cardValue(played.move.cards.get(index));
                }
                
                if (seenCards[cardKey(played.move.cards.get(index))] == false) {
                    valueCounts[played.move.cards.get(index).getNumber()]++;
                    seenCards[cardKey(played.move.cards.get(index))] = true;
                }
            }
        }
    }

    /**
     * Mirrors recordPlayed for the opponent. opponentTrumps and opponentCards count the played
     * card and each captured card, and maxPerSuit is left untouched here.
     */
    @Override
    public void recordOpponentPlayed(CardSelection played)
    {
        if (played.card.getType() == 1) {
            opponentTrumps++;
            opponentTrumpValues[played.card.getNumber()] = true;
        }
        opponentCards++;
        
        if (seenCards[cardKey(played.card)] == false) {
            valueCounts[played.card.getNumber()]++;
            seenCards[cardKey(played.card)] = true;
        }
        
        if (played.move != null)
        {
            for (int index = 0; index < played.move.cards.size(); index++)
            {
                if (played.move.cards.get(index).getType() == 1) {
                    opponentTrumps++;
                    opponentTrumpValues[played.move.cards.get(index).getNumber()] = true;
                }
                opponentCards++;
                
                if (seenCards[cardKey(played.move.cards.get(index))] == false) {
                    valueCounts[played.move.cards.get(index).getNumber()]++;
                    seenCards[cardKey(played.move.cards.get(index))] = true;
                }
            }
        }
        
    }
    
    /**
     * Adds each table card that has not been seen yet. seenCards lets chooseMove call this every
     * turn without inflating valueCounts.
     */
    @Override
    public void syncFromBoard()
    {
        for (int i = 0; i < game.getTableBoard().countCards(); i++)
        {
            if (seenCards[cardKey(game.getTableBoard().getSlotCard(i))] == false) {
                valueCounts[game.getTableBoard().getSlotCard(i).getNumber()]++;
                seenCards[cardKey(game.getTableBoard().getSlotCard(i))] = true;
            }
        }
    }
    
}
