/*
 * Models a category tree, where each category holds an id, a name and an optional array of nested
 * child categories.
 */
package com.branotor.cloud.dto

class ProductCategory(val id: String, val name: String, val children: Array<ProductCategory>?)
