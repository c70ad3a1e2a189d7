/*
 * Draws a string as a mesh of textured quads cut from a bitmap font, and reports touches on it.
 * parseElement reads the geometry, font file, font name, alignment and text from XML. onResize
 * turns the geometry into a pixel position and size. build fetches or loads the font and its
 * material page. applyStyle or applyScriptStyle then fills a new mesh through buildText and hands
 * it to a render node. After setText marks the text dirty, onAttach rebuilds that same mesh in
 * place through updateText and refreshText, so font, alignment, text and size must already be set.
 */
package net.garvilia.cyririx.ui.elements;

import app.config.CyririxEngine;
import app.loader.BitmapFontLoader;
import app.scene.ShaderProgram;
import app.storage.CachedPage;
import app.widget.UiElement;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

import font.BitmapFont;
import font.FontKerning;
import font.Glyph;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import app.mesh.MeshPart;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.xmlpull.v1.XmlPullParser;

import app.render.RenderGroupNode;

import app.render.RenderNode;
import app.render.RenderQueue;

import app.mesh.Mesh;
import app.mesh.VertexBuilder;

public class TCUIBaseTextRel extends UiElement
{
	public String text = null;
	public String fontFile = null;
	public String fontName = null;
	public String alignment = null;
	/**
	 * Kept apart from the inherited position and pushed to the first child's actor whenever it
	 * changes.
	 */
	public Vector3 position3 = null;
	public CachedPage material = null;
	public BitmapFont font = null;
	public float scaleX = 0;
	public float scaleY = 0;
	/**
	 * Set by buildText and refreshText to the pen position after the last drawn glyph, at least
	 * size.x; isHit uses it as the touch width, so it stays 0 and nothing is hit before the first
	 * build.
	 */
	public float textWidth = 0;
	public float textHeight = 0;
	/**
	 * Set by setText and cleared at the end of each mesh build; onAttach only rebuilds while it is
	 * true.
	 */
	public boolean isDirty = false; 
	public MeshPart mesh = null;
	
	/**
	 * One unit square as two triangles, three floats per vertex, with corners stored separately
	 * and not shared.
	 */
	public final float quadVertices[] =
	{ 0.0f, 1.0f, 0.0f,	0.0f, 0.0f, 0.0f,	1.0f, 1.0f, 0.0f,
	  0.0f, 0.0f, 0.0f,	1.0f, 0.0f, 0.0f,	1.0f, 1.0f, 0.0f};
	  /**
	   * Six u,v pairs in the same vertex order, with v inverted against y: the vertex at y=1 gets
	   * v=0, so the top of a quad samples the glyph's first texture row.
	   */
	  public final float quadTexCoords[] = 	
	{ 0.0f, 0.0f, 0.0f,	1.0f, 1.0f, 0.0f,		
	  0.0f, 1.0f, 1.0f,	1.0f, 1.0f, 0.0f};
	  /**
	   * Index pattern for one quad; because the vertices are not shared, quad j uses these values
	   * plus 6*j.
	   */
	  public final short indices[] =
	{ 0, 1, 2, 3, 4, 5};

	/**
	 * position3 must exist before setPosition writes into it; the children check in setPosition
	 * skips forwarding while no render node has been added.
	 */
	public TCUIBaseTextRel(String elementName) 
	{
		super.setName(elementName);
		position3 = new Vector3();
		setPosition(1.0f, 1.0f, 1.0f);
	}
	
	/**
	 * Walks forward from the parser's current event and returns the body of the first <string>
	 * tag; it returns "" if </property> or the document end comes first, or if the parser throws.
	 */
	private String readStringProperty(XmlPullParser xpp) 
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
	 * Rebuilds only when setText changed the text since the last build; updateText needs mesh, so
	 * this path needs applyStyle or applyScriptStyle to have run first.
	 */
	@Override
	public void onAttach(CyririxEngine engine) 
	{
		if( isDirty )
		{
			updateText( engine );
		}
		return;
	}	
	
