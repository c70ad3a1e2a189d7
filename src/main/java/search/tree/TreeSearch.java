/*
 * Builds a tree of every order in which two pools of placements can be paired off, then picks a
 * first-pool move by averaged score. configure must set both pools and the trump row before
 * expand, which makes a root child for each pair and lets expandNode recurse on copied pools, each
 * level removing the pair just played. bestMove and bestMoveFor read the built tree through
 * averageScore, and findChild steps down it by matching two players.
 */
package search.tree;

import app.cards.Player;

import java.util.ArrayList;

public class TreeSearch {

    /**
     * Placements available to each side; expand only reads these lists and hands copies to
     * expandNode, so expand never changes them.
     */
    public ArrayList<Placement> firstPool = null;
    public ArrayList<Placement> secondPool = null;
    /**
     * Row that beats every other row in comparePlacements; -1 until configure sets it.
     */
    public int trump = -1;

    /**
     * Null until expand runs; each expand call replaces it with a new root.
     */
    public SearchNode root = null;

    /**
     * Returns the first child whose moveA column and row equal placeA's number and type and whose
     * moveB matches placeB the same way; null when none match or there are no children.
     */
    public SearchNode findChild(SearchNode parent, Player placeA, Player placeB) {

        for (int i = 0; i < parent.children.size(); i++) {

            if (parent.children.get(i).moveA.column == placeA.getNumber() &&
                parent.children.get(i).moveA.row == placeA.getType() &&
                parent.children.get(i).moveB.column == placeB.getNumber() &&
                parent.children.get(i).moveB.row == placeB.getType()) {

                return parent.children.get(i);
            }
        }

        return null;
    }

    /**
     * Replaces any earlier tree. The flag picks which pool drives the outer loop and which
     * comparison sets a child's firstWins. In both branches moveA comes from the first pool and
     * moveB from the second.
     */
    public void expand(boolean firstLeads) {

        root = new SearchNode();

        if (firstLeads) {

            for (int i = 0; i < this.firstPool.size(); i++) {

                Placement p0 = this.firstPool.get(i);
                // The clones are compared and scored, while the node stores p0 and p1 themselves,
                // so moveA and moveB are the same objects held in the pools.
                Placement pP0 = p0.clone();

                for (int j = 0; j < this.secondPool.size(); j++) {

                    Placement p1 = this.secondPool.get(j);
                    Placement pP1 = p1.clone();

                    SearchNode newNode = new SearchNode(this.root);
                    newNode.firstLeads = firstLeads;
                    newNode.moveA = p0;
                    newNode.moveB = p1;

                    int p0wins = this.comparePlacements(pP0, pP1);
                    newNode.firstWins = false;

                    if (p0wins == 0) newNode.firstWins = true;
                    // The score sums both mapped columns no matter who wins; averageScore counts
                    // it only when firstWins is false.
                    newNode.score = Player.mapFrameIndex(pP0.column) + Player.mapFrameIndex(pP1.column);

                    this.root.children.add(newNode);
                }
            }

        } else {

            for (int i = 0; i < this.secondPool.size(); i++) {

                Placement p1 = this.secondPool.get(i);
                Placement pP1 = p1.clone();

                for (int j = 0; j < this.firstPool.size(); j++) {

                    Placement p0 = this.firstPool.get(j);
                    Placement pP0 = p0.clone();

                    SearchNode newNode = new SearchNode(this.root);
                    newNode.firstLeads = firstLeads;
                    newNode.moveA = p0;
                    newNode.moveB = p1;

                    // The arguments are swapped here, so firstWins now follows a result of 1
                    // instead of 0.
                    int p0wins = this.comparePlacements(pP1, pP0);
                    newNode.firstWins = false;

                    if (p0wins == 1) newNode.firstWins = true;
                    newNode.score = Player.mapFrameIndex(pP1.column) + Player.mapFrameIndex(pP0.column);

                    this.root.children.add(newNode);
                }
            }
        }

        // Each root child gets fresh copies because expandNode removes from the lists it receives,
        // and a shared list would shrink its siblings' pools. With two placements per pool the
        // root has 4 children, each gets 1 child, and those get none.
        for (int i = 0; i < this.root.children.size(); i++) {

            expandNode(this.root.children.get(i), this.copyList(this.firstPool), this.copyList(this.secondPool));
        }
    }

    /**
     * Clones each placement into a new list, so removals or edits on the copy leave the given list
     * and its placements unchanged.
     */
    public ArrayList<Placement> copyList(ArrayList<Placement> list) {

        ArrayList<Placement> ret = new ArrayList<Placement>();

        for (int i = 0; i < list.size(); i++) {

            ret.add(list.get(i).clone());
        }

        return ret;
    }

    /**
     * Returns the moveA of the child with the lowest average; the strict test keeps the earliest
     * child on a tie and never picks 10000 or more, giving null when nothing qualifies.
     */
    public Placement bestMove(SearchNode parent) {

        ArrayList<Float> avgScores = new ArrayList<Float>();

        for (int i = 0; i < parent.children.size(); i++) {

            avgScores.add(averageScore(parent.children.get(i)));
        }

        float min = 10000.0f;
        int index = -1;

        for (int i = 0; i < avgScores.size(); i++) {

            if (avgScores.get(i) < min ) {

                min = avgScores.get(i);
                index = i;
            }
        }

        if (index != -1) {

            return parent.children.get(index).moveA;
        }

        return null;
    }

