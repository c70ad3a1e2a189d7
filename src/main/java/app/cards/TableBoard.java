package app.cards;

import android.util.Log;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Random;

import solver.MoveFinder;

/*
 * The TableBoard is the main class that holds the sprites for
 * the cards in the slots, and the placement of the slots. Slots
 * can hold zero or 1 card sprites.
 */

public class TableBoard
{
	// Possible moves, grouped by card number (10 lists).
	public ArrayList<ArrayList<MoveSequence>> movesByCard;

	/**
	 * The current working list of moves. The filters replace its contents in place, so a list
	 * returned by getMoves() shows each change.
	 */
	public ArrayList<MoveSequence> moves;

	// Defines the slots' horizontal placement across the background.
	public float[] slotX;

	// Used for dragging cards. The target X and Y is the
	// current location in the slot that the selected card
	// should go to.
	public float targetX;
	public float targetY;

	// Finds the possible moves for the cards in the slots.
	public MoveFinder solver;

	// The slots refer to the positions cards can be in on
	// the table. Each slot can hold zero (null) or one card
	// sprite as a value. There are 13 slots.
	public Player[] slots;

	public TableBoard()
	{
		// Initialize the member variables like arrays, and call the
		// method that sets them to zero and null objects.
		movesByCard	=	null;
		moves	=	null;
		slotX	=	null;
		targetX		=	-1.0f;
		targetY		=	-1.0f;
		solver	=	null;
		slots	=	new Player[13];

		movesByCard = new ArrayList<ArrayList<MoveSequence>>();

		moves = new ArrayList<MoveSequence>();
		moves.clear();

		// Ten lists, indexed by card number 0 to 9. A getNumber() outside that range throws in the
		// filter and unique-move lookups.
		for(int i=0; i<10; i++)
			movesByCard.add(new ArrayList<MoveSequence>());

		// One x position for each of the 13 slots.
		slotX	=	new float[13];

		// Instantiate the solver object for the game.
		solver	=	new MoveFinder();

		// Reset the slot positions, the slots and the solver.
		resetState();
	}

	public void resetState()
	{
		// Set all the elements of the `slotX` array to zero, and
		// set all 13 slots to `null`.
		for(int i=0; i<slots.length ; i++)
		{
			// Both arrays hold 13 entries. slotX is indexed by slots.length, so the two sizes must
			// stay equal.
			slotX[i]	=	0.0f;
			slots[i]	=	null;
		}

		// Reset the solver.
		solver.reset();
	}

	// Stops the animation of the cards in the slots and restarts
	// the animation of the cards in the possible moves.
	public void refreshCards()
	{
		// Stop the animation of each card sprite on the table.
		for(int i=0; i<13; i++)
			if( slots[i] != null)
				slots[i].stopAnimation();

		// Start the animation of every card that is part of a move.
		for(int i=0; i<moves.size(); i++)
		{
			// This runs after the stop loop, so a card that sits in a slot and also belongs to a
			// move ends up animating.
			for(int j=0; j<moves.get(i).cards.size();j++)
			{
				moves.get(i).cards.get(j).startAnimation();
			}
		}
	}

	public void clearMoves()
	{
		moves.clear();
	}

	/**
	 * Moves are cleared before refreshCards, so the refresh only stops animations and starts none.
	 */
	public void clearAll()
	{
		// We should clear the possible moves from the board
		clearMoves();

		// Stop the animation of the cards on the table.
		refreshCards();

		// Null out all the slots.
		for(int i=0; i< slots.length; i++)
			slots[i] = null;

		// Reset the solver.
		solver.reset();
	}

