/*
 * Declares a single yes/no validity check that implementers answer.
 */
package NorneLix.Datepicker;

public interface IValidation {
	boolean IsValid();
}
