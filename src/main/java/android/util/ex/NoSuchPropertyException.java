package android.util.ex;

/**
 * This exception is thrown by the reflection APIs in cases where a property or method with the
 * specified name cannot be found.
 * 
 */
public class NoSuchPropertyException extends RuntimeException {

	public NoSuchPropertyException(String s) {
		super(s);
	}
}
