/*
 * Plays moves supplied as text instead of computing them. queueMove keeps up to two pending
 * strings, queuedMove first and nextMove second. chooseMove uses queuedMove, promoting nextMove
 * when queuedMove is empty, and splits it into a card name after "CARD^" and a move after "MOVE^".
 * The card is looked up in the hand by name. The move is either NULL for a lay or a table move
 * matched by moveData, and once a result is built the queue shifts forward by one.
 */
package app.ai;

import app.cards.TableBoard;
import app.cards.CardSelection;
import app.cards.CardList;
import net.garvilia.game.assopigliatutto.GameScreen;

import java.util.regex.Pattern;

public class TextMovePlayer extends Strategy{
    public String queuedMove = "";
    public String nextMove = "";
    
    public void queueMove(String move)
    {
        // A third call before chooseMove overwrites nextMove, so only two strings are ever held.
        if (queuedMove.length() == 0) {
            queuedMove = move;
        } else {
            nextMove = move;
        }
    }

    @Override
    public void setGame(GameScreen game)
    {
        super.setGame(game);
    }
    
    @Override
    public CardSelection chooseMove(CardList available)
    {
        if (queuedMove.length() == 0) 
        {
            if (nextMove.length() == 0) {
                return null;
            }
            
            queuedMove = nextMove;
            nextMove = "";
        }
        
        // Pattern.quote makes the ^ literal, and the limit of -1 keeps a trailing empty part.
        String[] parts = queuedMove.split(Pattern.quote("MOVE^"), -1);
        int cardIndex = indexOfName(parts[0].replace("CARD^", ""), available);
        
        // An unknown card name returns null and leaves both queue slots unchanged.
        if (cardIndex == -1) {
            return null;
        }
        
        CardSelection result;
        
        result = new CardSelection();
        
        result.card = pickCard(available, cardIndex);
        
        if (parts[1].equalsIgnoreCase("NULL")) 
        {
            result.move = null;
        } 
        else 
        {
            TableBoard tableBoard = game.getTableBoard();

            tableBoard.filterMovesByPile(result.card);

            // If the move text matches no entry, the loop ends without returning, and the queue
            // still advances below.
            if (tableBoard.hasUniqueMove())
            {
                for (int i = 0; i < tableBoard.getMoves().size(); i++)
                {
                    if (parts[1].equalsIgnoreCase(tableBoard.getMoves().get(i).moveData)) {
                        result.move = tableBoard.getMoves().get(i);
                        
                        if (nextMove.length() == 0) {
                            queuedMove="";
                        } else {
                            queuedMove=nextMove;
                            nextMove="";
                        }
                        return result;
                    }
                }
            }
            else
            {
                result.move = tableBoard.getSingleMove();
            }
        }
        
        if (nextMove.length() == 0) {
            queuedMove="";
        } else {
            queuedMove=nextMove;
            nextMove="";
        }
        
        return result;
    }
    
    
}
