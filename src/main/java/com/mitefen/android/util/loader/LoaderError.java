/*
 * Checked exception for loader failures that carries a final isRecoverable flag fixed at
 * construction; the three constructors mirror Exception's message, message-plus-cause and
 * cause-only forms.
 */
package com.mitefen.android.util.loader;

public class LoaderError extends Exception {
    public final boolean isRecoverable;

    public LoaderError(String detailMessage, boolean isRecoverable) {
        super(detailMessage);
        this.isRecoverable = isRecoverable;
    }

    public LoaderError(String detailMessage, Throwable throwable, boolean isRecoverable) {
        super(detailMessage, throwable);
        this.isRecoverable = isRecoverable;
    }

    /**
     * Exception(Throwable) uses the cause's toString as the message, or null if the cause is null.
     */
    public LoaderError(Throwable throwable, boolean isRecoverable) {
        super(throwable);
        this.isRecoverable = isRecoverable;
    }

    public boolean isRecoverable() {
        return isRecoverable;
    }
}
