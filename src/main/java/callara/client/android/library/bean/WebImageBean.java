/*
 * Serializable data; pixel is a String, so any size format stays unparsed here.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * An image in an article body: its URL, reference and size.
 */
public class WebImageBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String pixel;
    public String ref;
    public String src;
}
