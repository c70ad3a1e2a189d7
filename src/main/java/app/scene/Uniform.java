/*
 * Plain holder for one uniform's name, type code and value; only the fields that code's setter
 * reads matter.
 */
package app.scene;

import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;

/**
 * Holds the value for a uniform variable of the type given by {@link UniformType}
 */
public class Uniform {

	public enum UniformType{ 
		/** Used as default*/UNDEFINED(-1),
		 INT(1),
		 FLOAT(2),FLOAT2(3),FLOAT3(4),
		 FLOAT4(5), MATRIX2(6), MATRIX3(7),
		 MATRIX4(8), FLOAT_ARRAY(9), FLOAT2_ARRAY(10),
		 FLOAT3_ARRAY(11), FLOAT4_ARRAY(12), MATRIX4_ARRAY(13);
		
		private UniformType(final int value) {
			this.value = value;
		}
		public final int value;
		
		public static UniformType[] allTypes(){
			return new UniformType[]{UNDEFINED,INT, FLOAT,FLOAT2,FLOAT3,FLOAT4,MATRIX2,MATRIX3,MATRIX4,FLOAT_ARRAY,FLOAT2_ARRAY,FLOAT3_ARRAY, FLOAT4_ARRAY,MATRIX4_ARRAY};			
		}
		
		public int getValue(){
			return value;
		}
	}
	
	public String name = "";
	/**
	 * Stored as the int code and compared with getValue(). The default of -1 (UNDEFINED) is never
	 * uploaded by applyUniforms.
	 */
	public int type = UniformType.UNDEFINED.value;
	public float[] floatValues = null;
	public float floatValue = -1f;
	public int intValue = -1;
	public Matrix4 matrix4Value = null;
	public Matrix3 matrix3Value = null;
	public Matrix4[] matrix4Values = null;
	/**
	 * These are element counts for the vec2, vec3 and vec4 array setters. They are separate from
	 * floatValues.length.
	 */
	public int size2 = -1;
	public int size3 = -1;
	public int size4 = -1;
	
}
