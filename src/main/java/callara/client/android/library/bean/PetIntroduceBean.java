/*
 * One public URL field; nothing here checks the link.
 */
package callara.client.android.library.bean;

/**
 * Link to the introduction page of a breed.
 */
public class PetIntroduceBean {
    public String introduceUrl;
}
