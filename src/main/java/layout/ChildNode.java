/*
 * Holds one attribute reference and a visibility flag, hidden by default.
 */
package layout;

import app.store.Attribute;

public class ChildNode {
    public Attribute target = null;
    public boolean visible  = false;
}
