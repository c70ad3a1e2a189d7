/*
 * Node of a widget tree holding an enabled flag, a state code and a touch index, both -1 until
 * set; onTouch declines every event and handleDelta reports true.
 */
package ui;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class Widget {
    public boolean enabled = false;
    public int touchIndex = -1;
    public int state = -1;
    public Widget parent = null;
    public ArrayList<Widget> children;

    public boolean isEnabled() {
        return this.enabled;
    }


    public boolean handleDelta(float dt) {
        return true;
    }

    public Widget() {
        this.children = new ArrayList<Widget>();
        this.state = -1;
        this.enabled = false;
    }

    /**
     * Sets the back link before adding; the child is not removed from any earlier parent's list.
     */
    public void addChild(Widget child) { child.parent = this; this.children.add(child); }
    public void onUpdate() { }

    public int getState() { return state; }
    public Widget getParent() {
        return parent;
    }

    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    public void setEnabled(boolean b) {
        this.enabled = b;
    }
}