	/**
	 * Makes two passes over text: the first sums the advances of all glyphs to get the alignment
	 * shift, and the second writes one quad per drawable glyph into the mesh. It then fills
	 * indices, uploads the geometry and stores the mesh in this.mesh. font, alignment, text and
	 * size must be non-null.
	 */
	public boolean buildText(CyririxEngine engine, MeshPart mesh) 
	{		
		/** Calculate width texture pixel values **/
		float invFontWidth = 1.0f / font.getTextureWidth();
		float invFontHeight = 1.0f / font.getTextureHeight();
		
		/** Horizontal offset from the text alignment **/
		float offset = 0.0f;
		
		/** Check text alignment **/
		boolean isJustified = false;
		if( alignment.equalsIgnoreCase("justify") ) isJustified = true;
		boolean isRightAligned = false;
		// The value "right" sets isRightAligned, and then the whole text width is shifted left so
		// the text ends at the position; isHit uses the same rule.
		if( alignment.equalsIgnoreCase("right") ) isRightAligned = true;

		/** Text parsing **/
		char currentChar;
		int nextChar = -1;
		int parseLimit = text.length();
		char measuredChar;
		Glyph glyphInfo;
		FontKerning fontKerning;
		float kerningAmount;
		
		/** Measure the width of the whole text, line breaks skipped **/
		for( int i0 = 0; i0 < text.length(); i0++ )
		{
			measuredChar = text.charAt(i0);
			
			// The same code point swap is applied to the next character as well, so the glyph
			// lookup and the kerning pair lookup see matching characters.
			if( measuredChar == 8217 )
				measuredChar = 39;
			
			if( measuredChar != '\n' )
			{
				nextChar = -1;
				if( i0 < text.length() - 1)
				{
					nextChar = text.charAt(i0 + 1);
					if( nextChar == 8217 )
						nextChar = 39;
				}
				glyphInfo = font.getGlyph(measuredChar);
				if( glyphInfo != null )
				{
					fontKerning = font.getKerning(measuredChar, nextChar);
					if( fontKerning != null )
						kerningAmount = (float)fontKerning.amount / (float)font.getSize();
					else
						kerningAmount = 0.0f;
					
					// Advance in pixels is size.x * xAdvance / fontSize, plus kerning scaled the
					// same way; for example, with size.x 20, font size 32, xAdvance 16 and kerning
					// -2, this adds 10 - 1.25 = 8.75. Newlines are skipped, so every line is
					// summed into one width.
					offset += (size.x * ((float)glyphInfo.xAdvance / (float)font.getSize())) + size.x * kerningAmount;
				}
			}
		}
		
		// "justify" shifts by half the total so the text spans -w/2 to +w/2, "right" shifts by the
		// whole width, and any other value uses no shift; for a summed width of 20 this gives 10,
		// 20 or 0.
		if( isJustified ) offset = offset / 2.0f;
		if( !isJustified && !isRightAligned ) offset = 0.0f;
		/** Ready to process characters **/		
		
		/** Build vertex attributes **/
		mesh.getGeometry().getAttributes().addAttribute(new String("V"), 1, 4, 3);
		// Each vertex is written as three position floats followed by two texture floats, in this
		// attribute order. The buffer below is sized for one quad per character of text, which is
		// an upper bound, since newlines and glyphs missing from the font emit no quad.
		mesh.getGeometry().getAttributes().addAttribute(new String("T"), 4, 4, 2);

		/** Create vertex data buffer with one quad per character **/		
		mesh.getGeometry().getVertexBuilder().allocate( 6 * mesh.getGeometry().getAttributes().getVertexSize()*parseLimit );
			
		/** Vertex data writer **/
		VertexBuilder builder = mesh.getGeometry().getVertexBuilder();
		
		float currentFontHeight = 0f;
		int quads = 0;
		float offsetX = 0.0f;
		for( int i = 0; i < parseLimit; i++ )
		{
			currentChar = text.charAt(i);
			
			if( currentChar == 8217 )
				currentChar = 39;
			
			switch( currentChar )
			{
				/** Line break: move down one line **/
				case '\n':
					
					// A newline moves the baseline down by lineHeight/fontSize*size.y and returns
					// the pen to x 0; it produces no vertices, so quads stays unchanged.
					currentFontHeight -= font.getLineHeight() / (float)font.getSize() * size.y;
					offsetX = 0.0f;
					continue;
				
				default:
					
					nextChar = -1;
					if( i < parseLimit - 1)
					{
						nextChar = text.charAt(i + 1);
						if( nextChar == 8217 )
							nextChar = 39;
					}

					// Characters with no glyph in the font are dropped entirely: no quad is
					// written and the pen does not move.
					glyphInfo = font.getGlyph(currentChar);
					if( glyphInfo != null )
					{
						fontKerning = font.getKerning(currentChar, nextChar);
						if( fontKerning != null )
							kerningAmount = (float)fontKerning.amount / (float)font.getSize();
						else
							kerningAmount = 0.0f;
					}
					else
						continue;
					
					/** Process one character **/
					for( int k = 0; k < 6; k++ )
					{
						// The inner loop follows the attribute list, so a type other than 1 or 4
						// writes nothing, and the vertex stride must match what was allocated.
						for( int m = 0; m < mesh.getGeometry().getAttributes().getAttributeCount(); m++ )
						{
							switch( mesh.getGeometry().getAttributes().getAttribute(m).type )
							{
								case 1:
										
									/** Write the vertice data into VertexBuffer **/									
									float glyphWidth = (float)glyphInfo.width / (float)font.getSize();
									float glyphHeight = (float)glyphInfo.height / (float)font.getSize();
									float lineHeight = (float)font.getLineHeight() / (float)font.getSize();
									
									float glyphOffsetX = (float)glyphInfo.xOffset / (float)font.getSize();
									float glyphOffsetY = (float)glyphInfo.yOffset / (float)font.getSize();
									float topPadding = ((float)font.getSize() - glyphInfo.height) / (float)font.getSize();
									float renderHeight = currentFontHeight - (size.y * glyphOffsetY);
									// x is the quad corner scaled by glyph width and size.x, moved
									// to the pen position offsetX plus the glyph's scaled xOffset,
									// then shifted left by the alignment offset.
									builder.put(size.x * quadVertices[k * 3] * glyphWidth + offsetX + size.x * glyphOffsetX * glyphWidth - offset);
									
									// y starts at the current line's baseline, drops by the
									// glyph's yOffset, lifts by the padding between glyph height
									// and font size, and then drops one full line height, so even
									// the first line lies below y 0.
									builder.put(size.y * quadVertices[k * 3 + 1] * glyphHeight + topPadding * size.y + renderHeight - size.y * lineHeight);
									builder.put(quadVertices[k * 3 + 2]);
		
									break;
									
								case 4:
		
									/** Write the texture data into VertexBuffer **/
									float tx = glyphInfo.x * invFontWidth + 
											quadTexCoords[k * 2] * (glyphInfo.width * invFontWidth);
									
									// Texture coordinates are the glyph's pixel rectangle divided
									// by the texture size; for a 256-pixel-wide texture with glyph
									// x 64 and width 16, u runs from 0.25 to 0.3125.
									float ty = glyphInfo.y * invFontHeight + 
											quadTexCoords[k * 2 + 1] * (glyphInfo.height * invFontHeight);
		
									builder.put(tx);
									builder.put(ty);
									
									break;							
									
								default:
									break;
							}
						}
					}
							
					// The pen advances by the same per-glyph amount used for the measured width.
					// textWidth ends as the pen position on the line holding the last glyph, not
					// as the widest line.
					offsetX += (size.x * ((float)glyphInfo.xAdvance / (float)font.getSize() )) + (size.x * kerningAmount);
					textWidth = offsetX;
					quads++;
					break;
			}
		}
		
		// Closes the vertex data before the index buffer is built and before build() uploads both.
		builder.finish();
		/** Create index data buffer **/		
		ByteBuffer indicesData = ByteBuffer.allocateDirect(indices.length*2*parseLimit);
		// Direct memory in native byte order is what the graphics upload reads; the buffer holds 6
		// shorts of 2 bytes each per character, which again covers more than quads needs.
		indicesData.order(ByteOrder.nativeOrder());
		mesh.getGeometry().indexBuffer = indicesData.asShortBuffer();
		
		// Only the quads actually written get indices. The values are cast to short, so they stay
		// correct only while 6*quads-1 fits in 32767, which means up to 5461 quads.
		for(int j = 0; j < quads; j++)
		{
			short[] shortTab = new short[indices.length];
			for(int i = 0; i < indices.length; i++)
				shortTab[i] = (short) (indices[i] + (j * indices.length));
				
			mesh.getGeometry().indexBuffer.put(shortTab);
		}
		((Buffer) mesh.getGeometry().indexBuffer).position(0);
		
		/** Send data to GPU **/
		mesh.getGeometry().build();
		
		this.mesh = mesh;
		// Keeps the touch width no smaller than the element's width, for short or empty text.
		if( textWidth < size.x ) textWidth = size.x;
		isDirty = false;
		
		return true;
	}

