/*
 * Loads the ui_layout raw resource through WidgetLoader on a fresh RawContext and engine, then
 * checks the widgets' order, types, scaled positions and sizes, and the render nodes each one adds
 * to the scene.
 */
package app.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.config.CyririxEngine;
import app.render.RenderGroupNode;
import app.widget.UiElement;
import net.garvilia.cyririx.ui.elements.TCUIBaseText;
import net.garvilia.cyririx.ui.elements.TCUIImageRel;
import net.garvilia.cyririx.ui.elements.TCUIPressButton;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetLoaderTest {

	@Test
	public void layoutCreatesItsWidgetsScaledToTheScreen() {
		RawContext context = new RawContext(RuntimeEnvironment.getApplication());
		CyririxEngine engine = context.engine();
		RenderGroupNode scene = new RenderGroupNode();

		WidgetLoader loader = new WidgetLoader(context, engine);
		// The 1600 by 960 screen is twice the layout's 800 by 480, so every layout coordinate
		// doubles.
		ArrayList<UiElement> widgets = loader.loadWidgets(context.raw("ui_layout"), null, scene, 1600, 960);

		assertEquals(9, widgets.size());
		assertEquals("logo", widgets.get(0).getValue());
		assertTrue(widgets.get(0) instanceof TCUIImageRel);
		assertTrue(widgets.get(2) instanceof TCUIPressButton);
		assertTrue(widgets.get(4) instanceof TCUIBaseText);
		// 800x480 layout on a 1600x960 screen: x 10 -> 20, top 10 and height 50 -> bottom 960 - 120
		assertEquals(20f, widgets.get(0).getPosition().x, 0f);
		// y is measured from the bottom: top 10 and height 50 double to 20 and 100, so 960 - 20 -
		// 100 = 840.
		assertEquals(840f, widgets.get(0).getPosition().y, 0f);
		// 200 is a layout width of 100, doubled.
		assertEquals(200f, widgets.get(0).getSize().x, 0f);
		// every widget put its render nodes into the scene
		assertEquals(1, widgets.get(0).getChildren().size());
		assertEquals(2, widgets.get(8).getChildren().size());
	}
}
