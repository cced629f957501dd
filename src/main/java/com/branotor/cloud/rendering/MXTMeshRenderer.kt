/*
 * Converts mesh data fetched from MXTMeshManager into direct NIO buffers and issues GLES30 indexed
 * draw calls from them. CacheMeshRenderer builds one MXTMeshRenderer per variant key and fills its
 * model with one list per non-null submesh group, holding one MeshBuffers per mesh. All renderers
 * live in a single companion-level map shared by every instance, and GetCachedMeshRenderer reads
 * from it. Drawing takes shader attribute locations wrapped in MXTShaderAttribArrayPointers and
 * passes client-side buffers to glVertexAttribPointer, so it must run on a thread with a current
 * GL context.
 */
package com.branotor.cloud.rendering

import android.opengl.GLES30
import com.branotor.VisualCommerceCPP.MeshObject
import com.branotor.cloud.assets.MXTMeshManager
import com.branotor.cloud.logging.MXTLogging
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer

class MXTMeshRenderer {
    /**
     * Carries shader attribute locations for one draw; a negative vertex, normal or tangent
     * location skips that attribute, and uvArrayPointers[i] pairs with the i-th UV buffer of a
     * MeshBuffers.
     */
    internal class MXTShaderAttribArrayPointers
      internal constructor(
        internal val vertexArrayPointer: Int,
        internal val normalArrayPointer: Int,
        internal val tangentArrayPointer: Int,
        uvpointers: List<Int>
      ) {
      internal val uvArrayPointers: List<Int>
    
    
      init {
        uvArrayPointers = uvpointers
      }
    }
    
    /**
     * Clears the companion's shared cache as well as this renderer's model, so every variant, not
     * just this one, must be rebuilt through CacheMeshRenderer afterwards.
     */
    internal fun ClearMXTMeshRenderers() {
      meshcache?.clear();
      model?.clear();
    }

    internal companion object {
      /**
       * Keyed by variant string; an existing entry is never replaced, and entries leave only when
       * ClearMXTMeshRenderers empties the whole map.
       */
      private val meshcache = HashMap<String, MXTMeshRenderer>()
      
      /**
       * Returns true for an already cached key without asking MXTMeshManager again; returns false
       * and caches nothing when the manager gives no mesh object or no subMeshes.
       */
      internal fun CacheMeshRenderer(meshvariant: String): Boolean {
              
        if (!meshcache.containsKey(meshvariant)) {
          val variantMesh: MeshObject? = MXTMeshManager.GetMXTMeshObject(meshvariant)
          if (variantMesh?.subMeshes == null)
            return false
          
          val meshrender = MXTMeshRenderer()
            
          // Null groups are skipped, so model positions can differ from subMeshes positions: with
          // groups [A, null, B], B ends up at model[1].
          for (meshes in variantMesh.subMeshes) {
            if (meshes != null) {
              val submeshbuffers = ArrayList<MeshBuffers>()
              for (mesh in meshes) {
                val vertarray = FloatArray(mesh.vertices.size)
                var index = 0
                for (value in mesh.vertices) {
                  // A null component becomes NaN rather than being dropped, which keeps the array
                  // length and the three-float grouping of later vertices intact.
                  vertarray[index++] = value ?: Float.NaN
                }
                
                val normalarray = FloatArray(mesh.normals.size)
                index = 0
                for (value in mesh.normals) {
                  normalarray[index++] = value ?: Float.NaN
                }
                
                val tangentarray = FloatArray(mesh.tangents.size)
                index = 0
                for (value in mesh.tangents) {
                  tangentarray[index++] = value ?: Float.NaN
                }
                
                val uvarraylist = ArrayList<FloatArray>()
                for (uvs in mesh.uVs) {
                  // Empty UV sets are dropped, so later sets move down: if set 0 is empty and set
                  // 1 has data, set 1 is bound to uvArrayPointers[0].
                  if (uvs.size > 0) {
                    val uvarray = FloatArray(uvs.size)
                    index = 0
                    for (value in uvs) {
                      uvarray[index++] = value
                    }
                    uvarraylist.add(uvarray)
                  }
                }
                
                val meshbuffer = MeshBuffers(vertarray, normalarray, tangentarray, uvarraylist)
                
                // Each triangle list becomes its own index buffer in list order, and a null index
                // becomes 0, pointing at the first vertex.
                for (indices in mesh.triangles) {
                  val indexarray = ShortArray(indices.size)
                  index = 0
                  for (value in indices) {
                    indexarray[index++] = value ?: 0
                  }
                  meshbuffer.AddIndexBuffer(indexarray)
                }
            
                for ((key, value) in mesh.materialIDs) {
                  meshbuffer.materilids[key] = value
                }
                
                submeshbuffers.add(meshbuffer)
              }
              meshrender.model?.add(submeshbuffers)
            }
          }
          // The renderer is cached and true returned even when every group was null and the model
          // is empty.
          meshcache[meshvariant] = meshrender
        }
        
        return true
      }
      
      /**
       * Returns null for a variant that was never cached or was removed by ClearMXTMeshRenderers.
       */
      internal fun GetCachedMeshRenderer(meshvariant: String): MXTMeshRenderer? {
        
        if (meshcache.containsKey(meshvariant))
          return meshcache[meshvariant]
        
        return null
      }
    }
    
