package com.branotor.cloud.product

import com.branotor.VisualCommerceCPP.MeshObject

/*
    Product Data Type holding a mesh object and sub-products
 */
class MXTProductData (mxtpid: String) {
    val mxtproductid : String = mxtpid
    var mxtmeshobject : MeshObject? = null
    /**
     * Starts empty. Each entry can hold its own sub-products, forming a tree.
     */
    var mxtsubproducts : MutableList<MXTProductData> = mutableListOf()
}
