package callara.client.android.library.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import callara.client.android.support.PinyinUtils;

import java.io.Serializable;

public class PetBreedBean implements Serializable, PinyinUtils.IPinyinSort {
    private static final long serialVersionUID = -2264998849417092085L;
    //品种类别。1、狗；2、猫;3、兔
    public static final int RACE_ID_DOG = 1;
    public static final int RACE_ID_CAT = 2;
    public static final int RACE_ID_RABBIT = 3;
    public static final int RACE_ID_MOUSE = 4;
    @Expose
    public long id;
    @Expose
    public String name;
    @Expose
    public String icon;
    @Expose
    public String color;
    @Expose
    public int raceId;
    public String letter;

    /**
     * Computes the pinyin of name on first use and caches it in letter. An empty letter is
     * recomputed.
     */
    @Override
    public String getLetter() {
        if (TextUtils.isEmpty(letter)) {
            letter = PinyinUtils.getPinyin(name);
        }
        return letter;
    }

    public boolean hasNotice() {
        return raceId == RACE_ID_DOG || raceId == RACE_ID_CAT;
    }

    /**
     * True for every race id from 1 to 4, and false for anything else.
     */
    public boolean hasSterilization() {
        return raceId == RACE_ID_DOG || raceId == RACE_ID_CAT ||
                raceId == RACE_ID_RABBIT || raceId == RACE_ID_MOUSE;
    }

}
