/*
 * A plain holder that a loader fills. setSize records the grid, and addTile appends ids row by
 * row, so in a layer 4 cells wide, cell (2,1) is at index 1*4+2 = 6.
 */
package app.tile;

import java.util.ArrayList;

/**
 * One layer of a tile map: a tile id (gid, 0 for none) per cell, row by row.
 */
public class TileLayer {
	public String name;
	public int width, height;
	public ArrayList<Integer> tiles = new ArrayList<Integer>();

	public void setName(String name) { this.name = name; }

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void addTile(int gid) { tiles.add(gid); }
}
