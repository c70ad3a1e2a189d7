package net.garvilia.cyririx.ui.elements;

import app.config.CyririxEngine;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

import app.render.RenderGroupNode;
import app.render.RenderNode;
import app.render.RenderQueue;
import app.scene.ShaderProgram;
import app.storage.CachedPage;
import app.widget.UiElement;

import com.badlogic.gdx.math.Vector2;

import app.mesh.MeshPart;
import gl.texture.Texture;
import gl.texture.TextureUnit;
import app.mesh.VertexBuilder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.xmlpull.v1.XmlPullParser;

/**
 * Button drawn from a texture atlas. The mesh's x texture offset follows touch toggling (0 or
 * 0.5), and the y offset selects the on, off or base row. Both need model, which is set only by
 * buildMesh.
 */
public class TCUIAtlasButton extends UiElement {
	public boolean enabled;
	public boolean pressed;
	public String texture;
	public boolean toggled;
	public MeshPart model;
	public float widthScale;
	public float heightScale;
	public float onHeightRatio;
	public float offHeightRatio;
	public CachedPage material;
	
	public TCUIAtlasButton(String name) {
		super();
		this.enabled = true;
		this.pressed = false;
		this.texture = null;
		this.toggled = false;
		this.model = null;
		this.widthScale = 1.0f;
		this.heightScale = 1.0f;
		this.onHeightRatio = 0.0f;
		this.offHeightRatio = 0.0f;
		this.material = null;
		
		this.setName(name);
		this.widthScale = 1.0f;
		this.heightScale = 1.0f;
	}

	/**
	 * Two triangles covering the unit square, three floats per vertex. buildMesh scales them by
	 * size and moves them by position.
	 */
	public final float vertices[] = {
		0.0f, 1.0f, 0.0f,		
		0.0f, 0.0f, 0.0f,		
		1.0f, 1.0f, 0.0f,		
		0.0f, 0.0f, 0.0f,		
		1.0f, 0.0f, 0.0f,		
		1.0f, 1.0f, 0.0f
	};

	/**
	 * v runs opposite to vertex y, so a vertex with y = 1 samples v = 0. buildMesh scales u by
	 * widthScale and v by heightScale.
	 */
	public final float[] texCoords = {
		0f, 0f,
		0f, 1f,
		1f, 0f,
		0f, 1f,
		1f, 1f,
		1f, 0f
	};

	/**
	 * One index per vertex; the two triangles share no vertices.
	 */
	public final short indices[] = {0, 1, 2, 3, 4, 5 };

	@Override
	public boolean setMaterials(CachedPage[] materials) {
		// DESCRIPTION: Materials are not taken by this widget.
		// INPUT: CachedPage[] - materials
		// OUTPUT: boolean - always false.
		
		
		return false;
	}

