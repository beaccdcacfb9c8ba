/*
 * Holds one expert help question and maps its integer flags and pet-state codes to booleans and to
 * localized labels through PetStringUtil. Most flags are true only when they equal 1. As a Poster,
 * it exposes the title as its content and the first image URL as its image.
 */
package callara.client.android.library.bean;

import callara.client.android.library.utils.PetStringUtil;

import java.io.Serializable;
import java.util.List;

import dravidor.client.android.controller.R;

public class ExpertHelpBean implements Serializable, Poster {

    private static final long serialVersionUID = -5462468036965555440L;
    
    public static int TYPE_All = 0;
    
    public int type;
    
    public long id;
    public int isHot;
    public String content;
    public int isTop;
    public int isEssence;
    public int reviewCount;
    /**
     * isAccepted is 1 when the answer is accepted, and setAccepted writes 1 or 0.
     */
    private int isAccepted;
    public UserBean user;
    public int hasImage;
    public List<String> imageUrls;
    public String title;
    
    public int expertReview;
    public int isNew;
    public long createTime;
    public long newReplyTime;
    private int isCollect;
    /**
     * Each of these four codes picks one of two string resources for 1 or 2. Any other value,
     * including an unset 0, gives "".
     */
    private int sterilization;
    private int immunity;
    private int inDisinfestation;
    private int outDisinfestation;

    public boolean isAccepted (){
        return isAccepted == 1;
    }

    public void setAccepted(boolean isAccept){
        this.isAccepted = isAccept ? 1 : 0;

    }

    /**
     * Example: sterilization 2 returns the pet_text_1399 string, while 0 or 3 returns "".
     */
    public String getSterilization(){
        if(sterilization == 1){
            return PetStringUtil.getString(R.string.pet_text_618);
        } else if(sterilization == 2) {
            return PetStringUtil.getString(R.string.pet_text_1399);
        } else {
            return "";
        }
    }

    public String getImmunity(){
        if(immunity == 1){
            return PetStringUtil.getString(R.string.pet_text_2211);
        } else if(immunity == 2) {
            return PetStringUtil.getString(R.string.pet_text_2212);
        }

        return "";
    }

    public String getInDisinfestation(){
        if(inDisinfestation == 1){
            return PetStringUtil.getString(R.string.pet_text_2217);
        } else if(inDisinfestation == 2){
            return PetStringUtil.getString(R.string.pet_text_2218);
        }

        return "";
    }

    public String getOutDisinfestation(){
        if(outDisinfestation == 1){
            return PetStringUtil.getString(R.string.none_pet_out_disinfestation);
        }else if(outDisinfestation == 2){
            return PetStringUtil.getString(R.string.already_pet_out_disinfestation);
        }

        return "";
    }

    public boolean isCollected(){
        return isCollect == 1;
    }

    public void setCollected(boolean isCollected){
        // Collected is stored as 1 and not collected as 2, so isCollected reads false for both 2
        // and an unset 0.
        this.isCollect = isCollected ? 1 : 2;
    }

    public boolean isHot() {
        return isHot==1?true:false;
    }
    
    public boolean isTop() {
        return isTop==1?true:false;
    }
    
    public boolean isEssence(){
        return isEssence==1?true:false;
    }
    
    public boolean isNew(){
        return isNew==1?true:false;
    }

    public boolean hasImage(){
        // This is true when the flag is 1 or when any URL is present, so a non-empty imageUrls
        // counts even if hasImage is 0.
        return hasImage == 1 || (imageUrls != null && !imageUrls.isEmpty());
    }

    @Override
    public String getImageUrl() {
        // If hasImage is 1 but imageUrls is null or empty, this returns null.
        return (imageUrls != null && !imageUrls.isEmpty())?imageUrls.get(0):null;
    }

    @Override
    public int getImageCount() {
        // The count comes only from the list and ignores the hasImage flag, so it can be 0 while
        // hasImage() is true.
        return imageUrls != null?imageUrls.size():0;
    }

    @Override
    public String getContent() {
        // The Poster content is the title field, not the content field.
        return title;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }
    
    @Override
    public long getId() {
        return id;
    }
}
