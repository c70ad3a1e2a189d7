package net.garvilia.cyririx.ui.elements;

import app.config.CyririxEngine;

import android.content.Context;
import android.graphics.Rect;

import app.scene.ShaderProgram;
import app.storage.CachedPage;
import app.widget.UiElement;

import com.badlogic.gdx.math.Vector2;

import gl.texture.Texture;
import gl.texture.TextureUnit;

import app.mesh.MeshPart;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.xmlpull.v1.XmlPullParser;

import app.render.RenderGroupNode;
import app.render.RenderNode;
import app.render.RenderQueue;

import app.mesh.VertexBuilder;

/**
 * Simple VU Meter UI element.
 * <ul>
 * <li>draws a frame bitmap <code>_baseNode</code>
 * <li>draws a gauge bitmap <code>_barNode</code> that swings between -45 and 45
 * degrees
 * </ul>
 */
public class TCUIVUMeter extends UiElement {

	/**
	 * Name of the background texture image.
	 */
	public String _textureName = null;
	public String _texture2Name = null;

	/**
	 * Material of the base image.
	 */
	public CachedPage _material = null;
	public CachedPage _material2 = null;

	/**
	 * Local copy of the mesh for the background image texture.
	 */
	public MeshPart _baseNode = null;
	/**
	 * Local copy of the mesh for the bar texture.
	 */
	public MeshPart _barNode = null;

	public Vector2 geometry2Size;

	public Vector2 geometry2Position;

	/**
	 * Scaled position of the gauge bitmap relative to the widget.
	 */
	public Vector2 scaledPosition;

	/**
	 * Width and height of the gauge bitmap.
	 */
	public Vector2 scaledSize;

	/**
	 * Vertices for the base image.
	 */
	public final float[] basePositions = {

			// The mesh for the base image consists of two triangles
			// which are arranged to fill the whole unit square.
			//
			// top left
			0.0f, 1.0f, 0.0f,
			// bottom left
			0.0f, 0.0f, 0.0f,
			// top right
			1.0f, 1.0f, 0.0f,

			// bottom left
			0.0f, 0.0f, 0.0f,
			// bottom right
			1.0f, 0.0f, 0.0f,
			// top right
			1.0f, 1.0f, 0.0f
	};

	/**
	 * Bottom centered vertices for the bar image.
	 */
	public final float[] barPositions = {

			// The mesh for the bar image consists of two triangles.
			//
			// top left
			-0.5f, 1.0f, 0.0f,
			// bottom left
			-0.5f, 0.0f, 0.0f,
			// top right
			0.5f, 1.0f, 0.0f,

			// bottom left
			-0.5f, 0.0f, 0.0f,
			// bottom right
			0.5f, 0.0f, 0.0f,
			// top right
			0.5f, 1.0f, 0.0f };

	/**
	 * Texture coordinates for both meshes.
	 */
	public final float[] _texCoords = {

			0.0f, 0.0f, // coord top-left
			0.0f, 1.0f, // coord bottom-left
			1.0f, 0.0f, // coord top right

			0.0f, 1.0f, // coord bottom-left
			1.0f, 1.0f, // coord bottom-right
			1.0f, 0.0f // coord top-right
	};

	/**
	 * Vertex indices for both meshes.
	 */
	public final short[] indices = { 0, 1, 2, 3, 4, 5 };

	/**
	 * The current angle.
	 */
	public float angle;

	/**
	 * Step width for the next drawing cycle. The sign flips at either end.
	 */
	public float angleStep;

	public TCUIVUMeter(String name) {

		setName(name);
		// The first swingBar call draws this angle, the -45 the style methods start from.
		angle = -45.0f;
		angleStep = 1.0f;

	}

