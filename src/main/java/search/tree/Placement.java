/*
 * A row and column pair, both -1 until set; clone copies both fields.
 */
package search.tree;

public class Placement {

    public int row = -1;
    public int column = -1;

    @Override
    public Placement clone() {

        Placement ret = new Placement();

        ret.row = this.row;
        ret.column = this.column;

        return ret;
    }
}
