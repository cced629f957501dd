/*
 * An ArrayList of VariantsItem whose Object-typed contains, indexOf, lastIndexOf and remove reject
 * anything that is not a VariantsItem before calling the typed overloads, which defer to
 * ArrayList. The remove(int) and size methods route through removeAt and getSize.
 */
package com.branotor.cloud.dto;

import java.util.ArrayList;

public final class Variants extends ArrayList<VariantsItem> {
public boolean contains(VariantsItem variantsItem) {
        return super.contains(variantsItem);
        }
@Override
public final boolean contains(Object obj) {
        // A null argument fails instanceof, so contains(null) is false even when the list holds a
        // null element; indexOf and lastIndexOf give -1 for null in the same way.
        if (!(obj instanceof VariantsItem)) {
            return false;
        }
        return contains((VariantsItem) obj);
        }
public int getSize() {
        return super.size();
        }
public int indexOf(VariantsItem variantsItem) {
        return super.indexOf(variantsItem);
        }
@Override
public final int indexOf(Object obj) {
        if (!(obj instanceof VariantsItem)) {
            return -1;
        }
        return indexOf((VariantsItem) obj);
        }
public int lastIndexOf(VariantsItem variantsItem) {
        return super.lastIndexOf(variantsItem);
        }
@Override
public final int lastIndexOf(Object obj) {
        if (!(obj instanceof VariantsItem)) {
            return -1;
        }
        return lastIndexOf((VariantsItem) obj);
        }
/**
 * A call such as remove(3) picks this int overload, not remove(VariantsItem).
 */
@Override
public final VariantsItem remove(int i) {
        return removeAt(i);
        }
public boolean remove(VariantsItem variantsItem) {
        return super.remove(variantsItem);
        }
@Override
public final boolean remove(Object obj) {
        if (!(obj instanceof VariantsItem)) {
            return false;
        }
        return remove((VariantsItem) obj);
        }
public VariantsItem removeAt(int i) {
        return super.remove(i);
        }
@Override
public final int size() {
        return getSize();
        }
}