	/**
	 * Advances the shared parser until it reaches a "string" tag and returns its text. Returns ""
	 * once the "property" end tag, the document end or an exception is met.
	 */
	private String readText(XmlPullParser xpp) {

		try {
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (xpp.getName().equals("string")) {
						return xpp.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					if (xpp.getName().equals("property")) {
						return "";
					}
					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Build the mesh for the bar image.
	 * 
	 * @param node
	 *            render node object
	 * @return success
	 */
	public boolean buildBarMesh(CyririxEngine engine, MeshPart node) {
		
		node.getGeometry().getAttributes().addAttribute(new String("V"), 1, 4, 3);
		node.getGeometry().getAttributes().addAttribute(new String("T"), 4, 4, 2);
		int vertexCount = 6;

		node.getGeometry().getVertexBuilder().allocate(vertexCount * node.getGeometry().getAttributes().getVertexSize());

		VertexBuilder vb = node.getGeometry().getVertexBuilder();

		for (int v = 0; v < vertexCount; v++) {
			for (int i = 0; i < node.getGeometry().getAttributes().getAttributeCount(); i++) {
				int usage = node.getGeometry().getAttributes().getAttribute(i).type;

				switch (usage) {
					case 1: // position
						// The bar quad spans x -0.5..0.5 and y 0..1, which puts its pivot at the
						// bottom centre. A scaledSize of 40 x 120 gives x ±20 and y 0..120.
						// onResize must have set scaledSize first.
						vb.put(barPositions[v * 3 + 0] * scaledSize.x);
						vb.put(barPositions[v * 3 + 1] * scaledSize.y);
						vb.put(barPositions[v * 3 + 2]);
					break;

					case 4: // texture coordinates
						vb.put(_texCoords[v * 2 + 0]);
						vb.put(_texCoords[v * 2 + 1]);
					break;
				}
			}
		}

		vb.finish();

		// Six short indices need 12 bytes. Native order is used, and the position is reset to 0 so
		// the whole buffer is read from the start.
		ByteBuffer dlb = ByteBuffer.allocateDirect(indices.length * 2);
		dlb.order(ByteOrder.nativeOrder());
		node.getGeometry().indexBuffer = dlb.asShortBuffer();
		node.getGeometry().indexBuffer.put(indices);
		((Buffer) node.getGeometry().indexBuffer).position(0);

		node.getGeometry().build();

		return true;
	}

	/**
	 * Build the mesh for the base image. The base mesh holds the absolute
	 * coordinates of the widget.
	 * 
	 * @param node
	 *            mesh target
	 * @return success
	 */
	public boolean buildBaseMesh(CyririxEngine engine, MeshPart node) {

		node.getGeometry().getAttributes().addAttribute(new String("V"), 1, 4, 3);
		node.getGeometry().getAttributes().addAttribute(new String("T"), 4, 4, 2);
		int vertexCount = 6;

		node.getGeometry().getVertexBuilder().allocate(vertexCount * node.getGeometry().getAttributes().getVertexSize());

		VertexBuilder vb = node.getGeometry().getVertexBuilder();

		for (int v = 0; v < vertexCount; v++) {
			for (int i = 0; i < node.getGeometry().getAttributes().getAttributeCount(); i++) {
				int usage = node.getGeometry().getAttributes().getAttribute(i).type;

				switch (usage) {
					case 1: // position
						// The base mesh bakes in the absolute position, so its node needs no
						// translation. Position (10, 500) with size (300, 200) gives x 10..310 and
						// y 500..700. A later resize does not move it.
						vb.put(basePositions[v * 3 + 0] * size.x + position.x);
						vb.put(basePositions[v * 3 + 1] * size.y + position.y);
						vb.put(basePositions[v * 3 + 2]);
					break;

					case 4: // texture coordinates
						vb.put(_texCoords[v * 2 + 0]);
						vb.put(_texCoords[v * 2 + 1]);
					break;
				}
			}
		}

		vb.finish();

		ByteBuffer dlb = ByteBuffer.allocateDirect(indices.length * 2);
		dlb.order(ByteOrder.nativeOrder());
		node.getGeometry().indexBuffer = dlb.asShortBuffer();
		node.getGeometry().indexBuffer.put(indices);
		((Buffer) node.getGeometry().indexBuffer).position(0);

		node.getGeometry().build();

		return true;
	}

	/**
	 * Sets the bar transformation for the current angle and advances the
	 * angle by one step.
	 */
	public void swingBar() {

		_barNode.transform.idt();
		// The transform is rebuilt from identity on each call: translate to the pivot, then rotate
		// about z, so the needle turns around its bottom centre. scaledPosition.y already includes
		// scaledSize.y, so the pivot y is position.y plus the scaled geometry2 top. With
		// position.y 500, top 20, height 120 and ratios of 1, this gives 500 + 140 - 120 = 520.
		_barNode.transform.translate(position.x + scaledPosition.x + scaledSize.x / 2.0f, position.y - scaledSize.y
				+ scaledPosition.y, 0.0f);
		_barNode.transform.rotate(0.0f, 0.0f, 1.0f, angle);
		// The angle advances after the transform is set, so each call draws the previous angle. An
		// overshoot is clamped to ±45 and the step reversed. With step 1 starting from -45, the
		// angles drawn are -45, -44, ..., 45, 45, 44, ..., so each end angle is drawn twice.
		angle += angleStep;
		// revert the angle's step
		if (angle > 45.0f) {
			angle = 45.0f;
			angleStep *= -1.0f;
		}
		if (angle < -45.0f) {
			angle = -45.0f;
			angleStep *= -1.0f;
		}

	}

	@Override
	public boolean parseElement(XmlPullParser xpp) {

		String name;

		Rect r = new Rect();

		try {

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (xpp.getName().equals("property")) {
						name = xpp.getAttributeValue(null, "name");

						if (name.equals("geometry")) {
							parseRect(xpp, r);
							anchor.x = r.left;
							anchor.y = r.top;
							margin.x = r.right;
							margin.y = r.bottom;

						} else if (name.equals("texture")) {
							_textureName = readText(xpp);
						} else if (name.equals("texture2")) {
							_texture2Name = readText(xpp);
						} else if (name.equals("geometry2")) {
							// geometry of the bar bitmap image
							parseRect(xpp, r);
							// onResize reads these without a null check, so a widget without a
							// geometry2 property throws on resize.
							geometry2Position = new Vector2(0.0f, 0.0f);
							geometry2Size = new Vector2(0.0f, 0.0f);
							geometry2Position.x = r.left;
							geometry2Position.y = r.top;
							geometry2Size.x = r.right;
							geometry2Size.y = r.bottom;

						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Parsing stops at the widget end tag; reaching the document end also returns
					// true.
					if (xpp.getName().equals("widget"))
						return true;
					break;
				}

				eventType = xpp.next();
			}

		} catch (Exception e) {

			return false;
		}

		return true;
	}
	
	@Override
	public boolean setMaterials(CachedPage[] materials) {
		
		return true;
	}

	/**
	 * Loads both textures and finds or creates their materials.
	 */
	@Override
	public boolean build(Context context, CyririxEngine engine, ShaderProgram shader) {

		Texture tex = engine.getTextureCache().get(_textureName);
		if (tex == null) {

			tex = engine.getTextureCache().loadDrawable(_textureName, _textureName);
			if (tex == null) {

				return false;
			}
		}

		TextureUnit tu = new TextureUnit(tex, 0);

		// The material may already be cached.
		CachedPage mat = engine.getMaterialManager().findMaterial(_textureName + "_MAT");

		if (mat == null) {
			// the texture is backed by an own material having the texture unit
			// and the shader.
			mat = engine.getMaterialManager().createMaterial(_textureName + "_MAT", shader, tu);
		}

		_material = mat;

		tex = engine.getTextureCache().get(_texture2Name);
		if (tex == null) {

			tex = engine.getTextureCache().loadDrawable(_texture2Name, _texture2Name);
			if (tex == null) {

				// When the second texture fails, the base material is dropped too and build
				// returns false.
				_material = null;
				return false;
			}
		}

		tu = new TextureUnit(tex, 0);

		// The material may already be cached.
		mat = engine.getMaterialManager().findMaterial(_texture2Name + "_MAT");

		if (mat == null) {
			// the texture is backed by an own material having the texture unit
			// and the shader.
			mat = engine.getMaterialManager().createMaterial(_texture2Name + "_MAT", shader, tu);
		}

		_material2 = mat;

		return true;
	}


	/**
	 * Creates the base and bar meshes and adds their render nodes to the animation.
	 */
	@Override
	public boolean applyStyle(CyririxEngine engine, RenderGroupNode animation) {

		// Needs onResize to have set scaledPosition and scaledSize, and build to have set both
		// materials.
		MeshPart node = engine.getMeshFactory().createMesh("SimpleVUBase");
		buildBaseMesh(engine, node);
		_baseNode = node;

		RenderNode rnode = engine.getResourceLoader().createNode(node, _material);
		animation.addNode(rnode);

		node = engine.getMeshFactory().createMesh("SimpleVUBar");
		buildBarMesh(engine, node);
		_barNode = node;
		
		RenderNode rnode2 = engine.getResourceLoader().createNode(node, _material2);
		animation.addNode(rnode2);

		// Place the bar bitmap and start it at -45 degrees
		_barNode.transform.translate(position.x + scaledPosition.x + scaledSize.x / 2.0f, position.y - scaledSize.y
				+ scaledPosition.y, 0.0f);
		_barNode.transform.rotate(0.0f, 0.0f, 1.0f, -45.0f);

		// Store the reference to the renderable objects for the widget class.
		children.add(rnode);
		children.add(rnode2);

		return true;
	}

	/**
	 * Creates the base and bar meshes and adds their render nodes to the queue.
	 */
	@Override
	public boolean applyScriptStyle(CyririxEngine engine, RenderQueue queue) {

		MeshPart node = engine.getMeshFactory().createMesh("SimpleVUBase");
		buildBaseMesh(engine, node);
		_baseNode = node;

		RenderNode rnode = engine.getResourceLoader().createNode(node, _material);
		queue.add(rnode);

		node = engine.getMeshFactory().createMesh("SimpleVUBar");
		buildBarMesh(engine, node);
		_barNode = node;
		
		RenderNode rnode2 = engine.getResourceLoader().createNode(node, _material2);
		queue.add(rnode2);

		// Place the bar bitmap and start it at -45 degrees
		_barNode.transform.translate(position.x + scaledPosition.x + scaledSize.x / 2.0f, position.y - scaledSize.y
				+ scaledPosition.y, 0.0f);
		_barNode.transform.rotate(0.0f, 0.0f, 1.0f, -45.0f);

		// Store the reference to the renderable objects for the widget class.
		children.add(rnode);
		children.add(rnode2);

		return true;
	}

	@Override
	public void onDetach(CyririxEngine engine) {

		// Either node is null if detach comes before a style was applied.
		if (_baseNode != null) {
			_baseNode.release();
		}

		if (_barNode != null) {
			_barNode.release();
		}

	}

	@Override
	public void onResize(int width, int height, float ratioX, float ratioY) {

		// Scale the widget's position and size to the screen

		Vector2 aref = this.getAnchor();
		Vector2 mref = this.getMargin();

		Vector2 scaledPosition = new Vector2();
		Vector2 scaledSize = new Vector2();

		scaledSize.x = mref.x * ratioX;
		scaledSize.y = mref.y * ratioY;
		// position of the top-left corner
		scaledPosition.x = aref.x * ratioX;
		// The same top-down to bottom-up flip applies: height 800, anchor.y 100, margin.y 200 and
		// ratios of 1 give y 500 as the bottom edge.
		scaledPosition.y = height - (aref.y * ratioY + scaledSize.y);

		this.setPosition(scaledPosition.x, scaledPosition.y);
		this.setSize(scaledSize.x, scaledSize.y);

		// Now apply it on the needle.

		scaledPosition.x = geometry2Position.x;
		scaledPosition.y = geometry2Position.y;

		scaledSize.x = geometry2Size.x;
		scaledSize.y = geometry2Size.y;

		scaledSize.x *= ratioX;
		scaledSize.y *= ratioY;

		scaledPosition.x *= ratioX;
		// Adds the scaled needle height to its scaled top; swingBar subtracts it again to reach
		// the pivot.
		scaledPosition.y = scaledPosition.y * ratioY + scaledSize.y;

		// New vectors are created on each resize, but meshes already built keep the size they were
		// made with.
		this.scaledPosition = new Vector2(0.0f, 0.0f);
		this.scaledSize = new Vector2(0.0f, 0.0f);
		this.scaledPosition.x = scaledPosition.x;
		this.scaledPosition.y = scaledPosition.y;
		this.scaledSize.x = scaledSize.x;
		this.scaledSize.y = scaledSize.y;

	}

}
