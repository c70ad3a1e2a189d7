/*
 * Checks that MoreGames shows its bundled list until a check is requested, then fetches the newer
 * list and its icon from a local UpdateServer and keeps them. startServer writes the served files
 * into a temporary folder, starts the server over it with the keystore from the assets, and points
 * the "updater" preferences at the server's URL; stopServer stops it after each test. The test
 * opens the screen three times, because each opening decides from stored preferences what to show
 * and whether to fetch.
 */
package net.garvilia.game.assopigliatutto;

import static net.garvilia.game.assopigliatutto.AppRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.update.SslConfig;
import app.update.UpdatePrefs;
import update.UpdateServer;

/**
 * The more-apps screen against the update server stand-in on 127.0.0.1, which serves list
 * version 11 (the app starts at 10) and a list whose icon is not in the assets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoreGamesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    public Context context;
    public UpdateServer server;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        File root = folder.getRoot();
        // The item's appicon path names the PNG that is written under moreapps/ below.
        Files.write(new File(root, "version").toPath(), "11".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "applist.json").toPath(), ("{\"result\":\"OK\",\"items\":[{\"id\":2,\"applistid\":1,"
                + "\"itemversion\":1,\"appicon\":\"moreapps/scopa.png\",\"applink\":\"market://details?id=scopa\","
                + "\"appname\":\"Scopa\",\"appname_it\":\"Scopa\"}]}").getBytes(StandardCharsets.UTF_8));
        new File(root, "moreapps").mkdir();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", new File(root, "moreapps/scopa.png"));

        server = new UpdateServer(root, context.getAssets().open(SslConfig.KEYSTORE_FILE), SslConfig.KEYSTORE_PASSWORD.toCharArray());
        // commit writes synchronously, so the URL is stored before any Activity reads it.
        context.getSharedPreferences("updater", 0).edit().putString("server", server.getUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void showsTheBundledListThenTheFetchedOneWithItsIcon() throws Exception {
        ActivityController<MoreGames> first = Robolectric.buildActivity(MoreGames.class).setup();
        TextView bundled = (TextView) first.get().list.getChildAt(0);
        assertEquals("Asso Pigliatutto", bundled.getText().toString());
        assertNotNull(bundled.getCompoundDrawables()[0]);
        // No check has been requested yet, so the first opening creates no versionClient.
        assertTrue(first.get().versionClient == null);
        first.destroy();

        // A push message asks for a check; the next opening fetches version 11 and its list.
        UpdatePrefs.requestCheck(context);
        ActivityController<MoreGames> second = Robolectric.buildActivity(MoreGames.class).setup();
        MoreGames screen = second.get();
        // The fetched list doesn't appear within setup; await keeps checking until the list holds
        // the one item named Scopa.
        await(() -> screen.list.getChildCount() == 1
                && ((TextView) screen.list.getChildAt(0)).getText().toString().equals("Scopa"));
        assertNotNull(((TextView) screen.list.getChildAt(0)).getCompoundDrawables()[0]);
        // The icon is stored among the app's files under its file name alone, scopa.png.
        assertTrue(context.getFileStreamPath("scopa.png").exists());
        assertEquals(11, UpdatePrefs.getListVersion(context));
        // The fetch stores the list version and also clears the requested check.
        assertFalse(UpdatePrefs.shouldCheck(context));
        second.destroy();

        // The stored list is what the screen shows from then on.
        ActivityController<MoreGames> third = Robolectric.buildActivity(MoreGames.class).setup();
        // No check is requested and nothing is awaited: the list read at setup is already the
        // stored one.
        assertEquals("Scopa", ((TextView) third.get().list.getChildAt(0)).getText().toString());
        third.destroy();
    }
}
