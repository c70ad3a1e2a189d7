/*
 * Reads OBJ models from the app's assets or raw resources with the de.javagl.obj library and turns
 * them into engine meshes wrapped in render nodes. The four load methods share one path: read the
 * file, convert it to a renderable Obj, copy positions, normals, texture coordinates and 16-bit
 * indices into arrays, and apply the optional translation and then the optional rotation. They
 * then interleave the data through a VertexBuilder, build the geometry and hand it to the render
 * node factory. Translation and rotation must be set through their setters before a load and stay
 * in force until reset to null. Each of the four load methods first clears meshes and adds its new
 * node at the end, and the static counters give mesh and material names unique across all loader
 * instances. loadFromAssets and loadFromResource only return raw positions and indices, without
 * building anything or applying the transforms.
 */
package app.loader;

import android.content.Context;

import com.badlogic.gdx.math.Vector3;

import render.support.VertexTransformer;

import de.javagl.obj.Obj;
import de.javagl.obj.ObjData;
import de.javagl.obj.ObjReader;
import de.javagl.obj.ObjSplitting;
import de.javagl.obj.ObjUtils;

import app.render.RenderGroupNode;
import app.config.CyririxEngine;
import app.model.Mesh;
import app.mesh.MeshGroup;
import app.mesh.MeshPart;
import app.render.RenderNode;
import app.geometry.Primitive;
import app.geometry.PrimitiveGroup;
import app.scene.ShaderProgram;
import app.storage.CachedPage;
import app.storage.PageList;
import gl.texture.TextureUnit;
import app.mesh.VertexBuilder;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Class that loads object vertex data files (such as .obj) into ready to render models.
 *
 **/
public class ObjMeshLoader extends FontLoaderBase
{
    /**
     * Render nodes from the most recent load; each of the four load methods clears it first and
     * adds one node only when it succeeds.
     */
    public ArrayList<RenderNode> meshes             = new ArrayList<RenderNode>();

    /**
     * Static, so every ObjMeshLoader draws from the same sequence; they only feed the generated
     * mesh and material names.
     */
    public static int			  meshCounter       = 0;
    public static int			  materialCounter   = 0;

    /**
     * Null means no transform; the setters store copies, so later changes to the caller's vector
     * have no effect here.
     */
    public Vector3               translation       = null;
    public Vector3               rotation          = null;



    public ObjMeshLoader(Context context, CyririxEngine engine)
    {
        super(context, engine);

    }

    @Override
    public void release()
    {
        // Drops only the references held in meshes before the base class releases its own state.
        meshes.clear();

        super.release();

    }

    /**
     * Post-increment returns the value before adding one: the first call gives 0, the next 1.
     */
    public int nextMaterialId()
    {
        return materialCounter++;
    }

    public int nextMeshId()
    {
        return meshCounter++;
    }

    /**
     * Returns the live list, not a copy, so its contents are replaced by the next load call.
     */
    public ArrayList<RenderNode> getMeshes()
    {
        return meshes;

    }

    public Vector3 getRotation()
    {
        return this.rotation;

    }

    public Vector3 getTranslation()
    {
        return this.translation;

    }