    /**
     * Like bestMove, except children whose moveB does not match place's number and type get 10000,
     * which the strict test can never select, so only matching children compete.
     */
    public Placement bestMoveFor(SearchNode parent, Player place) {

        ArrayList<Float> avgScores = new ArrayList<Float>();

        for (int i = 0; i < parent.children.size(); i++) {

            if (parent.children.get(i).moveB.column == place.getNumber() && parent.children.get(i).moveB.row == place.getType()) {

                avgScores.add(averageScore(parent.children.get(i)));

            } else {

                avgScores.add(new Float(10000.0f));
            }
        }

        float min = 10000.0f;
        int index = -1;

        for (int i = 0; i < avgScores.size(); i++) {

            if (avgScores.get(i) < min ) {

                min = avgScores.get(i);
                index = i;
            }
        }

        if (index != -1) {

            return parent.children.get(index).moveA;
        }

        return null;
    }

    /**
     * A node's own score counts only when its first move does not win, plus the mean of its
     * children's averages. Such a score of 4 with children averaging 2 and 6 gives 4 + 4 = 8.
     */
    public float averageScore(SearchNode n) {

        float acc = 0.0f;

        if (!n.firstWins) {

            acc += (float) n.score;
        }

        float l_acc = 0.0f;

        for (int i = 0; i < n.children.size(); i++) {

            l_acc += averageScore(n.children.get(i));
        }

        // Leaves skip the division, so a leaf yields its own score, or 0 when firstWins is set.
        if (n.children.size() != 0) {

            l_acc = l_acc / n.children.size();
        }

        acc += l_acc;

        return acc;
    }

    /**
     * Returns 0 when p0 ranks higher and 1 otherwise. A row equal to trump beats any other row.
     * Within the same row the higher remapped column wins, with ties going to p1. Different rows
     * that are not trump favour p0.
     */
    public int comparePlacements(Placement p0, Placement p1) {

        if (p0.row == trump) {

            if (p1.row == trump) {

                if (Player.remapNumber(p0.column) > Player.remapNumber(p1.column)) {

                    return 0;
                }

                return 1;

            } else {

                return 0;
            }
        }

        if (p1.row == trump) {

            return 1;
        }

        if (p1.row == p0.row) {

            if (Player.remapNumber(p0.column) > Player.remapNumber(p1.column)) {

                return 0;
            }

            return 1;
        }

        // Rows differ and neither is trump: with trump 0, p0 in row 1 and p1 in row 2 give 0
        // whatever the columns.
        return 0;
    }

    /**
     * Removes the node's own pair from the given pools, changing them in place, then adds a child
     * for each remaining pair and recurses; a node gets no children once either pool is empty.
     */
    public void expandNode(SearchNode n, ArrayList<Placement> firstPool, ArrayList<Placement> secondPool) {

        // remove A and B from pools

        int k = -1;

        // k ends on the last matching index, so one entry is removed even if several share that
        // row and column, and none when nothing matches.
        for (int i = 0; i < firstPool.size(); i++) {

            if (n.moveA.column == firstPool.get(i).column && n.moveA.row == firstPool.get(i).row) {

                k = i;
            }
        }

        if (k != -1) {

            firstPool.remove(k);
        }

        k = -1;

        for (int i = 0; i < secondPool.size(); i++) {

            if (n.moveB.column == secondPool.get(i).column && n.moveB.row == secondPool.get(i).row) {

                k = i;
            }
        }

        if (k != -1) {

            secondPool.remove(k);
        }

        // The node's firstWins flag, not its firstLeads flag, picks the loop order and the
        // comparison for its children, and it is copied into their firstLeads field.
        if (n.firstWins) {

            for (int i = 0; i < firstPool.size(); i++) {

                Placement p0 = firstPool.get(i);
                Placement pP0 = p0.clone();

                for (int j = 0; j < secondPool.size(); j++) {

                    Placement p1 = secondPool.get(j);
                    Placement pP1 = p1.clone();

                    SearchNode newNode = new SearchNode(n);
                    newNode.firstLeads = n.firstWins;
                    newNode.moveA = p0;
                    newNode.moveB = p1;

                    int p0wins = this.comparePlacements(pP0, pP1);
                    newNode.firstWins = false;

                    if (p0wins == 0) newNode.firstWins = true;
                    newNode.score = Player.mapFrameIndex(pP0.column) + Player.mapFrameIndex(pP1.column);

                    n.children.add(newNode);
                }
            }

        } else {

            // Here children are grouped by second-pool placement, which changes which child
            // bestMove keeps on a tied average.
            for (int i = 0; i < secondPool.size(); i++) {

                Placement p1 = secondPool.get(i);
                Placement pP1 = p1.clone();

                for (int j = 0; j < firstPool.size(); j++) {

                    Placement p0 = firstPool.get(j);
                    Placement pP0 = p0.clone();

                    SearchNode newNode = new SearchNode(n);
                    newNode.firstLeads = n.firstWins;
                    newNode.moveA = p0;
                    newNode.moveB = p1;

                    int p0wins = this.comparePlacements(pP1, pP0);
                    newNode.firstWins = false;

                    if (p0wins == 1) newNode.firstWins = true;
                    newNode.score = Player.mapFrameIndex(pP1.column) + Player.mapFrameIndex(pP0.column);

                    n.children.add(newNode);
                }
            }
        }

        // Each child again gets its own copies of this node's reduced pools, for the same reason
        // as in expand.
        for (int i = 0; i < n.children.size(); i++) {

            expandNode(n.children.get(i), this.copyList(firstPool), this.copyList(secondPool));
        }
    }

    public SearchNode getRoot() {

        return this.root;
    }

    /**
     * Keeps the given lists themselves; expand reads these and the trump row, so call this first,
     * and later changes to the lists show up in the next expand.
     */
    public void configure(ArrayList<Placement> firstPool, ArrayList<Placement> secondPool, int trump) {

        this.trump = trump;
        this.firstPool = firstPool;
        this.secondPool = secondPool;
    }
}
