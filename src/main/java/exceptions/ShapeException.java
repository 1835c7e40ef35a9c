/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package exceptions;

/**
 * A shapefile whose content does not follow the format.
 */
public class ShapeException extends Exception {

  public ShapeException(String message) {
    super(message);
  }
}
