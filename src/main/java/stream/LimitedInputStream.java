package stream;

import java.io.IOException;
import java.io.InputStream;

/***
 * Wrapper around an {@link InputStream}
 * that delegates all calls to the wrapped
 * stream, except {@link #available()},
 * which always reports the length given
 * at construction.
 */
public class LimitedInputStream extends InputStream {

  public final InputStream wrapped;

  /**
   * Stored without checks, so available() reports it even when it is negative.
   */
  public final int length;

  /***
   * Creates a new instance
   * @param wrapped  The {@link InputStream} instance to wrap
   * @param length  The value reported by {@link #available()}
   */
  public LimitedInputStream(InputStream wrapped, int length) {
    this.wrapped = wrapped;
    this.length = length;
  }

  /**
   * Always the constructor value: it does not go down as bytes are read, so it can differ from
   * what actually remains.
   */
  @Override
  public int available() {
    return length;
  }

  /**
   * Every other call goes to the wrapped stream, so closing this one closes the wrapped one too.
   */
  @Override
  public void close() throws IOException {
    wrapped.close();
  }

  @Override
  public void mark(int readlimit) {
    wrapped.mark(readlimit);
  }

  @Override
  public boolean markSupported() {
    return wrapped.markSupported();
  }

  @Override
  public int read() throws IOException {
    return wrapped.read();
  }

  @Override
  public int read(byte[] b) throws IOException {
    return wrapped.read(b);
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    return wrapped.read(b, off, len);
  }

  @Override
  public void reset() throws IOException {
    wrapped.reset();
  }

  @Override
  public long skip(long n) throws IOException {
    return wrapped.skip(n);
  }

}
