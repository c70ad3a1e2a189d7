/*
 * Links a vertex and a fragment shader into a GLES 2.0 program, then asks GL for every active
 * attribute and uniform and caches each name's location and type in maps. The setters look names
 * up in that cache and skip the GL call when a name is absent, so setting a uniform the shader
 * lacks does nothing and raises no error. link must run before any setter or lookup, because the
 * handle and caches are filled only there. validate recompiles both shaders, empties the caches
 * through reset and links again.
 */
package app.scene;

import android.opengl.GLES20;

import app.config.CyririxEngine;

import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ObjectIntMap;

import java.nio.IntBuffer;

public class BufferedShaderProgram extends ShaderProgram {

	/**
	 * Filled by loadUniforms in GL's active-uniform index order; null until the first successful
	 * link.
	 */
	public String[] uniformNames;
	public String[] attributeNames;
	/**
	 * Scratch buffers of capacity one, reused by every GL query in loadAttributes and loadUniforms
	 * and replaced by reset.
	 */
	public IntBuffer sizeBuffer=BufferUtils.newIntBuffer(1);
	public IntBuffer typeBuffer=BufferUtils.newIntBuffer(1);
	/**
	 * Keyed by the names GL reports for active uniforms; a name missing here reads as location -1.
	 */
	public final ObjectIntMap<String> uniformLocations = new ObjectIntMap<String>();
	public final ObjectIntMap<String> uniformTypes = new ObjectIntMap<String>();
	public final ObjectIntMap<String> attributeLocations = new ObjectIntMap<String>();
	public final ObjectIntMap<String> attributeTypes = new ObjectIntMap<String>();
	
	public BufferedShaderProgram() {
		// Starts with empty caches; nothing is queried from GL until link sets the handle.
		reset();
	}

	@Override
	public void setInt(String var, int x) {
		// A name absent from the cache makes the call a silent no-op.
		if (getUniformLocation(var)!=-1)
			GLES20.glUniform1i(getUniformLocation(var), x);	
	}

	@Override
	public void setMatrix2(String var, float[] mat) {
		if (getUniformLocation(var)!=-1)
			GLES20.glUniformMatrix2fv(getUniformLocation(var), 1, false, mat, 0);	
	}

	@Override
	public void setMatrix3(String var, Matrix3 mat) {
		// The cache is read once and the location reused for the upload.
		int index=getUniformLocation(var);
		if (index!=-1)
			GLES20.glUniformMatrix3fv(index, 1, false, mat.getValues(), 0);	
	}

	@Override
	public void setMatrix4(String var, Matrix4 mat) {
		int index=getUniformLocation(var);
		if (index!=-1)
			GLES20.glUniformMatrix4fv(index, 1, false, mat.getValues(), 0);	
	}
	
	@Override
	public void setMatrix4Array(String var, int count, Matrix4[] mat) {
		if (getUniformLocation(var)!=-1)
			GLES20.glUniformMatrix4fv(getUniformLocation(var), count, false, ShaderProgram.toFloatArray(mat), 0);	
	}

	@Override
	public void setSampler(String var, int i) {
		int index=getUniformLocation(var);
		if (index!=-1)
			GLES20.glUniform1i(index, i);	
	}

	@Override
	public void setIntArray(String var, int[] i) {
		int index=GLES20.glGetUniformLocation(this.handle, var);
		if (index!=-1)
			GLES20.glUniform1iv(getUniformLocation(var), i.length, i, 0);	
	}

	@Override
	public void setTexture(String var, int i) {
		int index=GLES20.glGetUniformLocation(this.handle, var);
		if (index!=-1)
			GLES20.glUniform1i(getUniformLocation(var), i);	
	}
	
