/*
 * Carries one adoption post as serializable data and implements Poster, so shared list code can
 * read its id, content, creation time and first image through one interface. The sterilization,
 * immunity and deworming status codes are turned into localized text through PetStringUtil. Image
 * URLs become derived URLs from ImageDisplayer helpers, and only the first image is ever used. The
 * size is chosen by screen width for the big image and fixed for the small and display images.
 */
package callara.client.android.library.bean;

import android.content.Context;
import android.net.Uri;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.utils.java.UriUtils;

import java.io.Serializable;
import java.util.List;

import dravidor.client.android.controller.R;

public class AdoptDetailBean implements Serializable, Poster {
    private static final long serialVersionUID = -5418789896435169803L;
    public long id;
    public int source;
    public int type;
    public long createTime;
    public PetBean pet;
    public PetBreedBean breed;
    public String content;//帖子内容
    public int status;
    public UserBean user;
    public List<String> imageUrls;
    public String attachment;
    public int sterilization;//是否绝育；0，未声明；1-否；2-是；3-不知道
    public int immunity;//是否免疫；0，未声明；1-否；2-是；3-不知道
    public int inDisinfestation;//体内驱虫；0，未声明；1-否；2-是；3-不知道
    public String introduce;
    public String address;
    public String breedName;
    public int age;
    public int gender;
    public String breedIcon;

    /**
     * Codes compared against type. A post with type 2, or any other unlisted value, is neither an
     * image nor a video post.
     */
    public final static int TYPE_IMAGE = 1;
    public final static int TYPE_VIDEO = 3;

    public boolean isImage() {
        return type == TYPE_IMAGE;
    }

    public boolean isVideo() {
        return type == TYPE_VIDEO;
    }

    public boolean hasImage() {
        return imageUrls != null && !imageUrls.isEmpty();
    }

    /**
     * Video posts keep their URL in attachment, and this returns it as it stands whatever the type
     * is.
     */
    public String getVideoUrl() {
        return attachment;
    }

    /**
     * Maps the codes 1, 2 and 3 noted on the field to localized strings. Code 0 (undeclared) and
     * any other value give an empty string, so callers can test for "" to hide the row.
     */
    public String getSterilization() {
        if (sterilization == 1) {
            return PetStringUtil.getString(R.string.pet_text_618);
        } else if (sterilization == 2) {
            return PetStringUtil.getString(R.string.pet_text_1399);
        } else if (sterilization == 3) {
            return PetStringUtil.getString(R.string.pet_text_2210);
        }
        return "";
    }

    /**
     * Same mapping as getSterilization, but with its own three string resources; unknown codes
     * give "".
     */
    public String getImmunity() {
        if (immunity == 1) {
            return PetStringUtil.getString(R.string.pet_text_2211);
        } else if (immunity == 2) {
            return PetStringUtil.getString(R.string.pet_text_2212);
        } else if (immunity == 3) {
            return PetStringUtil.getString(R.string.pet_text_2213);
        }
        return "";
    }

    /**
     * Same pattern for the deworming code, again returning "" for 0 or unknown values.
     */
    public String getInDisinfestation() {
        if (inDisinfestation == 1) {
            return PetStringUtil.getString(R.string.pet_text_2214);
        } else if (inDisinfestation == 2) {
            return PetStringUtil.getString(R.string.pet_text_2215);
        } else if (inDisinfestation == 3) {
            return PetStringUtil.getString(R.string.pet_text_2216);
        }
        return "";
    }

    /**
     * Without images the empty string still goes through ImageDisplayer and UriUtils, so this
     * method does not itself return null on a missing image.
     */
    public Uri getDisplayImageUri() {
        String url = "";
        if (hasImage()) {
            url = imageUrls.get(0);
        }
        return UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(url));
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public String getImageUrl() {
        // Returns null when there are no images, unlike getSmallImageUrl and getBigImageUrl, which
        // return an empty string.
        return hasImage() ? imageUrls.get(0) : null;
    }

    @Override
    public int getImageCount() {
        return hasImage() ? imageUrls.size() : 0;
    }

    /**
     * Chooses the variant by screen width in pixels. For example, 1080 gets the full variant, 800
     * and exactly 720 get the 640 variant, and 480 gets the 480 variant. Without images it returns
     * "".
     */
    public String getBigImageUrl(Context context) {
        if (hasImage()) {
            if (context.getResources().getDisplayMetrics().widthPixels >= 960) {
                return ImageDisplayer.getWebPPicUrl(imageUrls.get(0));
            } else if (context.getResources().getDisplayMetrics().widthPixels >= 720) {
                return ImageDisplayer.getWebPWh640PicUrl(imageUrls.get(0));
            } else {
                return ImageDisplayer.getWebP480PicUrl(imageUrls.get(0));
            }
        }
        return "";
    }

    public String getSmallImageUrl() {
        if (hasImage()) {
            return ImageDisplayer.getWebPWh160PicUrl(imageUrls.get(0));
        }
        return "";
    }
}