	@Override
	public boolean parseElement(XmlPullParser pullParser) {
		// DESCRIPTION: Reads the element data for a button widget from
		//  		pullParser into this object.
		// INPUT: XmlPullParser - Parser with element data.
		// OUTPUT: boolean - return success.
		
		Rect pos = new Rect();
		
		try {
			// Stops at the closing widget tag, and reaching the end of the document also counts as
			// success. Any exception returns false, including a property tag with no name
			// attribute.
			for (int event = pullParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = pullParser.next()) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if (pullParser.getName().equals("property")) {
						String attr = pullParser.getAttributeValue(null, "name");
						if (attr.equals("geometry")) {
							this.parseRect(pullParser, pos);
							// The geometry rect is stored as anchor (left, top) and margin (right,
							// bottom). onResize treats margin as the size.
							this.anchor.x = pos.left;
							this.anchor.y = pos.top;
							this.margin.x = pos.right;
							this.margin.y = pos.bottom;
						} else if (attr.equals("texture")) {
							this.texture = this.readStringValue(pullParser);
						} else if (attr.equals("tatlas")) {
							this.readScaleAttributes(pullParser);
						}  
					}
					break;
				case XmlPullParser.END_TAG:
					if (pullParser.getName().equals("widget")) {
						return true;
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception ex) {
			return false;
		}
		
		return true;
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}
	
	/**
	 * Returns the text of the first string tag before the property closes. Returns "" if there is
	 * none or on any parse error.
	 */
	public final String readStringValue(XmlPullParser pullParser) {
		try {
			for (int event = pullParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = pullParser.next()) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if (pullParser.getName().equals("string")) {
						return pullParser.nextText(); 
					}
					break;
				case XmlPullParser.END_TAG:
					if (pullParser.getName().equals("property")) {
						return "";
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception ex) {
		}
			
		return "";
	}
	
	/**
	 * Values are whole-number percents: twidth 50 gives widthScale 0.5. A non-integer throws,
	 * which ends reading but keeps the values already set.
	 */
	public final void readScaleAttributes(XmlPullParser pullParser) {
		try {
			for (int event = pullParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = pullParser.next()) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if (pullParser.getName().equals("twidth")) {
						this.widthScale = (float)Integer.parseInt(pullParser.nextText()) / 100.0f; 
					}
					if ( pullParser.getName().equals("theight")) {
						this.heightScale = (float)Integer.parseInt(pullParser.nextText()) / 100.0f; 
					}
					if ( pullParser.getName().equals("ocheight")) {
						this.onHeightRatio = (float)Integer.parseInt(pullParser.nextText()) / 100.0f; 
					}
					if ( pullParser.getName().equals("odheight")) {
						this.offHeightRatio = (float)Integer.parseInt(pullParser.nextText()) / 100.0f; 
					}					
					break;
				case XmlPullParser.END_TAG:
					if (pullParser.getName().equals("property")) {
						return;
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception ex) {
		}		
	}	
	
	public void setEnabled(boolean enabled) {
		// DESCRIPTION: Sets the enabled state and updates graphics
		// INPUT: boolean - set enable
		// OUTPUT: 
		
		this.enabled = enabled;
		// Disabled shows the off row, and re-enabling reapplies the stored toggle. Requires
		// buildMesh to have run, since model is null until then.
		if (!this.enabled) {
			this.model.params[1] = this.offHeightRatio;
		} else {
			this.setToggled(this.toggled);
		}
	}

	public void setToggled(boolean isToggled) {
		// DESCRIPTION: Sets the toggle state if enabled and updates graphics
		// INPUT: boolean - set toggle setting
		// OUTPUT: 
		
		if (!this.enabled) {
			// A disabled button keeps its previous toggled value.
			return;
		}
		
		this.toggled = isToggled;
		if (this.toggled) {
			this.model.params[1] = this.onHeightRatio;	
		} else {
			this.model.params[1] = 0.0f;	
		}
	}	
	
	public boolean buildMesh(CyririxEngine engine, MeshPart mesh) {
		// DESCRIPTION: Fills the mesh with the button quad and its index buffer.
		// INPUT: MeshPart - the mesh to be built
		// OUTPUT: boolean - return success.

		VertexBuilder builder;
		
		// The switch below writes attribute type 1 as three position floats and type 4 as two
		// texture floats, in the format's attribute order.
		mesh.getGeometry().getAttributes().addAttribute("V", 1, 4, 3);
		mesh.getGeometry().getAttributes().addAttribute("T", 4, 4, 2);
		// Room for six vertices, one per index.
		mesh.getGeometry().getVertexBuilder().allocate(mesh.getGeometry().getAttributes().getVertexSize() * indices.length);
		
		builder = mesh.getGeometry().getVertexBuilder();
		// indx also indexes vertices and texCoords, since index i is vertex i.
		for (int indx = 0; indx < indices.length; indx++) {
			for (int attr = 0; attr < mesh.getGeometry().getAttributes().getAttributeCount(); attr++) {
				switch (mesh.getGeometry().getAttributes().getAttribute(attr).type) {
				case 1:
					builder.put(this.vertices[indx * 3 + 0] * this.size.x + this.position.x);
					builder.put(this.vertices[indx * 3 + 1] * this.size.y + this.position.y);
					builder.put(this.vertices[indx * 3 + 2]);
					break;
				case 4:
					builder.put(this.texCoords[indx * 2 + 0] * this.widthScale);
					builder.put(this.texCoords[indx * 2 + 1] * this.heightScale);
					break;						
				}
			}
		}
		builder.finish();

		// Two bytes per short index, in native byte order.
		ByteBuffer indicesBuffer = ByteBuffer.allocateDirect(indices.length * (Short.SIZE / 8)); 
		indicesBuffer.order(ByteOrder.nativeOrder());
		mesh.getGeometry().indexBuffer = indicesBuffer.asShortBuffer();							
		mesh.getGeometry().indexBuffer.put(indices);
		// Rewound so upload reads from the first index.
		mesh.getGeometry().indexBuffer.position(0);

		mesh.getGeometry().build();
		
		// From here on, setEnabled, setToggled and onTouch change this mesh's texture offsets.
		this.model = mesh;

		return true;
	}

	@Override
	public void onTouch(int signal, int x, int y) {
		// DESCRIPTION: Called when screen is touched, toggles widget state.
		// INPUT: int signal - button event, x,y - coordinates of button
		// OUTPUT: void

		// NOTE: Boundaries must be checked here.
		float left = this.position.x;
		float right = this.position.x + this.size.x;
		float bottom = this.position.y;
		float top = this.position.y + this.size.y;
		// x is inclusive at left and exclusive at right; y is inclusive at both ends.
		if (signal == MotionEvent.ACTION_DOWN) {
			// NOTE: This is duplicated when pressed, thus the pressed flag is included
			if (this.enabled && !this.pressed && x >= left && x < right && y >= bottom && y <= top) {
				// A disabled button ignores the touch, as setToggled does. Touch sets the x offset,
				// not the y offset that setToggled uses.
				this.toggled = !this.toggled;
				this.pressed = true;
				if (this.toggled) {
					this.model.params[0] = 0.5f;
				}
				else {
					this.model.params[0] = 0.0f;
				}
				
			}
		} else if (signal == MotionEvent.ACTION_UP) {
			this.pressed = false;
		} 		
	}
	
	@Override
	public boolean build(Context context, CyririxEngine engine, ShaderProgram program) {
		// DESCRIPTION: Loads the texture and material; fails if the
		//  			texture is unavailable.
		// INPUT: ShaderProgram - program used for the material
		// OUTPUT: boolean - return success.

		Texture tex;
		// Try to load the texture.
		tex = engine.getTextureCache().get(this.texture);
		// Looks the texture up first, then loads it using the texture name as both key and
		// resource. If loading fails, returns false and leaves material unchanged.
		if (tex == null ) {
		    tex = engine.getTextureCache().loadDrawable(this.texture, this.texture);
		    if (tex == null ) {
		    	return false;
		    }
		}
		TextureUnit unit = new TextureUnit(tex, 0);

		// The material named texture + "_MAT" is shared by every button with that texture. An
		// existing one keeps the program and unit it was created with.
		this.material = engine.getMaterialManager().findMaterial(this.texture + "_MAT");
		if (this.material == null) {
			this.material = engine.getMaterialManager().createMaterial(this.texture + "_MAT", program, unit);
		}
		
		return true;						
	}	

	@Override
	public boolean applyStyle(CyririxEngine engine, RenderGroupNode animation) {
		// DESCRIPTION: Builds the button mesh and attaches it to the animation.
		// INPUT: CyririxEngine - a reference to the engine that does stuff with the element
		// INPUT: Animation - a reference to the action part of a scene
		// OUTPUT: boolean - return success.
		
		MeshPart mesh = engine.getMeshFactory().createMesh("SimpleBtn");

		// buildMesh always returns true, so its result needs no check.
		this.buildMesh(engine, mesh);
		RenderNode node = engine.getRenderNodeFactory().createRenderNode(mesh, this.material);

		animation.addNode(node);
		this.children.add(node);
		
		return true;
	}		

	@Override
	public boolean applyScriptStyle(CyririxEngine engine, RenderQueue queue) {
		// DESCRIPTION: Builds the button mesh and adds it to the render queue.
		// INPUT: CyririxEngine - a reference to the engine that does stuff with the element
		// INPUT: RenderQueue - the renderable element
		// OUTPUT: boolean - return success.
		
		MeshPart mesh = engine.getMeshFactory().createMesh("SimpleBtn");

		this.buildMesh(engine, mesh);
		RenderNode node = engine.getRenderNodeFactory().createRenderNode(mesh, this.material);

		queue.add(node);
		this.children.add(node);
		
		return true;
	}
	
	public void setScale(float w, float h) {
		// DESCRIPTION: Sets the texture scale of the button
		// INPUT: float w - the width scale, float h - the height scale
		// OUTPUT: 
		
		this.widthScale = w;
		this.heightScale = h;
	}		
	
	@Override
	public void onDetach(CyririxEngine engine) {
		// Releases the mesh if one was built
		// INPUT: 
		// OUTPUT: 
		if (this.model != null)
			this.model.release();
	}
	
	@Override
	public void onResize(int width, int height, float scaleWidth, float scaleHeight) {
		// DESCRIPTION: Updates the position and size of the view
		// INPUT: width - the width of the screen, height - the height of the screen,
		//    scaleWidth,scaleHeight - scale the button if necessary
		

		Vector2 anchor = this.getAnchor();
        Vector2 margin = this.getMargin();
        
        Vector2 ctrlPos = new Vector2();
        Vector2 ctrlSize = new Vector2();        
       
        // Layout anchors from the top, while position counts from the bottom. Example: height 800,
        // anchor.y 100, margin.y 50, scale 1 gives size 50 and y = 800 - 150 = 650.
        ctrlSize.x = margin.x * scaleWidth;
        ctrlSize.y = margin.y * scaleHeight;
        ctrlPos.x = anchor.x * scaleWidth;
        ctrlPos.y = height - (anchor.y * scaleHeight+ ctrlSize.y);
        
        this.setPosition(ctrlPos.x, ctrlPos.y);
        this.setSize(ctrlSize.x, ctrlSize.y);
	}
}
