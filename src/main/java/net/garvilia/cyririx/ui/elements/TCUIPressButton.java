/*
 * Makes a momentary button: a touch-down inside its rectangle sets checked and pressed, any
 * touch-up clears both, and mesh.params[0] reflects checked.
 */
package net.garvilia.cyririx.ui.elements;

import android.view.MotionEvent;

public class TCUIPressButton extends TCUIButton {
    public TCUIPressButton(String name) {
        super(name);
    }

    @Override
    public void onTouch(int action, int x, int y) {
        float right = position.x + size.x;
        float top = position.y + size.y;

        if (action == MotionEvent.ACTION_DOWN) {
            if ((x >= position.x) && (x < right) && (y >= position.y) && (y <= top)) {
                checked = true;
                pressed = true;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            pressed = false;
            checked = false;
        }

        // Check the checked flag
        if (checked) {
            mesh.params[0] = 0.5F;
        } else {
            mesh.params[0] = 0.0F;
        }

        return;
    }
}
