/*
 * Draws a two-state toggle button as one textured quad and flips its state on touch. parseElement
 * reads the geometry and texture name, onResize sets the pixel position and size, build fetches
 * the texture and a material shared by name, and applyStyle or applyScriptStyle builds the quad
 * and hands it to a render node. onTouch toggles checked on a press inside the quad, and
 * setChecked writes the state into the mesh's first parameter, so touches only work after the mesh
 * is built.
 */
package net.garvilia.cyririx.ui.elements;

import app.config.CyririxEngine;
import app.scene.ShaderProgram;
import app.storage.CachedPage;
import app.widget.UiElement;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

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

public class TCUIButton extends UiElement
{
	public boolean checked = false;
	public boolean pressed = false;
	public String textureName = null;
	public MeshPart mesh = null;
	
	/**
	 * Unit square as two triangles with six separate vertices; buildMesh scales it by size and
	 * moves it by position.
	 */
	public final float vertexPositions[] =
	{ 0.0f,1.0f,0.0f,	0.0f,0.0f,0.0f,
		1.0f,1.0f,0.0f,
	  0.0f,0.0f,0.0f,
		1.0f,0.0f,0.0f,	1.0f,1.0f,0.0f
	};
	/**
	 * u runs only from 0 to 0.5, so the quad shows the left half of the texture; setChecked writes
	 * 0.5 or 0 into the mesh's first parameter.
	 */
	public final float texCoords[] =
	{ 
		0.0f,0.0f,		0.0f,1.0f,
		0.5f,0.0f,
		0.0f,1.0f,
		0.5f,1.0f,		0.5f,0.0f
	};
	public final short indices[] =
	{ 0, 1, 2, 3, 4, 5};
	
	public CachedPage material = null;
	
	public TCUIButton( String elementName )
	{
		setName(elementName);
	}

	/**
	 * Returns the body of the first <string> tag before </property>, or "" if there is none or the
	 * parser throws.
	 */
	private String readTextureProperty(XmlPullParser xpp)
	{
		String result = "";
		
		try 
		{
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) 
			{
				if(eventType == XmlPullParser.START_TAG) 
				{
					if( xpp.getName().equals("string") )
					{
						result = xpp.nextText();
						return result;
					}
				} 
				else if(eventType == XmlPullParser.END_TAG) 
				{
					if( xpp.getName().equals("property") )
						return result;
				} 
				
				eventType = xpp.next();
			}
		} 
		catch (Exception e) 
		{
		}
		
