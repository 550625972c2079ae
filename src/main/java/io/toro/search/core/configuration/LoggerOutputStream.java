/*
 * Collects written bytes into a buffer and, on each newline or explicit flush, passes the buffered
 * text to the logger as one message, dropping carriage returns so CRLF and LF lines log alike.
 */
package io.toro.search.core.configuration;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.slf4j.Logger;

/**
 * Hands each line written to this stream to the logger, at trace level.
 */
public class LoggerOutputStream extends OutputStream {

  private final Logger logger;
  private final ByteArrayOutputStream line = new ByteArrayOutputStream();

  public LoggerOutputStream(Logger logger) {
    this.logger = logger;
  }

  @Override
  public synchronized void write(int b) {
    if (b == '\n') {
      flush();
    } else if (b != '\r') {
      line.write(b);
    }
  }

  @Override
  public synchronized void flush() {
    // Empty lines and an empty buffer log nothing.
    if (line.size() > 0) {
      logger.trace(line.toString());
      line.reset();
    }
  }
}
