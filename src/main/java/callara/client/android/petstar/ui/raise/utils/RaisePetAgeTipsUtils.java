/*
 * Builds a reminder string for the account's pet races that have no pet-life entry yet. Distinct
 * race ids are collected from the pets, and ids found in the account's pet-life list are struck
 * out. The number of ids left picks no tip, a generic tip, or a tip naming that one race.
 */
package callara.client.android.petstar.ui.raise.utils;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetLifeBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;

import java.util.ArrayList;
import java.util.List;

public class RaisePetAgeTipsUtils {

    /**
     * Returns null when there is no account, no pets, nothing left after the pet-life pass, or a
     * single remaining id outside 1 to 8.
     */
    public static String getTipsString(Account account) {
        if (account == null) {
            return null;
        }

        List<PetBean> mPetBeanLists = account.getPets();
        if (mPetBeanLists == null || mPetBeanLists.isEmpty()) {
            return null;
        }
        String tips = null;
        List<PetLifeBean> mPetLifeBeans = account.getPetLifes();
        List<Integer> typeLists = new ArrayList<>();
        for (PetBean mPetBean : mPetBeanLists) {
            // The contains check keeps each race id once, so two pets of the same race count as a
            // single entry.
            if (!typeLists.contains(mPetBean.breed.raceId)) {
                typeLists.add(mPetBean.breed.raceId);
            }
        }

        for (PetLifeBean mPetLifeBean : mPetLifeBeans) {
            if(typeLists.contains(mPetLifeBean.raceId)) {
                // indexOf yields an int, so remove takes the position overload; because ids are
                // distinct, one removal clears the race, and a repeated pet-life entry for it then
                // finds nothing. Example: pet races 1, 2, 1 give [1, 2], and a pet-life entry with
                // race 2 leaves [1], which selects the single-race tip.
                typeLists.remove(typeLists.indexOf(mPetLifeBean.raceId));
            }
        }

        if (typeLists.size() <= 0) {
            return null;
        }
        if (typeLists.size() > 1) {
            tips = PetStringUtil.getString(R.string.raise_pet_tip);
        } else {
            int type = typeLists.get(0);
            // Each id from 1 to 8 fills the same format string raise_pet_tip1 with its own race
            // name resource.
            switch (type) {
                case 1:
                    tips = String.format(PetStringUtil.getString(R.string.raise_pet_tip1), PetStringUtil.getString(R.string.raise_dog));
                    break;
                case 2:
                    tips = String.format(PetStringUtil.getString(R.string.raise_pet_tip1), PetStringUtil.getString(R.string.raise_cat));
                    break;
                case 3:
                    tips = String.format(PetStringUtil.getString(R.string.raise_pet_tip1), PetStringUtil.getString(R.string.raise_rabbit));
                    break;
                case 4:
                    tips = String.format(PetStringUtil.getString(R.string.raise_pet_tip1), PetStringUtil.getString(R.string.raise_murine));
                    break;
                case 5:
                    tips = String.format(PetStringUtil.getString(R.string.raise_pet_tip1), PetStringUtil.getString(R.string.raise_exotic_pets));
                    break;
                case 6:
                    tips = String.format(PetStringUtil.getString(R.string.raise_pet_tip1), PetStringUtil.getString(R.string.raise_bird));
                    break;
                case 7:
                    tips = String.format(PetStringUtil.getString(R.string.raise_pet_tip1), PetStringUtil.getString(R.string.raise_tortoise));
                    break;
                case 8:
                    tips = String.format(PetStringUtil.getString(R.string.raise_pet_tip1), PetStringUtil.getString(R.string.raise_fish));
                    break;
                default:
                    tips = null;
                    break;
            }
        }
        return tips;

    }


}
