package unnamed;

/**
 * A char buffer for reading. Each thread has one shared 8192-char array, flagged while in use:
 * SHARED has no buffer of its own and uses it, and closing SHARED frees it. A pool made with its
 * own buffer serves a read that finds the shared one in use.
 */
public final class CharBufferPool implements AutoCloseable {
    /**
     * Per thread: {Boolean in use, char[8192]}.
     */
    public static final ThreadLocal BUFFERS = ThreadLocal.withInitial(() -> new Object[]{Boolean.FALSE, new char[8192]});
    public static final CharBufferPool SHARED = new CharBufferPool(null);

    public final char[] buffer;

    public CharBufferPool(char[] buffer) {
        this.buffer = buffer;
    }

    @Override
    public final void close() {
        if (buffer == null) {
            ((Object[]) BUFFERS.get())[0] = Boolean.FALSE;
        }
    }
}
