package app.scene;

import android.content.Context;
import android.opengl.GLES20;

import app.config.CyririxEngine;

public class GlShaderManager extends ShaderManager
{

	public GlShaderManager(Context context, CyririxEngine engine) {
		super(context, engine);
	}

	/**
	 * Returns null when the tag is taken or compilation fails; on failure the tag is removed so a
	 * later call may reuse it.
	 */
	@Override
	public Shader compileFragmentShader(String tag, String source) {
		Shader frag = newFragmentShader(tag);
		if (frag==null) return null;
		if (!frag.compile(source)) {
			removeShader(tag);
			return null;
		}
		return frag;
	}

	@Override
	public ShaderProgram linkProgram(String tag, Shader vert, Shader frag) {
		ShaderProgram program = newProgram(tag);
		if (program==null) return null;
		if (!program.link(vert, frag)) {
			removeProgram(tag);
			return null;
		}
		return program;
	}

	@Override
	public Shader compileVertexShader(String tag, String source) {
		Shader vert = newVertexShader(tag);
		if (vert==null) return null;
		if (!vert.compile(source)) {
			removeShader(tag);
			return null;
		}
		return vert;
	}

	/**
	 * Vertex and fragment shaders share one tag lookup, so a taken tag of either kind makes this
	 * return null instead of replacing it.
	 */
	@Override
	public Shader newFragmentShader(String tag) {
		if (getShader(tag)!=null) return null;
		Shader shader=new FragmentShader2();
		shader.setSource(tag);
		addShader(shader);
		return shader;
	}

	@Override
	public ShaderProgram newProgram(String tag) {
		if (getProgram(tag)!=null) return null;
		ShaderProgram program=new CompiledShaderProgram();
		program.setSource(tag);
		addProgram(program);
		return program;
	}

	@Override
	public Shader newVertexShader(String tag) {
		if (getShader(tag)!=null) return null;
		Shader shader=new GlVertexShader();
		shader.setSource(tag);
		addShader(shader);
		return shader;
	}
	
	/**
	 * Compares by handle, so glUseProgram is skipped when a program with the same handle is
	 * current; a relinked program gets a new handle and is rebound.
	 */
	@Override
	public int useProgram(ShaderProgram program) 
	{
		if (currentProgram!=null){
			if (currentProgram.getHandle()!=program.getHandle()){
				GLES20.glUseProgram(program.getHandle());
				currentProgram=program;
				return program.getHandle();
			}
			return currentProgram.getHandle();
		}
		GLES20.glUseProgram(program.getHandle());
		currentProgram=program;

		return program.getHandle();

	}

}
