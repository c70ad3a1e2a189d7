package app.storage;

import app.config.ObjectTag;

import app.scene.ShaderProgram;

import gl.texture.ItemSet;

/**
 * Registered under its tag value. Owner and payload stay null until a PageStore create method
 * fills them.
 */
public class CachedPage extends ObjectTag {

	public ShaderProgram owner = null;
	public ItemSet payload = null;

	// The page's name (its tag value), as the OBJ loader calls it.
	public String getName() { return getValue(); }
}
