package com.mitefen.android.billing;

/**
 * Exception thrown when encountering an invalid Base64 input character.
 */
class Base64DecoderException extends Exception {
    /**
     * Fixed so the serialized form of this exception stays compatible between builds.
     */
    private static final long serialVersionUID = 1L;

    public Base64DecoderException(String s) {
        super(s);
    }
}
