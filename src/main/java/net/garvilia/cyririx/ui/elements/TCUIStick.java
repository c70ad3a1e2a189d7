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
 * Simple Stick UI element.
 * <ul>
 * <li>draws a background image <code>_baseNode</code>
 * <li>draws a stick bitmap <code>_barNode</code> that is moved by the stick ratio
 * </ul>
 */
public class TCUIStick extends UiElement {

	/**
	 * Source filename of the background texture image.
	 */
	public String _textureName = null;
	public String _texture2Name = null;

	/**
	 * Material of the base image.
	 */
	public CachedPage _material = null;
	public CachedPage _material2 = null;

	/**
	 * Renderable mesh for the background image texture.
	 */
	public MeshPart _baseNode = null;
	/**
	 * Renderable mesh for the bar texture.
	 */
	public MeshPart _barNode = null;

	/**
	 * Size of the bar bitmap image read from the "geometry2" property.
	 */
	public Vector2 _geometry2Size;

	/**
	 * Widget size scaled to the screen.
	 */
	public Vector2 _scaledSize;

	/**
	 * Vertex coordinates for the base and the bar mesh.
	 */
	public final float[] _vertexPositions = {

			// The mesh consists of two triangles
			// which are arranged to fill the whole square.
			//
			// top-left
			-1.0f, 1.0f, 0.0f,
			// bottom-left
			-1.0f, -1.0f, 0.0f,

			// top-right
			1.0f, 1.0f, 0.0f,
			// bottom-left
			-1.0f, -1.0f, 0.0f,
			// bottom-right
			1.0f, -1.0f, 0.0f,

			// top-right
			1.0f, 1.0f, 0.0f
	};

	/**
	 * Half size vertex coordinates.
	 */
	public final float[] _halfVertexPositions = {

			// top left
			-0.5f, 0.5f, 0.0f,
			// bottom left
			-0.5f, -0.5f, 0.0f,
			// top right
			0.5f, 0.5f, 0.0f,
			// bottom left
			-0.5f, -0.5f, 0.0f,
			// bottom right
			0.5f, -0.5f, 0.0f,
			// top right
			0.5f, 0.5f, 0.0f };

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
	 * Index of the vertices for both meshes.
	 */
	public final short[] _indices = { 0, 1, 2, 3, 4, 5 };

	/**
	 * Horizontal offset of the bar image.
	 */
	public float _offsetX;
	/**
	 * Horizontal scale factor of the bar image.
	 */
	public float _scaleX;

	/**
	 * Vertical offset of the bar image.
	 */
	public float _offsetY;
	/**
	 * Vertical scale factor of the bar image.
	 */
	public float _scaleY;

	/**
	 * Current horizontal position of the stick bar.
	 */
	public float _ratioX;

	/**
	 * Current vertical position of the stick bar.
	 */
	public float _ratioY;

	public TCUIStick(String name) {

		setName(name);

		_offsetX = 0.0f;
		_scaleX = 1.0f;

		_offsetY = 0.0f;
		_scaleY = 1.0f;

		_ratioX = 0.0f;
		_ratioY = 0.0f;

	}

