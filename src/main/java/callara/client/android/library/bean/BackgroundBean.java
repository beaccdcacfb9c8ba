/*
 * Describes a selectable background and uses reserved ids for two special cases: -1 marks the
 * default background and -2 marks a user photo. makePhoto stores the photo Uri's string form in
 * bigImage, and the one-argument makeDefault keeps the given image URI in icon.
 */
package callara.client.android.library.bean;

import android.net.Uri;

public class BackgroundBean {
    public long id;
    public String name;
    public String icon;
    public String bigImage;

    /**
     * Real entries must not use ids -1 or -2, or isDefault and isPhoto will misclassify them.
     */
    public boolean isDefault() {
        return id == -1;
    }

    public boolean isPhoto() {
        return id == -2;
    }

    public static BackgroundBean makeDefault() {
        BackgroundBean chatBackgroundBean = new BackgroundBean();
        chatBackgroundBean.id = -1;
        return chatBackgroundBean;
    }

    public static BackgroundBean makeDefault(String imageUri) {
        BackgroundBean chatBackgroundBean = new BackgroundBean();
        chatBackgroundBean.id = -1;
        chatBackgroundBean.icon = imageUri;
        return chatBackgroundBean;
    }

    public static BackgroundBean makePhoto(Uri photo) {
        BackgroundBean chatBackgroundBean = new BackgroundBean();
        chatBackgroundBean.id = -2;
        chatBackgroundBean.bigImage = photo.toString();
        return chatBackgroundBean;
    }
}