	public final void loadAttributes() {
		// clear resets the position so the GL query writes the count into element 0.
		sizeBuffer.clear();
		GLES20.glGetProgramiv(this.handle, GLES20.GL_ACTIVE_ATTRIBUTES, sizeBuffer);
		// Zero active attributes leaves an empty name array and adds no map entries.
		int numAttributes = sizeBuffer.get(0);
		
		this.attributeNames=new String[numAttributes];
		
		for (int i = 0; i < numAttributes; i++) {
			
			// Clearing every round is required: readAttribute stores with relative puts, and a
			// capacity-one buffer whose position is already 1 would throw BufferOverflowException.
			sizeBuffer.clear();
			// This 256 is overwritten by the size readAttribute stores at index 0; only typeBuffer
			// is read back afterwards.
			sizeBuffer.put(0, 256);
			typeBuffer.clear();
			
			String name = readAttribute(this.handle, i, sizeBuffer, typeBuffer);
			// The location is looked up by name because the active index i is not the attribute's
			// binding location.
			final int location = GLES20.glGetAttribLocation(this.handle, name);
			this.attributeLocations.put(name, location);
			// Read by absolute index 0, so the position of 1 left by readAttribute does not
			// matter.
			this.attributeTypes.put(name, typeBuffer.get(0));
			
			this.attributeNames[i]=name;
		}
		
	}
	
	public final void loadUniforms() {
		sizeBuffer.clear();
		GLES20.glGetProgramiv(this.handle, GLES20.GL_ACTIVE_UNIFORMS, sizeBuffer);
		int numUniforms = sizeBuffer.get(0);
		
		this.uniformNames=new String[numUniforms];
		
		for (int i = 0; i < numUniforms; i++) {
			sizeBuffer.clear(); 
			sizeBuffer.put(0,256); 
			typeBuffer.clear();

			String name = readUniform(this.handle, i, sizeBuffer, typeBuffer);
			
			// As with attributes, i only enumerates active uniforms; the location must be asked
			// for by name.
			final int location = GLES20.glGetUniformLocation(this.handle, name);
			
			this.uniformLocations.put(name, location);
			this.uniformTypes.put(name, this.typeBuffer.get(0));
			
			this.uniformNames[i]=name;
		}
		
	}
	
	/**
	 * Asks GL for the attribute at this active index, appends its size and GLenum type to the two
	 * buffers with relative puts, and returns its name decoded from the first length[0] bytes. GL
	 * writes at most 255 characters plus a terminator into the 256-byte array, so longer names are
	 * cut short.
	 */
	public String readAttribute(int program, int index, IntBuffer sizeBuffer, IntBuffer typeBuffer) {	
		int[] length = new int[1];
		int[] size = new int[2];
		int[] type = new int[1];
		byte[] name = new byte[256];
		
		GLES20.glGetActiveAttrib(program, index, name.length, length, 0, size, 0, type, 0, name, 0);
		
		sizeBuffer.put(size[0]);
		typeBuffer.put(type[0]);
		
		return new String(name, 0, length[0]);
	}
	
