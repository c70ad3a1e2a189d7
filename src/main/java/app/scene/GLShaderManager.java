package app.scene;

import android.content.Context;
import android.opengl.GLES20;

import app.config.CyririxEngine;

/**
 * Class that manages shaders
 */
public class GLShaderManager extends ShaderManager{

	
	public GLShaderManager(Context context, CyririxEngine engine) {
		super(context, engine);

	}

	@Override
	public Shader newFragmentShader(String key) {
		// Returns null when the key is already taken, so an existing shader is never replaced and
		// the compile methods also return null.
		if (getShader(key) != null){
			return null;
		}
		Shader shader = new FragmentShader();
		shader.setValue(key);
		// applyTag registers the new shader under key before it is compiled.
		applyTag(shader);
		return shader;
	}

	@Override
	public Shader newVertexShader(String key) {
		if (getShader(key) != null){
			return null;
		}
		Shader shader = new VertexShader();
		shader.setValue(key);
		applyTag(shader);
		return shader;
	}

	@Override
	public ShaderProgram newProgram(String key) {
		if (getProgram(key) != null){
			return null;
		}
		ShaderProgram program = new BufferedShaderProgram();
		program.setValue(key);
		applyTag(program);
		return program;
	}

	/**
	 * creates a new FragmentShader, compiles it and adds it to the shaders list.  if successful
	 * returns the fragment shader.  otherwise, returns null
	 */
	@Override
	public Shader compileFragmentShader(String key, String source) {
		Shader shader = newFragmentShader(key);
		if (shader == null){
			return null;
		}
		if (shader.compile(source)){
			return shader;
		} else {
			// A failed compile removes the registration so the key can be used again.
			removeShader(key);
			return null;
		}
	}

	/**
	 * creates a new VertexShader, compiles it and adds it to the shaders list.  if successful
	 * returns the vertex shader.  otherwise, returns null
	 */
	@Override
	public Shader compileVertexShader(String key, String source) {
		Shader shader = newVertexShader(key);
		if (shader == null){
			return null;
		}
		if (shader.compile(source)){
			return shader;
		} else {
			removeShader(key);
			return null;
		}
	}
	
	@Override
	public ShaderProgram linkProgram(String key,  Shader vert, Shader frag){
		ShaderProgram program = newProgram(key);
		if (program == null){
			return null;
		}
		if (program.link(vert, frag)){
			return program;
		} else {
			// A failed link is unregistered the same way, freeing the key.
			removeProgram(key);
			return null;
		}
	}

	/**
	 * glUseProgram is skipped when the handle equals the current program's. Handles are compared,
	 * not object identity, and after clearCurrentProgram the next call always issues it.
	 */
	@Override
	public int useProgram(ShaderProgram program) {
		if (currentProgram != null){
			if (currentProgram.getHandle() == program.getHandle()){
				return currentProgram.getHandle();
			} else {
				GLES20.glUseProgram(program.getHandle());
				currentProgram = program;
				return currentProgram.getHandle();
			}
		} else {
			GLES20.glUseProgram(program.getHandle());
			currentProgram = program;
			return currentProgram.getHandle();
		}

	}


	
}
