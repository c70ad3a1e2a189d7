/*
 * Builds a GLES 2.0 program from a compiled vertex shader and fragment shader and keeps, per
 * active attribute and uniform, its GL location and type in name-keyed maps. link creates and
 * links the program, stores the handle and shaders, then runs the private loaders that fill those
 * maps. Each uniform setter resolves the name through the map and skips the GL call when it is
 * missing, so optional uniforms can be set on any program. validate recompiles, resets and relinks
 * in that order.
 */
package app.scene;

import android.opengl.GLES20;

import app.config.CyririxEngine;

import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ObjectIntMap;

import java.nio.IntBuffer;

public class CompiledShaderProgram extends ShaderProgram
{

	/**
	 * Null until link succeeds; then holds active uniform names in GL's index order.
	 */
	public String[] uniformNames;
	public String[] attributeNames;
	/**
	 * Capacity-one buffers that receive GL query results; reset replaces them.
	 */
	public IntBuffer sizeBuffer = BufferUtils.newIntBuffer(1);
	public IntBuffer typeBuffer = BufferUtils.newIntBuffer(1);
	public final ObjectIntMap<String> uniformLocations = new ObjectIntMap<String>();
	public final ObjectIntMap<String> uniformTypes = new ObjectIntMap<String>();
	/**
	 * An attribute not listed here has location -1 for every lookup method.
	 */
	public final ObjectIntMap<String> attributeLocations = new ObjectIntMap<String>();
	public final ObjectIntMap<String> attributeTypes = new ObjectIntMap<String>();

	public CompiledShaderProgram()
	{
		// Leaves the caches empty; lookups return -1 until link has run.
		reset();
	}

	/**
	 * Called only from link, once this.handle names a linked program.
	 */
	private void loadAttributes()
	{
		sizeBuffer.clear();
		GLES20.glGetProgramiv(this.handle, GLES20.GL_ACTIVE_ATTRIBUTES, sizeBuffer);
		// GL writes the active attribute count into element 0; a count of zero skips the loop.
		int numAttributes = sizeBuffer.get(0);

		this.attributeNames = new String[numAttributes];

		for (int i = 0; i < numAttributes; i++)
		{
			// readAttribute advances the position with relative puts, so without this clear the
			// second iteration would overflow the one-slot buffer.
			sizeBuffer.clear();
			// readAttribute's relative put then writes the attribute size over this value at index
			// 0.
			sizeBuffer.put(0, 256);
			typeBuffer.clear();

			String name = readAttribute(this.handle, i, sizeBuffer, typeBuffer);
			// The enumeration index differs from the binding location, so GL is asked by name.
			final int location = GLES20.glGetAttribLocation(this.handle, name);
			this.attributeLocations.put(name, location);
			// The type is read by absolute index, independent of the buffer position.
			this.attributeTypes.put(name, typeBuffer.get(0));

			this.attributeNames[i] = name;
		}

	}

	private void loadUniforms()
	{
		// Rewinds the position left by any earlier query before GL writes the uniform count.
		sizeBuffer.clear();
		GLES20.glGetProgramiv(this.handle, GLES20.GL_ACTIVE_UNIFORMS, sizeBuffer);
		int numUniforms = sizeBuffer.get(0);

		this.uniformNames = new String[numUniforms];

		for (int i = 0; i < numUniforms; i++)
		{
			// Same reason as in loadAttributes: the capacity-one buffer must be rewound before
			// each relative put.
			sizeBuffer.clear(); 
			sizeBuffer.put(0,256); 
			typeBuffer.clear();

			String name = readUniform(this.handle, i, sizeBuffer, typeBuffer);

			// A location is needed per name; i only counts active uniforms.
			final int location = GLES20.glGetUniformLocation(this.handle, name);
			this.uniformLocations.put(name, location);
			this.uniformTypes.put(name, this.typeBuffer.get(0));

			this.uniformNames[i] = name;
		}

	}

	@Override
	public void setInt(String var, int x)
	{
		// Missing names are skipped, so callers may set uniforms a given shader does not use.
		if (getUniformLocation(var) != -1)
			GLES20.glUniform1i(getUniformLocation(var), x);
	}

