package io.toro.search.core.search.util;

import java.util.Arrays;

/**
 * Contains utility methods for arrays.
 */
public class Arrays2 {

    /**
     * Forces intentional unimplementation.
     */
    private Arrays2() {

        // Throwing keeps the class uninstantiable even through reflection.
        throw new AssertionError("Intentionally unimplemented");
    }

    /**
     * Finds the largest integer in the given {@code input} smaller or equal to
     * {@code value}.
     * 
     * @param input array of integer values
     * @param value
     * @return index of the target integer
     */
    public static int floor(int[] input, int value) {

        // Sorts input in place, so the caller's array order changes.
        return floor(input, value, true);
    }

    /**
     * Finds the largest integer in the given {@code input} smaller or equal to
     * {@code value}.
     * 
     * @param input
     * @param value
     * @param sort  whether the {@code input} should be sorted(in place) or not.
     *              Recommended if {@code input} is not sorted
     * @return index of the target integer
     */
    public static int floor(int[] input, int value, boolean sort) {

        // performs binary search on sorted arrays

        if (sort) Arrays.sort(input);

        // Empty input returns -1 without looping. When sort is false the input must already be
        // ascending, or the result has no meaning.
        int low = 0, high = input.length - 1;
        while (low <= high) {
            int middle = (low + high) / 2;
            // A hit is an equal element, or the last element below value. Example: [1, 4, 7] with
            // value 5 gives index 1. A value below every element gives -1. With duplicates any
            // equal index may be returned.
            if (input[middle] == value || input[middle] < value && (middle == input.length - 1
                || input[middle + 1] > value)) return middle;
            else if (input[middle] < value) low = middle + 1;
            else high = middle - 1;
        }

        return -1;
    }

    /**
     * Finds the smallest integer in the given {@code input} larger or equal to
     * {@code value}.
     * 
     * @param input
     * @param value
     * @return index of the target integer
     */
    public static int ceiling(int[] input, int value) {

        // Sorts input in place, so the caller's array order changes.
        return ceiling(input, value, true);
    }

    /**
     * Finds the smallest integer in the given {@code input} larger or equal to
     * {@code value}.
     * 
     * @param input
     * @param value
     * @param sort  whether the {@code input} should be sorted(in place) or not.
     *              Recommended if {@code input} is not sorted
     * @return index of the target integer
     */
    public static int ceiling(int[] input, int value, boolean sort) {

        // performs binary search on sorted arrays

        if (sort) Arrays.sort(input);

        int low = 0, high = input.length - 1;
        while (low <= high) {
            int middle = (low + high) / 2;
            // A hit is an equal element, or the first element above value. Example: [1, 4, 7] with
            // value 5 gives index 2. A value above every element gives -1.
            if (input[middle] == value || input[middle] > value && (middle == 0 || input[middle - 1] < value)) return middle;
            else if (input[middle] < value) low = middle + 1;
            else high = middle - 1;
        }

        return -1;

    }
}