	/*
	 * The filterMovesByPile() method replaces the current moves
	 * with the moves stored for the number of the parameter `card`.
	 */
	public void filterMovesByPile(Player card)
	{
		// Clear the possible moves so we can re-create
		// the movelist from matching moves.
		moves.clear();

		// Copy the given moves into the new moves list.
		for(int i=0; i<movesByCard.get(card.getNumber()).size(); i++)
		{
			// The move is shared with movesByCard, not copied. Changes to it show in both lists.
			MoveSequence move = movesByCard.get(card.getNumber()).get(i);
			moves.add(move);
		}

		// Keep only the single card moves, if there are any.
		keepSingleCardMoves();

		for(int i=0; i<moves.size(); i++)
			Log.e("found filtered move", moves.get(i).moveData);
	}

	/*
	 * The filterMovesByName() method removes all moves that do
	 * not contain a card with the same code as the parameter `card`.
	 */
	public boolean filterMovesByName(Player card)
	{
		ArrayList<MoveSequence> foundMoves = new ArrayList<MoveSequence>();

		// Look through all the moves for a possible movement of the
		// given card.
		for(int i=0; i<moves.size(); i++)
		{
			MoveSequence aMove = moves.get(i);

			// A move is added once per matching card, so a move with two cards of the same code
			// lands in foundMoves twice. Codes compare case-insensitively.
			for(int j=0; j<aMove.cards.size(); j++)
				if(aMove.cards.get(j).getCode().equalsIgnoreCase(card.getCode()))
					foundMoves.add(aMove);
		}

		// If no moves were found, the moves list stays unchanged.
		if(foundMoves.size() == 0)
			return false;

		// Otherwise, clear the moves list, and loop through found
		// moves adding each one into the single source of moves.
		moves.clear();

		for(int i=0; i<foundMoves.size(); i++)
			moves.add(foundMoves.get(i));

		// Keep only the single card moves, if there are any.
		keepSingleCardMoves();

		// Return 'true' - it means that moves are left.
		return true;
	}

	/**
	 * This glides rather than slides, and resets the spin after placing. If all 13 slots are full,
	 * the card is neither moved nor stored, but its spin is still reset.
	 */
	public void snapToSlot(Player card)
	{
		placeInSlot(card);
		card.resetSpin();
	}

	public void releaseToSlot(Player card)
	{
		// Reset the card's spin first.
		card.resetSpin();

		// Pass the card to animate into a slot.
		animateToSlot(card);
	}

	/**
	 * Takes the lowest free slot. The y targets are 103.6 for slots 0, 1, 4 and 5; 76.4 for slots
	 * 2, 3, 6 and 7; 130.8 for slots 8 to 11; and 158 for slot 12. With no free slot nothing
	 * happens.
	 */
	public void animateToSlot(Player card)
	{
		// Loop through the slots until a vacancy is found.
		for(int i=0; i<slots.length; i++)
		{
			// Is the current slot empty?
			if(slots[i] == null)
			{
				// Determine the slot's positive or negative offset
				// based on the physical positioning on the backdrop.
				float yOffset = 13.6f;
				if(((i/2)%2) == 1)
					yOffset = -1.0f * yOffset;

				// Some slots need to be offset in the y direction more
				// than others. The locations are based on the physical
				// layout of the background.
				if(i >= 8)
					yOffset = 40.800003f;
				// Checked after the i >= 8 rule, so slot 12 overrides it.
				if(i == 12)
					yOffset = 68.0f;

				// Apply the force for sliding the card to
				// the location of the intended slot.
				card.slideWithForce(new Vector2(slotX[i], 90.0f+yOffset), 0.85f);

				// Make the entry in the `slot` array show that this
				// slot is no longer vacant but now holds `card`.
				slots[i] = card;

				return;
			}
		}
	}

