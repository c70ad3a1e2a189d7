/*
 * Loads GLSL text from the Android assets, inlining include lines recursively, and puts generated
 * define lines after the version directive. The wrapper loaders catch every exception and return
 * an empty string instead.
 */
package app.scene;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.regex.Matcher;

public class ShaderUtils {

	public static String buildDefines(Map<String,String> defines)
	{
		// A null map gives an empty string, so insertDefines adds nothing.
		if (defines==null) return "";
		StringBuilder definesBuilder=new StringBuilder();
		for (Map.Entry<String,String> entry:defines.entrySet())
		{
		// Each entry becomes one line; a map entry "A" to "1" yields "#define A 1".
		definesBuilder.append("#define "+entry.getKey()+" "+entry.getValue()+"\n");
		}
		return definesBuilder.toString();
	}

	// Places the defines right after the #version line, or in front of the source if there is none.
	public static String insertDefines(String input,String defines)
	{
		// Multiline mode matches each line starting with #version; quoteReplacement keeps dollar
		// signs and backslashes in define values literal. Example: "#version 100\nvoid main(){}"
		// with defines "#define A 1\n" becomes "#version 100\n#define A 1\n\nvoid main(){}".
		String output=input.replaceAll("(?m)^(\\s*#\\s*version\\s+.*)$","$1\n"+Matcher.quoteReplacement(defines));
		// Unchanged output means no version line matched, so the defines are prepended.
		if (output.equals(input)) { output=defines+input; }
		return output;
	}
	
	public static String loadShaderSafe(Context context,String path)
	{
		try {
			// Any failure, including a missing asset, gives an empty string.
			return loadShader(context,path);
			} catch(Exception e) {
			}
		return "";
	}

	public static String loadShaderWithDefines(Context context,String path,Map<String,String> defines)
	{
		try {
			return insertDefines(loadShader(context,path),buildDefines(defines));
		}catch (Exception e){

		}

		return "";
	}



	// Reads a shader from the assets, expanding #include lines recursively.
	public static String loadShader(Context context,String path) throws IOException
	{
	  try(InputStream inputStream=context.getAssets().open(path);
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {

		StringBuilder sb=new StringBuilder();	
		String line="";

		while((line=reader.readLine())!=null) 
		{
		// Splits on single spaces, so an include is recognised only when "#include" is the very
		// first token with no leading whitespace.
		String[] lineParts=line.split(" ",-1);

		if (lineParts[0].equals("#include")) {

			// The second token with quotes removed is the asset path, so "#include \"lib.glsl\""
			// loads lib.glsl; a bare "#include" throws ArrayIndexOutOfBoundsException.
			String includedPath=lineParts[1].replace("\"","");

			// Only a file including itself directly is rejected.
			if (includedPath.equals(path)) throw new IOException("Do not include the calling file.");

			sb.append(loadShader(context,includedPath));
		} else {
			sb.append(line).append("\n");
		}
		}

		return sb.toString();
		}
	}

	public static String loadProcessedShader(Context context,String path,Map<String,String> defines)
	{
		try {
			// Any failure during loading or insertion gives an empty string.
			return insertDefines(loadShader(context,path),buildDefines(defines));
		} catch (Exception e) {
		}
		return "";
	}
}
