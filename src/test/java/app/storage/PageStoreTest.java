/*
 * Exercises the PageStore that the engine returns as its material manager. createList keeps a list
 * under its alias, and createListIfAbsent returns null for an alias already taken. reset empties
 * the store.
 */
package app.storage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.CyririxEngine;

/**
 * The engine's material store keeps a new page list under its alias and refuses the alias again,
 * and after a reset it makes pages again in an empty store.
 */
@RunWith(RobolectricTestRunner.class)
public class PageStoreTest {

    @Test
    public void listsAreKeptByAliasAndPagesAreMadeAfterReset() {
        Context context = RuntimeEnvironment.getApplication();
        CyririxEngine engine = new CyririxEngine(context);
        engine.createModules(context);
        PageStore store = engine.getMaterialManager();

        PageList cards = store.createList("cards");
        assertSame(cards, store.getList("cards"));
        assertNull(store.createListIfAbsent("cards"));

        store.createPage("table", null);
        // After reset the page made earlier is no longer found, and createPage under the same name
        // returns a new page.
        store.reset();
        assertNull(store.findMaterial("table"));
        assertNotNull(store.createPage("table", null));
    }
}
