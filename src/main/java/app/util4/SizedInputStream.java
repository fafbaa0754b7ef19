/*
 * Wraps another stream and forwards reads, skip, mark, reset, markSupported and close to it,
 * changing only available(), which reports the byte count fixed at construction.
 */
package app.util4;

import java.io.IOException;
import java.io.InputStream;

public class SizedInputStream extends InputStream {

	private final InputStream wrapped;

	private final int availableBytes;

	public SizedInputStream(final InputStream wrapped, final int availableBytes) {
		super();
		this.wrapped = wrapped;
		this.availableBytes = availableBytes;
	}

	@Override
	public int available() {
		// Constant: reading does not lower it, so after 10 of 100 bytes are read it still returns
		// 100.
		return this.availableBytes;
	}

	@Override
	public void close() throws IOException {
		this.wrapped.close();
	}

	@Override
	public void mark(final int readlimit) {
		this.wrapped.mark(readlimit);
	}

	@Override
	public boolean markSupported() {
		return this.wrapped.markSupported();
	}

	@Override
	public int read() throws IOException {
		return this.wrapped.read();
	}

	@Override
	public void reset() throws IOException {
		this.wrapped.reset();
	}

	@Override
	public long skip(final long byteCount) throws IOException {
		return this.wrapped.skip(byteCount);
	}

	@Override
	public int read(final byte[] buffer) throws IOException {
		// Forwarded directly rather than through read(), so the wrapped stream's own bulk read is
		// used.
		return this.wrapped.read(buffer);
	}

	@Override
	public int read(final byte[] buffer, final int byteOffset, final int byteCount) throws IOException {
		return this.wrapped.read(buffer, byteOffset, byteCount);
	}

}
