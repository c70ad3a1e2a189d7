/*
 * Places one textured rectangle in the UI from an XML widget description, with the mesh centred on
 * its own origin and moved into place through the mesh translation. parseElement fills anchor,
 * margin, texture name and atlas scale and offset. build resolves the texture and a material
 * shared by texture name. onResize converts anchor and margin into a bottom-left position and a
 * size. The apply calls build the mesh from size and the atlas fields and set its translation to
 * the rectangle's centre. setMaterial also updates the first child's mesh object, so the material
 * can change after the render node exists.
 */
package net.garvilia.cyririx.ui.elements;

import app.config.CyririxEngine;
import app.storage.CachedPage;
import app.scene.ShaderProgram;
import app.widget.UiElement;

import android.content.Context;
import android.graphics.Rect;

import com.badlogic.gdx.math.Vector2;

import gl.texture.Texture;
import gl.texture.TextureUnit;

import app.mesh.MeshPart;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.xmlpull.v1.XmlPullParser;

import app.render.RenderGroupNode;
import app.render.RenderNode;
import app.render.RenderQueue;

import app.mesh.VertexBuilder;

public class TCUIImageRel extends UiElement
{
	public String textureName = null;
	public MeshPart image = null;
	
	/**
	 * The quad spans -1 to 1 on x and y, so scaling by half the size gives a full-size rectangle
	 * centred on the mesh origin.
	 */
	public final float vertices[] = { -1.0f, 1.0f, 0.0f,  
							  			-1.0f, -1.0f, 0.0f,
										1.0f, 1.0f, 0.0f,
										-1.0f, -1.0f, 0.0f,
										1.0f, -1.0f, 0.0f,
										1.0f, 1.0f, 0.0f };
	
	
	/**
	 * Paired vertex for vertex with the array above; v is 0 where the quad's y is 1, so the top
	 * row of the texture sits at the top.
	 */
	public final float texCoords[]={ 0.0f, 0.0f,
										0.0f, 1.0f,
										1.0f, 0.0f,
										0.0f, 1.0f,
										1.0f, 1.0f,
										1.0f, 0.0f };
	
	public final short[] indices = { 0,  1,  2,3,4,5 };
	public CachedPage material = null;
	
    /**
     * Atlas window: each written texture coordinate is offset + coordinate * scale, so the
     * defaults of 1 and 0 show the whole texture.
     */
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float offsetX = 0.0f;
    public float offsetY = 0.0f;
	
	public TCUIImageRel(String ID)
	{
		super();
		
		setName(ID);
        
        scaleX = 1.0f;
        scaleY = 1.0f;
        offsetX = 0.0f;
        offsetY = 0.0f;
	}
	
	private String readTextureName(XmlPullParser xpp)
	{
		// Returned when the property closes without a string tag or the parser throws.
		String szResult = "";
		int event = 0;
		
	 	try {
	 		event = xpp.getEventType();
	     	
	      	while (event != XmlPullParser.END_DOCUMENT)
	        {
	          	switch(event)
		       	{
		       	  	case XmlPullParser.START_DOCUMENT :
		       	  		break;
	
		       	  	case XmlPullParser.START_TAG:
		       	  		if (xpp.getName().equals("string"))
		       	  		{
		       	  			// Name
		       	  			return xpp.nextText();
		       	  		}
		       	  		break;
		       	  		
		       	  	case XmlPullParser.END_TAG:
		       	  		
		       	  		if(xpp.getName().equals("property"))
		       	  		{
		       	  			return szResult;
		       	  		}
	
		       	  		break;
		      	}
		     
		      	event = xpp.next();
	        }
	 	}
	 	catch (Exception e)
	 	{
	 		
	 	}
	 	
		return szResult;	
	}
	