	@Override
	public boolean setMaterials( CachedPage[] materials ) 
	{
		return true;
	}
	
	public Vector3 getPosition3() {
		return position3;
	}

	public BitmapFont getFont() {
		return font;
	}

	public String getAlignment() {
		return alignment;
	}
	
	public String getFontName() {
		return fontName;
	}
	
	public MeshPart getMesh() {
		return mesh;
	}
	
	public String getText()
	{
		return text;
	}

	/**
	 * Frees the uploaded buffers of the current mesh and refills that same MeshPart; it requires
	 * mesh to be non-null, so it only works after a first build.
	 */
	public boolean updateText(CyririxEngine engine) 
	{
		Mesh geometry = mesh.getGeometry();
		if( geometry.isBuilt() )
		{
			geometry.release();
		}
		refreshText(engine, mesh);
		
		return true;
	}
	
	/**
	 * Repeats buildText on a mesh that already has its attributes from buildText, so it must only
	 * be given a mesh that went through buildText once; adding the attributes again would lengthen
	 * each vertex.
	 */
	public boolean refreshText(CyririxEngine engine, MeshPart mesh) 
	{		
		/** Calculate width texture pixel values **/
		float invFontWidth = 1.0f / font.getTextureWidth();
		float invFontHeight = 1.0f / font.getTextureHeight();
		
		/** Horizontal offset from the text alignment **/
		float offset = 0.0f;
		
		/** Check text alignment **/
		boolean isJustified = false;
		if( alignment.equalsIgnoreCase("justify") ) isJustified = true;
		boolean isRightAligned = false;
		if( alignment.equalsIgnoreCase("right") ) isRightAligned = true;

		/** Text parsing **/
		char currentChar;
		int nextChar = -1;
		int parseLimit = text.length();
		char measuredChar;
		Glyph glyphInfo;
		FontKerning fontKerning;
		float kerningAmount;
		
		/** Measure the width of the whole text, line breaks skipped **/
		for( int i0 = 0; i0 < text.length(); i0++ )
		{
			measuredChar = text.charAt(i0);
			
			if( measuredChar == 8217 )
				measuredChar = 39;
			
			if( measuredChar != '\n' )
			{
				nextChar = -1;
				if( i0 < text.length() - 1)
				{
					nextChar = text.charAt(i0 + 1);
					if( nextChar == 8217 )
						nextChar = 39;
				}
				glyphInfo = font.getGlyph(measuredChar);
				if( glyphInfo != null )
				{
					fontKerning = font.getKerning(measuredChar, nextChar);
					if( fontKerning != null )
						kerningAmount = (float)fontKerning.amount / (float)font.getSize();
					else
						kerningAmount = 0.0f;
					
					offset += (size.x * ((float)glyphInfo.xAdvance / (float)font.getSize())) + size.x * kerningAmount;
				}
			}
		}
		
		if( isJustified ) offset = offset / 2.0f;
		if( !isJustified && !isRightAligned ) offset = 0.0f;
		/** Ready to process characters **/		
		
		/** The vertex attributes stay as buildText added them **/

		/** Create vertex data buffer with one quad per character **/		
		mesh.getGeometry().getVertexBuilder().allocate( 6 * mesh.getGeometry().getAttributes().getVertexSize()*parseLimit );
			
		/** Vertex data writer **/
		VertexBuilder builder = mesh.getGeometry().getVertexBuilder();
		
		float currentFontHeight = 0f;
		int quads = 0;
		float offsetX = 0.0f;
		for( int i = 0; i < parseLimit; i++ )
		{
			currentChar = text.charAt(i);
			
			if( currentChar == 8217 )
				currentChar = 39;
			
			switch( currentChar )
			{
				/** Line break: move down one line **/
				case '\n':
					
					currentFontHeight -= font.getLineHeight() / (float)font.getSize() * size.y;
					offsetX = 0.0f;
					continue;
				
				default:
					
					nextChar = -1;
					if( i < parseLimit - 1)
					{
						nextChar = text.charAt(i + 1);
						if( nextChar == 8217 )
							nextChar = 39;
					}

					glyphInfo = font.getGlyph(currentChar);
					if( glyphInfo != null )
					{
						fontKerning = font.getKerning(currentChar, nextChar);
						if( fontKerning != null )
							kerningAmount = (float)fontKerning.amount / (float)font.getSize();
						else
							kerningAmount = 0.0f;
					}
					else
						continue;
					
					/** Process one character **/
					for( int k = 0; k < 6; k++ )
					{
						for( int m = 0; m < mesh.getGeometry().getAttributes().getAttributeCount(); m++ )
						{
							switch( mesh.getGeometry().getAttributes().getAttribute(m).type )
							{
								case 1:
										
									/** Write the vertice data into VertexBuffer **/									
									float glyphWidth = (float)glyphInfo.width / (float)font.getSize();
									float glyphHeight = (float)glyphInfo.height / (float)font.getSize();
									float lineHeight = (float)font.getLineHeight() / (float)font.getSize();
									
									float glyphOffsetX = (float)glyphInfo.xOffset / (float)font.getSize();
									float glyphOffsetY = (float)glyphInfo.yOffset / (float)font.getSize();
									float topPadding = ((float)font.getSize() - glyphInfo.height) / (float)font.getSize();
									float renderHeight = currentFontHeight - (size.y * glyphOffsetY);
									builder.put(size.x * quadVertices[k * 3] * glyphWidth + offsetX + size.x * glyphOffsetX * glyphWidth - offset);
									
									builder.put(size.y * quadVertices[k * 3 + 1] * glyphHeight + topPadding * size.y + renderHeight - size.y * lineHeight);
									builder.put(quadVertices[k * 3 + 2]);
		
									break;
									
								case 4:
		
									/** Write the texture data into VertexBuffer **/
									float tx = glyphInfo.x * invFontWidth + 
											quadTexCoords[k * 2] * (glyphInfo.width * invFontWidth);
									
									float ty = glyphInfo.y * invFontHeight +quadTexCoords[k * 2 + 1] * 
											(glyphInfo.height * invFontHeight);
		
									builder.put(tx);
									builder.put(ty);
									
									break;							
									
								default:
									break;
							}
						}
					}
							
					offsetX += (size.x * ((float)glyphInfo.xAdvance / (float)font.getSize() )) + (size.x * kerningAmount);
					textWidth = offsetX;
					quads++;
					break;
			}
		}
		
		builder.finish();
		/** Create index data buffer **/		
		ByteBuffer indicesData = ByteBuffer.allocateDirect(indices.length*2*parseLimit);
		indicesData.order(ByteOrder.nativeOrder());
		mesh.getGeometry().indexBuffer = indicesData.asShortBuffer();
		
		for(int j = 0; j < quads; j++)
		{
			short[] shortTab = new short[indices.length];
			for(int i = 0; i < indices.length; i++)
				shortTab[i] = (short) (indices[i] + (j * indices.length));
				
			mesh.getGeometry().indexBuffer.put(shortTab);
		}
		((Buffer) mesh.getGeometry().indexBuffer).position(0);
		
		/** Send data to GPU **/
		mesh.getGeometry().build();
		
		this.mesh = mesh;
		if( textWidth < size.x ) textWidth = size.x;
		isDirty = false;
		
		return true;
	}
	
