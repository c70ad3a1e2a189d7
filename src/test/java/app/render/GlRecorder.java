/*
 * Stands in for the GLES20 static calls, keeping all its state in public static fields shared by
 * every test in the JVM. Shaders, programs, buffers and framebuffers draw ids from one counter.
 * glLinkProgram scans the attached shader sources and stores uniform and attribute names in
 * declaration order, and those lists then define locations, active counts and active names.
 * Uniform writes go to the program last passed to glUseProgram. Tests call clear before building a
 * scene and may clear log again so that only the calls of interest remain, then filter the log
 * with calls.
 */
package app.render;

import android.opengl.GLES20;
import android.opengl.GLES30;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test GL for the render tests: Robolectric runs GLES20/GLES30 calls as no-ops, so this shadow
 * hands out ids, fails to compile a source holding "#error", refuses buffer data shorter than its
 * size as Android does, links programs with the uniforms and attributes their GLSL declares
 * (refusing every link while linkFails is set), and writes the calls the tests look at into a log
 * ("name arg arg ..."). Uniform values are kept by program and name.
 */
@Implements(GLES20.class)
public class GlRecorder {
    /**
     * Each entry is a call name followed by its arguments, joined by single spaces in rec.
     */
    public static final List<String> log = new ArrayList<>();
    /**
     * Shader id to the last source set for it.
     */
    public static final HashMap<Integer, String> sources = new HashMap<>();
    /**
     * Program id to shader ids in attach order; a shader attached twice appears twice.
     */
    public static final HashMap<Integer, List<Integer>> attached = new HashMap<>();
    /**
     * Program id to uniform names in declaration order; a name's position in the list is its
     * location.
     */
    public static final HashMap<Integer, List<String>> uniforms = new HashMap<>();
    public static final HashMap<Integer, List<String>> attributes = new HashMap<>();
    /** program -> uniform name -> last value written, as text */
    public static final HashMap<Integer, HashMap<String, String>> values = new HashMap<>();
    /**
     * The single counter means no shader, program, buffer or framebuffer shares an id with another
     * until clear resets it to 1.
     */
    public static int nextId = 1;
    /**
     * 0 until glUseProgram runs, and set stores uniform values under it.
     */
    public static int program = 0;
    public static boolean linkFails = false;

    public static void clear() {
        log.clear();
        sources.clear();
        attached.clear();
        uniforms.clear();
        attributes.clear();
        values.clear();
        nextId = 1;
        program = 0;
        linkFails = false;
    }

    /** The logged calls whose name starts with one of the prefixes. */
    public static List<String> calls(String... prefixes) {
        List<String> out = new ArrayList<>();
        for (String c : log) {
            for (String p : prefixes) {
                // A space or the end must follow the prefix, so a prefix never matches a longer
                // call name that starts with it, and a prefix that includes an argument, such as
                // an attribute index, matches only that one call.
                if (c.startsWith(p + " ") || c.equals(p)) {
                    out.add(c);
                    // break keeps a call from being added twice when several prefixes match it.
                    break;
                }
            }
        }
        return out;
    }

    static void rec(Object... parts) {
        StringBuilder b = new StringBuilder();
        for (Object p : parts) {
            if (b.length() > 0) b.append(' ');
            b.append(p);
        }
        log.add(b.toString());
    }

    static void set(int location, String value) {
        List<String> names = uniforms.get(program);
        // Writes to an unknown location, including the -1 that glGetUniformLocation gives for an
        // undeclared name, or made while no linked program is in use, are dropped without being
        // logged.
        if (names == null || location < 0 || location >= names.size()) return;
        // Stored by uniform name so a test can read values without knowing locations.
        values.computeIfAbsent(program, k -> new HashMap<>()).put(names.get(location), value);
        rec("glUniform", names.get(location), value);
    }

    static String floats(float[] v, int offset, int n) {
        StringBuilder b = new StringBuilder();
        // Commas with no spaces, and floats print as Java text, so a vec3 of 1, 2, 3 becomes
        // 1.0,2.0,3.0.
        for (int i = 0; i < n; i++) b.append(i == 0 ? "" : ",").append(v[offset + i]);
        return b.toString();
    }

