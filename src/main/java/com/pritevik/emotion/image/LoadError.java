package com.pritevik.emotion.image;

/**
 * Wrapper for occurred error. Provides type of error that occurs while image
 * loading and image decoding and other exception that can happen in ImageLoader
 * 
 */
public class LoadError {

    /**
     * Defines type of loading or image decoding errors.
     */
    public enum ErrorType {

        /** Input/Output errors. Examples: error occurs while reading cache file, error occurs while writing image to cache file */
        IO_ERROR,

        /** Errors during image decoding */
        DECODING_ERROR,

        /** Errors during image loading from network */
        NETWORK_DENIED,

        /** Out of Memory error */
        OUT_OF_MEMORY,

        /** Unknown error */
        UNKNOWN,

        /** 传入的参数对象为空 */
        PARAMETER_OBJECT_NULL
    }

    private final ErrorType type;

    /**
     * May be null; every shown caller passes null together with UNKNOWN.
     */
    private final Throwable throwable;

    /**
     * Constructor for LoadError.
     * 
     * @param type Error type {@link ErrorType}
     * @param throwable Actual exception that occurred while image loading/displaying/caching
     */
    public LoadError(ErrorType type, Throwable throwable) {
        // Both fields are final, so the type and cause stay as given at construction.
        this.type = type;
        this.throwable = throwable;
    }

    public ErrorType getType() {
        return type;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
