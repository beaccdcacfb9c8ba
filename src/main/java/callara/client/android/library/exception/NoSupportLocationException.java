/*
 * Adds no state or behavior to LocationException; only its type differs.
 */
package callara.client.android.library.exception;

public class NoSupportLocationException extends LocationException {

}
