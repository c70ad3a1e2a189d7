/*
 * Turns a tile map into a single mesh. setup first counts the tiles that belong to the first
 * tileset and sizes the vertex and index buffers for exactly that many quads. It then writes six
 * vertices (two triangles) per tile, each with a position and texture coordinates. Layers go into
 * the same mesh in list order. Tiles whose id is below the tileset's first id are left out of both
 * the count and the geometry.
 */
package app.sprite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.config.CyririxEngine;
import app.mesh.Mesh;
import app.mesh.MeshPart;
import app.model.MeshObject;
import app.scene.ShaderProgram;
import app.tile.TileLayer;
import app.tile.TileMap;
import app.tile.Tileset;
import gl.texture.Texture;

/**
 * Draws a tile map: one textured quad per tile of every layer, cut from the image of the map's
 * first tileset. Tile (0,0) is the top-left cell; y grows upward, one tile size per cell.
 */
public class SpriteModel extends MeshObject {
	public TileMap map = null;

	/**
	 * Builds the quads and the material of the map (one per image, found again when another map
	 * uses it); the material stays null when the tileset's image cannot be loaded.
	 */
	public void setup(TileMap map, CyririxEngine engine, ShaderProgram program) {
		this.map = map;
		// Only the first tileset is read, so map.tilesets must not be empty.
		Tileset tileset = map.tilesets.get(0);

		// The texture cache is tried first. On a miss the image is loaded as an asset or as a
		// drawable, with the image name passed for both arguments.
		Texture texture = engine.getTextureCache().get(tileset.image);
		if (texture == null)
			texture = tileset.asset ? engine.getTextureCache().loadTextureFromAssets(tileset.image, tileset.image)
					: engine.getTextureCache().loadDrawable(tileset.image, tileset.image);
		if (texture != null)
			setMaterial(engine.getMaterialManager().loadPage(program, tileset.image));

		// Counting first lets the buffers be sized exactly: tiles * 6 vertices of getVertexSize()
		// units each, and tiles * 6 short indices of 2 bytes each.
		int tiles = 0;
		for (TileLayer layer : map.layers)
			for (int gid : layer.tiles)
				if (gid >= tileset.firstGid)
					tiles++;

		MeshPart part = engine.getMeshFactory().createMesh(tileset.name + "_MAP");
		Mesh mesh = part.getGeometry();
		mesh.getAttributes().addAttribute("V", 1, 4, 3);
		mesh.getAttributes().addAttribute("T", 4, 4, 2);
		mesh.getVertexBuilder().allocate(tiles * 6 * mesh.getAttributes().getVertexSize());
		mesh.indexBuffer = ByteBuffer.allocateDirect(tiles * 6 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();

		// Clamped to at least one column, so the modulo and division below never divide by zero
		// when the image is narrower than a tile. Example: a 128-pixel-wide image of 32-pixel
		// tiles gives 4 columns and tu = 0.25. Local id 5 then sits at column 1, row 1, so u =
		// 0.25 and v = 1 * tv.
		int columns = Math.max(1, tileset.imageWidth / tileset.tileWidth);
		float tu = (float) tileset.tileWidth / tileset.imageWidth;
		float tv = (float) tileset.tileHeight / tileset.imageHeight;
		// Six (x, y) corner pairs in the unit square. They form the triangles (0,1),(0,0),(1,1)
		// and (0,0),(1,0),(1,1).
		float[] corners = { 0, 1, 0, 0, 1, 1, 0, 0, 1, 0, 1, 1 };
		short quad = 0;
		for (TileLayer layer : map.layers) {
			for (int cell = 0; cell < layer.tiles.size(); cell++) {
				int local = layer.tiles.get(cell) - tileset.firstGid;
				if (local < 0)
					continue;
				float x = (cell % layer.width) * map.tileWidth;
				// Rows are flipped because cell index 0 is the top-left cell. For a layer 10 cells
				// tall, the first row gets y = 9 * tileHeight and the last row gets y = 0.
				float y = (layer.height - 1 - cell / layer.width) * map.tileHeight;
				float u = (local % columns) * tu;
				float v = (local / columns) * tv;
				for (int k = 0; k < 6; k++) {
					mesh.getVertexBuilder().put(x + corners[k * 2] * map.tileWidth);
					mesh.getVertexBuilder().put(y + corners[k * 2 + 1] * map.tileHeight);
					mesh.getVertexBuilder().put(0.0f);
					mesh.getVertexBuilder().put(u + corners[k * 2] * tu);
					// v is inverted against the corner's y: a top corner (y 1) samples v itself
					// and a bottom corner samples v + tv, so the quad shows the tile's image cell
					// upright.
					mesh.getVertexBuilder().put(v + (1 - corners[k * 2 + 1]) * tv);
					// Indices simply count vertices in order, so quad n uses 6n to 6n+5 and no
					// vertex is shared between triangles.
					mesh.indexBuffer.put((short) (quad * 6 + k));
				}
				quad++;
			}
		}
		mesh.getVertexBuilder().finish();
		// Rewinds the index buffer after the puts so that build reads it from the start.
		mesh.indexBuffer.position(0);
		mesh.build();
		setMesh(part);
	}
}