    @Implementation protected static int glCreateShader(int type) { return nextId++; }
    @Implementation protected static void glShaderSource(int shader, String source) { sources.put(shader, source); }
    /**
     * Compile status is 0 only when the source contains #error; a shader with no source counts as
     * empty and compiles.
     */
    @Implementation protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) { params[offset] = sources.getOrDefault(shader, "").contains("#error") ? 0 : 1; }
    @Implementation protected static int glCreateProgram() { return nextId++; }
    @Implementation protected static void glAttachShader(int p, int shader) { attached.computeIfAbsent(p, k -> new ArrayList<>()).add(shader); }

    @Implementation
    protected static void glLinkProgram(int p) {
        List<String> u = new ArrayList<>();
        List<String> a = new ArrayList<>();
        // Takes the keyword, one type word and the name after it: uniform mat4 u_MVPMatrix yields
        // u_MVPMatrix.
        Pattern decl = Pattern.compile("\\b(uniform|attribute)\\s+\\w+\\s+(\\w+)");
        for (int s : attached.getOrDefault(p, new ArrayList<>())) {
            Matcher m = decl.matcher(sources.getOrDefault(s, ""));
            while (m.find()) {
                List<String> to = m.group(1).equals("uniform") ? u : a;
                // A name declared in both shaders, or twice, keeps its first position, so
                // locations stay unique.
                if (!to.contains(m.group(2))) to.add(m.group(2));
            }
        }
        // Replaces any lists left by an earlier link of the same program.
        uniforms.put(p, u);
        attributes.put(p, a);
        rec("glLinkProgram", p);
    }

    @Implementation
    protected static void glGetProgramiv(int p, int pname, int[] params, int offset) {
        // Only GL_LINK_STATUS can report failure; every other query answers 1.
        params[offset] = pname == GLES20.GL_LINK_STATUS && linkFails ? 0 : 1;
    }

    @Implementation
    protected static void glGetProgramiv(int p, int pname, IntBuffer params) {
        int n = 1;
        // The active counts are the sizes of the lists stored at link; any other pname answers 1.
        if (pname == GLES20.GL_ACTIVE_UNIFORMS) n = uniforms.getOrDefault(p, new ArrayList<>()).size();
        if (pname == GLES20.GL_ACTIVE_ATTRIBUTES) n = attributes.getOrDefault(p, new ArrayList<>()).size();
        // An absolute put, so the buffer's position does not move.
        params.put(params.position(), n);
    }

    static void active(List<String> names, int index, int[] length, int lengthOffset, int[] size, int sizeOffset, byte[] name, int nameOffset) {
        // Copies the name without a terminating zero and without checking bufsize, so the caller's
        // array must be large enough; type is left unset and size is always 1.
        byte[] b = names.get(index).getBytes();
        System.arraycopy(b, 0, name, nameOffset, b.length);
        length[lengthOffset] = b.length;
        size[sizeOffset] = 1;
    }

    @Implementation
    protected static void glGetActiveUniform(int p, int index, int bufsize, int[] length, int lengthOffset, int[] size, int sizeOffset, int[] type, int typeOffset, byte[] name, int nameOffset) {
        // The index follows the order glLinkProgram stored, the same order that gives locations.
        active(uniforms.get(p), index, length, lengthOffset, size, sizeOffset, name, nameOffset);
    }

    @Implementation
    protected static void glGetActiveAttrib(int p, int index, int bufsize, int[] length, int lengthOffset, int[] size, int sizeOffset, int[] type, int typeOffset, byte[] name, int nameOffset) {
        active(attributes.get(p), index, length, lengthOffset, size, sizeOffset, name, nameOffset);
    }

    /**
     * indexOf gives -1 for a name the program does not declare.
     */
    @Implementation protected static int glGetUniformLocation(int p, String name) { return uniforms.getOrDefault(p, new ArrayList<>()).indexOf(name); }
    @Implementation protected static int glGetAttribLocation(int p, String name) { return attributes.getOrDefault(p, new ArrayList<>()).indexOf(name); }

    @Implementation protected static void glUseProgram(int p) { program = p; rec("glUseProgram", p); }
    @Implementation protected static void glUniform1i(int location, int x) { set(location, "" + x); }
    @Implementation protected static void glUniform1f(int location, float x) { set(location, "" + x); }
    /**
     * The int form logs as [a, b], unlike the comma-only float form.
     */
    @Implementation protected static void glUniform1iv(int location, int count, int[] v, int offset) { set(location, java.util.Arrays.toString(java.util.Arrays.copyOfRange(v, offset, offset + count))); }
    @Implementation protected static void glUniform2fv(int location, int count, float[] v, int offset) { set(location, floats(v, offset, 2 * count)); }
    @Implementation protected static void glUniform3fv(int location, int count, float[] v, int offset) { set(location, floats(v, offset, 3 * count)); }
    @Implementation protected static void glUniform4fv(int location, int count, float[] v, int offset) { set(location, floats(v, offset, 4 * count)); }
    /**
     * The transpose flag is ignored; the 16 floats of each matrix are logged in the order given.
     */
    @Implementation protected static void glUniformMatrix4fv(int location, int count, boolean t, float[] v, int offset) { set(location, floats(v, offset, 16 * count)); }

    @Implementation
    protected static void glGenBuffers(int n, int[] ids, int offset) {
        for (int i = 0; i < n; i++) ids[offset + i] = nextId++;
    }

    /** Android's check: the data from its position must hold size bytes. */
    @Implementation
    protected static void glBufferData(int target, int size, Buffer data, int usage) {
        // The element size comes from the buffer class: 1 for bytes, 2 for shorts and 4 otherwise;
        // a null buffer passes the check.
        int bytes = data instanceof ByteBuffer ? 1 : data instanceof ShortBuffer ? 2 : 4;
        if (data != null && data.remaining() * bytes < size) throw new IllegalArgumentException("remaining() < size < needed");
    }

    @Implementation
    protected static void glGenFramebuffers(int n, int[] ids, int offset) {
        for (int i = 0; i < n; i++) ids[offset + i] = nextId++;
        // Logs only the first id, even when n is larger.
        rec("glGenFramebuffers", ids[offset]);
    }

    @Implementation protected static void glBindFramebuffer(int target, int fb) { rec("glBindFramebuffer", fb); }
    @Implementation protected static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) { rec("glFramebufferTexture2D", attachment, textarget, texture, level); }
    @Implementation protected static int glCheckFramebufferStatus(int target) { return GLES20.GL_FRAMEBUFFER_COMPLETE; }
    @Implementation protected static void glBindBuffer(int target, int buffer) { rec("glBindBuffer", target, buffer); }
    /**
     * Logs the unit number, 0 for GL_TEXTURE0, rather than the raw enum.
     */
    @Implementation protected static void glActiveTexture(int unit) { rec("glActiveTexture", unit - GLES20.GL_TEXTURE0); }
    /**
     * The target is left out, so tests see only the texture id.
     */
    @Implementation protected static void glBindTexture(int target, int texture) { rec("glBindTexture", texture); }
    @Implementation protected static void glEnable(int cap) { rec("glEnable", cap); }
    @Implementation protected static void glDisable(int cap) { rec("glDisable", cap); }
    @Implementation protected static void glCullFace(int mode) { rec("glCullFace", mode); }
    @Implementation protected static void glScissor(int x, int y, int w, int h) { rec("glScissor", x, y, w, h); }
    @Implementation protected static void glClearColor(float r, float g, float b, float a) { rec("glClearColor", r, g, b, a); }
    @Implementation protected static void glEnableVertexAttribArray(int index) { rec("glEnableVertexAttribArray", index); }
    @Implementation protected static void glDisableVertexAttribArray(int index) { rec("glDisableVertexAttribArray", index); }
    /**
     * Type and normalized flag are not logged; this form logs the offset, and the Buffer form logs
     * client in its place.
     */
    @Implementation protected static void glVertexAttribPointer(int index, int size, int type, boolean norm, int stride, int offset) { rec("glVertexAttribPointer", index, size, stride, offset); }
    @Implementation protected static void glVertexAttribPointer(int index, int size, int type, boolean norm, int stride, Buffer ptr) { rec("glVertexAttribPointer", index, size, stride, "client"); }
    /**
     * The index type is not logged; the offset form logs the offset, and client-side indices log
     * client instead.
     */
    @Implementation protected static void glDrawElements(int mode, int count, int type, int offset) { rec("glDrawElements", mode, count, offset); }
    @Implementation protected static void glDrawElements(int mode, int count, int type, Buffer indices) { rec("glDrawElements", mode, count, "client"); }
    @Implementation protected static void glDrawArrays(int mode, int first, int count) { rec("glDrawArrays", mode, first, count); }

    /** GLES30's own calls. */
    @Implements(GLES30.class)
    public static class Gles30 {
        @Implementation
        protected static void glDrawBuffers(int n, int[] bufs, int offset) {
            // The draw buffer list is logged in Arrays.toString form.
            rec("glDrawBuffers", java.util.Arrays.toString(java.util.Arrays.copyOfRange(bufs, offset, offset + n)));
        }
    }
}
