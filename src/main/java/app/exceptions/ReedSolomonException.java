package app.exceptions;

/**
 * Thrown when the received codewords hold more errors than the error-correction codewords can
 * correct. One shared instance, without a stack trace.
 */
public final class ReedSolomonException extends Exception {
    private static final ReedSolomonException INSTANCE = new ReedSolomonException();

    private ReedSolomonException() {
        super("Reed-Solomon decoding failed", null, false, false);
    }

    public static ReedSolomonException getInstance() {
        return INSTANCE;
    }
}
