package app.render2;

import javax.microedition.khronos.opengles.GL10;

import app.config.CyririxEngine;
import app.render.RenderGroupNode;

/**
 * Starts with exactly one pass, a MeshRenderer, in place of any default children.
 */
public class GroupRenderer extends RenderGroup {

	public GroupRenderer() {
		
		// Clear
		
		children.clear();
		
		// Generate default pass
		
		children.add(new MeshRenderer());
	}
	
	@Override
	public boolean renderChildren(GL10 gl, CyririxEngine engine, RenderGroupNode root) {
		
		for (int i = 0; i < root.getChildCount(); i++) {
			// Only the first child pass runs, and each root child is drawn as a separate
			// graph.
			RenderPass renderPass = children.get(0);
			renderPass.draw(gl, engine, root.getChild(i));	
		}
		
		return true;
	}

}