	/**
	 * Works like readAttribute, but for the active uniform at this index.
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
	 * Drops every cached location and type and swaps in fresh scratch buffers; the name arrays
	 * keep their old contents until the next load replaces them.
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
		
		// An uncached name yields -1, the same value GL uses for an unknown location.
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
		
		// Every setter in this class treats -1 as absent and skips the upload.
		int location = this.uniformLocations.get(uniform, -1);
			
		if (location == -1)
			return -1;
		
		return location;
	}

	@Override
	public int getAttributeIndex(String attribute) {
		// Reads the same map as getAttributeLocation, so both return the attribute's GL location.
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
		// True for every attribute that was active at the last link.
		return this.attributeLocations.containsKey(var);
	}
	
	@Override
	public boolean hasUniform(String var) {
		return this.uniformLocations.containsKey(var);
	}

	@Override
	public boolean link(Shader vert, Shader frag) {
		
		// GL_FALSE is 0, which is what glCreateProgram returns when it cannot create a program.
		int notValid = GLES20.GL_FALSE;
		
		int programHandle = GLES20.glCreateProgram();
		
		if (programHandle != notValid)
		{
			GLES20.glAttachShader(programHandle, vert.getHandle());
			GLES20.glAttachShader(programHandle, frag.getHandle());
			// Both handles must come from successful compiles, or the link reports failure.
			GLES20.glLinkProgram(programHandle);

			// Get the link status.
			final int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);

			// If the link failed, delete the program.
			if (linkStatus[0] == 0)
			{	
				// The log is read before deletion, since it cannot be fetched from a deleted
				// program.
				String log = GLES20.glGetProgramInfoLog(programHandle);
				GLES20.glDeleteProgram(programHandle);
				CyririxEngine.logError("Program error: ", log);
				return false;
			}
		}
		
		// Reached with 0 only when creation failed; a failed link has already returned false.
		if (programHandle == notValid)
			throw new RuntimeException("Error creating program.");
		
		CyririxEngine.logError("Program", "ok");
		
		// Fields change only after a successful link, so a failed link leaves the previous handle
		// and shaders in place.
		this.handle = programHandle;
		this.vertexShader = vert;
		this.fragmentShader = frag;
		
		// Both loads query this.handle, so they must follow its assignment.
		loadAttributes();
		loadUniforms();
		
		return true;
	}

	/**
	 * Recompiles both shaders from their stored source, relinks, and reapplies uniform values;
	 * returns false when a recompile or the relink fails.
	 */
	@Override
	public boolean validate() {
		if (!vertexShader.recompile())
			return false;
		
		if (!fragmentShader.recompile())
			return false;
		
		// Emptying the caches first keeps names that the recompiled shaders no longer declare out
		// of the new lookups.
		reset();
		
		if (!link(this.vertexShader, this.fragmentShader))
			return false;
		
		// source is inherited state; when it is present its pending flag is cleared and
		// applyUniforms runs against the newly linked program.
		if (source != null) {
			source.setPending(false);
			applyUniforms();
		}
		
		return true;
	}	

	@Override
	public void setFloat(String var, float x) {
		int index = getUniformLocation(var);
		if (index != -1)
			GLES20.glUniform1f(index, x);
	}
	
	@Override
	public void setVec2(String var, float[] vec) {
		int index = getUniformLocation(var);
		if (index != -1)
			GLES20.glUniform2fv(index, 1, vec, 0);
	}

	@Override
	public void setVec2Array(String var, int count, float[] vec) {
		int index = getUniformLocation(var);
		// count is a number of vec2 elements, so vec needs at least 2 * count floats from offset
		// 0.
		if (index != -1)
			GLES20.glUniform2fv(index, count, vec, 0);
	}

	@Override
	public void setVec3(String var, float[] vec) {
		int index = getUniformLocation(var);
		if (index != -1)
			GLES20.glUniform3fv(index, 1, vec, 0);
	}
	
	@Override
	public void setVec3Array(String var, int count, float[] vec) {
		int index = getUniformLocation(var);
		// GL reads 3 * count floats here, for example 6 floats when count is 2.
		if (index != -1)
			GLES20.glUniform3fv(index, count, vec, 0);
	}

	@Override
	public void setVec4(String var, float[] vec) {
		int index = getUniformLocation(var);
		if (index != -1)
			GLES20.glUniform4fv(index, 1, vec, 0);
	}
	
	@Override
	public void setVec4Array(String var, int count, float[] vec) {
		int index = getUniformLocation(var);
		// GL reads 4 * count floats from vec.
		if (index != -1)
			GLES20.glUniform4fv(index, count, vec, 0);
	}

	@Override
	public void setFloatArray(String var, int count, float[] vals) {
		int index = getUniformLocation(var);
		// One float per element, so vals needs at least count entries.
		if (index != -1)
			GLES20.glUniform1fv(index, count, vals, 0);
	}


}