		return result;
	}
	
	/**
	 * Unlike the text element, the screen position is written directly into the vertices, so
	 * moving the button needs a new mesh. It stores the mesh for setChecked and onDetach.
	 */
	public boolean buildMesh(CyririxEngine engine, MeshPart mesh)
	{	
		/** Build vertex attributes **/
		mesh.getGeometry().getAttributes().addAttribute(new String("V"), 1, 4, 3);
		mesh.getGeometry().getAttributes().addAttribute(new String("T"), 4, 4, 2);

		/** Create vertex data buffer **/
		mesh.getGeometry().getVertexBuilder().allocate( 6 * mesh.getGeometry().getAttributes().getVertexSize() );
			
		/** Vertex data writer **/
		VertexBuilder builder = mesh.getGeometry().getVertexBuilder();
		
		for( int k = 0; k < 6; k++ )
		{
			for( int l = 0; l < mesh.getGeometry().getAttributes().getAttributeCount(); l++ )
			{
				switch( mesh.getGeometry().getAttributes().getAttribute(l).type )
				{
					case 1:
						
						builder.put(position.x + size.x * vertexPositions[k * 3]);
						builder.put(position.y + size.y * vertexPositions[k * 3 + 1]);
						builder.put(vertexPositions[k * 3 + 2]);
						
						break;
						
					case 4:
						
						/** Write the texture data into VertexBuffer **/
						builder.put(texCoords[k * 2]);
						builder.put(texCoords[k * 2 + 1]);
						break;							
						
					default:
						break;
				}	
			}
		}
		
		builder.finish();
		
		/** Create index data buffer **/		
		ByteBuffer indicesData = ByteBuffer.allocateDirect(indices.length * 2);
		indicesData.order(ByteOrder.nativeOrder());
		mesh.getGeometry().indexBuffer = indicesData.asShortBuffer();
		mesh.getGeometry().indexBuffer.put(indices);
		((Buffer) mesh.getGeometry().indexBuffer).position(0);
		
		/** Send data to GPU **/
		mesh.getGeometry().build();
		
		this.mesh = mesh;
		
		return true;
	}
	
	/**
	 * Dereferences mesh, so it must not be called before applyStyle or applyScriptStyle has built
	 * one.
	 */
	public void setChecked(boolean isChecked)
	{
		this.checked = isChecked;
		
		if( checked )
			this.mesh.params[0] = 1.0f / 2;
		else
			this.mesh.params[0] = 0;
	}

	/**
	 * Reads geometry into anchor and margin, and the texture name, until </widget>; any parser
	 * error or unnamed property returns false.
	 */
	@Override
	public boolean parseElement(XmlPullParser xpp) 
	{
	   Rect tmpRectHolder = new Rect();
		
	   try 
	   {
	      int eventType = xpp.getEventType();
	      while (eventType != XmlPullParser.END_DOCUMENT) 
	      {
	          if(eventType == XmlPullParser.START_TAG) 
	          {
	        	   if( xpp.getName().equals("property") )
	        	   {
	        		   String attribName = xpp.getAttributeValue(null, "name");
	        		   if( attribName.equals(new String("geometry")) )
	        		   {
	        			   this.parseRect(xpp, tmpRectHolder);
	        		   	   anchor.x = tmpRectHolder.left;
	        			   anchor.y = tmpRectHolder.top;
	        			   margin.x = tmpRectHolder.right;
	        			   margin.y = tmpRectHolder.bottom;
	        		   }
	        		   else if( attribName.equals(new String("texture")) )
	        		   {
	        			   textureName = readTextureProperty(xpp);
	        		   }
	        	   }
	          } 
	          else if(eventType == XmlPullParser.END_TAG) 
	          {
	        	   if( xpp.getName().equals("widget") )
	        	   {
	        		   return true;
	        	   }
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
	public boolean setMaterials(CachedPage[] materials) 
	{
		return false;
	}

	/**
	 * pressed latches after a toggle, so further ACTION_DOWN events do nothing until an ACTION_UP
	 * arrives; only presses inside [left, right) by [bottom, top] toggle checked.
	 */
	@Override
	public void onTouch(int eventID, int x, int y) 
	{
		float left = position.x;
		float right = position.x + size.x;
		float bottom = position.y;
		float top = position.y + size.y;
		
		switch(eventID) 
        {
		    case MotionEvent.ACTION_DOWN:
		    	
		        /** Check if touched object has been this element **/
		        if( !pressed )
		        {
		        	if( ( ( (float)x >= left ) && ( (float)x < right ) ) && ( ( (float)y >= bottom ) && ( (float)y <= top ) ) ) 
		        	{
		        		checked = !checked;
		        		pressed = true;
		        		setChecked(checked);
		        	}
		        }
		        
		        break;
		    case MotionEvent.ACTION_UP:
		    	
		    	pressed = false;
		    	
		    	break;
        }
		return;
	}
	
	/**
	 * Reuses a cached texture or loads it as a drawable by the same name, and fails only if both
	 * return null. The material is named textureName + "_MAT", so buttons with the same texture
	 * share one.
	 */
	@Override
	public boolean build(Context context, CyririxEngine engine, ShaderProgram defaultProgram) 
	{
		/** Load texture from TextureCache **/
		Texture texture = engine.getTextureCache().get(textureName);
		
		if( texture == null )
		{
			texture = engine.getTextureCache().loadDrawable(textureName, textureName);
			if( texture == null )
				return false;
		}
		
		TextureUnit textureUnit = new TextureUnit(texture, 0);
		
		/** Get material from MaterialCache, create it if missing **/	
		material = engine.getMaterialManager().findMaterial(textureName + "_MAT");
		if( material == null )
			material = engine.getMaterialManager().createMaterial(textureName + "_MAT", defaultProgram, textureUnit);
		
		return true;
	}

	@Override
	public boolean applyStyle(CyririxEngine engine, RenderGroupNode animForm) 
	{
		MeshPart buttonMesh = engine.getMeshFactory().createMesh("SimpleBtn");
		buildMesh(engine, buttonMesh);
		
		RenderNode ui = engine.getRenderNodeFactory().createRenderNode(buttonMesh, material); 
		animForm.addNode(ui);
		
		children.add(ui);
		
		return true;
	}

	@Override
	public void onDetach(CyririxEngine engine) 
	{
		if( mesh != null )
		{
			mesh.release();
		}
	}

	@Override
	public void onResize(int width, int height, float scaleX, float scaleY) {
		
		Vector2 anchor = getAnchor();
		Vector2 margin = getMargin();
		
		Vector2 position = new Vector2();
		Vector2 size = new Vector2();
		
		size.x = margin.x * scaleX;
		size.y = margin.y * scaleY;
		
		position.x = anchor.x * scaleX;
		// position.y is the bottom edge in bottom-up pixels; for example, height 1080, anchor.y
		// 100 and margin.y 40 at scale 1 give 1080 - 140 = 940, and onTouch then accepts y from
		// 940 to 980.
		position.y = (float)height - ( anchor.y * scaleY + size.y );
			
		this.setPosition( position.x, position.y );
		this.setSize(size.x, size.y);
	}

	/**
	 * Same steps as applyStyle, but the render node goes into a render queue instead of a group
	 * node.
	 */
	@Override
	public boolean applyScriptStyle(CyririxEngine engine, RenderQueue renderQueue) {
		MeshPart buttonMesh = engine.getMeshFactory().createMesh("SimpleBtn");
		buildMesh(engine, buttonMesh);
		
		RenderNode ui = engine.getRenderNodeFactory().createRenderNode(buttonMesh, material);
		renderQueue.add(ui);
		
		children.add(ui);
		
		return true;
	}

}
