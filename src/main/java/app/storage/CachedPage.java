/*
 * Ties a shader program to an item set; both start null.
 */
package app.storage;

import app.config.ObjectTag;

import app.scene.ShaderProgram;

import gl.texture.ItemSet;

public class CachedPage extends ObjectTag {

	public ShaderProgram owner = null;
	public ItemSet payload = null;
}
