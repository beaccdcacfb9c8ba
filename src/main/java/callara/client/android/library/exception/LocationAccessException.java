/*
 * Adds nothing to LocationException; exists only as a separately catchable type.
 */
package callara.client.android.library.exception;

public class LocationAccessException extends LocationException {

}
