/*
 * Finds every capture for each card number on the current table slots. setSlots shares the
 * caller's slot array, and findMoves rebuilds all ten move lists from it. getMoves then exposes
 * those same lists, indexed by number. reset empties the lists and replaces the slots with an
 * empty array, so a findMoves run after it finds nothing until setSlots is called again.
 */
package solver;

import app.cards.MoveSequence;
import app.cards.Player;

import java.util.ArrayList;

/**
 * Finds the captures on the 13 table slots for each card number 0..9 (value number + 1): the
 * single cards of equal value, or, when there is none, every set of two or more cards whose values
 * sum to it. Cards of a move are in slot order; moveData joins their codes.
 */
public class MoveFinder {
    /**
     * Null entries are empty slots; findMoves skips them.
     */
    public Player[] slots = new Player[13];
    /**
     * Ten lists, one per card number 0 to 9; the constructor creates them once, and reset and
     * findMoves clear them in place rather than replacing them.
     */
    public ArrayList<ArrayList<MoveSequence>> moves = new ArrayList<>();

    public MoveFinder() {
        for (int i = 0; i < 10; i++) {
            moves.add(new ArrayList<MoveSequence>());
        }
    }

    public void reset() {
        for (int i = 0; i < 10; i++) {
            moves.get(i).clear();
        }
        slots = new Player[13];
    }

    public void setSlots(Player[] tableSlots) {
        // The array is shared, not copied, so later changes to the caller's slots show up in the
        // next findMoves.
        slots = tableSlots;
    }

    public void findMoves() {
        ArrayList<Player> table = new ArrayList<>();
        for (Player p : slots) {
            if (p != null) {
                table.add(p);
            }
        }
        for (int number = 0; number < 10; number++) {
            ArrayList<MoveSequence> list = moves.get(number);
            // Cleared first so moves from an earlier call never remain.
            list.clear();
            for (Player p : table) {
                if (p.getNumber() == number) {
                    list.add(moveOf(new Player[]{p}));
                }
            }
            // Sets are looked for only when no single card matches. Example: for number 4, if no
            // card has getNumber() 4, two cards whose getNextNumber() values are 2 and 3 sum to 5
            // and form a move.
            if (list.isEmpty()) {
                // every subset of the table cards (bit i = table card i), two cards or more
                for (int mask = 1; mask < (1 << table.size()); mask++) {
                    // A single card is already covered by the equal-number check, so masks with
                    // one bit are skipped.
                    if (Integer.bitCount(mask) < 2) {
                        continue;
                    }
                    int sum = 0;
                    ArrayList<Player> set = new ArrayList<>();
                    for (int i = 0; i < table.size(); i++) {
                        // Bit i stands for table card i, and i rises with slot position, so each
                        // move lists its cards in slot order. At most 13 cards gives 8191 masks.
                        if ((mask & (1 << i)) != 0) {
                            sum += table.get(i).getNextNumber();
                            set.add(table.get(i));
                        }
                    }
                    if (sum == number + 1) {
                        list.add(moveOf(set.toArray(new Player[0])));
                    }
                }
            }
        }
    }

    public MoveSequence moveOf(Player[] cards) {
        MoveSequence move = new MoveSequence();
        for (Player p : cards) {
            move.cards.add(p);
            // Each card's code is appended to whatever moveData the new MoveSequence starts with.
            move.moveData = move.moveData + p.getCode();
        }
        return move;
    }

    public ArrayList<ArrayList<MoveSequence>> getMoves() {
        return moves;
    }
}
