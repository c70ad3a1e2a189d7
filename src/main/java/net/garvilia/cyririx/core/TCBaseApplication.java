/*
 * Application object that holds one shared EGL color configuration, created in onCreate, and an
 * engine reference that other code sets and reads. It also builds MAIN/LAUNCHER intents that
 * services use to reopen an activity.
 */
package net.garvilia.cyririx.core;

import app.config.CyririxEngine;

import android.app.Application;
import android.content.Intent;

import app.egl.EglColorConfig;

public class TCBaseApplication extends Application
{
    public EglColorConfig colorConfig = null;
    public CyririxEngine engine = null;

    public EglColorConfig getColorConfig()
    {
        return colorConfig;
    }


    public CyririxEngine getEngine()
    {
        return engine;
    }

    public Intent newLauncherIntent(Class<?> cls)
    {
        Intent intent = new Intent(this, cls);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        return intent;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Views read this in their constructors, which run after onCreate; before this line
        // getColorConfig returns null.
        colorConfig = new EglColorConfig();
    }

    public void setEngine(CyririxEngine engine)
    {
        this.engine = engine;
    }
}
