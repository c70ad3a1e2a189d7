/*
 * Builds a list of UI elements from an XML layout held in a raw resource, creating each one by
 * reflection from the class attribute of its widget tag. A QWidget tag becomes no element. Instead
 * it hands the parser to readWidgetGeometry, which copies the layout geometry into the bounds
 * field through readGeometry and stops on the next widget tag. After parsing, each collected
 * element is resized by the ratio of the target size to bounds, built, and then styled against a
 * group node or a render queue.
 */
package app.loader;

import android.content.Context;
import android.graphics.Rect;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import app.render.RenderGroupNode;
import app.config.CyririxEngine;
import app.render.RenderQueue;
import app.scene.ShaderProgram;
import app.widget.UiElement;

public class WidgetLoader extends FontLoaderBase {

	/**
	 * Reference layout size, 800 by 480 unless a QWidget geometry overwrites it; then right holds
	 * the layout width and bottom its height. The field outlives a call, so geometry read by one
	 * load still scales the next load if that layout has none.
	 */
	public Rect bounds = null;
	
	public WidgetLoader( Context context, CyririxEngine engine ) {
		super( context, engine );
		bounds = new Rect();
		bounds.left = 0;
		bounds.top = 0;
		bounds.right = 800;
		bounds.bottom = 480;
	}

	@Override
	public void release() {
		super.release();
	}
	