	private void readAtlasProperties(XmlPullParser xpp)
	{
		int nEvent = 0;
		// Pixel mode is the default; only values read after a tmode of float are parsed as floats,
		// so tmode must precede the values it governs.
		boolean bPixels = true;
		
    	try {
    		nEvent = xpp.getEventType();
	     	
    		while(nEvent != XmlPullParser.END_DOCUMENT)
	        {
	          	switch(nEvent)
		       	{
		       	  	case XmlPullParser.START_DOCUMENT :
		       	  		break;
	
		       	  	case XmlPullParser.START_TAG:
		       	  		if (xpp.getName().equals("twidth"))
		       	  		{
		       	  			String szValue = xpp.nextText();
		       	  			
		       	  			if(bPixels == true)
		       	  			{
			       	  			// Example: twidth 50 in pixel mode gives scaleX 0.5; a decimal
			       	  			// makes parseInt throw, ending the read and keeping the values set
			       	  			// so far.
			       	  			scaleX = (float)Integer.parseInt(szValue) / 100.0f;	
		       	  			}
		       	  			else
		       	  			{
		       	  				scaleX = Float.parseFloat(szValue);
		       	  			}
		       	  		}

		       	  		if (xpp.getName().equals("theight"))
		       	  		{
		       	  			String szValue = xpp.nextText();
	
		       	  			if(bPixels == true)
		       	  			{
			       	  			scaleY = (float)Integer.parseInt(szValue) / 100.0f;
		       	  			}
		       	  			else
		       	  			{
		       	  				scaleY = Float.parseFloat(szValue);
    		       	  		}
		       	  		}
		       	  		
		       	  		if (xpp.getName().equals("toffsetx"))
		       	  		{
		       	  			String szValue = xpp.nextText();
	
		       	  			if(bPixels == true)
		       	  			{
			       	  			offsetX = (float)Integer.parseInt(szValue) / 100.0f;
		       	  			}
		       	  			else
		       	  			{
		       	  				offsetX = Float.parseFloat(szValue);
    		       	  		}
		       	  		}
		       	  		
		       	  		if (xpp.getName().equals("toffsety"))
		       	  		{
		       	  			String szValue = xpp.nextText();
	
		       	  			if(bPixels == true)
		       	  			{
			       	  			offsetY = (float)Integer.parseInt(szValue) / 100.0f;
		       	  			}
		       	  			else
		       	  			{
		       	  				offsetY = Float.parseFloat(szValue);
    		       	  		}
		       	  		}

		       	  		if (xpp.getName().equals("tmode"))
		       	  		{
		       	  			String szValue = xpp.nextText();
	
		       	  			if(szValue.equalsIgnoreCase("float"))
		       	  			{
		       	  				bPixels = false;
		       	  			}
		       	  		}
		       	  		
		       	  		break;
		       	  		
		       	  	case XmlPullParser.END_TAG:
		       	  		
		       	  		// Returning at the close of tatlas leaves the parser for parseElement to
		       	  		// advance.
		       	  		if(xpp.getName().equals("property"))
		       	  		{
		       	  			return;
		       	  		}
	
		      	}
		     
		      	nEvent = xpp.next();
	        }
	 	}
	 	catch (Exception e)
        {
        }
	}
	
	public boolean buildMesh(CyririxEngine engine, MeshPart mesh)
	{
		// The last arguments match the three position floats and two texture floats the loop
		// writes per vertex, in this attribute order.
		mesh.getGeometry().getAttributes().addAttribute(new String("V"), 1, 4, 3);
		mesh.getGeometry().getAttributes().addAttribute(new String("T"), 4, 4, 2);
		mesh.getGeometry().getVertexBuilder().allocate(mesh.getGeometry().getAttributes().getVertexSize()*6);
		VertexBuilder b = mesh.getGeometry().getVertexBuilder();
		for(int i = 0; i < 6; i++)
		{
			for(int j = 0; j < mesh.getGeometry().getAttributes().getAttributeCount(); j++)
			{
				int usage = mesh.getGeometry().getAttributes().getAttribute(j).type;
				
				// Attribute 1: positions, centred on the mesh origin
				if(usage == 1)
				{
					// Example: size 200 x 100 turns vertex 0, at -1,1, into -100, 50; position is
					// not used here, only in the translation set by the apply calls.
					b.put(vertices[(i * 3)] * (size.x / 2.0f));
					b.put(vertices[(i * 3) + 1] * (size.y / 2.0f) );
					b.put(vertices[(i * 3) + 2]);
				}
				// Attribute 4: texture coordinates
				else if(usage == 4)
				{
                    // Example: scale 0.5 and offset 0.25 map texture coordinate 1, 0 to 0.75,
                    // 0.25.
                    b.put(offsetX + (texCoords[(i * 2)] * scaleX));
                    b.put(offsetY + (texCoords[(i * 2) + 1] * scaleY));		
				}
			}
		}
		
		b.finish();

		// Direct buffer of two bytes per short index, in native byte order.
		ByteBuffer dlb = ByteBuffer.allocateDirect(indices.length * 2);
		dlb.order(ByteOrder.nativeOrder());
		mesh.getGeometry().indexBuffer = dlb.asShortBuffer();
		mesh.getGeometry().indexBuffer.put(indices);
		// Resets the position after put so readers start at the first index.
		mesh.getGeometry().indexBuffer.position(0);
		
		mesh.getGeometry().build();
		
		return true;
	}
	
	public CachedPage getMaterial()
	{
		return material;
	}
	
	public void setMaterial(CachedPage mat)
	{
		material = mat;
        
        // Before an apply call there is no child node; when getChild(0) gives null only the field
        // changes, and the next apply call passes it to the new node.
        if(getChild(0) != null)
        {
            getChild(0).getMeshObject().setMaterial(mat);
        }
	}
	
	public void setOffset(float x, float y) 
	{
        offsetX = x;
        offsetY = y;
    }
	
	public void setScale(float x, float y) 
	{
        scaleX = x;
        scaleY = y;
    }
	
