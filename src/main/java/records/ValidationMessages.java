package records;

import reader.RecordReader;

/**
 * Messages used in the data validation process.
 */
public abstract class ValidationMessages {

  
  
  //***************************************************************************************************************
  //
  //    PREFERENCES DESCRIPTION - start
  //
  //***************************************************************************************************************/
  
  
  /** The description of Validation mode. */
  public static final String VALIDATION_HINT =
  // @formatter:off
  "You can change the validation preferences using the additional constructor of the " 
  + RecordReader.class.getName() + " class.";
  // @formatter:on

  //***************************************************************************************************************
  //
  //    PREFERENCES DESCRIPTION - end
  //
  //***************************************************************************************************************/
}
