/*
 * Three row kinds for a category list: header, placeholder and item.
 */
package com.velrevio.mxt_ecomm_shared_android.adapters;

public enum CategoryListAdapter$RowType {
    HEADER,
    PLACEHOLDER,
    ITEM
}