	/**
	 * The parser points to the property tag with a name attribute.
	 * <ol>
	 * <li>read the next xml tag that should be an xml tag <code>string</code>
	 * <li>read the next token as a string text
	 * </ol>
	 * 
	 * @param xpp
	 *            parser pointer object
	 * @return the text instance or "" if no string tag was found
	 */
	private String readText(XmlPullParser xpp) {

		// Advances the shared parser from its current event. Returns the text of the first
		// "string" tag, or "" when the enclosing "property" closes, the document ends or the
		// parser throws. After nextText the parser sits on the string end tag, so the caller's
		// loop resumes after it.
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
	 * Build the mesh for the base image with the widget size.
	 * 
	 * @param node
	 *            mesh target
	 * @return success
	 */
	public boolean buildBaseMesh(CyririxEngine engine, MeshPart node) {

		// The loop below writes each vertex one attribute at a time: three floats for usage 1 and
		// two for usage 4.
		node.getGeometry().getAttributes().addAttribute(new String("V"), 1, 4, 3);
		node.getGeometry().getAttributes().addAttribute(new String("T"), 4, 4, 2);
		int vertexCount = 6;

		// The allocation is sized from the attribute layout, so both attributes must be added
		// before this call.
		node.getGeometry().getVertexBuilder().allocate(vertexCount * node.getGeometry().getAttributes().getVertexSize());

		VertexBuilder vb = node.getGeometry().getVertexBuilder();

		for (int v = 0; v < vertexCount; v++) {
			for (int i = 0; i < node.getGeometry().getAttributes().getAttributeCount(); i++) {
				int usage = node.getGeometry().getAttributes().getAttribute(i).type;

				switch (usage) {
					case 1: // position
						// The quad spans -1..1, so halving it and multiplying by the widget size
						// centres it on the node origin. A size of 200 x 100 gives corners at
						// ±100, ±50. The size at this call is baked into the mesh, and a later
						// resize does not change it.
						vb.put(_vertexPositions[v * 3 + 0] * size.x / 2.0f);
						vb.put(_vertexPositions[v * 3 + 1] * size.y / 2.0f);
						vb.put(_vertexPositions[v * 3 + 2]);
					break;

					case 4: // texture coordinates
						vb.put(_texCoords[v * 2 + 0]);
						vb.put(_texCoords[v * 2 + 1]);
					break;
				}
			}
		}

		vb.finish();

		// Each short index takes two bytes and uses native byte order. The position is reset to 0
		// so the buffer is read from its start.
		ByteBuffer dlb = ByteBuffer.allocateDirect(_indices.length * 2);
		dlb.order(ByteOrder.nativeOrder());
		node.getGeometry().indexBuffer = dlb.asShortBuffer();
		node.getGeometry().indexBuffer.put(_indices);
		((Buffer) node.getGeometry().indexBuffer).position(0);

		// This runs only after both the vertex and index data are complete.
		node.getGeometry().build();

		return true;
	}

	/**
	 * Build the mesh for the bar image with the widget size.
	 * 
	 * @param node
	 *            render node object
	 * @return true
	 */
	public boolean buildBarMesh(CyririxEngine engine, MeshPart node) {

		// The bar quad is built from the widget size, the same as the base; _geometry2Size is not
		// read here.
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
						vb.put(_vertexPositions[v * 3 + 0] * size.x / 2.0f);
						vb.put(_vertexPositions[v * 3 + 1] * size.y / 2.0f);
						vb.put(_vertexPositions[v * 3 + 2]);
					break;

					case 4: // texture coordinates
						vb.put(_texCoords[v * 2 + 0]);
						vb.put(_texCoords[v * 2 + 1]);
					break;
				}
			}
		}

		vb.finish();

		ByteBuffer dlb = ByteBuffer.allocateDirect(_indices.length * 2);
		dlb.order(ByteOrder.nativeOrder());
		node.getGeometry().indexBuffer = dlb.asShortBuffer();
		node.getGeometry().indexBuffer.put(_indices);
		((Buffer) node.getGeometry().indexBuffer).position(0);

		node.getGeometry().build();

		return true;
	}

	public void setBackground(CachedPage material) {
		_material = material;
	}
	
	/**
	 * Sets the material for the bar.
	 * @param material
	 */
	public void setCursor(CachedPage material) {
		_material2 = material;
	}

	/**
	 * Update the relative horizontal and vertical offset of the current bar.
	 * The centre position is without any offset (0/0).
	 * 
	 * @param x
	 *            the horizontal position
	 * @param y
	 *            the vertical position
	 */
	public void setRatio(float x, float y) {
		// This only stores the values; the bar moves when updateBarOffset runs.
		_ratioX = x;
		_ratioY = y;
	}

	public void updateBarOffset() {

		// Needs _barNode from applyStyle or applyScriptStyle. The ratio is a fraction of half the
		// widget width, measured from the centre. With position.x 50, size.x 200 and ratioX 0.5
		// this gives 50 + 100 + 50 = 200.
		_barNode.translation[0] = position.x + size.x / 2.0f + _ratioX * size.x / 2.0f;
		_barNode.translation[1] = position.y + size.y / 2.0f + _ratioY * size.y / 2.0f;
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
					// A property without a name attribute makes getAttributeValue return null. The
					// equals call below then throws and the whole parse returns false.
					if (xpp.getName().equals("property")) {
						name = xpp.getAttributeValue(null, "name");

						// Right and bottom are stored as margin, and onResize scales margin into
						// the size, so they are a width and a height, not edge coordinates.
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
							// This stays null unless a geometry2 property is present.
							_geometry2Size = new Vector2(0.0f, 0.0f);
							_geometry2Size.x = r.right;
							_geometry2Size.y = r.bottom;

						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Parsing stops at the closing widget tag; running out of document also counts
					// as success.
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
		
		return false;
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

				// If the second texture fails, the base material is cleared too and false is
				// returned; _material2 keeps its previous value.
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

		// Expects build to have set both materials and onResize to have set the size.
		MeshPart node = engine.getMeshFactory().createMesh("SimpleSliderBase");

		buildBaseMesh(engine, node);

		_baseNode = node;
		// Because the mesh is centred on its origin, the node is moved to position plus half the
		// size so it covers the widget rectangle.
		node.translation[0] = position.x + size.x/2.0f;
		node.translation[1] = position.y + size.y/2.0f;
		node.translation[2] = 0.0f;

		RenderNode rnode = engine.getResourceLoader().createNode(node, _material);

		animation.addNode(rnode);

		node = engine.getMeshFactory().createMesh("SimpleSliderBar");
		buildBarMesh(engine, node);
		
		_barNode = node;

		RenderNode rnode2 = engine.getResourceLoader().createNode(node, _material2);
		animation.addNode(rnode2);

		_barNode.translation[0] = position.x + size.x/2.0f;
		_barNode.translation[1] = position.y + size.y/2.0f;
		_barNode.translation[2] = 0.0f;
		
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

		MeshPart node = engine.getMeshFactory().createMesh("SimpleSliderBase");

		buildBaseMesh(engine, node);

		_baseNode = node;
		node.translation[0] = position.x + size.x/2.0f;
		node.translation[1] = position.y + size.y/2.0f;

		RenderNode rnode = engine.getResourceLoader().createNode(node, _material);

		queue.add(rnode);

		node = engine.getMeshFactory().createMesh("SimpleSliderBar");
		buildBarMesh(engine, node);
		_barNode = node;

		RenderNode rnode2 = engine.getResourceLoader().createNode(node, _material2);
		queue.add(rnode2);

		
		// The transform is reset, and the bar is placed through translation, as applyStyle and
		// updateBarOffset place it.
		// _offsetX and _offsetY stay zero unless set elsewhere.
		_barNode.transform.idt();
		_barNode.translation[0] = position.x + _offsetX + size.x / 2.0f;
		_barNode.translation[1] = position.y + _offsetY + size.y / 2.0f;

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
		// The layout measures anchor.y from the top while position is bottom-up, so y becomes the
		// bottom edge. With height 800, anchor.y 100, margin.y 200 and ratios of 1, this gives 800
		// - (100 + 200) = 500.
		scaledPosition.y = height - (aref.y * ratioY + scaledSize.y);

		this.setPosition(scaledPosition.x, scaledPosition.y);
		this.setSize(scaledSize.x, scaledSize.y);

		// Now apply it on the stick.

		Vector2 anchorCopy = new Vector2();
		Vector2 marginCopy = new Vector2();

		anchorCopy.x = this.getAnchor().x;
		marginCopy.x = this.getMargin().x;
		anchorCopy.y = this.getAnchor().y;
		marginCopy.y = this.getMargin().y;

		// This repeats the size computation above, so _scaledSize ends up equal to the size passed
		// to setSize.
		scaledSize.x = marginCopy.x * ratioX;
		scaledSize.y = marginCopy.y * ratioY;

		scaledPosition.x = anchorCopy.x * ratioX;
		scaledPosition.y = anchorCopy.y * ratioY + scaledSize.y;

		_scaledSize = new Vector2(0.0f, 0.0f);
		_scaledSize.x = scaledSize.x;
		_scaledSize.y = scaledSize.y;

	}

}