	/**
	 * Same slot choice and targets as animateToSlot, but calls glideWithForce.
	 */
	public final void placeInSlot(Player card)
	{
		// Loop through the slots until a vacancy is found.
		for(int i=0; i<slots.length; i++)
		{
			// Is the current slot empty?
			if(slots[i] == null)
			{
				// Determine the slot's positive or negative offset
				// based on the physical positioning on the backdrop.
				float yOffset = 13.6f;
				if(((i/2)%2) == 1)
					yOffset = -1.0f * yOffset;

				// Some slots need to be offset in the y direction more
				// than others. The locations are based on the physical
				// layout of the background.
				if(i >= 8)
					yOffset = 40.800003f;
				if(i == 12)
					yOffset = 68.0f;

				// Apply the force for gliding the card to
				// the location of the intended slot.
				card.glideWithForce(new Vector2(slotX[i], 90.0f+yOffset), 0.85f);

				// Make the entry in the `slot` array show that this
				// slot is no longer vacant but now holds `card`.
				slots[i] = card;

				return;
			}
		}
	}

	/**
	 * Target 0 skips the spin reset; any other value resets the spin before animating.
	 */
	public void placeMoveCard(int target, CardSelection selection)
	{
		// Call the right method, based on the kind of move.
		if(target == 0)
			animateToSlot(selection.card);

		else // also resets the card's spin.
			releaseToSlot(selection.card);
	}

	/**
	 *	Slides the card with force to the position x, y.
	 */
	public void moveCardTo(Player card, float x, float y)
	{
		card.slideWithForce(new Vector2(x, y), 0.85f);
	}

	/**
	 *	Slides the card to the position x, y.
	 */
	public void setCardPosition(Player card, float x, float y)
	{
		card.slideTo(new Vector2(x, y));
	}

	/**
	 * Undo is never offered; this always returns false.
	 */
	public boolean canUndo()
	{
		return false;
	}

	/**
	 * Returns true when the card's list has two or more single-card moves, or two or more moves
	 * with none of them single. Returns false for an empty list, a list of one move, or exactly
	 * one single-card move.
	 */
	public boolean hasUniqueMoveFor(Player card)
	{
		// You cannot have a unique move if the moves list
		// itself is empty.
		int number	=	card.getNumber();

		if(movesByCard.get(number).isEmpty())
			return false;

		// A list with only one move is not counted here.
		if(movesByCard.get(number).size() == 1)
			return false;

		boolean foundSingle = false;

		// Loop through the moves, counting only the single card
		// moves. Return immediately after two are found.
		for(int i=0; i<movesByCard.get(number).size(); i++)
		{
			if(movesByCard.get(number).get(i).cards.size() == 1)
			{
				if(foundSingle)
					return true;
				foundSingle = true;
			}
		}

		// Several moves without any single card move.
		if(foundSingle == false)
			return true;

		return false;
	}

	/**
	 * Same rule as hasUniqueMoveFor, applied to the current moves list.
	 */
	public boolean hasUniqueMove()
	{
		// You cannot have a unique move if the moves list
		// itself is empty.
		if(moves.isEmpty())
			return false;

		// A list with only one move is not counted here.
		if(moves.size() == 1)
			return false;

		boolean foundSingle = false;

		// Loop through the moves, counting only the single card
		// moves. Return immediately after two are found.
		for(int i=0; i<moves.size(); i++)
		{
			if(moves.get(i).cards.size() == 1)
			{
				if(foundSingle)
					return true;
				foundSingle = true;
			}
		}

		// Several moves without any single card move.
		if(foundSingle == false)
			return true;

		return false;
	}

	/*
	 * The keepSingleCardMoves() method is used to simplify
	 * the current list of moves. If there are single-card
	 * moves, it filters out the multi-card moves.
	 */
	public void keepSingleCardMoves()
	{
		ArrayList<MoveSequence> singleMoves = new ArrayList<MoveSequence>();

		boolean foundSingle = false;

		for(int i=0; i<moves.size(); i++)
		{
			if(moves.get(i).cards.size() == 1)
			{
				foundSingle = true;
				singleMoves.add(moves.get(i));
			}
		}

		// With no single-card move the list is left as it is, so a list of only multi-card moves
		// survives.
		if(foundSingle)
		{
			// Replace the current moves list with the new
			// moves list of single card moves.
			moves.clear();

			for(int i=0; i<singleMoves.size(); i++)
				moves.add(singleMoves.get(i));
		}
	}

