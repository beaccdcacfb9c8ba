/*
 * Holds a web video's poster, source, ref and pixel values as strings.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class WebVideoBean implements Serializable {

	private static final long serialVersionUID = -567988858456953490L;

	public String poster;
	public String src;
	public String ref;
	public String pixel;
}