	/**
	 * Forwards the new position to the render node added by applyStyle or applyScriptStyle; before
	 * that there is no child, and only position3 changes.
	 */
	public void setPosition(float x, float y, float z) 
	{
		position3.set(x, y, z);
		if( children.size() != 0 )	
			children.get(0).getActor().setPosition(position3);
	}

	public void setPosition(Vector3 position) 
	{
		position3.set(position);
		if( children.size() != 0 )	
			children.get(0).getActor().setPosition(position3);
	}

	public void setFont(BitmapFont currentFont) 
	{
		font = currentFont;
	}

	public void setAlignment(String textAlign) 
	{
		alignment = textAlign;
	}

	public void setFontName(String currentFontName) 
	{
		fontName = currentFontName;
	}
	
	/**
	 * Only stores the string and marks it dirty; the mesh is rebuilt later in onAttach.
	 */
	public void setText(String currentText) 
	{
		text = currentText;
		isDirty = true;
	}
	
	/**
	 * Reads <property> entries until </widget> or the document end. A parse error, or a property
	 * with no name attribute, makes it return false.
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
	        			   // The rect's left and top become the anchor, and its right and bottom
	        			   // become the margin, which onResize scales into the element's size.
	        			   this.parseRect(xpp, tmpRectHolder);
	        			   anchor.x = tmpRectHolder.left;
	        			   anchor.y = tmpRectHolder.top;
	        			   margin.x = tmpRectHolder.right;
	        			   margin.y = tmpRectHolder.bottom;
	        		   }
	        		   else if( attribName.equals(new String("font")) )
	        		   {
	        			   fontFile = readStringProperty(xpp);
	        		   }
	        		   else if( attribName.equals(new String("alignment")) )
	        		   {
	        			   alignment = readStringProperty(xpp);
	        		   }
	        		   else if( attribName.equals(new String("fontname")) )
	        		   {
	        			   fontName = readStringProperty(xpp);
	        		   }
	        		   else if( attribName.equals(new String("text")) )
	        		   {
	        			   text = readStringProperty(xpp);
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

	/**
	 * Looks the font up by fontName, then loads it from the raw resource named fontFile; this only
	 * succeeds if that file defines a font under the same fontName. The material page is taken
	 * from the font.
	 */
	@Override
	public boolean build(Context context, CyririxEngine engine, ShaderProgram defaultProgram) 
	{
		/** Check if font is in FontCache, if no load it **/
		font = engine.getFontRegistry().getFont(fontName);
		if ( font == null ) 
		{
			BitmapFontLoader bmFontLoader = new BitmapFontLoader(context, engine);
	        
	        // getIdentifier returns 0 when no raw resource has that name, and loadFont then
	        // decides whether to fail.
	        int bmFontId = context.getResources().getIdentifier(fontFile, "raw", context.getPackageName());
	        if (!bmFontLoader.loadFont(bmFontId)) 
	        {
	           	bmFontLoader.release();
	        	return false;
	        }
	        
	        bmFontLoader.release();
	        font = engine.getFontRegistry().getFont(fontName);
			if (font == null) 
				return false;
		}
		
		engine.getFontRegistry().registerFont(fontName);
		
		/** Create the material **/
		material = engine.getMaterialManager().loadPage(defaultProgram, font.getPage());
		
		return true;
	}

