package com.dratelix.uikit;

/**
 * Checks precondition values
 */
final class Preconditions {

    /**
     * Checks an object reference is not null
     * @param reference The reference to be tested
     * @param errorMessage The message will be displayed for null values
     *
     * @throws NullPointerException if the reference is null
     */
    static void checkNotNull(Object reference, String errorMessage) {
        // Throws NullPointerException with the given message so bad arguments fail at entry.
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
    }

}
