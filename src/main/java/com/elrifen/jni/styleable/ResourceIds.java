/*
 * Holds six named integer arrays, each in ascending order, with seven, four, two, eleven, six and
 * sixteen values.
 */
package com.elrifen.jni.styleable;

public final class ResourceIds {

    /**
     * The array references are final but their elements are not, so any code holding an array can
     * overwrite its values for every other reader.
     */
    public static final int[] styleableAttrs = {
        2130903083,
        2130903084,
        2130903085,
        2130903086,
        2130903087,
        2130903088,
        2130903089,
    };

    public static final int[] buttonAttrs = {
        2130903142,
        2130903143,
        2130903144,
        2130903145,
    };

    public static final int[] colorAttrs = {
        2130903616,
        2130904034,
    };

    public static final int[] textAttrs = {
        2130903122,
        2130903516,
        2130903663,
        2130903664,
        2130903665,
        2130903666,
        2130903667,
        2130903669,
        2130903670,
        2130903671,
        2130904058,
    };

    public static final int[] dialogAttrs = {
        2130903260,
        2130903473,
        2130903474,
        2130903799,
        2130904037,
        2130904038,
    };

    public static final int[] switchAttrs = {
        2130904325,
        2130904326,
        2130904327,
        2130904328,
        2130904329,
        2130904330,
        2130904331,
        2130904332,
        2130904333,
        2130904334,
        2130904335,
        2130904336,
        2130904337,
        2130904338,
        2130904339,
        2130904340,
    };

}
