package callara.client.android.library.bean;

/**
 * TODO
 */
public class PetIntroduceBean {
    public String introduceUrl;
}
