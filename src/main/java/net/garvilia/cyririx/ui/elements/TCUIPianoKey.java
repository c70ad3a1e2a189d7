/*
 * Holds a key's note name and an integer key type, which is -1 until setKeyType runs; hitTest
 * returns true for any origin and size.
 */
package net.garvilia.cyririx.ui.elements;

import com.badlogic.gdx.math.Vector2;

public class TCUIPianoKey {
    public String name;
    public int index;

    public TCUIPianoKey() {
       index = -1;
    }

    public String getName() { return name; }
    public int getIndex() { return index; }
    public boolean hitTest(Vector2 origin, Vector2 size) {return true; }

    public void setNoteName(String val) { name = val; }
    public void setKeyType(int index) { this.index = index; }

}