	/**
	 * @return 	the card in the occupied slot with the given
	 * 			position among the occupied slots, or null.
	 */
	public Player getSlotCard(int position)
	{
		// Counts the occupied slots; vacant slots are skipped.
		int count		=	-1;

		for(int i=0; i<slots.length; i++)
		{
				// count becomes the zero-based position among occupied slots. With only slots 1
				// and 3 filled, position 1 returns slots[3].
				if(slots[i] != null)
					if(position == ++count)
						return slots[i];
		}

		// Nothing found.
		return null;
	}

	// Returns the index of the slot holding the given card,
	// or -1 if no slot holds it.
	public int indexOfSlot(Player card)
	{
		for(int i=0; i<slots.length; i++)
		{
			if(slots[i] != null)
				if(slots[i].equals(card))
					return i;
		}

		return -1;
	}

	/**
	 * This method returns the card object at the screen location
	 * x,y, or null with the searched object does not exist.
	 */
	public Player findCardAt(float x, float y, float sizeNormal)
	{
		float y_top;
		float half_height = 25.5f;

		// Iterate through the players' card slots...
		for(int i=0; i<slots.length; i++)
		{
			if(slots[i] != null)
			{
				// Apply the vertical offset of the slot.
				y_top = -13.6f;
				if(((i/2) % 2) == 1)
					y_top = 13.6f;

				if(i >= 8)
					y_top = -40.800003f;
				if(i == 12)
					y_top = -68.0f;

				// Base 82 with the slot offset negated. Slot 0 gives a band from 42.9 to 68.4, and
				// slot 12 a band from -11.5 to 14.0.
				y_top = y_top + 82.0f;

				// The half-width is 0.85 of sizeNormal.
				float xLeft = slotX[i] - (sizeNormal * 0.85f);
				float xRight = slotX[i] + (sizeNormal * 0.85f);
				float yTop = y_top;
				float yBottom = y_top - half_height;

				// Determine if the screen click is within the
				// slot's card sprite bounding locations.
				if(x >= xLeft && x <= xRight &&
						y >= yBottom && y <= yTop)
					return slots[i];
			}
		}

		return null;
	}

	public ArrayList<MoveSequence> getMoves()
	{
		return moves;
	}

	/*
	 * The getSingleMove() method returns the only move, the only
	 * single card move, or null if there is none or more than one
	 * single card move.
	 */
	public MoveSequence getSingleMove()
	{
		// Check to see if the moves list is empty.
		if(moves.isEmpty())
			return null;

		// If the moves list has only one move, obviously
		// the move is unique.
		if(moves.size() == 1)
			return moves.get(0);

		int singleMoveIndex = -1;
		boolean foundSingle = false;

		// Loop through the moves, counting only the single card
		// moves. Return null as soon as a second one is found.
		for(int i=0; i<moves.size(); i++)
		{
			if(moves.get(i).cards.size() == 1)
			{
				// If we already found one single card
				// move, this move makes it not unique.
				if(foundSingle)
					return null;
					// Reached only for the first single-card move, since a second one has already
					// returned null.
					singleMoveIndex = i;
					foundSingle = true;
			}
		}

		if(foundSingle)
			return moves.get(singleMoveIndex);

		return null;
	}

	public int countCards()
	{
		int count = 0;

		for(int i=0; i<slots.length; i++)
			if(slots[i] != null)
				count++;

		return count;
	}

	public boolean anyCardSelectable()
	{
		for(int i=0; i<slots.length; i++)
		{
			Player card = slots[i];
			if(card != null)
				if(card.getSprite().isSelectable())
					return true;
		}

		// No selectable cards found.
		return false;
	}

