/*
 * Empty ClientException subclass that LocationAccessException and NoSupportLocationException
 * extend, so one catch covers both.
 */
package callara.client.android.library.exception;

import callara.client.android.exception.ClientException;

public class LocationException extends ClientException {

}
