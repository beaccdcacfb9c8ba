/*
 * Wraps a party card with its card type code, one of the CARD_TYPE_* values; there is no code 2.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class PartyMainDetailBean implements Serializable {

	private static final long serialVersionUID = -6552664707714460088L;

    public static final int CARD_TYPE_WEEKLY = 1;
    public static final int CARD_TYPE_TEXT = 3;
    public static final int CARD_TYPE_VOTE = 4;
    public static final int CARD_TYPE_DEBATE = 5;
    public static final int CARD_TYPE_HTML = 6;

    public PartyCardCommonBean targetObject;

    public int type;
}
