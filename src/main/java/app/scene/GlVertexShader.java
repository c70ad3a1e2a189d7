/*
 * Compiles GLSL source as a vertex shader, returning false after logging and deleting the shader
 * object when compilation fails; recompile reuses the stored source.
 */
package app.scene;

import android.opengl.GLES20;
import android.util.Log;

public class GlVertexShader extends Shader {

	@Override
	public boolean compile(String source) {
		// GL_FALSE is 0, the value glCreateShader returns when creation fails.
		int notValid = GLES20.GL_FALSE;
		
		int shader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
		
		if (shader != notValid) {
			GLES20.glShaderSource(shader, source);
			GLES20.glCompileShader(shader);
			
			final int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

			// If the compilation failed, delete the shader.
			if (compileStatus[0] == 0)
			{
			    Log.e("Cyririx", "Could not compile shader: ");
			    Log.e("Cyririx", GLES20.glGetShaderInfoLog(shader));
				GLES20.glDeleteShader(shader);
			    return false;
			}
		}
		
		// Only a failed glCreateShader gets here with 0.
		if (shader == notValid)
			throw new RuntimeException("Error creating vertex shader.");
		
		// Set only on success, so a failed compile leaves the earlier handle, source and flag
		// untouched.
		this.compiled = true;
		this.source = source;
		this.handle = shader;
		
		return true;
	}

	@Override
	public boolean recompile() {
		// Compiles whatever source the last successful compile stored.
		return compile(this.source);
	}

}
