/*
 * Shows the third guide page: an image whose background is a frame animation. It starts when the
 * page becomes visible; when the page is hidden through setUserVisibleHint, it stops and goes back
 * to its first frame.
 */
package callara.client.android.petstar.ui.guide;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;

public class GuideThreeFragment extends PetstarFragment {

    /**
     * The same drawable instance that the image draws as its background, obtained after
     * guide_3_anim is set.
     */
    private AnimationDrawable animationDrawable;

    public static GuideThreeFragment newInstance() {
        return new GuideThreeFragment();
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_3, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        ImageView img = (ImageView) view.findViewById(R.id.guide_img);
        img.setBackgroundResource(R.drawable.guide_3_anim);
        animationDrawable = (AnimationDrawable) img.getBackground();
    }

    @Override
    protected void onSafeVisibilityChanged(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        super.onSafeVisibilityChanged(isVisibleToUser, isHappenedInSetUserVisibleHintMethod);
        if (isVisibleToUser) {
            animationDrawable.start();
        } else if(isHappenedInSetUserVisibleHintMethod){
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
        }
    }
}
