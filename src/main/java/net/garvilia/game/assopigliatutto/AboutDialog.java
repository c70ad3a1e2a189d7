package net.garvilia.game.assopigliatutto;

import android.app.Dialog;
import android.content.Context;

/**
 * The about box the settings panel opens.
 */
public class AboutDialog extends Dialog {

    public AboutDialog(Context context) {
        super(context);
    }
}
