/*
 * Wrapper over an ArrayList of Player sprites used as a hand or the deck; callers address cards by
 * index.
 */
package app.cards;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of card sprites: a player's hand or the deck.
 */
public class CardList {
    public ArrayList<Player> cards = new ArrayList<>();

    public void add(Player card) {
        cards.add(card);
    }

    /**
     * Shifts later cards right; an index equal to count() appends.
     */
    public void insert(int index, Player card) {
        cards.add(index, card);
    }

    public int count() {
        return cards.size();
    }

    public Player cardAt(int index) {
        return cards.get(index);
    }

    /**
     * Removes the card at the index and returns it.
     */
    public Player takeCard(int index) {
        // Shifts later cards left, so every index above the removed one drops by one; an index out
        // of range throws.
        return cards.remove(index);
    }

    /**
     * The backing list itself, so shuffling it reorders this list.
     */
    public List<Player> getCards() {
        return cards;
    }
}