	/**
	 * Parse errors are printed and end the scan, but elements collected before the error are still
	 * resized, built, styled and returned.
	 */
	public ArrayList<UiElement> loadWidgets(int resource, ShaderProgram shader, RenderGroupNode animation, int width, int height) {

		// open raw resource
		InputStream inputStream;
		inputStream = context.getResources().openRawResource( resource );
		ArrayList<UiElement> elements = new ArrayList<UiElement>();

			try {
				//set up pull parser
				XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
				pullParserFactory.setNamespaceAware(false);
				XmlPullParser parser = pullParserFactory.newPullParser();
				parser.setInput( new InputStreamReader(inputStream) );

				// parse xml
				int eventType = parser.getEventType();
				boolean found = false;

				// find our element
				while (eventType != XmlPullParser.END_DOCUMENT) {
			
					// found means the parser already sits on an event not yet handled, so the
					// bottom of the loop must not step past it.
					found = false;
					switch(eventType) {
					case XmlPullParser.START_TAG:
						if (parser.getName().equals("widget")) {
							String widget_class = parser.getAttributeValue(null, "class");
							String name = parser.getAttributeValue(null, "name");

							// Stepping once before readWidgetGeometry keeps it from stopping on
							// this same widget tag. It returns on the next widget start tag, which
							// the next pass handles because found skips the extra next. A missing
							// class attribute makes compareTo throw and ends the scan.
							if( widget_class.compareTo("QWidget") ==  0 ) {
								// read widget geometry, parser is left on the next event
								eventType = parser.next();
								readWidgetGeometry( parser );
								eventType = parser.getEventType();
								found = true;
								break;
							}

							// A class name that cannot be found or instantiated gives null and the
							// widget is skipped; an element is kept only when its own parseElement
							// accepts the markup that follows.
							UiElement element = createWidget(widget_class);
							if( null != element ) {
								element.setName(name);
								if( element.parseElement(parser) )
									elements.add( element );
							}
						}
					default:
						break;
					}
					
					if( !found )
						eventType = parser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// For example, a 1280 by 720 target against the default 800 by 480 gives scaleX 1.6
			// and scaleY 1.5.
			float scaleX = (float)width / (float)bounds.right;
			float scaleY =(float)height / (float)bounds.bottom;
			
			for( int i = 0; i < elements.size(); ++i ) {
				UiElement element = elements.get(i);
				element.onResize(width, height, scaleX, scaleY);
				element.build(context, engine, shader);
				element.applyStyle(engine, animation);
			}
			
		return elements;
	}
	
	/**
	 * Same parse as loadWidgets; only styling differs, using applyScriptStyle with the queue
	 * instead of applyStyle with a group node.
	 */
	public ArrayList<UiElement> loadWidgetsWith(int resource, ShaderProgram shader, RenderQueue queue, int width, int height) {

		// open raw resource
		InputStream inputStream;
		inputStream = context.getResources().openRawResource( resource );
		ArrayList<UiElement> elements = new ArrayList<UiElement>();

			try {
				//set up pull parser
				XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
				pullParserFactory.setNamespaceAware(false);
				XmlPullParser parser = pullParserFactory.newPullParser();
				parser.setInput( new InputStreamReader(inputStream) );

				// parse xml
				int eventType = parser.getEventType();
				boolean found = false;

				// find our element
				while (eventType != XmlPullParser.END_DOCUMENT) {

					found = false;
					switch(eventType) {
						case XmlPullParser.START_TAG:
							if (parser.getName().equals("widget")) {
								String widget_class = parser.getAttributeValue(null, "class");
								String name = parser.getAttributeValue(null, "name");

								if( widget_class.compareTo("QWidget") ==  0 ) {
									// read widget geometry, parser is left on the next event
									eventType = parser.next();
									readWidgetGeometry( parser );
									eventType = parser.getEventType();
									found = true;
									break;
								}

								UiElement element = createWidget(widget_class);
								if( null != element ) {
									element.setName(name);
									if( element.parseElement(parser) )
										elements.add( element );
								}
							}
						default:
							break;
					}

					if( !found )
						eventType = parser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		float scaleX = (float)width / (float)bounds.right;
		float scaleY =(float)height / (float)bounds.bottom;

		for( int i = 0; i < elements.size(); ++i ) {
			UiElement element = elements.get(i);
			element.onResize(width, height, scaleX, scaleY);
			element.build(context, engine, shader);
			element.applyScriptStyle(engine, queue);
		}

		return elements;
	}

	/**
	 * Needs a public constructor taking one String, called with "reflected". A missing
	 * constructor, one that throws, or an instance that is not a UiElement all give null.
	 */
	public final UiElement instantiate(Class clazz) {
	    Object instance;
	    try {
	        instance = clazz.getConstructor(String.class).newInstance("reflected");
	    }catch (Exception ignore){
	        return null;
	    }
	
	    if(instance instanceof UiElement)
	        return (UiElement)instance;
	    else
	        return null;
	} 

	/**
	 * Resolves the simple name inside a fixed elements package through the context's class loader;
	 * an unknown name gives null instead of an exception.
	 */
	public final Class findWidgetClass(String className) {
		Class<?> clazz = null;
		ClassLoader loader = context.getClassLoader();
		try {
			clazz = loader.loadClass("net.garvilia.cyririx.ui.elements."+className);
		} catch (ClassNotFoundException e) {
			clazz = null;
		}
		
		return clazz;
	}

	public final UiElement createWidget(String widget_class) {
		Class<?> clazz = findWidgetClass(widget_class);
		UiElement element = null;
		if( null != clazz ) {
			element = instantiate( clazz );
		}
		return element;
	}

	/**
	 * Scans forward from the current event, putting integer text from x, y, width and height tags
	 * into left, top, right and bottom. Returns true on the closing property tag, and false at end
	 * of document or when a value fails to parse. Fields set before a failure keep their values.
	 */
	public final boolean readGeometry(XmlPullParser parser, Rect bounds) {
		try {
			int eventType = parser.getEventType();
			int type = -1;
			
			while( eventType != XmlPullParser.END_DOCUMENT ) {
				type = -1;
				switch( eventType ) {
				case XmlPullParser.START_TAG:
					if( parser.getName().equals("x") )
						type = 0;
					else if( parser.getName().equals("y") )
						type = 1;
					else if( parser.getName().equals("width") )
						type = 2;
					else if( parser.getName().equals("height") )
						type = 3;

					if( type != -1 ) {
						// nextText leaves the parser on the value's closing tag, which the next
						// call then steps past.
						int value = Integer.parseInt( parser.nextText() );
						switch( type ) {
						case 0: bounds.left = value; break;
						case 1: bounds.top = value; break;
						case 2: bounds.right = value; break;
						case 3: bounds.bottom = value; break;
						}	
					}
					break;
				case XmlPullParser.END_TAG:
					if( parser.getName().equals("property") )
						return true;
					break;
				default:
					break;
				}

				eventType = parser.next();
			}

		} catch( Exception e ) {
			return false;
		}

		return false;
	}

	/**
	 * Returns true at the next widget start tag and leaves the parser on it for the caller. Only a
	 * property named geometry is read, into the bounds field; a property without a name attribute
	 * throws and gives false.
	 */
	public final boolean readWidgetGeometry(XmlPullParser parser) {
		try {
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch(eventType) {
				case XmlPullParser.START_TAG:
					if( parser.getName().equals("widget") ) {
						return true;
					}
					if (parser.getName().equals("property")) {
						String name = parser.getAttributeValue(null, "name");
						if( name.equals("geometry") )
							readGeometry( parser, bounds );
					}
				default:
					break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			return false;
		}

		return false;
	}
}
