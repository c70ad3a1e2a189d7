package app.cards;

/**
 * GL looks up uniforms and attributes by name, so renaming one here must be matched wherever it is
 * looked up. Fragment shaders declare mediump because GLSL ES has no default float precision in
 * fragment shaders.
 */
public class ShaderSources{
/**
 * u_LocalMatrix is applied first, and u_Offset is then added in model space, so the offset is not
 * rotated or scaled by the local matrix. w is kept unchanged, and u_MVPMatrix is applied last.
 */
public static final String VERTEX_SHADER_OFFSET="uniform mat4 u_MVPMatrix;      \n"		// combined model/view/projection matrix
										+ "uniform mat4 u_LocalMatrix;      \n"		// local transform of the model
										+ "attribute vec4 a_Position;     \n" // per-vertex position
										+ "attribute vec2 a_Texture;        \n" // per-vertex texture coordinates
										+ "varying vec2 v_Texture;          \n" // passed into the fragment shader
										+ "uniform vec3 u_Offset;\t\t\t\n" // offset of the model
										+ "uniform vec3 u_TOffset;\t\t\t\n" // offset of the texture
										+ "void main()                    \n"
										+ "{                              \n"
										+ "   v_Texture = a_Texture; \n"
										+ "   vec4 tmppos = u_LocalMatrix*a_Position; \n"
										+ "   vec4 myPos = vec4(tmppos.x+u_Offset.x,tmppos.y+u_Offset.y,tmppos.z+u_Offset.z,tmppos.w); \n"
										+ "   gl_Position = u_MVPMatrix   \n"
										+ "               * myPos;   \n"
										+ "}                              \n";
/**
 * u_Offset moves texture coordinates, not the position, so it selects a different region of the
 * texture while the quad stays in place.
 */
public static final String VERTEX_SHADER_SPRITE="uniform mat4 u_MVPMatrix;      \n"		// combined model/view/projection matrix
										+ "attribute vec4 a_Position;     \n" // per-vertex position
										+ "attribute vec2 a_Texture;        \n" // per-vertex texture coordinates
										+ "varying vec2 v_Texture;          \n" // passed into the fragment shader
										+ "uniform vec3 u_Offset;\t\t\t\n" // offset of the texture coordinates
										+ "void main()                    \n"
										+ "{                              \n"
										+ "   v_Texture = vec2(a_Texture.x+u_Offset.x,a_Texture.y+u_Offset.y);          \n"
										+ "   gl_Position = u_MVPMatrix   \n"
										+ "               * a_Position;   \n"
										+ "}                              \n";
/**
 * Fragments with alpha below 0.1 are discarded, so they write neither colour nor depth. f_Fader
 * scales RGB only. Example: f_Fader 0.5 halves brightness and keeps alpha.
 */
public static final String FRAGMENT_SHADER_ALPHA_TEST="precision mediump float;       \n"
										+ "uniform sampler2D s_Texture;      \n" // The input texture.
										+ "varying vec2 v_Texture;          \n" // texture coordinates from the vertex shader
										+ "uniform float f_Fader;\t\t\t\n" // brightness used for fading effects
										+ "void main()                    \n"
										+ "{                              \n"
										+ "   vec4 base  = texture2D(s_Texture, v_Texture);     \n"
										+ "  if(base.a < 0.1){ discard; }\n"
										+ "  gl_FragColor = vec4(base.x*f_Fader,base.y*f_Fader,base.z*f_Fader,base.w);\n"
										+ "}                                \n";
/**
 * Same fading as the alpha-test shader but with no discard, so fully transparent texels still
 * write depth.
 */
public static final String FRAGMENT_SHADER_FADE="precision mediump float;       \n"
										+ "uniform sampler2D s_Texture;      \n" // The input texture.
										+ "varying vec2 v_Texture;          \n" // texture coordinates from the vertex shader
										+ "uniform float f_Fader;\t\t\t\n" // brightness used for fading effects
										+ "void main()                    \n"
										+ "{                              \n"
										+ "   vec4 base  = texture2D(s_Texture, v_Texture);     \n"
										+ "  gl_FragColor = vec4(base.x*f_Fader,base.y*f_Fader,base.z*f_Fader,base.w);\n"
										+ "}                                \n";
/**
 * The tint multiplies each channel after the fader. Example: v_FColor (1,0,0) with f_Fader 1 keeps
 * only red.
 */
public static final String FRAGMENT_SHADER_COLOR="precision mediump float;       \n"
										+ "uniform sampler2D s_Texture;      \n" // The input texture.
										+ "varying vec2 v_Texture;          \n" // texture coordinates from the vertex shader
										+ "uniform float f_Fader;\t\t\t\n" // brightness used for fading effects
										+ "uniform vec3 v_FColor;\t\t\t\n" // color tint
										+ "void main()                    \n"
										+ "{                              \n"
										+ "   vec4 base  = texture2D(s_Texture, v_Texture);     \n"
										+ "  gl_FragColor = vec4(base.x*f_Fader*v_FColor.x,base.y*f_Fader*v_FColor.y,base.z*f_Fader*v_FColor.z,base.w);\n"
										+ "}                                \n";
/**
 * Alpha comes from the mask's red channel, not the main texture. Red is scaled by f_Fader alone,
 * while green and blue are also scaled by f_Highlight. Example: f_Highlight 0.5 halves G and B and
 * shifts the colour toward red.
 */
public static final String FRAGMENT_SHADER_HIGHLIGHT="precision mediump float;       \n"
										+ "uniform sampler2D s_Texture;      \n" // The input texture.
										+ "uniform sampler2D s_Texture2;      \n" // alpha mask texture
										+ "varying vec2 v_Texture;          \n" // texture coordinates from the vertex shader
										+ "uniform float f_Fader;\t\t\t\n" // brightness used for fading effects
										+ "uniform float f_Highlight;\t\t\t\n" // scales green and blue for the highlight
										+ "void main()                    \n"
										+ "{                              \n"
										+ "   vec4 base  = texture2D(s_Texture, v_Texture);     \n"
										+ "   vec4 base2  = texture2D(s_Texture2, v_Texture);     \n"
										+ "   base.a  = base2.r;     \n" // alpha taken from the mask's red channel
										+ "  gl_FragColor = vec4((base.x)*f_Fader,base.y*f_Fader*f_Highlight,base.z*f_Fader*f_Highlight,base.w);\n"
										+ "}                                \n";
}
