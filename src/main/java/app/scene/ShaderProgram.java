/*
 * Base for a linked GPU program: subclasses supply linking, attribute and uniform lookup, and the
 * typed uniform setters, while this class holds the handle, the two shaders and an optional
 * UniformSource. applyUniforms reads the source's Uniform list and sends each value to the setter
 * matching its type code. The source's pending and loaded flags decide whether a call uploads
 * anything.
 */
package app.scene;

import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;

import app.config.ObjectTag;
import app.scene.Uniform.UniformType;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A Shader Program
 */
public abstract class ShaderProgram extends ObjectTag {
	
	public int handle;
	public Shader vertexShader;
	public Shader fragmentShader;
	/**
	 * With no source set, applyUniforms returns at once and uploads nothing.
	 */
	public UniformSource source = null;

    public abstract boolean link(Shader vert, Shader frag);
	public abstract int getAttributeLocation(String attributeName);
	public abstract boolean hasAttribute(String name);
	public abstract boolean hasUniform(String name);
	public abstract String[] getAttributeNames();
	public abstract String[] getUniformNames();
	public abstract int getAttributeIndex(String name);
    public abstract int getUniformLocation(String name);
	public abstract void setInt(String name, int value);
	public abstract void setFloat(String name, float value);
	public abstract void setIntArray(String name, int[] values);
	public abstract void setFloatArray(String name, int size, float[] values);
	public abstract void setVec2(String name, float[] values);
	public abstract void setVec2Array(String name, int size, float[] values);
	public abstract void setVec3(String name, float[] values);
	public abstract void setVec3Array(String name, int size, float[] values);
	public abstract void setVec4(String name, float[] values);
	public abstract void setVec4Array(String name, int size, float[] values);
	public abstract void setTexture(String name, int value);
	public abstract void setSampler(String name, int value);
	public abstract void setMatrix2(String name, float[] values);
	public abstract void setMatrix3(String name, Matrix3 values);
	public abstract void setMatrix4(String name, Matrix4 values);
	public abstract void setMatrix4Array(String name, int size, Matrix4[] matrices);
    public abstract boolean validate();
    
    /**
     * Packs matrices end to end, 16 floats each, at index i * 16 + c. For example, two matrices
     * give 32 floats, and element 3 of the second lands at 19. Null or empty input gives null, not
     * an empty array.
     */
    public static float[] toFloatArray(Matrix4[] matrices){
    	if (matrices == null || matrices.length == 0){
    		return null;
    	}
    	float[] f = new float[matrices.length * 16];
    	for (int i = 0; i < matrices.length; i++){
    		Matrix4 m = matrices[i];
    		for (int c = 0; c < m.getValues().length; c++){
    			f[(i * 16) + c] = m.getValues()[c];
    		}
    	}
    	return f;
    }
	
	
	public void setSource(UniformSource source){
		this.source  = source;
	}

	public void clearSource(){
		this.source = null;
	}

	/**
	 * 
	 * @return int handle to this program
	 */
	public int getHandle() {
		return handle;
	}
	
	public UniformSource getSource(){
		return source;
	}
	
	public boolean hasSource(){
		return (source != null);
	}
	
	public void applyUniforms(){
		if (source == null){
			return;
		}
		// A source that is pending but not yet loaded is skipped, so its values are not uploaded
		// again while it waits.
		if (source.isPending() && !source.isLoaded()){
			return;
		}
		
		final ArrayList<Uniform> list = source.getUniforms();
		Iterator<Uniform> it = list.iterator();
		while (it.hasNext()){
			Uniform u = it.next();
			// Uniforms the linked program does not declare are skipped rather than set.
			if (!hasUniform(u.name)){
				continue;
			}
			// The int type code is matched against each enum value in turn. UNDEFINED, or any code
			// not listed, sets nothing.
			if (u.type == UniformType.MATRIX4.getValue()){
				setMatrix4(u.name, u.matrix4Value);
			} else if (u.type == UniformType.MATRIX3.getValue()){
				setMatrix3(u.name, u.matrix3Value);
			} else if (u.type == UniformType.MATRIX2.getValue()){
				setMatrix2(u.name, u.floatValues);
			} 

			else if (u.type == UniformType.FLOAT4.getValue()){
				setVec4(u.name, u.floatValues);
			} else if (u.type == UniformType.FLOAT3.getValue()){
				setVec3(u.name, u.floatValues);
			} else if (u.type == UniformType.FLOAT2.getValue()){
				setVec2(u.name, u.floatValues);
			} else if (u.type == UniformType.FLOAT.getValue()){
				setFloat(u.name, u.floatValue);
			} 				
			else if (u.type == UniformType.FLOAT_ARRAY.getValue()){
				// Plain float arrays use the array length as the count. The vec2, vec3 and vec4
				// arrays use size2, size3 and size4, and matrix arrays use matrix4Values.length.
				setFloatArray(u.name, u.floatValues.length, u.floatValues);
			} else if (u.type == UniformType.FLOAT2_ARRAY.getValue()){
				setVec2Array(u.name, u.size2, u.floatValues);
			} else if (u.type == UniformType.FLOAT3_ARRAY.getValue()){
				setVec3Array(u.name, u.size3, u.floatValues);
			}
			else if (u.type == UniformType.FLOAT4_ARRAY.getValue()){
				setVec4Array(u.name, u.size4, u.floatValues);
			}
			else if (u.type == UniformType.MATRIX4_ARRAY.getValue()){
				setMatrix4Array(u.name, u.matrix4Values.length, u.matrix4Values);			
			}
			else if (u.type == UniformType.INT.getValue()){
				setInt(u.name, u.intValue);	
			}
		}
		// For example, a source with both flags false is uploaded once and then marked pending,
		// and later calls skip it until loaded is set. Once loaded, each call uploads and clears
		// pending.
		if (!source.isLoaded()){
			source.setPending(true);
		} else {
			source.setPending(false);
		}
	}

	

}
