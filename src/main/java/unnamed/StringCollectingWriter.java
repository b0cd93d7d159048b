package unnamed;

import java.io.Writer;

/**
 * A Writer that collects what is written into its builder.
 */
public final class StringCollectingWriter extends Writer {
    public final StringBuilder builder = new StringBuilder();

    @Override
    public final void write(char[] buffer, int offset, int length) {
        builder.append(buffer, offset, length);
    }

    @Override
    public final void flush() {
    }

    @Override
    public final void close() {
    }
}
