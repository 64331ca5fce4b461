/*
 * Holds one public static array of integer attribute ids, with no other state or behaviour.
 */
package com.elrifen.jni.attr;

public final class AttrIds {

    public static final int[] attrIds = {
            16842948, 16842987, 16842993, 2130903508, 2130903509, 2130903510, 2130903511, 2130903512, 2130903683, 2130904015, 2130904079, 2130904094
    };
}
