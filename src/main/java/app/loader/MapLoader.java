/*
 * Reads a tile map XML document, from an asset folder or a raw resource, into the map field, and
 * wraps it in a render node that carries a sprite model. The parse methods walk the document with
 * a pull parser. A map tag builds a TileMap, and tilesets, images, layers and tile ids attach to
 * it in the order their tags appear, so document order matters. The load methods call a parse
 * method first and set up the model only when it returns true. They then attach the node to either
 * a group node or a render queue. A parse that meets a map tag replaces whatever an earlier load
 * left in the field.
 */
package app.loader;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import app.render.RenderGroupNode;
import app.config.CyririxEngine;
import app.render.RenderNode;
import app.render.RenderQueue;
import app.scene.ShaderProgram;
import app.sprite.SpriteModel;
import app.tile.TileLayer;
import app.tile.TileMap;
import app.tile.Tileset;

public class MapLoader extends FontLoaderBase {

	public Rect bounds = null;
	/**
	 * Holds the map from the most recent parse. It is not cleared on failure, so a parse that
	 * throws midway leaves a partly filled map here.
	 */
	public TileMap map = null;
	
	public MapLoader( Context context, CyririxEngine engine ) {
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
		// Clears the last parsed map after the base release runs, so a later load starts from
		// null.
		map = null;
	}

	/**
	 * Returns null without touching the group when the asset cannot be opened or parsed. Otherwise
	 * the model is set up from the freshly parsed map, which is why the parse must come first.
	 */
	public RenderNode loadAsset(String folder, String file, ShaderProgram shader, RenderGroupNode animation, int width, int height) {

		if (! parseAssetMap(folder, file) )
			return null;

		// create the node
		RenderNode node = new RenderNode();
		
		// add a model
		SpriteModel map_model = new SpriteModel();
		map_model.setup(map, engine, shader);
		node.setModel( map_model );
		
		// add animation
		animation.addNode( node );

		return node;
	}

	/**
	 * Same flow as loadAsset, but the finished node goes into a render queue instead of a group
	 * node.
	 */
	public RenderNode loadAssetWith(String folder, String file, ShaderProgram shader, RenderQueue queue, int width, int height) {

		if( ! parseAssetMap(folder, file) )
			return null;

		// create the node
		RenderNode node = new RenderNode();

		// add a model
		SpriteModel map_model = new SpriteModel();
		map_model.setup(map, engine, shader);
		node.setModel( map_model );

		// add to queue
		queue.add( node );

		return node;
	}
	
