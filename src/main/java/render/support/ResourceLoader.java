/*
 * Loader bound to the engine that builds render objects. createNode passes a mesh part and a
 * material to the engine's render node factory. createQuad builds a two-triangle quad mesh whose
 * vertex layout follows a format string. loadLayout uses a short-lived WidgetLoader to turn a
 * layout resource into UI elements placed in a render queue.
 */
package render.support;

import android.content.Context;

import com.badlogic.gdx.math.Vector2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import app.config.CyririxEngine;
import app.loader.FontLoaderBase;
import app.loader.WidgetLoader;
import app.mesh.Mesh;
import app.mesh.MeshPart;
import app.render.RenderNode;
import app.render.RenderQueue;
import app.scene.ShaderProgram;
import app.storage.CachedPage;
import app.widget.UiElement;

/**
 * The engine's resource loader: render nodes for meshes and widget layouts from raw resources.
 */
public class ResourceLoader extends FontLoaderBase {
	public ResourceLoader(Context context, CyririxEngine engine) {
		super(context, engine);
	}

	public void stop() {
		release();
	}

	/**
	 * a node drawing the mesh part with the material
	 */
	public RenderNode createNode(MeshPart part, CachedPage material) {
		// No caching: every call makes a new node.
		return engine.getRenderNodeFactory().createRenderNode(part, material);
	}

	/**
	 * A quad from position to position + size, its texture repeated uvScale times, v counted from
	 * the top. format names the attributes in vertex order: V position, N normal (0,0,1), T
	 * texture coordinates. The mesh is uploaded when upload is true.
	 */
	public MeshPart createQuad(Vector2 position, Vector2 size, Vector2 uvScale, String format, boolean upload) {
		// Six (x, y) corner pairs of the unit square, giving two triangles: (0,1),(0,0),(1,1) and
		// (0,0),(1,0),(1,1).
		float[] corners = { 0, 1, 0, 0, 1, 1, 0, 0, 1, 0, 1, 1 };
		MeshPart part = engine.getMeshFactory().createMesh("Quad");
		Mesh mesh = part.getGeometry();
		// The format's letter order fixes both the declared attribute order and the order of
		// values written per vertex below. Letters other than V, N and T are skipped in both
		// loops, so the two stay in step.
		for (char c : format.toCharArray()) {
			if (c == 'V')
				mesh.getAttributes().addAttribute("V", 1, 4, 3);
			else if (c == 'N')
				mesh.getAttributes().addAttribute("N", 2, 4, 3);
			else if (c == 'T')
				mesh.getAttributes().addAttribute("T", 4, 4, 2);
		}
		// Six vertices, none shared between the triangles, so the vertex buffer holds six full
		// vertices.
		mesh.getVertexBuilder().allocate(6 * mesh.getAttributes().getVertexSize());
		// Six 16-bit indices take 12 bytes, in the device's native byte order.
		mesh.indexBuffer = ByteBuffer.allocateDirect(6 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		for (int k = 0; k < 6; k++) {
			for (char c : format.toCharArray()) {
				if (c == 'V') {
					mesh.getVertexBuilder().put(position.x + corners[k * 2] * size.x);
					mesh.getVertexBuilder().put(position.y + corners[k * 2 + 1] * size.y);
					mesh.getVertexBuilder().put(0.0f);
				} else if (c == 'N') {
					mesh.getVertexBuilder().put(0.0f);
					mesh.getVertexBuilder().put(0.0f);
					mesh.getVertexBuilder().put(1.0f);
				} else if (c == 'T') {
					// Example for k = 1, the corner (0,0): the position is exactly position, u is
					// 0 and v is (1 − 0) · uvScale.y, because v is counted from the top.
					mesh.getVertexBuilder().put(corners[k * 2] * uvScale.x);
					mesh.getVertexBuilder().put((1 - corners[k * 2 + 1]) * uvScale.y);
				}
			}
			// Index k simply names vertex k, so the index list is 0 to 5.
			mesh.indexBuffer.put((short) k);
		}
		mesh.getVertexBuilder().finish();
		// Rewinds the index buffer after the puts so readers start from the first index.
		mesh.indexBuffer.position(0);
		// With upload false the mesh stays unbuilt, and the caller must call build() before
		// drawing it.
		if (upload)
			mesh.build();
		return part;
	}

	/**
	 * Loads the widgets of a layout into the queue, laid out for a width x height screen.
	 */
	public ArrayList<UiElement> loadLayout(int layout, ShaderProgram program, RenderQueue queue, int width, int height) {
		WidgetLoader loader = new WidgetLoader(context, engine);
		ArrayList<UiElement> elements = loader.loadWidgetsWith(layout, program, queue, width, height);
		// The WidgetLoader lives only for this call and is released as soon as the elements are
		// returned.
		loader.release();
		return elements;
	}
}