    /**
     * Copies mesh arrays into direct native-order buffers, which GL reads through client pointers
     * at draw time; vertices and normals use three floats per element, tangents four and UVs two.
     */
    internal class MeshBuffers
        (
        meshvertices: FloatArray,
        meshnormals: FloatArray,
        meshtangents: FloatArray,
        meshuvs: List<FloatArray>
    ) {
        private val vertexBuffer: FloatBuffer
        private val vertexCount: Int
        private val vertexStride: Int
        private val normalBuffer: FloatBuffer
        private val normalCount: Int
        private val normalStride: Int
        private val tangentBuffer: FloatBuffer
        private val tangentCount: Int
        private val tangentStride: Int
        private val uvBuffers: MutableList<FloatBuffer>
        private val uvCounts: MutableList<Int>
        private val uvStride: Int
        private val indexBuffers: MutableList<ShortBuffer>
        private val indexBufferSizes: MutableList<Int>
        
        internal val materilids: HashMap<Short, Short>


        // Each buffer takes four bytes per float, and position is reset to 0 after the put so GL
        // reads from the first element.
        init {
            // initialize vertex byte buffer for shape coordinates
            vertexBuffer = ByteBuffer.allocateDirect(meshvertices.size * 4).run {
                order(ByteOrder.nativeOrder())
                asFloatBuffer()
            }.apply {
                put(meshvertices)
                position(0)
            }
            
            // Counts truncate: 10 floats give 3 vertices; the stride is 12 bytes for three floats.
            vertexCount = meshvertices.size / 3
            vertexStride = 3 * 4
            
            // initialize normal byte buffer for shape normals
            normalBuffer = ByteBuffer.allocateDirect(meshnormals.size * 4).run {
                order(ByteOrder.nativeOrder())
                asFloatBuffer()
            }.apply {
                put(meshnormals)
                position(0)
            }
            
            normalCount = meshnormals.size / 3
            normalStride = 3 * 4
            
            // initialize tangent byte buffer for shape tangents
            tangentBuffer = ByteBuffer.allocateDirect(meshtangents.size * 4).run {
                order(ByteOrder.nativeOrder())
                asFloatBuffer()
            }.apply {
                put(meshtangents)
                position(0)
            }
            
            // Tangents carry four floats each, so 8 floats give 2 tangents with a 16-byte stride.
            tangentCount = meshtangents.size / 4
            tangentStride = 4 * 4
            
            // initialize vertex byte buffer for shape uv coordinates
            uvBuffers = ArrayList()
            uvCounts = ArrayList()
            
            uvStride = 2 * 4
            MXTLogging.WrappedLogPrintln("MESH UVS " + meshuvs.size)
            for (index in meshuvs.indices) {
                
                val uvbuffer = ByteBuffer.allocateDirect(meshuvs[index].size * 4).run {
                    order(ByteOrder.nativeOrder())
                    asFloatBuffer()
                }.apply {
                    put(meshuvs[index])
                    position(0)
                }
                
                uvBuffers.add(uvbuffer)
                // Two floats per UV coordinate, so a 6-float set holds 3 coordinates.
                uvCounts.add(meshuvs[index].size / 2)
            }
            
            indexBuffers = ArrayList()
            indexBufferSizes = ArrayList()
            
            // Starts empty; CacheMeshRenderer fills it after construction.
            materilids = HashMap<Short, Short>()
        }

        // Two bytes per short; buffers are appended, so the index passed to DrawIndexBuffer is the
        // order of AddIndexBuffer calls, and the stored size is the element count, not bytes.
        internal fun AddIndexBuffer(meshindices: ShortArray) {
            val indexBuffer: ShortBuffer
            
            indexBuffer = ByteBuffer.allocateDirect(meshindices.size * 2).run {
                order(ByteOrder.nativeOrder())
                asShortBuffer()
            }.apply {
                put(meshindices)
                position(0)
            }
            
            indexBuffers.add(indexBuffer)
            indexBufferSizes.add(meshindices.size)
        }
        
        // Draws nothing when there are no index buffers, no vertices, an index at or past the
        // buffer count, or a negative vertex location; otherwise it enables the attributes, draws
        // and then disables the same attributes.
        internal fun DrawIndexBuffer(index: Int, arraypointers: MXTShaderAttribArrayPointers) {
            
            if ((indexBuffers.size > 0) &&
                (vertexCount > 0) &&
                (index < indexBuffers.size)) {
                
                if (arraypointers.vertexArrayPointer >= 0) {
                    // Enable a handle to the triangle vertices
                    GLES30.glEnableVertexAttribArray(arraypointers.vertexArrayPointer)
                    
                    // Prepare the triangle coordinate data
                    GLES30.glVertexAttribPointer(
                        arraypointers.vertexArrayPointer, 3,
                        GLES30.GL_FLOAT, false,
                        vertexStride, vertexBuffer
                    )
                    // Normals are bound only when the mesh has at least one and the shader
                    // supplied a location.
                    if ((normalCount > 0) &&
                        (arraypointers.normalArrayPointer >= 0)) {
                        // Enable a handle to the triangle normals
                        GLES30.glEnableVertexAttribArray(arraypointers.normalArrayPointer)
                        
                        // Prepare the triangle normal data
                        GLES30.glVertexAttribPointer(
                            arraypointers.normalArrayPointer, 3,
                            GLES30.GL_FLOAT, false,
                            normalStride, normalBuffer
                        )
                    }
                    if ((tangentCount > 0) &&
                        (arraypointers.tangentArrayPointer >= 0)) {
                        // Enable a handle to the triangle tangents
                        GLES30.glEnableVertexAttribArray(arraypointers.tangentArrayPointer)
                        
                        // Prepare the triangle tangent data
                        GLES30.glVertexAttribPointer(
                            arraypointers.tangentArrayPointer, 4,
                            GLES30.GL_FLOAT, false,
                            tangentStride, tangentBuffer
                        )
                    }
                    if (uvBuffers.size > 0) {
                        for (uvindex in uvBuffers.indices) {
                            // UV buffers beyond the number of supplied locations are left unbound.
                            if (arraypointers.uvArrayPointers.size > uvindex) {
                                // Enable a handle to the triangle uv coordinates
                                GLES30.glEnableVertexAttribArray(arraypointers.uvArrayPointers[uvindex])
        
                                // Prepare the triangle uv coordinate data
                                GLES30.glVertexAttribPointer(
                                    arraypointers.uvArrayPointers[uvindex], 2,
                                    GLES30.GL_FLOAT, false,
                                    uvStride, uvBuffers[uvindex]
                                )
                            }
                        }
                    }
    
                    // The count is indices, not triangles: 36 shorts draw 12 triangles, and
                    // GL_UNSIGNED_SHORT reads a stored -1 as vertex 65535.
                    GLES30.glDrawElements(
                        GLES30.GL_TRIANGLES, indexBufferSizes[index],
                        GLES30.GL_UNSIGNED_SHORT, indexBuffers[index]
                    )
                    
                    // Disable vertex array
                    GLES30.glDisableVertexAttribArray(arraypointers.vertexArrayPointer)
                    
                    // Disable conditions mirror the enable conditions, so exactly the arrays
                    // enabled above are switched off before the next draw binds different buffers.
                    if ((normalCount > 0) &&
                        (arraypointers.normalArrayPointer >= 0)) {
                        GLES30.glDisableVertexAttribArray(arraypointers.normalArrayPointer)
                    }
                    
                    if ((tangentCount > 0) &&
                        (arraypointers.tangentArrayPointer >= 0)) {
                        GLES30.glDisableVertexAttribArray(arraypointers.tangentArrayPointer)
                    }
                    
                    if (uvBuffers.size > 0) {
                        for (uvindex in uvBuffers.indices) {
                            if (arraypointers.uvArrayPointers.size > uvindex) {
                                GLES30.glDisableVertexAttribArray(
                                    arraypointers.uvArrayPointers[uvindex])
                            }
                        }
                    }
                }
            }
        }
        
        // Valid DrawIndexBuffer indices run from 0 to this count minus one.
        internal fun IndexBufferCount(): Int {
            return indexBuffers.size
        }
    }
    
    /**
     * The outer list has one entry per non-null submesh group, and each inner list has one
     * MeshBuffers per mesh in that group.
     */
    internal var model: MutableList<List<MeshBuffers>> = ArrayList()
}
