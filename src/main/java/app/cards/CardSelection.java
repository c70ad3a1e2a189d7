package app.cards;

/*
 * This class represents the card selection a player makes.
 * The object stores two items: the selected card sprite and
 * the move that goes with it, which may be null.
 */

public class CardSelection
{
	public Player card;
	public MoveSequence move;

	/**
	 * There is no separator before the move part: code X with no move gives CARD^XMOVE^NULL. card
	 * must be set.
	 */
	public String serialize()
	{
		String data = "";

		data = data + "CARD" + "^" + card.getCode();

		if(move == null)
			data = data + "MOVE" + "^" + "NULL";
		else
			data = data + move.encode();

		return data;
	}
}
