package app.scene;

import android.opengl.GLES20;
import android.util.Log;

public class FragmentShader extends Shader {
	
	public FragmentShader(){
	}
	
	 /**
     * Compiles the fragment shader.
     *
     * @param source The source code in the form of a string.
     * @return true if the compilation was successful, false otherwise.
     */
    @Override
    public boolean compile(String source){
        // Needs a current GL context on the calling thread. A 0 result throws below, while a
        // compile error returns false.
        int shader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                Log.e("Cyririx", "Could not compile shader: ");
                Log.e("Cyririx", GLES20.glGetShaderInfoLog(shader));
                // The failed shader object is deleted, and handle, source and compiled keep their
                // earlier values.
                GLES20.glDeleteShader(shader);
                return false;
            }
        }
        if (shader == 0){
        	throw new RuntimeException("Error creating fragment shader.");
        } else {
        	compiled = true;
        	// The source is kept only on success so that recompile can reuse it.
        	this.source = source;
        	handle = shader;
        	return true;
        }
    	
    }
    
    /**
     * Recompiles the fragment shader.
     *
     * @return true if recompilation was successful, false otherwise.
     */
    @Override
    public boolean recompile(){
    	// Reuses the source of the last successful compile.
    	return compile(this.source);
    }


}
