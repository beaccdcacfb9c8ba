/*
 * Serializable with a fixed serialVersionUID of 1, so serialized copies stay readable while the
 * class layout stays compatible.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * Result of the pet age converter: the pet's age in human years and a short description.
 */
public class AgeConvertBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int humanAge;
    public String content;
}