	@Override
	public void setMatrix2(String var, float[] mat)
	{
		if (getUniformLocation(var) != -1)
			GLES20.glUniformMatrix2fv(getUniformLocation(var), 1, false, mat, 0);
	}

	@Override
	public void setMatrix3(String var, Matrix3 mat)
	{
		if (getUniformLocation(var) != -1)
			GLES20.glUniformMatrix3fv(getUniformLocation(var), 1, false, mat.getValues(), 0);
	}

	@Override
	public void setMatrix4(String var, Matrix4 mat)
	{
		if (getUniformLocation(var) != -1)
			GLES20.glUniformMatrix4fv(getUniformLocation(var), 1, false, mat.getValues(), 0);
	}

	@Override
	public void setMatrix4Array(String var, int count, Matrix4[] mat)
	{
		if (getUniformLocation(var) != -1)
			GLES20.glUniformMatrix4fv(getUniformLocation(var), count, false, ShaderProgram.toFloatArray(mat), 0);
	}

	@Override
	public void setSampler(String var, int i)
	{
		if (getUniformLocation(var) != -1)
			GLES20.glUniform1i(getUniformLocation(var), i);
	}

	@Override
	public void setIntArray(String var, int[] i)
	{
		int index = GLES20.glGetUniformLocation(this.handle, var);
		// The upload count is the array length.
		if (index != -1)
			GLES20.glUniform1iv(getUniformLocation(var), i.length, i, 0);
	}

	@Override
	public void setTexture(String var, int i)
	{
		int index = GLES20.glGetUniformLocation(this.handle, var);
		if (index != -1)
			GLES20.glUniform1i(getUniformLocation(var), i);
	}

	/**
	 * Fills size and type for the active attribute at this index into the buffers, one relative
	 * put each, and returns the name built from the first length[0] bytes; names longer than 255
	 * characters are truncated by GL to fit the 256-byte array.
	 */
	public String readAttribute(int program, int index, IntBuffer sizeBuffer, IntBuffer typeBuffer) {	
		int[] length = new int[1];
		int[] size = new int[2];
		int[] type = new int[1];
		byte[] name = new byte[256];

		GLES20.glGetActiveAttrib(program, index, name.length, length, 0, size, 0, type, 0, name, 0);

		sizeBuffer.put(size[0]);
		typeBuffer.put(type[0]);

		
		return new String(name, 0, length[0]) ;
	}

	/**
	 * Same query as readAttribute, made against the program's active uniforms.
	 */
	public String readUniform(int program, int index, IntBuffer sizeBuffer, IntBuffer typeBuffer) {	
		int[] length = new int[1];
		int[] size = new int[2];
		int[] type = new int[1];
		byte[] name = new byte[256];

		GLES20.glGetActiveUniform(program, index, name.length, length, 0, size, 0, type, 0, name, 0);

		sizeBuffer.put(size[0]);
		typeBuffer.put(type[0]);

		return new String(name, 0, length[0]);
	}

	/**
	 * Empties every location and type map and replaces both scratch buffers; the name arrays stay
	 * until the loaders overwrite them.
	 */
	public void reset() {
		sizeBuffer = BufferUtils.newIntBuffer(1);
		typeBuffer = BufferUtils.newIntBuffer(1);
		uniformLocations.clear();
		uniformTypes.clear();
		attributeLocations.clear();
		attributeTypes.clear();
	}

	@Override
	public int getAttributeLocation(String attribute) {

		// -1 is both the map default and GL's marker for no location.
		int location = this.attributeLocations.get(attribute, -1);

		if (location == -1)
			return -1;

		return location;
	}

	@Override
	public String[] getAttributeNames() {
		return this.attributeNames;
	}

	@Override
	public int getUniformLocation(String uniform) {

		int location = this.uniformLocations.get(uniform, -1);

		if (location == -1)
			return -1;

		return location;
	}

	@Override
	public int getAttributeIndex(String attribute) {
		// Returns the cached GL location, the same value getAttributeLocation gives.
		int index = this.attributeLocations.get(attribute, -1);

		if (index == -1)
			return -1;

		return index;
	}

