/*
 * Pairs an image string with a size string, which getSize parses as "width,height".
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class ImageUrlBean implements Serializable {
    
    private static final long serialVersionUID = 7801602966739805287L;
    
    public String size;
    public String image;

    public  ImageUrlBean(){

    }

    public ImageUrlBean(String image, String size){
        this.image = image;
        this.size = size;
    }

    /**
     * Removes spaces and splits on commas, so " 640, 480" gives {640, 480}. A different number of
     * parts, a value that is not a number, or an empty size gives {0, 0}, because the exception is
     * caught and ignored. Removing the spaces also changes the stored size field.
     */
    public int[] getSize(){
        int[] size = new int[2];

        try {
            if(!TextUtils.isEmpty(this.size)){
                this.size = this.size.replaceAll(" ", "");    //去掉空格
                String[] s = this.size.split(",");
                if(s.length == 2){
                    return new int[]{Integer.valueOf(s[0]), Integer.valueOf(s[1])};
                }
            }
        } catch (Exception e){
        }

        return size;
    }
}
