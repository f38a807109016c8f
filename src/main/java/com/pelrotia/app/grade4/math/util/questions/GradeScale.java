/*
 * Maps grade values to letters and thresholds. letterGrade matches only the exact values 0, 3, 7,
 * 10, 13, 17 and 20, which are also the THRESHOLDS entries, and returns an empty string otherwise,
 * so 8 gives "". isPassingGrade compares with 4 itself, while isGoodGrade compares with
 * THRESHOLDS[4], which is 13, so 10 passes but is not good.
 */
package com.pelrotia.app.grade4.math.util.questions;

public class GradeScale {
    private static final int[] THRESHOLDS = {0, 3, 7, 10, 13, 17, 20};

    public static String letterGrade(int gradeIndex) {
        String result = "";

        switch (gradeIndex) {
            case 0:
                result = "E";
                break;
            case 3:
                result = "D";
                break;
            case 7:
                result = "C-";
                break;
            case 10:
                result = "B-";
                break;
            case 13:
                result = "B+";
                break;
            case 17:
                result = "A";
                break;
            case 20:
                result = "A+";
                break;
        }

        return result;
    }

    public static int gradeThreshold(int index) {
        // Valid indexes are 0 to 6, so index 4 gives 13; any other index throws
        // ArrayIndexOutOfBoundsException.
        return THRESHOLDS[index];
    }

    public static boolean isPassingGrade(int gradeIndex) {
        return gradeIndex >= 4;
    }

    public static boolean isGoodGrade(int gradeIndex) {
        return gradeIndex >= THRESHOLDS[4];
    }

}
