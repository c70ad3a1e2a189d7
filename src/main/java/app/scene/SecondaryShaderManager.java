/*
 * Overrides the three factory methods so that each builds this module set's own shader or program
 * class. Each one tags the new object with the requested name and then passes it to applyTag. A
 * name that is already in use yields null rather than a replacement.
 */
package app.scene;

import android.content.Context;

import app.config.CyririxEngine;

/**
 * Shader manager of the engine's second (GLES 3) module set: the same rules as GLShaderManager,
 * made of FragmentShader2, GlVertexShader and CompiledShaderProgram.
 */
public class SecondaryShaderManager extends GLShaderManager {

	public SecondaryShaderManager(Context context, CyririxEngine engine) {
		super(context, engine);
	}

	/**
	 * Vertex and fragment shaders share one tag lookup, so a taken tag of either kind makes this
	 * return null instead of replacing it.
	 */
	@Override
	public Shader newFragmentShader(String tag) {
		if (getShader(tag)!=null) return null;
		Shader shader=new FragmentShader2();
		shader.setValue(tag);
		// setValue runs before applyTag, so applyTag sees the object already carrying its tag.
		applyTag(shader);
		return shader;
	}

	@Override
	public ShaderProgram newProgram(String tag) {
		// Programs are looked up through getProgram rather than getShader, so a program's tag is
		// checked only against other programs.
		if (getProgram(tag)!=null) return null;
		ShaderProgram program=new CompiledShaderProgram();
		program.setValue(tag);
		applyTag(program);
		return program;
	}

	@Override
	public Shader newVertexShader(String tag) {
		if (getShader(tag)!=null) return null;
		Shader shader=new GlVertexShader();
		shader.setValue(tag);
		applyTag(shader);
		return shader;
	}
}
