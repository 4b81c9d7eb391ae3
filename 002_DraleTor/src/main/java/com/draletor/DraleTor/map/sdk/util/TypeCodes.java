/*
 * Tests whether an int type code belongs to a fixed code set by scanning it in a loop.
 * isPrimaryCode checks codesPrimary and isBasicCode checks codesBasic, and every code in
 * codesBasic is also in codesPrimary.
 */
package com.draletor.DraleTor.map.sdk.util;

/**
 * 类型代码判断
 */
public final class TypeCodes {
    /**
     * codesSingle and codesSmall are not read.
     */
    private static int[] codesSingle = new int[]{1};

    private static int[] codesSmall = new int[]{2, 3, 4, 5};

    private static int[] codesPrimary = new int[]{
            1, 2, 4, 5, 6,
            31, 32, 33, 34, 36, 37
    };

    private static int[] codesBasic = new int[]{
            1, 2
    };

    /**
     * 该类型编号是否为首要条件
     *
     * @param type 类型编号
     * @return 是否存在
     */
    public static boolean isPrimaryCode(int type) {
        boolean result = false;
        // The scan returns true at the first match; 3 is not in the set, so isPrimaryCode(3) is
        // false.
        for (int m : codesPrimary) {
            if (type == m) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 该类型编号是否为基本条件
     *
     * @param type 类型编号
     * @return 是否存在
     */
    public static boolean isBasicCode(int type) {
        // Only 1 and 2 pass, so isBasicCode(4) is false while isPrimaryCode(4) is true.
        boolean result = false;
        for (int m : codesBasic) {
            if (type == m) {
                result = true;
                break;
            }
        }
        return result;
    }

}
