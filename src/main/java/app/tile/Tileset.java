/*
 * A plain holder for one tileset's description. loadImage only stores the image name, its size and
 * whether it is an asset. SpriteModel later uses these values to load the texture and to work out
 * the columns and texture steps.
 */
package app.tile;

/**
 * A tileset: the first tile id it covers, its tile size and the image the tiles are cut from.
 */
public class Tileset {
	public int firstGid;
	public String name;
	public int tileWidth, tileHeight;
	public String image;
	public int imageWidth, imageHeight;
	/** true when the image is an asset path, false when it is a drawable name */
	public boolean asset;

	public void setFirstGid(int firstGid) { this.firstGid = firstGid; }
	public void setName(String name) { this.name = name; }

	public void setTileSize(int width, int height) {
		tileWidth = width;
		tileHeight = height;
	}

	/**
	 * Names the tileset's image, a drawable by its name; the texture is loaded with the map's model.
	 */
	public void loadImage(String image, int width, int height) {
		// Delegates with false, so the name is treated as a drawable.
		loadImage(image, width, height, false);
	}

	/**
	 * Names the tileset's image, an asset path when asset is true.
	 */
	public void loadImage(String image, int width, int height, boolean asset) {
		// imageWidth and imageHeight must be the image's real pixel size, because SpriteModel
		// divides the tile size by them to get each tile's share of the texture.
		this.image = image;
		imageWidth = width;
		imageHeight = height;
		this.asset = asset;
	}
}