	/**
	 * After computeLayout, targetX is always 45, because slots 0 and 1 sit symmetric about 45.
	 */
	public void startDrag(int state, CardSelection selection)
	{

		// The target is midway between the first two slot positions.
		targetX = (slotX[0]+slotX[1])/2.0f;
		targetY = 90.0f;

		if(state == 1)
			selection.card.resetSpin();

		moveCardTo(selection.card, targetX, targetY);
	}

	public void nudgeSelected(int state, CardSelection selection)
	{
		// Guard against a null move object.
		if(selection.move == null)
			return;

		// Only moves with exactly one card are handled.
		if(selection.move.cards.size() != 1)
			return;

		// Find the slot that holds the card of the move.
		int slot = indexOfSlot(selection.move.cards.get(0));

		// The move's card is in no slot; the targets are left unchanged.
		if(slot == -1)
			return;

		targetX = slotX[slot];
		targetY = 13.6f;

		if(((slot/2) % 2) == 1)
			targetY = -1.0f * targetY;

		// Some slots need to be offset in the y direction more
		// than others. The locations are based on the physical
		// layout of the background.
		if(slot >= 8)
			targetY = 40.800003f;
		if(slot == 12)
			targetY = 68.0f;

		// Same y targets as animateToSlot; for example, slot 2 gives 76.4 before the jiggle.
		targetY = targetY + 90.0f;

		// Slightly jiggle the target position at random.
		Random rand = new Random();

		float randX = rand.nextFloat() - 0.5f;
		float randY = rand.nextFloat() - 0.5f;

		// After scaling, randX spans -1.5 to 1.5 and is later added to targetY.
		randX = randX * 3.0f;

		// randY is later added to targetX, so it scales with the horizontal slot spacing. A
		// spacing of 85 gives about -7.1 to 7.1.
		randY = randY * ((slotX[1] - slotX[0]) / 6.0f);

		// We do no want to have a nudge less than 1.0. So, if that situation
		// should happen, round up or down to the nearest absolute value of 1.0.
		if(Math.abs(randX) < 1.0f)
		{
			// Exactly 0 becomes +1, so the jiggle is never zero.
			if(randX < 0.0f)
				randX = -1.0f;
			else
				randX = 1.0f;
		}

		// The same case applies to the y-direction.
		if(Math.abs(randY) < 1.0f)
		{
			if(randY < 0.0f)
				randY = -1.0f;
			else
				randY = 1.0f;
		}

		// We now apply the jiggle to the target positioning.
		targetX += randY;
		targetY += randX;

		if(state == 1)
			selection.card.resetSpin();

		moveCardTo(selection.card, targetX, targetY);
	}

	// Moves all cards of the selected move to the current target
	// position, on top of the other cards.
	public void dragMoveCards(int state, CardSelection selection)
	{
		if(selection.move == null)
			return;

		// All move cards go to the same position.
		for(int i=0; i<selection.move.cards.size(); i++)
		{
			selection.move.cards.get(i).setDepth(2.05f);
			selection.move.cards.get(i).slideTo(new Vector2(targetX, targetY));
		}
	}

	/**
	 * Every occupied slot card goes to the same point; the slots array itself is not changed.
	 */
	public void alignSlots(int state)
	{
		float y = 32.0f;

		if(state == 1)
			y = 170.0f;

		for(int i=0; i<slots.length; i++)
		{
			if(slots[i] != null)
			{
				slots[i].moveTo(new Vector2(150, y));
			}
		}
	}

	// Moves the selected card and all cards of its move to
	// x = 150, at a height that depends on the state.
	public void alignMoveCards(int state, CardSelection selection)
	{
		if(selection.move == null)
			return;

		// State 1 uses a height of 170.0f, any other state 32.0f.
		float y;
		if(state == 1)
			y = 170.0f;
		else
			y = 32.0f;

		// The selected card moves even if it is not among the move cards.
		selection.card.moveTo(new Vector2(150, y));
		for(int i=0; i<selection.move.cards.size(); i++)
		{
			selection.move.cards.get(i).moveTo(new Vector2(150, y));
		}
	}

