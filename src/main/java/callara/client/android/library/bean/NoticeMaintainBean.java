/*
 * Data only; type is kept as a raw number and not interpreted here.
 */
package callara.client.android.library.bean;

/**
 * A pet care notice of one type for one pet.
 */
public class NoticeMaintainBean {
    public String content;
    public long petId;
    public int type;
}
