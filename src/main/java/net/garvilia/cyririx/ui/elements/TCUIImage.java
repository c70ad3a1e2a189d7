/*
 * Places one textured rectangle in the UI from an XML widget description. parseElement reads the
 * geometry into anchor and margin, and reads the texture name and optional atlas scale and offset.
 * build resolves the texture and a material shared by texture name. onResize turns anchor and
 * margin into a bottom-left position and a size. applyStyle or applyScriptStyle then bakes
 * position, size and the atlas window into a two-triangle mesh and hands it to the renderer.
 * buildMesh reads these fields and the material at the moment it runs, so they must be set before
 * either apply call.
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

public class TCUIImage extends UiElement
{
	public String textureName = null;
	public MeshPart image = null;
	
	/**
	 * Unit quad as two triangles, three floats per vertex; x and y run from 0 to 1 so buildMesh
	 * can scale them by size and shift them by position.
	 */
	public final float vertices[] = { 0.0f, 1.0f, 0.0f,  
									  0.0f, 0.0f, 0.0f,
									  1.0f, 1.0f, 0.0f,
									  0.0f, 0.0f, 0.0f,
									  1.0f, 0.0f, 0.0f,
									  1.0f, 1.0f, 0.0f };
	
	/**
	 * Paired vertex for vertex with the array above; v is 0 where the quad's y is 1, so the top
	 * row of the texture lands at the top of the quad.
	 */
	public final float texCoords[]={ 0.0f, 0.0f,
									   0.0f, 1.0f,
									   1.0f, 0.0f,
									   0.0f, 1.0f,
									   1.0f, 1.0f,
									   1.0f, 0.0f };
	
	/**
	 * Each vertex is used once, in the same order as the six entries in the arrays above.
	 */
	public final short[] indices = { 0,  1,  2,3,4,5 };
	public CachedPage material = null;
	
    /**
     * Atlas window within the texture: each written coordinate is offset + coordinate * scale, so
     * the defaults of 1 and 0 show the whole texture.
     */
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float offsetX = 0.0f;
    public float offsetY = 0.0f;
	
	public TCUIImage(String ID)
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
		       	  		
		       	  		// Stops at the end of the texture property, so parseElement's loop resumes
		       	  		// right after it.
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
		// Starts in pixel mode; only values read after a tmode of float are parsed as floats, so
		// tmode must come before the values it governs.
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
			       	  			// Pixel mode divides an integer by 100, e.g. twidth 50 gives
			       	  			// scaleX 0.5; a decimal here makes parseInt throw, which ends the
			       	  			// read and keeps the values set so far.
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
		       	  		
		       	  		// Returning at the close of the tatlas property leaves the parser there
		       	  		// for parseElement to advance.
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
		// The last arguments match the three position floats and two texture floats written per
		// vertex below, and the loop writes them in this attribute order.
		mesh.getGeometry().getAttributes().addAttribute(new String("V"), 1, 4, 3);
		mesh.getGeometry().getAttributes().addAttribute(new String("T"), 4, 4, 2);
		// Room for six vertices of the combined attribute size.
		mesh.getGeometry().getVertexBuilder().allocate(mesh.getGeometry().getAttributes().getVertexSize()*6);
		VertexBuilder b = mesh.getGeometry().getVertexBuilder();
		for(int i = 0; i < 6; i++)
		{
			for(int j = 0; j < mesh.getGeometry().getAttributes().getAttributeCount(); j++)
			{
				int usage = mesh.getGeometry().getAttributes().getAttribute(j).type;
				
				// Attribute 1: positions
				if(usage == 1)
				{
					// Example: size 200 x 100 at position 20, 660 puts vertex 0, at 0,1, at 20,
					// 760.
					b.put(vertices[(i * 3)] * size.x + position.x);
					b.put(vertices[(i * 3) + 1] * size.y + position.y);
					b.put(vertices[(i * 3) + 2]);
				}
				// Attribute 4: texture coordinates
				else if(usage == 4)
				{
                    // Example: with scale 0.5 and offset 0.25, texture coordinate 1, 0 becomes
                    // 0.75, 0.25.
                    b.put(offsetX + (texCoords[(i * 2)] * scaleX));
                    b.put(offsetY + (texCoords[(i * 2) + 1] * scaleY));		
				}
			}
		}
		
		b.finish();

		// Direct buffer of two bytes per short index, in the platform's native byte order.
		ByteBuffer dlb = ByteBuffer.allocateDirect(indices.length * 2);
		dlb.order(ByteOrder.nativeOrder());
		mesh.getGeometry().indexBuffer = dlb.asShortBuffer();
		mesh.getGeometry().indexBuffer.put(indices);
		// put advances the position, so it is reset to 0 for readers to start at the first index.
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
		       	  			// become the margin, which onResize treats as width and height.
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
		// On a cache miss it falls back to loadDrawable; false means no texture was found and the
		// material is left unchanged.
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

		// Materials are named after the texture, so images sharing a texture share one material,
		// and the program passed in is used only when that material is first created.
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

		// Each call makes a new mesh and node; image keeps only the latest, which onDetach
		// releases.
		buildMesh(engine, mesh);
		
		image = mesh;
		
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
		// Same steps as applyStyle, but the node is queued on a RenderQueue instead of a group
		// node.
		MeshPart mesh = engine.getMeshFactory().createMesh( "SimpleImage" );

		buildMesh(engine, mesh);
		
		image = mesh;
		
		RenderNode node = engine.getRenderNodeFactory().createRenderNode(mesh, material);
				
		parentNode.add(node);
		children.add(node); 
		
		return true;
	}
	
	@Override
	public void onDetach(CyririxEngine engine)
	{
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
        // The margin is scaled into width and height, and the anchor into the corner.
        dimension.y = (margin.y * scaleHeight);
        corner.x = (anchor.x * scaleWidth);
        // Anchor y counts from the top while position counts from the bottom: with height 800,
        // anchor y 20, scaleHeight 2 and dimension y 100, corner y is 800 - (40 + 100) = 660.
        corner.y = height - ((anchor.y * scaleHeight) + dimension.y);     
                       
        // Update Image Data
        setPosition(corner.x, corner.y);
        setSize(dimension.x, dimension.y); 
    }   
}
