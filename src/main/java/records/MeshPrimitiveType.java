package records;

/**
 * The mesh primitive code type.
 */
public enum MeshPrimitiveType {
  
  /** The triangle strip type. */
  TRIANGLE_STRIP(0),
  /** The triangle fan type. */
  TRIANGLE_FAN(1),
  /** The outer ring type. */
  OUTER_RING(2), 
  /** The inner ring type. */
  INNER_RING(3), 
  /** The first ring type. */
  FIRST_RING(4), 
  /** The ring type. */
  RING(5);

  /** The code. */
  private int code;

  /**
   * Constructor.
   * 
   * @param code the code.
   */
  private MeshPrimitiveType(int code) {

    this.code = code;
  }

  /**
   * Retrieves the {@link MeshPrimitiveType} instance based on its code.
   * 
   * @param code the code.
   * @return the {@link MeshPrimitiveType} instance, or null if no type has that code.
   */
  public static MeshPrimitiveType fromCode(int code) {

    // values() returns a new array on each call, and the scan below is linear over the six
    // constants.
    MeshPrimitiveType[] values = MeshPrimitiveType.values();

    for (MeshPrimitiveType v : values) {

      // Codes are unique from 0 to 5, so at most one constant matches.
      if (v.getCode() == code) {

        return v;
      }
    }

    // Callers must handle null for unknown codes; for example, fromCode(6) returns null.
    return null;
  }

  public int getCode() {

    return code;
  }

}
