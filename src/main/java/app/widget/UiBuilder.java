package app.widget;

import app.config.ObjectTag;
import app.config.CyririxComponent;
import app.config.CyririxEngine;
import app.loader.BitmapFontLoader;
import app.scene.ShaderProgram;
import app.storage.CachedPage;

import android.content.Context;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.HashMap;

import font.BitmapFont;
import net.garvilia.cyririx.ui.elements.TCUIBaseText;
import net.garvilia.cyririx.ui.elements.TCUIImageRel;
import net.garvilia.cyririx.ui.elements.TCUIStick;
import app.render.RenderGroupNode;
import app.render.RenderQueue;

/**
 * class for built-in framework level GUI element assembling
 *
 */
public class UiBuilder extends CyririxComponent {
	//hash map for elements with object values
	public HashMap<String, UiElement> elementsByName;
	//array list for elements for engine transfer
	public ArrayList<UiElement> elements;
	//hash map for static contents with object values
	public HashMap<String, BitmapFont> contentByName;
	
	//reference screen coordinates
	public float referenceWidth,referenceHeight;
	//screen coordinate system
	public float screenWidth,screenHeight;
	public float scaleX,scaleY;
	//true once screen parameters are set
	public boolean ready;
	
	/**
	 * class builder
	 * @param context data source
	 * @param engine owner
	 */
	public UiBuilder(Context context, CyririxEngine engine) {
		super(context, engine);
		elementsByName=new HashMap<String,UiElement>();
		elements=new ArrayList<UiElement>();
		contentByName=new HashMap<String,BitmapFont>();
		ready=false;
	}

	@Override
	public void applyTag(ObjectTag object) {
		// Elements are checked first, so a tag that is both a UiElement and a BitmapFont goes only
		// to the element collections. Tags of neither type are ignored. The registered name comes
		// from getValue.
		if (UiElement.class.isAssignableFrom(object.getClass())==true)
        {        	
        	this.addElement(object.getValue(), (UiElement)object);
        }
        else
        if (BitmapFont.class.isAssignableFrom(object.getClass())==true)
        {           	
            this.putContent(object.getValue(), (BitmapFont)object);
        }
			
	}

	@Override
	public void reset() {
		// Both element collections are left null, so addElement, clearElements and attachAll need
		// them reassigned before use; contentByName keeps its entries.
		elements.clear();
		elements=null;
		elementsByName.clear();
		elementsByName=null;
	}

	@Override
	public void start() {}

	@Override
	public void stop() {}
	
	/**
	 * put gui static text content to object namespace
	 * @param name object name
	 * @param content font content
	 */
	public void putContent(String name, BitmapFont content)
	{
		// A repeated name replaces the previous font.
		contentByName.put(name, content);
	}
	
	/**
	 * put gui element to object namespace and and global gui list
	 * @param name object name
	 * @param gui element 
	 */
	public void addElement(String name,UiElement gui)
	{
		// A repeated name replaces the map entry, but the list keeps both elements, so attachAll
		// still reaches the earlier one.
		elementsByName.put(name, gui);
		elements.add(gui);
	}
	
	/**
	 * put gui element to the global gui list under its own name
	 * @param gui element
	 */
	public void register(UiElement gui)
	{
		addElement(gui.getValue(), gui);
	}
	
	/**
	 * clear the global gui object list
	 */
	public void clearElements()
	{
		elementsByName.clear();
		elements.clear();
	}
	
	/**
	 * get the static text content by name
	 * @param name object name
	 * @return static content
	 */
	public BitmapFont findContent(String name)
	{
		return contentByName.get(name);
	}
	
	/**
	 * create image object
	 * @param name element name
	 * @param material image source
	 * @param animation style animation
	 * @param anchor alignment-2d
	 * @param margin alignment-2d
	 * @return instantiated and initialized image object, null if not ready
	 */
	public TCUIImageRel createImage(
									String name,
									CachedPage material,
									RenderGroupNode animation,
									Vector2 anchor,
									Vector2 margin
									)
	{
		if(!ready)
			return null;
		
		if(engine==null)
			return null;
		
		TCUIImageRel btn=null;
		
			//framework driven custom create
			btn=new TCUIImageRel("briskcreated");
			btn.setValue(name);
			// anchor and margin must be non-null.
			btn.setAnchor(anchor.x,anchor.y);
			btn.setMargin(margin.x,margin.y);
			//engine screen size parameter
			btn.onResize((int)screenWidth,(int)screenHeight,scaleX,scaleY);
			//source assets
			btn.setMaterial(material);
			btn.applyStyle(engine, animation);
			
		return btn;
	}
	
