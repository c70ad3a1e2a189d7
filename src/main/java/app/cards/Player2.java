/*
 * Tracks one player's hand, captured cards and scoring. Cards played or taken go into scoringCards
 * through addTurn and addTableCards, and computeStats derives the round's counters in stats from
 * that list. addPoints keeps a running total and records whether the last call changed it.
 * chooseMove hands the hand to the attached strategy.
 */
package app.cards;

import java.util.ArrayList;
import java.util.Collections;

import app.ai.Strategy;

public class Player2
{
	public CardList	hand = null;

	public String		name = "";

	/**
	 * Starts at -1 here, but the constructor sets it to 0.
	 */
	public int			score = -1;

	public PlayerCounters stats = null;

	public Strategy	strategy = null;

	public int total;
	public int previousTotal;
	public boolean changed;


	public ArrayList<Player> scoringCards = null;



	public Player2(final String name)
	{
		hand = new CardList();
		this.name = name;
		score = 0;
		total = 0;
		previousTotal = 0;
		changed = true;
		scoringCards = new ArrayList<>();
		stats = new PlayerCounters();
	}

	public void insertCard(final int i, final Player c)
	{
		hand.insert(i, c);
	}

	public void addCard(final Player c)
	{
		hand.add(c);
	}

	public void incrementSweeps()
	{
		++stats.sweeps;
	}

	/**
	 * changed is true only when i is nonzero. Example: addPoints(0) leaves total as it was and
	 * sets changed to false.
	 */
	public void addPoints(final int i)
	{
		previousTotal = total;
		total += i;
		if(previousTotal != total){
		changed = true;
		}else{
			changed = false;
		}
	}

	// primiera value of a card rank
	public final int rankValue(final int r)
	{
		// Example: rank 6 scores 21 and rank 0 scores 16. Ranks not listed, such as 7 to 9, score
		// 10.
		return (r == 6) ? 21
				: (r == 5) ? 18
				: (r == 0) ? 16
				: (r == 4) ? 15
				: (r == 3) ? 14
				: (r == 2) ? 13
				: (r == 1) ? 12
				: 10;
	}

	/**
	 * Recomputes everything from scoringCards on each call, but sweeps is left as it is. One point
	 * each for more than 20 cards, more than 5 denari (type 1) and holding rank 6 of denari.
	 */
	public void computeStats()
	{
		final int cnt = scoringCards.size();
		stats.points = 0;
		stats.denari = 0;
		stats.primiera = 0;
		stats.settebello = 0;
		stats.cardCount = cnt;
		stats.reBello = 0;
		stats.napola = 0;
		// Marks which denari ranks are held, indexed by card number 0 to 9, for the napola check
		// below.
		final boolean[] ranksFound = new boolean[10];
		for (int i = 0; i < 10; ++i)
			ranksFound[i] = false;
		// Holds the best rankValue per suit, indexed by type 0 to 3. A suit with no cards adds 0
		// to primiera.
		final int[] suitRanks = new int[]{0, 0, 0, 0};
		if (stats.cardCount > 20) // 21 cards or more
		{
			++stats.points;
		}
		for (int i = 0; i < scoringCards.size(); i++)
		{
			final Player c = scoringCards.get(i);
			if (c.type == 1) // denari
			{
				++stats.denari;
				if (c.number == 6) // settebello
					stats.settebello = 1;
				if (c.number == 9) // re bello
					stats.reBello = 1;
				ranksFound[c.number] = true;
			}
			final int srank = suitRanks[c.type];
			final int vrank = rankValue(c.number);
			if (vrank > srank)
				suitRanks[c.type] = vrank;
		}
		if (stats.denari > 5) // 6 denari or more
		{
			++stats.points;
		}
		if (stats.settebello == 1)
		{
			++stats.points;
		}
		// Example: best cards of rank 6, 6, 5 and 0 in the four suits give 21+21+18+16 = 76.
		stats.primiera += suitRanks[0];
		stats.primiera += suitRanks[1];
		stats.primiera += suitRanks[2];
		stats.primiera += suitRanks[3];
		// napola: the first three denari ranks, plus each following one in sequence
		for (int i = 0; i < 10; i++)
		{
			// The first missing denari rank ends the loop by setting i to 10. Example: ranks 0, 1,
			// 2 and 3 give napola 4, while ranks 0, 1 and 3 stop at rank 2 with napola 0.
			if (ranksFound[i] == false)
			{
				i = 10;
				continue;
			}
			if (i == 2)
				stats.napola = 3;
			else if (i > 2)
				stats.napola++;
		}
	}

	public Strategy getStrategy()
	{
		return strategy;
	}

	/**
	 * Returns -1 for a full hand of 3 and 0 for an empty hand. Otherwise it returns the lowest
	 * lane from 0 to 2 with no card. Example: cards in lanes 0 and 2 give 1.
	 */
	public int firstFreeSeat()
	{
		if (hand.count() == 3)
			return -1;
		if (hand.count() == 0)
			return 0;
		final int s[] =
		{ 0, 0, 0 };
		for (int i = 0; i < hand.count(); i++)
		{
			final int seat = hand.cardAt(i).getLaneIndex();
			s[seat]++;
		}
		for (int i = 0; i < 3; i++)
		{
			if (s[i] == 0)
				return i;
		}
		return -1;
	}

	public PlayerCounters getStats()
	{
		return stats;
	}

	public CardList getHand()
	{
		return hand;
	}

	public int getSweeps()
	{
		return stats.sweeps;
	}

	public boolean hasCards()
	{
		return hand.count() != 0;
	}

	/**
	 * Returns null when no strategy is set.
	 */
	public CardSelection chooseMove() {
		if (strategy == null)
			return null;
		return strategy.chooseMove(hand);
	}

	public void shuffleHand()
	{
		// Acts only on a full three-card hand. After the shuffle, lanes 2, 1 and 0 are assigned in
		// list order.
		if (hand.count() == 3) // сдача
		{
			Collections.shuffle(hand.getCards());
			for (int i = 0; i < hand.count(); i++)
			{
				hand.cardAt(i).setLane(2 - i); // сброс нумерации рядов в руке
			}
		}
	}

	public boolean isChanged(){
		return changed;
	}

	public void setStrategy(final Strategy s)
	{
		strategy = s;
	}

	public void setSweeps(final int t)
	{
		stats.sweeps = t;
	}


	/**
	 * Adds the played card plus every card in selection.move, if there is one.
	 */
	public void addTurn(CardSelection selection) {
		scoringCards.add(selection.card);
		if (selection.move != null) {
			for (int i = 0; i < selection.move.cards.size(); i++) {
				scoringCards.add(selection.move.cards.get(i));
			}
		}
	}

	/**
	 * Appends the cards in slots 0 to countCards()-1, in slot order.
	 */
	public void addTableCards(TableBoard table) {
		for (int i = 0; i < table.countCards(); i++) {
			scoringCards.add(table.getSlotCard(i));
		}
	}

}
