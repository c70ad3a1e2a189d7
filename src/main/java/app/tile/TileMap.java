/*
 * A plain holder for the map's grid size, its tile size in pixels, and its tilesets and layers in
 * the order they are added. SpriteModel places each cell using tileWidth and tileHeight from here,
 * not the tileset's own tile size.
 */
package app.tile;

import java.util.ArrayList;

/**
 * A tile map: its size in tiles, the tile size in pixels, its tilesets and layers.
 */
public class TileMap {
	public int width, height;
	public int tileWidth, tileHeight;
	public ArrayList<Tileset> tilesets = new ArrayList<Tileset>();
	public ArrayList<TileLayer> layers = new ArrayList<TileLayer>();

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setTileSize(int width, int height) {
		tileWidth = width;
		tileHeight = height;
	}

	public void addTileset(Tileset tileset) { tilesets.add(tileset); }
	public void addLayer(TileLayer layer) { layers.add(layer); }
}
