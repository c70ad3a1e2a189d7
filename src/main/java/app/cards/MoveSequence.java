/*
 * Carries one move as text together with the cards it involves. encode prefixes the text with
 * "MOVE^". clone builds a new list but shares the card objects.
 */
package app.cards;

import java.util.ArrayList;

public class MoveSequence {
public ArrayList<Player> cards;
public String moveData;
public int moveIndex;
public MoveSequence(){
cards=new ArrayList<Player>();
cards.clear();
moveData="";
moveIndex=0;
}
@Override
public MoveSequence clone(){
MoveSequence ms=new MoveSequence();
for(int f=0;f<cards.size();f++){
ms.cards.add(cards.get(f));
}
ms.moveData=moveData;
ms.moveIndex=moveIndex;
return ms;
}
public String encode(){
return "MOVE^"+moveData;
}
}
