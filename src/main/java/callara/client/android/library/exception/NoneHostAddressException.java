/*
 * HttpException subtype with no state of its own; each constructor forwards its arguments
 * unchanged to the matching HttpException constructor.
 */
package callara.client.android.library.exception;

public class NoneHostAddressException extends HttpException {
	/**
	 * Implicitly calls HttpException's no-argument constructor.
	 */
	public NoneHostAddressException() {
	
	}
	
	public NoneHostAddressException(int statusCode) {
		super(statusCode);
	}
	
	public NoneHostAddressException(Exception e) {
		super(e);
	}
	
	public NoneHostAddressException(String errorMsg) {
		super(errorMsg);
	}
	
	public NoneHostAddressException(int statusCode, String errorMsg) {
		super(statusCode, errorMsg);
	}
}