	/**
	 * create skinned image object
	 * @param name element name
	 * @param material image source
	 * @param queue style render queue
	 * @param anchor alignment-2d
	 * @param margin alignment-2d
	 * @return instantiated and initialized image object, null if not ready
	 */
	public TCUIImageRel addImage(
									String name,
									CachedPage material,
									RenderQueue queue,
									Vector2 anchor,
									Vector2 margin
									)
	{
		if(!ready)
			return null;
		
		if(engine==null)
			return null;
		
		TCUIImageRel btn=null;
		
			//framework driven custom create
			btn=new TCUIImageRel("briskcreated");
			btn.setValue(name);
			btn.setAnchor(anchor.x,anchor.y);
			btn.setMargin(margin.x,margin.y);
			//engine screen size parameter
			btn.onResize((int)screenWidth,(int)screenHeight,scaleX,scaleY);
			//source assets
			btn.setMaterial(material);
			btn.applyScriptStyle(engine, queue);
			
		return btn;
	}
	
	/**
	 * create scaled image object
	 * @param name element name
	 * @param material image source
	 * @param animation style animation
	 * @param anchor alignment-2d
	 * @param margin alignment-2d
	 * @param scaleWidth custom scale in x
	 * @param scaleHeight custom scale in y
	 * @return instantiated and initialized image object, null if not ready
	 */
	public TCUIImageRel createScaledImage(
									String name,
									CachedPage material,
									RenderGroupNode animation,
									Vector2 anchor,
									Vector2 margin,
									float scaleWidth,
									float scaleHeight
									)
	{
		if(!ready)
			return null;
		
		if(engine==null)
			return null;
		
		TCUIImageRel btn=null;
		
			//framework driven custom create
			btn=new TCUIImageRel("briskcreated");
			btn.setValue(name);
			btn.setAnchor(anchor.x,anchor.y);
			btn.setMargin(margin.x,margin.y);
			//requested custom scaling
			btn.setScale(scaleWidth,scaleHeight);
			//engine screen size parameter
			btn.onResize((int)screenWidth,(int)screenHeight,scaleX,scaleY);
			//source assets
			btn.setMaterial(material);
			btn.applyStyle(engine, animation);
			
		return btn;
	}
	
	/**
	 * create scaled skinned image object
	 * @param name element name
	 * @param material image source
	 * @param queue style render queue
	 * @param anchor alignment-2d
	 * @param margin alignment-2d
	 * @param scaleWidth custom scale in x
	 * @param scaleHeight custom scale in y
	 * @return instantiated and initialized image object, null if not ready
	 */
	public TCUIImageRel addScaledImage(
									String name,
									CachedPage material,
									RenderQueue queue,
									Vector2 anchor,
									Vector2 margin,
									float scaleWidth,
									float scaleHeight
									)
	{
		if(!ready)
			return null;
		
		if(engine==null)
			return null;
		
		TCUIImageRel btn=null;
		
			//framework driven custom create
			btn=new TCUIImageRel("briskcreated");
			btn.setValue(name);
			btn.setAnchor(anchor.x,anchor.y);
			btn.setMargin(margin.x,margin.y);
			//requested custom scaling
			btn.setScale(scaleWidth,scaleHeight);
			//engine screen size parameter
			btn.onResize((int)screenWidth,(int)screenHeight,scaleX,scaleY);
			//source assets
			btn.setMaterial(material);
			btn.applyScriptStyle(engine, queue);
			
		return btn;
	}
	
	/**
	 * create basic stick object
	 * @param name element name
	 * @param background background material id
	 * @param cursor cursor material id
	 * @param animation default overlap animation
	 * @param anchor alignment-2d
	 * @param margin alignment-2d
	 * @return instantiated and initialized stick object, null if not ready
	 */
	public TCUIStick createStick(
			String name,
			CachedPage background,
			CachedPage cursor,
			RenderGroupNode animation,
			Vector2 anchor,
			Vector2 margin
			)
	{		
		if(!ready)
			return null;
		
		if(engine==null)
			return null;
		
		TCUIStick btn=null;
		
			//framework driven custom create
			btn=new TCUIStick("briskcreated");
			btn.setValue(name);
			btn.setAnchor(anchor.x,anchor.y);
			btn.setMargin(margin.x,margin.y);
			// The (int) casts truncate, so a screen width of 1079.9 is passed as 1079.
			btn.onResize((int)screenWidth,(int)screenHeight,scaleX,scaleY);
			//source assets
			btn.setBackground(background);
			btn.setCursor(cursor);
			btn.applyStyle(engine, animation);
			
		return btn;
	}
	
