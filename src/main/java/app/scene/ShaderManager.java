package app.scene;

import android.content.Context;

import app.config.ObjectTag;
import app.config.CyririxComponent;
import app.config.CyririxEngine;

import java.util.HashMap;

/**
 * Class that manages shaders
 */
public abstract class ShaderManager extends CyririxComponent{

	
	public ShaderManager(Context context, CyririxEngine engine) {
		super(context, engine);
		
		shaders = new HashMap<String,Shader>();
		programs = new HashMap<String,ShaderProgram>();
	}
	
	public static final String TAG = "d";
	
	public HashMap<String,Shader> shaders = null;
	public HashMap<String,ShaderProgram> programs = null;
	public ShaderProgram currentProgram = null;

	
	/**
	 * adds a shader to the available shaders
	 * @param key
	 * @param shader
	 */
	public void putShader(String key, Shader shader){
		shaders.put(key, shader);
	}
	/**
	 * adds a ShaderProgram to the available programs 
	 * @param key
	 * @param program
	 */
	public void putProgram(String key, final ShaderProgram program){
		programs.put(key, program);
	}

	public Shader getShader(String name){
		return shaders.get(name);
	}
	
	public ShaderProgram getProgram(String name){
		return programs.get(name);
	}
	
	/**
	 * The factory methods here all return null, so createProgram yields null unless a subclass
	 * overrides them.
	 */
	public Shader newFragmentShader(String key){
		return null;
	}
	public Shader newVertexShader(String key){
		return null;
	}
	public ShaderProgram newProgram(String key){
		return null;
	}
	public Shader compileFragmentShader(String key, String source){
		return null;
	}
	public Shader compileVertexShader(String key, String source){
		return null;
	}
	public ShaderProgram linkProgram(String key, Shader vert, Shader frag){
		return null;
	}
	
	/**
	 * Shaders are registered under derived keys, e.g. "sky" gives "sky_vert" and "sky_frag". A
	 * failed compile gives null and unregisters the other shader, so the key can be tried again.
	 */
	public ShaderProgram createProgram(String key, String vertSource, String fragSource){
		final String vs = key +"_vert";
		final String fs = key +"_frag";
		
		final Shader v = compileVertexShader(vs, vertSource);
		final Shader f = compileFragmentShader(fs, fragSource);
		if (v == null || f == null){
			if (v != null) removeShader(vs);
			if (f != null) removeShader(fs);
			return null;
		}
		return linkProgram(key, v, f);
	}
	
	/**
	 * The results of validate are not collected.
	 */
	public void validateAll(){
		for(ShaderProgram p : programs.values()){
			p.validate();
		}
	}

	
	public abstract int useProgram(ShaderProgram program);
	
	/**
	 * remove shader by key
	 * @param key
	 * @return true if a shader was removed
	 */
	public boolean removeShader(String key){
		return (shaders.remove(key) != null);
	}
	
	/**
	 * remove program by key
	 * @param key
	 * @return true if a program was removed
	 */
	public boolean removeProgram(String key){
		return (programs.remove(key) != null);
	}

	public void clearCurrentProgram() {
		currentProgram = null;
	}
	
	
	/**
	 * Registers by tag.getValue(), dispatching on the runtime class. put replaces any entry with
	 * the same key, and other tag types are ignored.
	 */
	@Override
	public void applyTag(ObjectTag tag) {
		Class c  = tag.getClass();
		if (Shader.class.isAssignableFrom(c)){
			putShader(tag.getValue(), (Shader) tag);
		} else if (ShaderProgram.class.isAssignableFrom(c)){
			putProgram(tag.getValue(), (ShaderProgram) tag);
		}	
		
	}
	/**
	 * After reset both maps are null, so put, get, remove and validateAll throw
	 * NullPointerException on this instance.
	 */
	@Override
	public void reset() {
		super.reset();
		//dereference and dispose
		shaders.clear();
		shaders = null;
		programs.clear();
		programs = null;
		
	}


	@Override
	public void start() {
	}
	@Override
	public void stop() {
	}



}