	/**
	 * Only ACTION_DOWN can report a hit. The horizontal band follows the same alignment shift as
	 * the mesh, with width textWidth: [x, x+w) for left, [x-w/2, x+w/2) for justify and [x-w, x)
	 * for right.
	 */
	@Override
	public boolean isHit(int eventID, int x, int y) 
	{
		boolean isJustified = false;
		if( alignment.equalsIgnoreCase("justify") ) isJustified = true;
		boolean isRightAligned = false;
		if( alignment.equalsIgnoreCase("right") ) isRightAligned = true;
		
		float left = position.x;
		if( isJustified )
			left = position.x - textWidth / 2;
		float right = position.x + textWidth;
		if( isJustified )
			right = position.x + textWidth / 2;
		// Text hangs below position.y, so the band runs from position.y - size.y up to position.y,
		// both ends included.
		float bottom = position.y - size.y;
		float top = position.y;
		
		if( isRightAligned )
		{
			left = position.x - textWidth;
			right = position.x;
		}
		
		switch(eventID) 
        {
		    case MotionEvent.ACTION_DOWN:

		        /** Check if touched object has been this element **/
		    	if( ( ( (float)x >= left ) && ( (float)x < right ) ) && ( ( (float)y >= bottom ) && ( (float)y <= top ) ) ) 
		        	return true;
		        
		        break;
        }
		
		return false;
	}