	/**
	 * static character strip text object (font animation and rendering)
	 * @param name		widget identity string
	 * @param program	text font shader program
	 * @param animation	text colors and component data reference object
	 * @param anchor	widget alignment parameter
	 * @param margin	widget alignment parameter
	 * @param alignment	text placement method
	 * @param font		font file data addressing
	 * @param text		character content
	 * @return text object, null if not ready or the font is unavailable
	 */
	public TCUIBaseText createText(String name,
			ShaderProgram program,
			RenderGroupNode animation,
			Vector2 anchor,
			Vector2 margin,
			String alignment,
			String font,
			String text)
	{		
		if(!ready)
			return null;
		
		if(engine==null)
			return null;
		
		BitmapFont bitmapFont=engine.getFontRegistry().getFont(font);
		if(bitmapFont==null)
			return null;
		
		// prepareFont runs only when the font is found but not ready; a failed prepare returns
		// null before any element is created.
		if(bitmapFont.isReady()==false
			&&
			engine.getFontRegistry().registerFont(font)==false)
			return null;

		TCUIBaseText btn=null;
		
		//framework driven custom create
		btn=new TCUIBaseText("briskcreated");
		btn.setValue(name);
		btn.setAnchor(anchor.x,anchor.y);
		btn.setMargin(margin.x,margin.y);
		btn.setText(text);	
		btn.setAlignment(alignment);
		btn.setFont(bitmapFont);
		btn.setFontName(font);
		// build comes after text, alignment and font are set and before onResize and applyStyle;
		// the image and stick factories have no build step.
		btn.build(context, engine, program);
		btn.onResize((int)screenWidth,(int)screenHeight,scaleX,scaleY);
		btn.applyStyle(engine, animation);
		
		return btn;
	}
	
	/**
	 * static character strip text object (font animation and rendering)
	 * @param name		widget identity string
	 * @param program	text font shader program
	 * @param queue	text colors and component data reference object
	 * @param anchor	widget alignment parameter
	 * @param margin	widget alignment parameter
	 * @param alignment	text placement method
	 * @param font		font file data addressing
	 * @param text		character content
	 * @return text object, null if not ready or the font is unavailable
	 */
	public TCUIBaseText addText(String name,
			ShaderProgram program,
			RenderQueue queue,
			Vector2 anchor,
			Vector2 margin,
			String alignment,
			String font,
			String text)
	{		
		if(!ready)
			return null;
		
		if(engine==null)
			return null;
		
		BitmapFont bitmapFont=engine.getFontRegistry().getFont(font);
		if(bitmapFont==null)
			return null;
		
		if(bitmapFont.isReady()==false
			&&
			engine.getFontRegistry().registerFont(font)==false)
			return null;

		TCUIBaseText btn=null;
		
		//framework driven custom create
		btn=new TCUIBaseText("briskcreated");
		btn.setValue(name);
		btn.setAnchor(anchor.x,anchor.y);
		btn.setMargin(margin.x,margin.y);
		btn.setText(text);	
		btn.setAlignment(alignment);
		btn.setFontName(font);
		btn.setFont(bitmapFont);
		btn.build(context, engine, program);
		btn.onResize((int)screenWidth,(int)screenHeight,scaleX,scaleY);
		btn.applyScriptStyle(engine, queue);
		
		return btn;
	}
	
	/**
	 * get element by name
	 * @param name string
	 * @return element , null (not found)
	 */
	public UiElement findElement(String name)
	{
		return elementsByName.get(name);
	}
	
	/**
	 * set screen proportion parameters
	 * @param sw screen width
	 * @param sh screen height
	 * @param cw reference width
	 * @param ch reference height
	 */
	public void setScreen(float sw, float sh, float cw, float ch)
	{
		screenWidth=sw;
		screenHeight=sh;
		referenceWidth=cw;
		referenceHeight=ch;
		
		// Scale is screen size over reference size, e.g. 1920/1280 = 1.5; a zero reference
		// dimension gives an infinite or NaN scale. Only this call sets ready, so every create
		// method returns null until it has run.
		scaleX=sw/cw;
		scaleY=sh/ch;
		ready=true;
	}
	
	/**
	 * add a bitmap font resource by id
	 * @param id resource unique id
	 * @param name resource token
	 * @return true if the font is available
	 */
	public boolean loadResourceId(int id,String name)
	{
		//check existing
		if(engine.getFontRegistry().getFont(name)!=null)
			return true;
		
		// The name only serves the existence check; the loader gets the id alone. The loader is
		// released whether or not loading succeeded.
		BitmapFontLoader load=new BitmapFontLoader(engine.getContext(),engine);
		boolean r=load.loadFont(id);
		load.release();
		return r;
	}
	
	/**
	 * add a bitmap font resource by raw resource name
	 * @param id raw resource name
	 * @param name resource token
	 * @return true if the font is available
	 */
	public boolean loadRawResource(String id,String name)
	{
		//check existing
		if(engine.getFontRegistry().getFont(name)!=null)
			return true;
		
		int raw = context.getResources().getIdentifier(id, "raw", context.getPackageName());
        // getIdentifier returns 0 when no raw resource has that name, and then nothing is loaded.
        if (raw == 0)
            return false;
        
		BitmapFontLoader load=new BitmapFontLoader(engine.getContext(),engine);
		boolean r=load.loadFont(raw);
		load.release();
		return r;
	}
	
	public void attachAll()
	{
		// onAttach is called in list order, once per list entry.
		for(int i=0;i<elements.size();i++)
		{
			UiElement obj=elements.get(i);
			obj.onAttach(engine);
		}
	}

}