    /**
     * Builds one mesh whose faces are grouped by OBJ material group, with one primitive group per
     * material group, after reordering mtlGroup to the file's group order. Returns true on
     * success; on any exception it returns false and meshes stays empty, because it was cleared
     * first and the node is added only as the last step.
     */
    public boolean loadObj(String path, String fileName, PageList mtlGroup, RenderGroupNode animation) 	// loads a model from local storage
    {
        try
        {
            meshes.clear();

            // The asset path is joined with a slash, e.g. path "models" and fileName "cube.obj"
            // open "models/cube.obj".
            InputStream inputStream = this.context.getAssets().open(path+"/"+fileName);

            Obj objRaw = ObjReader.read(inputStream);

            // convertToRenderable triangulates the faces and gives each vertex a single index
            // shared by its position, texture coordinate and normal, which the flat copies below
            // rely on.
            objRaw = ObjUtils.convertToRenderable(objRaw);

            // Sorting happens first so that page q of mtlGroup matches material group q, which
            // becomes materialIndex q further down, whenever the sort takes place.
            sortMaterialsByGroups(mtlGroup, objRaw);

            // Three indices per face, since the faces are triangles after the conversion.
            IntBuffer inds=ObjData.getFaceVertexIndices(objRaw,3);
            FloatBuffer verts=ObjData.getVertices(objRaw);
            FloatBuffer texs=ObjData.getTexCoords(objRaw,2);
            FloatBuffer norms=ObjData.getNormals(objRaw);

            // The indices are rewritten one material group after another, so each group's faces
            // lie together in its primitive range below, also for a material used twice.
            inds.clear();
            // clear() resets the position to 0, so the same buffer is refilled with all faces of
            // group 0, then all of group 1, and so on.
            for (int q = 0; q < objRaw.getNumMaterialGroups(); q++)
                for (int f = 0; f < objRaw.getMaterialGroup(q).getNumFaces(); f++)
                    for (int k = 0; k < 3; k++)
                        inds.put(objRaw.getMaterialGroup(q).getFace(f).getVertexIndex(k));
            // flip() sets the limit to the number of indices just written, so the copy below reads
            // exactly those.
            inds.flip();

            // Two bytes per short, in native byte order; each int index is narrowed to 16 bits, so
            // only index values up to 32767 keep their value.
            ShortBuffer indices = ByteBuffer.allocateDirect((inds.limit()) * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
            while (inds.hasRemaining())
                indices.put((short) inds.get());

            // Rewound so that the array copy below starts reading at index 0.
            indices.rewind();

            // Each float buffer is drained into an array and rewound; the arrays are what the
            // transform and interleave steps use.
            float []vertices= new float[verts.limit()];
            verts.get(vertices);
            verts.rewind();

            float []normals=new float[norms.limit()];
            norms.get(normals);
            norms.rewind();

            float []texCoords=new float[texs.limit()];
            texs.get(texCoords);
            texs.rewind();

            // Its length sizes the index buffer handed to the geometry further down.
            short []indicesArray=new short[indices.limit()];
            indices.get(indicesArray);
            indices.rewind();

            // For example, 24 position floats give 8 vertices.
            int vertexCount = vertices.length / 3; // 3 coordinates per vertex x,y,z

            // if a transformation was defined, apply it to mesh vertices before the mesh is built

            if (this.translation != null)
            {
                // The transformer works on a clone of the positions, and its result is cloned back
                // into vertices.
                VertexTransformer vertexTransformer = new VertexTransformer();
                vertexTransformer.vertices = vertices.clone();
                vertexTransformer.translate(this.translation);
                vertices = vertexTransformer.vertices.clone();

            }

            // Runs after the translation, so the rotation acts on positions that were already
            // moved when both are set.
            if (this.rotation != null)
            {
                VertexTransformer vertexTransformer = new VertexTransformer();
                vertexTransformer.vertices = vertices.clone();
                vertexTransformer.rotate(this.rotation);
                vertices = vertexTransformer.vertices.clone();

            }

            // The counter makes names such as "OBJ-Imported-Mesh0", then "OBJ-Imported-Mesh1".
            MeshPart meshPart = engine.getMeshFactory().createMesh("OBJ-Imported-Mesh" + this.nextMeshId());

            // Registration order matters: the fill loop walks the attributes by index, so each
            // vertex is written as position, normal, texture coordinate, 8 floats in all.
            meshPart.getGeometry().getAttributes().addAttribute("V", 0x01, 4, 3);
            meshPart.getGeometry().getAttributes().addAttribute("N", 0x02, 4, 3);
            meshPart.getGeometry().getAttributes().addAttribute("T", 0x04, 4, 2);

            // Must follow the three addAttribute calls, since the vertex size used for the
            // allocation depends on them.
            meshPart.getGeometry().getVertexBuilder().allocate(vertexCount * meshPart.getGeometry().getAttributes().getVertexSize());

            VertexBuilder vertexData = meshPart.getGeometry().getVertexBuilder();

            int floatOffset         = 0;
            int normalsOffset       = 0;
            int textureOffset       = 0;

            // For vertex 2 the loop reads vertices[6..8], normals[6..8] and texCoords[4..5]; if
            // the normal or texture arrays hold fewer entries than the positions, these reads
            // throw and the catch returns false.
            for (int vertex = 0; vertex < vertexCount; vertex++)
            {
                for (int q = 0; q < meshPart.getGeometry().getAttributes().getAttributeCount(); q++)
                {
                    switch (meshPart.getGeometry().getAttributes().getAttribute(q).type)
                    {
                        case 0x01: // position data
                            floatOffset = (vertex * 3);
                            vertexData.put(vertices[floatOffset]);
                            vertexData.put(vertices[floatOffset + 1]);
                            vertexData.put(vertices[floatOffset + 2]);

                            break;

                        case 0x02: // normals

                            normalsOffset = (vertex * 3);
                            vertexData.put(normals[normalsOffset]);
                            vertexData.put(normals[normalsOffset + 1]);
                            vertexData.put(normals[normalsOffset + 2]);

                            break;

                        case 0x04: // texture coords

                            textureOffset = (vertex * 2);

                            vertexData.put(texCoords[textureOffset]);
                            // The vertical coordinate is mirrored, e.g. 0.25 becomes 0.75, because
                            // OBJ counts v from the bottom of the image.
                            vertexData.put(1.0f - texCoords[textureOffset + 1]);

                            break;

                    }

                }

            }

            // Called once, after every vertex has been written.
            vertexData.finish();

            // Two bytes per index in native order, the same layout as the indices buffer being
            // copied.
            ByteBuffer buffer = ByteBuffer.allocateDirect(indicesArray.length * 2);
            buffer.order(ByteOrder.nativeOrder());

            meshPart.getGeometry().indexBuffer=buffer.asShortBuffer();
            // put copies from position 0 because indices was rewound; position(0) afterwards lets
            // build read the buffer from its start.
            meshPart.getGeometry().indexBuffer.put(indices);
            meshPart.getGeometry().indexBuffer.position(0);

            // Must come after both the vertex data and the index buffer are in place.
            meshPart.getGeometry().build();

            Mesh mesh = new Mesh();
            mesh.setVertexBuffer(meshPart.getGeometry());

            // Counts indices, not faces, so each group starts right after the previous group's
            // indices.
            int primitiveOffset = 0;

            // one primitive group per material group of the file
            for (int q = 0; q < objRaw.getNumMaterialGroups(); q++)
            {
                PrimitiveGroup group = new PrimitiveGroup();
                group.materialIndex = q;

                Primitive primitive = new Primitive();
                primitive.baseVertex = 0;
                // count is in faces while offset is in indices: for groups of 4 and 6 faces, group
                // 0 gets offset 0 and count 4, and group 1 gets offset 12 and count 6.
                primitive.count = objRaw.getMaterialGroup(q).getNumFaces();

                primitive.offset = primitiveOffset;
                primitiveOffset += objRaw.getMaterialGroup(q).getNumFaces() * 3;

                group.primitives.add(primitive);

                mesh.addPrimitiveGroup(group);

            }

            // The node gets mtlGroup in the order left by sortMaterialsByGroups.
            RenderNode modelNode = engine.getRenderNodeFactory().createMeshModel(mesh, mtlGroup);

            // The animation group is optional; without it the node is reachable only through
            // meshes.
            if (animation != null)
                animation.addNode(modelNode);

            meshes.add(modelNode);

            return true;

        }
        catch(Exception e)
        {
            return false;

        }

    }

    /**
     * Splits the file into one Obj per material group and builds a separate MeshPart for each one,
     * all collected in one MeshGroup under a single render node. Returns false on any exception,
     * leaving meshes empty.
     */
    public boolean loadObjGroups(String path, String fileName, PageList mtlGroup, RenderGroupNode animation) 	// loads a model from local storage
    {
        try
        {
            meshes.clear();

            MeshGroup meshGroup = new MeshGroup();

            InputStream inputStream = this.context.getAssets().open(path+"/"+fileName);

            // Keys are the material group names; each value holds only that group's faces.
            Map<String, Obj> objMap= ObjSplitting.splitByMaterialGroups(ObjReader.read(inputStream));

            // The names come from the key set of the same map that the loop below walks without
            // changing it, so the parts are added in the order used for sorting the materials.
            sortMaterialsByNames(mtlGroup, new ArrayList<String>(objMap.keySet()));

            for(String objGroupName : objMap.keySet())
            {
                // Each part is converted on its own, so its indices count from 0 within that part.
                Obj objRaw = objMap.get(objGroupName);

                if(objRaw==null)
                    continue;

                objRaw = ObjUtils.convertToRenderable(objRaw);

                IntBuffer inds=ObjData.getFaceVertexIndices(objRaw,3);
                FloatBuffer verts=ObjData.getVertices(objRaw);
                FloatBuffer texs=ObjData.getTexCoords(objRaw,2);
                FloatBuffer norms=ObjData.getNormals(objRaw);

                // Unlike loadObj, the indices keep the order they have in the part, since a part
                // holds a single material group.
                ShortBuffer indices = ByteBuffer.allocateDirect((inds.limit()) * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
                while (inds.hasRemaining())
                    indices.put((short) inds.get());

                indices.rewind();

                float []vertices= new float[verts.limit()];
                verts.get(vertices);
                verts.rewind();

                float []normals=new float[norms.limit()];
                norms.get(normals);
                norms.rewind();

                float []texCoords=new float[texs.limit()];
                texs.get(texCoords);
                texs.rewind();

                short []indicesArray=new short[indices.limit()];
                indices.get(indicesArray);
                indices.rewind();

                int vertexCount = vertices.length / 3; // 3 coordinates per vertex x,y,z

                // if a transformation was defined, apply it to mesh vertices before the mesh is built

                if (this.translation != null)
                {
                    VertexTransformer vertexTransformer = new VertexTransformer();
                    vertexTransformer.vertices = vertices.clone();
                    vertexTransformer.translate(this.translation);
                    vertices = vertexTransformer.vertices.clone();

                }

                if (this.rotation != null)
                {
                    VertexTransformer vertexTransformer = new VertexTransformer();
                    vertexTransformer.vertices = vertices.clone();
                    vertexTransformer.rotate(this.rotation);
                    vertices = vertexTransformer.vertices.clone();

                }

                // Each part takes its own number from the shared counter.
                MeshPart meshPart = engine.getMeshFactory().createMesh("OBJ-Imported-Mesh" + nextMeshId());

                meshPart.getGeometry().getAttributes().addAttribute("V", 0x01, 4, 3);
                meshPart.getGeometry().getAttributes().addAttribute("N", 0x02, 4, 3);
                meshPart.getGeometry().getAttributes().addAttribute("T", 0x04, 4, 2);

                meshPart.getGeometry().getVertexBuilder().allocate(vertexCount * meshPart.getGeometry().getAttributes().getVertexSize());

                VertexBuilder vertexData = meshPart.getGeometry().getVertexBuilder();

                int floatOffset         = 0;
                int normalsOffset       = 0;
                int textureOffset       = 0;

                for (int vertex = 0; vertex < vertexCount; vertex++)
                {
                    for (int q = 0; q < meshPart.getGeometry().getAttributes().getAttributeCount(); q++)
                    {
                        switch (meshPart.getGeometry().getAttributes().getAttribute(q).type)
                        {
                            case 0x01: // position data
                                floatOffset = (vertex * 3);
                                vertexData.put(vertices[floatOffset]);
                                vertexData.put(vertices[floatOffset + 1]);
                                vertexData.put(vertices[floatOffset + 2]);

                                break;

                            case 0x02: // normals

                                normalsOffset = (vertex * 3);
                                vertexData.put(normals[normalsOffset]);
                                vertexData.put(normals[normalsOffset + 1]);
                                vertexData.put(normals[normalsOffset + 2]);

                                break;

                            case 0x04: // texture coords

                                textureOffset = (vertex * 2);

                                vertexData.put(texCoords[textureOffset]);
                                vertexData.put(1.0f - texCoords[textureOffset + 1]);

                                break;

                        }

                    }

                }

                vertexData.finish();

                ByteBuffer buffer = ByteBuffer.allocateDirect(indicesArray.length * 2);
                buffer.order(ByteOrder.nativeOrder());

                meshPart.getGeometry().indexBuffer=buffer.asShortBuffer();
                meshPart.getGeometry().indexBuffer.put(indices);
                meshPart.getGeometry().indexBuffer.position(0);

                meshPart.getGeometry().build();

                // Parts are added in key order, matching the order passed to sortMaterialsByNames.
                meshGroup.addPart(meshPart);

            }


            // One node for the whole group, built with the part list and mtlGroup.
            RenderNode modelNode = engine.getRenderNodeFactory().createGroupModel(meshGroup, mtlGroup);

            if (animation != null)
                animation.addNode(modelNode);

            meshes.add(modelNode);

            return true;

        }
        catch(Exception e)
        {
            return false;

        }

    }

    /**
     * Builds one mesh from the whole file and binds it to the single material given, with no
     * material sorting and no primitive groups. Returns false on any exception, leaving meshes
     * empty.
     */
    public boolean loadObjMaterial(String path, String fileName, CachedPage boundMaterial, RenderGroupNode animation) 	// loads a model from local storage
    {
        try
        {
            meshes.clear();

            InputStream inputStream = this.context.getAssets().open(path+"/"+fileName);

            Obj objRaw = ObjReader.read(inputStream);

            objRaw = ObjUtils.convertToRenderable(objRaw);

            IntBuffer inds=ObjData.getFaceVertexIndices(objRaw,3);
            FloatBuffer verts=ObjData.getVertices(objRaw);
            FloatBuffer texs=ObjData.getTexCoords(objRaw,2);
            FloatBuffer norms=ObjData.getNormals(objRaw);

            ShortBuffer indices = ByteBuffer.allocateDirect((inds.limit()) * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
            while (inds.hasRemaining())
                indices.put((short) inds.get());

            indices.rewind();

            float []vertices= new float[verts.limit()];
            verts.get(vertices);
            verts.rewind();

            float []normals=new float[norms.limit()];
            norms.get(normals);
            norms.rewind();

            float []texCoords=new float[texs.limit()];
            texs.get(texCoords);
            texs.rewind();

            short []indicesArray=new short[indices.limit()];
            indices.get(indicesArray);
            indices.rewind();

            int vertexCount = vertices.length / 3; // 3 coordinates per vertex x,y,z

            // if a transformation was defined, apply it to mesh vertices before the mesh is built

            if (this.translation != null)
            {
                VertexTransformer vertexTransformer = new VertexTransformer();
                vertexTransformer.vertices = vertices.clone();
                vertexTransformer.translate(this.translation);
                vertices = vertexTransformer.vertices.clone();

            }

            if (this.rotation != null)
            {
                VertexTransformer vertexTransformer = new VertexTransformer();
                vertexTransformer.vertices = vertices.clone();
                vertexTransformer.rotate(this.rotation);
                vertices = vertexTransformer.vertices.clone();

            }

            // Same geometry steps as loadObj, except that the indices keep the order produced by
            // ObjData.
            MeshPart meshPart = engine.getMeshFactory().createMesh("OBJ-Imported-Mesh" + this.nextMeshId());

            meshPart.getGeometry().getAttributes().addAttribute("V", 0x01, 4, 3);
            meshPart.getGeometry().getAttributes().addAttribute("N", 0x02, 4, 3);
            meshPart.getGeometry().getAttributes().addAttribute("T", 0x04, 4, 2);

            meshPart.getGeometry().getVertexBuilder().allocate(vertexCount * meshPart.getGeometry().getAttributes().getVertexSize());

            VertexBuilder vertexData = meshPart.getGeometry().getVertexBuilder();

            int floatOffset         = 0;
            int normalsOffset       = 0;
            int textureOffset       = 0;

            for (int vertex = 0; vertex < vertexCount; vertex++)
            {
                for (int q = 0; q < meshPart.getGeometry().getAttributes().getAttributeCount(); q++)
                {
                    switch (meshPart.getGeometry().getAttributes().getAttribute(q).type)
                    {
                        case 0x01: // position data
                            floatOffset = (vertex * 3);
                            vertexData.put(vertices[floatOffset]);
                            vertexData.put(vertices[floatOffset + 1]);
                            vertexData.put(vertices[floatOffset + 2]);

                            break;

                        case 0x02: // normals

                            normalsOffset = (vertex * 3);
                            vertexData.put(normals[normalsOffset]);
                            vertexData.put(normals[normalsOffset + 1]);
                            vertexData.put(normals[normalsOffset + 2]);

                            break;

                        case 0x04: // texture coords

                            textureOffset = (vertex * 2);

                            vertexData.put(texCoords[textureOffset]);
                            vertexData.put(1.0f - texCoords[textureOffset + 1]);

                            break;

                    }

                }

            }

            vertexData.finish();

            ByteBuffer buffer = ByteBuffer.allocateDirect(indicesArray.length * 2);
            buffer.order(ByteOrder.nativeOrder());

            meshPart.getGeometry().indexBuffer=buffer.asShortBuffer();
            meshPart.getGeometry().indexBuffer.put(indices);
            meshPart.getGeometry().indexBuffer.position(0);

            meshPart.getGeometry().build();

            // The whole mesh is drawn with boundMaterial.
            RenderNode modelNode = engine.getRenderNodeFactory().createRenderNode(meshPart, boundMaterial);

            if (animation != null)
                animation.addNode(modelNode);

            meshes.add(modelNode);

            return true;

        }
        catch(Exception e)
        {
            return false;

        }

    }

    /**
     * Like loadObjMaterial, but it builds a fresh material from the given shader and texture
     * instead of taking an existing one.
     */
    public boolean loadObjWithNewMaterial(String path, String fileName, ShaderProgram boundShader, TextureUnit boundTexture, RenderGroupNode animation) 	// loads a model from local storage
    {
        try
        {
            meshes.clear();

            InputStream inputStream = this.context.getAssets().open(path+"/"+fileName);

            Obj objRaw = ObjReader.read(inputStream);

            objRaw = ObjUtils.convertToRenderable(objRaw);

            IntBuffer inds=ObjData.getFaceVertexIndices(objRaw,3);
            FloatBuffer verts=ObjData.getVertices(objRaw);
            FloatBuffer texs=ObjData.getTexCoords(objRaw,2);
            FloatBuffer norms=ObjData.getNormals(objRaw);

            ShortBuffer indices = ByteBuffer.allocateDirect((inds.limit()) * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
            while (inds.hasRemaining())
                indices.put((short) inds.get());

            indices.rewind();

            float []vertices= new float[verts.limit()];
            verts.get(vertices);
            verts.rewind();

            float []normals=new float[norms.limit()];
            norms.get(normals);
            norms.rewind();

            float []texCoords=new float[texs.limit()];
            texs.get(texCoords);
            texs.rewind();

            short []indicesArray=new short[indices.limit()];
            indices.get(indicesArray);
            indices.rewind();

            int vertexCount = vertices.length / 3; // 3 coordinates per vertex x,y,z

            // if a transformation was defined, apply it to mesh vertices before the mesh is built

            if (this.translation != null)
            {
                VertexTransformer vertexTransformer = new VertexTransformer();
                vertexTransformer.vertices = vertices.clone();
                vertexTransformer.translate(this.translation);
                vertices = vertexTransformer.vertices.clone();

            }

            if (this.rotation != null)
            {
                VertexTransformer vertexTransformer = new VertexTransformer();
                vertexTransformer.vertices = vertices.clone();
                vertexTransformer.rotate(this.rotation);
                vertices = vertexTransformer.vertices.clone();

            }

            MeshPart meshPart = engine.getMeshFactory().createMesh("OBJ-Imported-Mesh" + this.nextMeshId());

            meshPart.getGeometry().getAttributes().addAttribute("V", 0x01, 4, 3);
            meshPart.getGeometry().getAttributes().addAttribute("N", 0x02, 4, 3);
            meshPart.getGeometry().getAttributes().addAttribute("T", 0x04, 4, 2);

            meshPart.getGeometry().getVertexBuilder().allocate(vertexCount * meshPart.getGeometry().getAttributes().getVertexSize());

            VertexBuilder vertexData = meshPart.getGeometry().getVertexBuilder();

            int floatOffset         = 0;
            int normalsOffset       = 0;
            int textureOffset       = 0;

            for (int vertex = 0; vertex < vertexCount; vertex++)
            {
                for (int q = 0; q < meshPart.getGeometry().getAttributes().getAttributeCount(); q++)
                {
                    switch (meshPart.getGeometry().getAttributes().getAttribute(q).type)
                    {
                        case 0x01: // position data
                            floatOffset = (vertex * 3);
                            vertexData.put(vertices[floatOffset]);
                            vertexData.put(vertices[floatOffset + 1]);
                            vertexData.put(vertices[floatOffset + 2]);

                            break;

                        case 0x02: // normals

                            normalsOffset = (vertex * 3);
                            vertexData.put(normals[normalsOffset]);
                            vertexData.put(normals[normalsOffset + 1]);
                            vertexData.put(normals[normalsOffset + 2]);

                            break;

                        case 0x04: // texture coords

                            textureOffset = (vertex * 2);

                            vertexData.put(texCoords[textureOffset]);
                            vertexData.put(1.0f - texCoords[textureOffset + 1]);

                            break;

                    }

                }

            }

            vertexData.finish();

            ByteBuffer buffer = ByteBuffer.allocateDirect(indicesArray.length * 2);
            buffer.order(ByteOrder.nativeOrder());

            meshPart.getGeometry().indexBuffer=buffer.asShortBuffer();
            meshPart.getGeometry().indexBuffer.put(indices);
            meshPart.getGeometry().indexBuffer.position(0);

            meshPart.getGeometry().build();

            // Created only after the geometry is built, so a load that fails earlier uses up no
            // material number.
            CachedPage boundMaterial = engine.getMaterialManager().createMaterial("OBJ-Imported-Material" + this.nextMaterialId(), boundShader, boundTexture);

            RenderNode modelNode = engine.getRenderNodeFactory().createRenderNode(meshPart, boundMaterial);

            if (animation != null)
                animation.addNode(modelNode);

            meshes.add(modelNode);

            return true;

        }
        catch(Exception e)
        {
            return false;

        }

    }


    /**
     * Returns a single VertexTransformer holding positions and int indices read from an asset;
     * normals, texture coordinates and the translation and rotation fields play no part here, and
     * meshes is left untouched.
     */
    public ArrayList<VertexTransformer> loadFromAssets(String path, String fileName) 	// loads a model without drawing it
    {
        try
        {
            ArrayList<VertexTransformer> data = new ArrayList<VertexTransformer>();

            InputStream inputStream = this.context.getAssets().open(path+"/"+fileName);

            Obj objRaw = ObjReader.read(inputStream);

            objRaw = ObjUtils.convertToRenderable(objRaw);

            IntBuffer inds=ObjData.getFaceVertexIndices(objRaw,3);
            FloatBuffer verts=ObjData.getVertices(objRaw);

            VertexTransformer meshData = new VertexTransformer();

            // copy the vertex and index data into a VertexTransformer and return it

            meshData.vertices = new float[verts.limit()];
            verts.get(meshData.vertices);
            verts.rewind();

            // Indices stay as int and are not narrowed to 16 bits as in the load methods.
            meshData.indices = new int[inds.limit()];
            inds.get(meshData.indices);
            inds.rewind();

            data.add(meshData);

            return data;

        }
        catch(Exception e)
        {
            // Any failure gives an empty list, never null.
            return new ArrayList<VertexTransformer>();

        }

    }

    /**
     * Same as loadFromAssets, but reads the raw resource with the given id.
     */
    public ArrayList<VertexTransformer> loadFromResource(int resId) 	// loads a model without drawing it
    {
        try
        {
            ArrayList<VertexTransformer> data = new ArrayList<VertexTransformer>();

            InputStream inputStream = this.context.getResources().openRawResource(resId);

            Obj objRaw = ObjReader.read(inputStream);

            objRaw = ObjUtils.convertToRenderable(objRaw);

            IntBuffer inds=ObjData.getFaceVertexIndices(objRaw,3);
            FloatBuffer verts=ObjData.getVertices(objRaw);

            VertexTransformer meshData = new VertexTransformer();

            meshData.vertices = new float[verts.limit()];
            verts.get(meshData.vertices);
            verts.rewind();

            meshData.indices = new int[inds.limit()];
            inds.get(meshData.indices);
            inds.rewind();

            data.add(meshData);

            return data;

        }
        catch(Exception e)
        {
            return new ArrayList<VertexTransformer>();

        }

    }

    // reorders the materials to follow the material groups of the file, only if every material was matched
    public void sortMaterialsByGroups(PageList mtlGroup, Obj objRaw)
    {
        // With fewer than two pages there is nothing to reorder.
        if(mtlGroup.pages.size()<2)
            return;

        ArrayList<CachedPage> materials = new ArrayList<CachedPage>();

        // Example: groups "Wood" and "Metal" with pages ["metal", "wood"] collect [wood, metal].
        for(int q=0;q<objRaw.getNumMaterialGroups();q++)
        {
            String objGroupName = objRaw.getMaterialGroup(q).getName();

            for(int w=0;w<mtlGroup.pages.size();w++)
            {
                // The match ignores case, and only the first matching page is taken for each
                // group.
                if(objGroupName.equalsIgnoreCase(mtlGroup.pages.get(w).getValue()))
                {
                    materials.add(mtlGroup.pages.get(w));
                    break;
                }
            }
        }

        // The list is replaced only when the counts match; in the example, a group with no
        // matching page leaves one entry against two pages, so mtlGroup keeps its order. Only
        // counts are compared.
        if(materials.size()==mtlGroup.pages.size())
        {
            mtlGroup.pages.clear();
            mtlGroup.pages.addAll(materials);
        }
    }

    // reorders the materials to follow the given group names, only if every material was matched
    public void sortMaterialsByNames(PageList mtlGroup, List<String> objGroupNames)
    {
        // The guard counts names, not pages, unlike sortMaterialsByGroups.
        if(objGroupNames.size()<2)
            return;

        ArrayList<CachedPage> materials = new ArrayList<CachedPage>();

        for(String objGroupName:objGroupNames)
            for(int w=0;w<mtlGroup.pages.size();w++)
                if(objGroupName.equalsIgnoreCase(mtlGroup.pages.get(w).getValue()))
                {
                    materials.add(mtlGroup.pages.get(w));
                    break;
                }

        // Example: names ["Glass", "Frame"] with pages ["frame", "glass"] become [glass, frame];
        // if either name finds no page, the counts differ and nothing changes.
        if(materials.size()==mtlGroup.pages.size())
        {
            mtlGroup.pages.clear();
            mtlGroup.pages.addAll(materials);
        }
    }


    /**
     * Stores a copy made by cpy(); passing null turns rotation off for later loads.
     */
    public void setRotation(Vector3 rotation)            // use to rotate loaded models
    {
        if (rotation == null)
        {
            this.rotation = null;
            return;

        }

        this.rotation = rotation.cpy();

    }

    /**
     * Stores a copy made by cpy(); passing null turns translation off for later loads.
     */
    public void setTranslation(Vector3 translation)         // use to translate loaded models
    {
        if (translation == null)
        {
            this.translation = null;
            return;

        }

        this.translation = translation.cpy();

    }





}