	@Override
	public String[] getUniformNames() {
		return this.uniformNames;
	}

	@Override
	public boolean hasAttribute(String var) {
		// Answers from the cache only, without querying GL.
		return this.attributeLocations.containsKey(var);
	}

	@Override
	public boolean hasUniform(String var) {
		return this.uniformLocations.containsKey(var);
	}

	@Override
	public boolean link(Shader vert, Shader frag) {

		// glCreateProgram returns 0 on failure, and GL_FALSE is 0.
		int notValid = GLES20.GL_FALSE;

		int programHandle = GLES20.glCreateProgram();

		if (programHandle != notValid)
		{
			GLES20.glAttachShader(programHandle, vert.getHandle());
			GLES20.glAttachShader(programHandle, frag.getHandle());
			GLES20.glLinkProgram(programHandle);

			// Get the link status.
			final int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);

			// If the link failed, delete the program.
			if (linkStatus[0] == 0)
			{	
				String log = GLES20.glGetProgramInfoLog(programHandle);
				GLES20.glDeleteProgram(programHandle);
				CyririxEngine.logError("Program error: ", log);
				return false;
			}
		}

		// Only a failed glCreateProgram gets here with 0, because a failed link returned above.
		if (programHandle == notValid)
			throw new RuntimeException("Error creating program.");

		CyririxEngine.logError("Program", "ok");

		// Nothing is stored until the link succeeds, so on failure the earlier handle and shaders
		// remain.
		this.handle = programHandle;
		this.vertexShader = vert;
		this.fragmentShader = frag;

		// The loaders query this.handle, so they must run after it is assigned.
		loadAttributes();
		loadUniforms();

		return true;
	}

	/**
	 * Returns false when recompiling a shader or relinking fails.
	 */
	@Override
	public boolean validate() {
		if (!vertexShader.recompile())
			return false;

		if (!fragmentShader.recompile())
			return false;

		// Clearing before relinking keeps stale names from surviving in the caches.
		reset();

		if (!link(this.vertexShader, this.fragmentShader))
			return false;

		// When the inherited source is set, its pending flag is cleared and applyUniforms runs
		// against the new program.
		if (source != null) {
			source.setPending(false);
			applyUniforms();
		}

		return true;
	}	

	@Override
	public void setFloat(String var, float x)
	{
		if (getUniformLocation(var) != -1)
			GLES20.glUniform1f(getUniformLocation(var), x);
	}

	@Override
	public void setVec2(String var, float[] vec)
	{
		if (getUniformLocation(var) != -1)
			GLES20.glUniform2fv(getUniformLocation(var), 1, vec, 0);
	}

	@Override
	public void setVec2Array(String var, int count, float[] vec)
	{
		// GL reads 2 * count floats from vec.
		if (getUniformLocation(var) != -1)
			GLES20.glUniform2fv(getUniformLocation(var), count, vec, 0);
	}

	@Override
	public void setVec3(String var, float[] vec)
	{
		if (getUniformLocation(var) != -1)
			GLES20.glUniform3fv(getUniformLocation(var), 1, vec, 0);
	}

	@Override
	public void setVec3Array(String var, int count, float[] vec)
	{
		// GL reads 3 * count floats; count 4 needs 12 floats.
		if (getUniformLocation(var) != -1)
			GLES20.glUniform3fv(getUniformLocation(var), count, vec, 0);
	}

	@Override
	public void setVec4(String var, float[] vec)
	{
		if (getUniformLocation(var) != -1)
			GLES20.glUniform4fv(getUniformLocation(var), 1, vec, 0);
	}

	@Override
	public void setVec4Array(String var, int count, float[] vec)
	{
		// GL reads 4 * count floats from vec.
		if (getUniformLocation(var) != -1)
			GLES20.glUniform4fv(getUniformLocation(var), count, vec, 0);
	}

	@Override
	public void setFloatArray(String var, int count, float[] vals)
	{
		int index = getUniformLocation(var);
		// GL reads count floats from vals.
		if (index != -1)
			GLES20.glUniform1fv(index, count, vals, 0);
	}


}