	@Override
	public void onTouch(int eventID, int x, int y) 
	{
		return;
	}

	@Override
	public boolean applyStyle(CyririxEngine engine, RenderGroupNode animForm) 
	{
		// Needs build() to have set font and material, and onResize to have set position and size.
		// buildText stores this mesh in this.mesh, so updateText and onDetach act on it later.
		MeshPart fontMesh = engine.getMeshFactory().createMesh("SimpleTxt");
		buildText(engine, fontMesh);
		// The mesh is built around the origin, and the element's position goes to the render node
		// through offset.
		fontMesh.translation[0] = this.position.x;
		fontMesh.translation[1] = this.position.y;
		
		RenderNode ui = engine.getRenderNodeFactory().createRenderNode(fontMesh, material); 
		animForm.addNode(ui);
		
		children.add(ui);
		
		return true;
	}

	@Override
	public void onDetach(CyririxEngine engine) {

		if( mesh != null ) mesh.release();
	}

	/**
	 * Converts the parsed top-left geometry into bottom-up pixels; for example, height 1080,
	 * anchor.y 100 and scaleY 1.5 give position.y 1080 - 150 = 930, which is the top edge the text
	 * hangs from.
	 */
	@Override
	public void onResize(int width, int height, float scaleX, float scaleY) 
	{
		Vector2 anchor = getAnchor();
		Vector2 margin = getMargin();
		
		Vector2 position = new Vector2();
		Vector2 size = new Vector2();
		
		size.x = margin.x * scaleX;
		size.y = margin.y * scaleY;
		
		position.x = anchor.x * scaleX;
		position.y = (float)height - anchor.y * scaleY;
		
		this.setPosition( position.x, position.y );
		this.setSize(size.x, size.y);
		
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	/**
	 * Same steps as applyStyle, but the render node is added to a render queue instead of a group
	 * node.
	 */
	@Override
	public boolean applyScriptStyle(CyririxEngine engine, RenderQueue renderQueue) {
		MeshPart fontMesh = engine.getMeshFactory().createMesh("SimpleTxt");
		buildText(engine, fontMesh);
		fontMesh.translation[0] = this.position.x;
		fontMesh.translation[1] = this.position.y;
		
		RenderNode ui = engine.getRenderNodeFactory().createRenderNode(fontMesh, material); 
		renderQueue.add(ui);
		
		children.add(ui);
		
		return true;
	}
}
