/*
 * One move-tree node: a placement pair, lead and win flags, a score, and links to parent and
 * children; the no-argument constructor, used for roots, leaves parent null.
 */
package search.tree;

import java.util.ArrayList;

public class SearchNode {

    public boolean firstLeads = false; // true if moveA is played before moveB

    public Placement moveA = null;
    public Placement moveB = null;

    public boolean expanded = false;

    public int score = 0;

    /**
     * True when the first-pool placement wins the pair's comparison.
     */
    public boolean firstWins = false;

    public SearchNode parent = null;
    public ArrayList<SearchNode> children = null;

    public SearchNode(SearchNode given_parent) {

        this.children = new ArrayList<SearchNode>();
        this.parent = given_parent;
        this.expanded = false;
    }

    public SearchNode() {

        this.children = new ArrayList<SearchNode>();
        this.expanded = false;
    }
}
