package app.scene;

import java.util.ArrayList;

/**
 * Holds values for uniform variables used by a shader
 */
public abstract class UniformSource {
	
	/**
	 * ShaderProgram.applyUniforms reads both flags. Pending but not loaded skips the upload, and
	 * after an upload pending becomes the inverse of loaded.
	 */
	public boolean pending = false;
	public boolean loaded = false;
	
	/**
	 * 
	 * @return the loaded status of the source
	 */
	public boolean isLoaded(){
		return loaded;
	}
	
	/**
	 * 
	 * @return the pending status of the source
	 */
	public boolean isPending(){
		return pending;
	}
	
	/**
	 * sets the loaded status for the source
	 * @param l the new loaded status
	 */
	public void setLoaded(boolean l){
		loaded = l;
	}
	
	/**
	 * sets the pending status for the source
	 * @param p the new pending status
	 */
	public void setPending(boolean p){
		pending = p;
		
	}
	
	/**
	 * 
	 * @return a reference to the stored uniforms list
	 */
	public abstract ArrayList<Uniform> getUniforms();	
}