	@Override
	public boolean parseElement(XmlPullParser xpp)
	{
		int eventType = 0;
		
		Rect rect = new Rect();
		 	
	 	try {
     		eventType = xpp.getEventType();
     	
          	while (eventType != XmlPullParser.END_DOCUMENT)
	        {
	          	switch(eventType)
		       	{
		       	  	case XmlPullParser.START_DOCUMENT:
		       	  		break;
	
		       	  	case XmlPullParser.START_TAG:
		       	  		if(xpp.getName().equals("property"))
		       	  		{
		       	  			// Element Property
		       	  			// Name
		       	  			String szValue = xpp.getAttributeValue(null, "name");
		       	  			
		       	  			// The rect's left and top become the anchor, and its right and bottom
		       	  			// become the margin, later scaled into width and height.
		       	  			if(szValue.equals("geometry"))
		       	  			{
		       	  				parseRect(xpp, rect);
		       	  				
		       	  				anchor.x = rect.left;
		       	  				anchor.y = rect.top;
		       	  				margin.x = rect.right;
		       	  				margin.y = rect.bottom;
		       	  			}
		       	  			else if(szValue.equals("texture"))
		       	  			{
		       	  				textureName = readTextureName(xpp);
		       	  			}
		       	  			else if(szValue.equals("tatlas"))
		       	  			{
		       	  				readAtlasProperties(xpp);
		       	  			}
		       	  		}
		       	  		
		       	  		break;
		       	  		
		       	  	case XmlPullParser.END_TAG:
		       	  		if(xpp.getName().equals("widget"))
		       	  		{
		       	  			return true;	
		       	  		}
		       	  		
		       	  		break;
		      	}
	          
	          	eventType = xpp.next();
	        }
	 	}
	 	catch (Exception e)
	 	{
	 		return false;
	 	}
	 	
		return true;
	}
	
	@Override
	public boolean build(Context ctx, CyririxEngine engine, ShaderProgram program )
	{
		// On a cache miss it tries loadDrawable; false means no texture and the material is left
		// unchanged.
		Texture texture = engine.getTextureCache().get(textureName);
		
		if(texture == null)
		{
			texture = engine.getTextureCache().loadDrawable(textureName, textureName);
				
			if(texture == null)
			{
				return false;
			}
		}
		
		TextureUnit texUnit = new TextureUnit(texture, 0);

		// Looked up by texture name, so images sharing a texture share one material; the program
		// is used only when the material is first created.
		material = engine.getMaterialManager().findMaterial(textureName + "_MAT");
		
        if (material == null)
        {
        	material = engine.getMaterialManager().createMaterial(textureName + "_MAT", program, texUnit);		
        } 		
		
		return true;
	}
	
	@Override
	public boolean applyStyle(CyririxEngine engine, RenderGroupNode parentNode)
	{
		MeshPart mesh = engine.getMeshFactory().createMesh( "SimpleImage" );

		buildMesh(engine, mesh);
		
		image = mesh;
        
        // Moves the centred mesh to the rectangle's centre: position 20, 660 with size 200 x 100
        // gives 120, 710, so vertex -100, 50 lands at 20, 760.
        mesh.translation[0] = position.x + (size.x / 2.0f);
        mesh.translation[1] = position.y + (size.y / 2.0f);		
		
		RenderNode node = engine.getRenderNodeFactory().createRenderNode(mesh, material);
		parentNode.addNode(node);
		children.add(node);		
		
		return true;
	}
	
    @Override
    public void onTouch(int index, int x, int y)
    {
    }
    
    @Override
    public boolean setMaterials(CachedPage materials[])
    {
        // Returns false without storing the array.
        return false;
    }
    
	@Override
	public boolean applyScriptStyle(CyririxEngine engine, RenderQueue parentNode)
	{
		MeshPart mesh = engine.getMeshFactory().createMesh( "SimpleImage" );

		buildMesh(engine, mesh);
		
		image = mesh;
        
        // Same centring as applyStyle; the node then goes on a RenderQueue instead of a group
        // node.
        mesh.translation[0] = position.x + (size.x / 2.0f);
        mesh.translation[1] = position.y + (size.y / 2.0f);
		
		RenderNode node = engine.getRenderNodeFactory().createRenderNode(mesh, material);
				
		parentNode.add(node);
		children.add(node); 
		
		return true;
	}
	
	@Override
	public void onDetach(CyririxEngine engine)
	{
		// image is set only by an apply call, so nothing is released if neither ran; only the
		// latest mesh is released.
		if(image != null)
		{
			image.release();
		}
	}
    
    @Override
    public void onResize(int width, int height, float scaleWidth, float scaleHeight)
    {
        Vector2 anchor = getAnchor();
        Vector2 margin = getMargin();
                
        Vector2 corner = new Vector2();
        Vector2 dimension = new Vector2();
        
        // Calculate Position & Size
        dimension.x = (margin.x * scaleWidth); 
        dimension.y = (margin.y * scaleHeight);
        corner.x = (anchor.x * scaleWidth);
        // Flips y from top-based anchor to bottom-based position: height 800, anchor y 20,
        // scaleHeight 2, dimension y 100 gives 800 - (40 + 100) = 660.
        corner.y = height - ((anchor.y * scaleHeight) + dimension.y);     
                       
        // Update Image Data
        setPosition(corner.x, corner.y);
        setSize(dimension.x, dimension.y); 
    }   
}