	/**
	 * Returns false when the path folder/file cannot be opened, and also when parsing throws. A
	 * missing attribute makes getAttributeValue return null and Integer.parseInt then throws, as
	 * it does on a non-numeric value.
	 */
	public boolean parseAssetMap(String folder, String file) {
		// open asset
		InputStream inputStream;
		try {
			inputStream = context.getAssets().open( folder + "/" + file);
		} catch (Exception e) {
			return false;
		}

		try {
			//set up pull parser
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			pullParserFactory.setNamespaceAware(false);
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput( new InputStreamReader(inputStream) );
			
			// parse xml
			TileLayer layer = null;
			Tileset tileset = null;
			// The loop handles one event per pass and advances with next at the bottom until the
			// end of the document; only start tags do any work.
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					//do nothing, yet
					break;
					
				case XmlPullParser.START_TAG:
					String tag = parser.getName();

					// Tag names match case-insensitively. The map tag must come before any tileset
					// or layer, because those branches add to the map field. Without it they
					// attach to a map left by an earlier load, or throw on null and the parse
					// returns false.
					if (tag.equalsIgnoreCase("map")) {
						// map
						map = new TileMap();
						map.setSize(
								Integer.parseInt(parser.getAttributeValue("", "width")),
								Integer.parseInt(parser.getAttributeValue("", "height")));
						map.setTileSize(
								Integer.parseInt(parser.getAttributeValue("", "tilewidth")),
								Integer.parseInt(parser.getAttributeValue("", "tileheight")));
					} else if (tag.equalsIgnoreCase("tileset")) {
						// tileset
						tileset = new Tileset();
						// The newest tileset stays in a local so that following image tags load
						// into it; an image tag before any tileset throws and ends the parse with
						// false.
						map.addTileset( tileset );
						tileset.setFirstGid( Integer.parseInt(parser.getAttributeValue("", "firstgid")) );
						tileset.setName( parser.getAttributeValue("", "name") );
						tileset.setTileSize(
								Integer.parseInt(parser.getAttributeValue("", "tilewidth")),
								Integer.parseInt(parser.getAttributeValue("", "tileheight")));
					} else if (tag.equalsIgnoreCase("image")) {
						// image
						tileset.loadImage(
								folder +"/"+  fileName(parser.getAttributeValue("", "source")),
								Integer.parseInt(parser.getAttributeValue("", "width")),
								Integer.parseInt(parser.getAttributeValue("", "height")),
								true );
					} else if (tag.equalsIgnoreCase("layer")) {
						// layer
						layer = new TileLayer();
						// Each layer tag starts a new current layer, and later tile tags append
						// their gid values to it in document order; a tile tag before any layer
						// throws.
						map.addLayer( layer );
						layer.setName( parser.getAttributeValue("", "name") );
						layer.setSize(
								Integer.parseInt(parser.getAttributeValue("", "width")),
								Integer.parseInt(parser.getAttributeValue("", "height")));
					} else if (tag.equalsIgnoreCase("tile")) {
						// tile
						layer.addTile( Integer.parseInt(parser.getAttributeValue("", "gid")) );
					}
					break;
						
				case XmlPullParser.END_TAG:
					// nothing, yet
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			// Any exception in the loop, including parser errors from next, ends the parse here
			// with false.
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Raw-resource counterpart of loadAsset: the map comes from a resource id instead of an asset
	 * path.
	 */
	public RenderNode loadRaw(int resource, ShaderProgram shader, RenderGroupNode animation, int width, int height) {
		if ( ! parseRawMap(resource) )
			return null;

		// create the node
		RenderNode node = new RenderNode();

		// add a model
		SpriteModel map_model = new SpriteModel();
		map_model.setup(map, engine, shader);
		node.setModel( map_model );

		// add animation
		animation.addNode( node );

		return node;
	}

	/**
	 * Raw-resource counterpart of loadAssetWith, adding the node to the queue.
	 */
	public RenderNode loadRawWith(int resource, ShaderProgram shader, RenderQueue queue, int width, int height) {
		if( ! parseRawMap(resource) )
			return null;

		// create the node
		RenderNode node = new RenderNode();

		// add a model
		SpriteModel map_model = new SpriteModel();
		map_model.setup(map, engine, shader);
		node.setModel( map_model );

		// add to queue
		queue.add( node );

		return node;
	}

	/**
	 * Parses like parseAssetMap, with two differences. Opening the raw resource sits outside the
	 * try, so a bad resource id throws to the caller instead of returning false. Image sources go
	 * through baseName, which keeps the file name without its extension rather than prefixing the
	 * folder.
	 */
	public boolean parseRawMap(int resource) {
		// open raw resource
		InputStream inputStream;
		inputStream = context.getResources().openRawResource( resource );
		try {
			//set up pull parser
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			pullParserFactory.setNamespaceAware(false);
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput( new InputStreamReader(inputStream) );

			// parse xml
			TileLayer layer = null;
			Tileset tileset = null;
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					//do nothing, yet
					break;

				case XmlPullParser.START_TAG:
					String tag = parser.getName();

					if (tag.equalsIgnoreCase("map")) {
						// map
						map = new TileMap();
						map.setSize(
								Integer.parseInt(parser.getAttributeValue("", "width")),
								Integer.parseInt(parser.getAttributeValue("", "height")));
						map.setTileSize(
								Integer.parseInt(parser.getAttributeValue("", "tilewidth")),
								Integer.parseInt(parser.getAttributeValue("", "tileheight")));
					} else if (tag.equalsIgnoreCase("tileset")) {
						// tileset
						tileset = new Tileset();
						map.addTileset( tileset );
						tileset.setFirstGid( Integer.parseInt(parser.getAttributeValue("", "firstgid")) );
						tileset.setName( parser.getAttributeValue("", "name") );
						tileset.setTileSize(
								Integer.parseInt(parser.getAttributeValue("", "tilewidth")),
								Integer.parseInt(parser.getAttributeValue("", "tileheight")));
					} else if (tag.equalsIgnoreCase("image")) {
						// image
						tileset.loadImage(
								baseName(parser.getAttributeValue("", "source")),
								Integer.parseInt(parser.getAttributeValue("", "width")),
								Integer.parseInt(parser.getAttributeValue("", "height")));
					} else if (tag.equalsIgnoreCase("layer")) {
						// layer
						layer = new TileLayer();
						map.addLayer( layer );
						layer.setName( parser.getAttributeValue("", "name") );
						layer.setSize(
								Integer.parseInt(parser.getAttributeValue("", "width")),
								Integer.parseInt(parser.getAttributeValue("", "height")));
					} else if (tag.equalsIgnoreCase("tile")) {
						// tile
						layer.addTile( Integer.parseInt(parser.getAttributeValue("", "gid")) );
					}
					break;

				case XmlPullParser.END_TAG:
					// nothing, yet
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Keeps the last path segment, splitting on backslashes first and on forward slashes only when
	 * no backslash is present. For example, "tiles/grass.png" has no backslash, so the second
	 * split gives "grass.png". By contrast, "a\b/c.png" splits only on the backslash and returns
	 * "b/c.png".
	 */
	public String fileName( String path ) {
		String base;
		
		// The regex "\\\\" matches one literal backslash.
		String[] paths = path.split("\\\\");
		if( paths.length == 1 )
			paths = path.split("/");
		
		base = paths[paths.length-1];
		
		return base;
	}
	
	/**
	 * Picks the segment the same way as fileName, then cuts at the first dot, so
	 * "tiles/grass.tile.png" gives "grass". The result is also logged at error level under the tag
	 * FILE.
	 */
	public String baseName( String path ) {
		String[] paths = path.split("\\\\");
		if( paths.length == 1 )
			paths = path.split("/");
		
		String[] files = paths[paths.length-1].split("\\.");
		Log.e("FILE", files[0]);
		return files[0];
	}
}
