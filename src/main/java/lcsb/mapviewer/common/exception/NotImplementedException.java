package lcsb.mapviewer.common.exception;

/**
 * Thrown when a feature is not available, for example a query that the current database dialect
 * cannot run.
 */
public class NotImplementedException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public NotImplementedException(final String message) {
    super(message);
  }
}
