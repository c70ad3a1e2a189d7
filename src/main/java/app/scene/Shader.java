package app.scene;

import app.config.ObjectTag;

/**
 * GL Shader Object
 */
public abstract class Shader extends ObjectTag {
	/**
	 * handle stays 0 until a subclass's successful compile stores the GL shader id.
	 */
	public int handle;
	public String source = null;
	/**
	 * Set only on a successful compile. A failed compile leaves it and handle as they were.
	 */
	public boolean compiled = false;
	
	/**
	 * 
	 * @return true if the shader source was compiled successfully
	 */
	public boolean isCompiled(){
		return compiled;
	}
	
	/**
	 * 
	 * @return the GL implementation handle for this shader
	 */
	public int getHandle(){
		return handle;
	}
	
    /**
     * Compiles the shader.
     *
     * @param source The source code in the form of a string.
     * @return true if the compilation was successful, false otherwise.
     */
    public abstract boolean compile(String source);
    
    /**
     * Recompiles the shader.
     *
     * @return true if recompilation was successful, false otherwise.
     */
    public abstract boolean recompile();

}