	// Lets the solver find the moves for the cards in the slots
	// and stores them by card number. If no ace is on the table,
	// a move with all the table cards is added for the ace.
	public void generateMoves()
	{
		int i;

		// Cleared first, so regenerating never keeps stale moves.
		for(i=0; i<10; i++)
			movesByCard.get(i).clear();

		solver.setSlots(slots);
		solver.findMoves();

		// The way to do this is to iterate over the moves and
		// place them into their properly array and each array's
		// vector.
		ArrayList<ArrayList<MoveSequence>> receivedSolverMoves = solver.getMoves();

		// The solver result must hold at least 10 lists. Each move is shared, not copied.
		for(i=0; i<10; i++)
		{
			for(int j=0; j<receivedSolverMoves.get(i).size(); j++)
			{
				Log.e("found move", receivedSolverMoves.get(i).get(j).moveData);
				movesByCard.get(i).add(receivedSolverMoves.get(i).get(j));
			}
		}

		// Add in the ace move here.
		boolean aceFound = false;
		for(i=0; i<slots.length; i++)
		{
			if(slots[i] != null)
				if(slots[i].getNumber() == 0)
				{
					aceFound = true;
				}
		}

		// The ace entry goes under card number 0, with moveIndex 1 and every table card in slot
		// order. An empty table gives a move with no cards.
		if(aceFound == false)
		{
			Log.e("APMod", "Ace NOT on table");
			MoveSequence theMove = new MoveSequence();
			theMove.moveIndex = 1;

			for(i=0; i<slots.length; i++)
			{
				if(slots[i] != null)
				{
					theMove.cards.add(slots[i]);
					theMove.moveData = theMove.moveData + slots[i].getCode();
				}
			}

			movesByCard.get(0).add(theMove);

			return;
		}
		else
		{
			Log.e("APMod", "Ace on table");
		}
	}

	/**
	 * laneX needs at least 3 entries. Example {100, 200, 300}: slotWidth is 100 and offset
	 * 42.5, so slots 0 and 1 sit at 2.5 and 87.5 with a spread of 85. The outer slots then sit at
	 * -82.5 and 172.5, and slot 12 at 45.
	 */
	public void computeLayout(float[] laneX)
	{
		float leftLane		=	laneX[0];
		float slotWidth		=	laneX[1] - 45.0f;
		float rightLane	=	laneX[2];

		leftLane	=	leftLane - 45.0f;
		// The two 45.0f subtractions cancel, leaving laneX[1] - laneX[0].
		slotWidth	=	slotWidth - leftLane;

		float offset		=	(slotWidth / 2.0f) * 0.85f;
		float leftSlot0		=	45.0f - offset;
		float rightSlot0	=	45.0f + offset;
		float spread		=	slotWidth * 0.85f;

		slotX[0]	=	leftSlot0;
		slotX[1]	=	rightSlot0;
		slotX[2]	=	leftSlot0;
		slotX[3]	=	rightSlot0;
		slotX[4]	=	leftSlot0 - spread;
		slotX[5]	=	rightSlot0 + spread;
		slotX[6]	=	leftSlot0 - spread;
		slotX[7]	=	rightSlot0 + spread;
		slotX[8]	=	leftSlot0;
		slotX[9]	=	rightSlot0;
		slotX[10]	=	leftSlot0 - spread;
		slotX[11]	=	rightSlot0 + spread;
		slotX[12]	=	(leftSlot0 + rightSlot0) / 2.0f;
	}

	public void removeMoveCards(CardSelection selection)
	{
		if(selection.move == null)
			return;

		// Matches by equals and frees every slot holding a move card. Move cards that are in no
		// slot are ignored.
		for(int i=0; i<slots.length; i++)
			if(slots[i] != null)
				for(int j=0; j<selection.move.cards.size(); j++)
					if(selection.move.cards.get(j).equals(slots[i]))
						slots[i] = null;
	}
}
