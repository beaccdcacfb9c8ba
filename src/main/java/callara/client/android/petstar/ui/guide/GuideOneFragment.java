/*
 * Shows the first guide page, an image whose background is a frame animation that plays while the
 * page is visible. When the page is hidden through setUserVisibleHint, the animation stops and
 * rewinds to its first frame. Unlike the other guide pages, this one posts the start or stop to
 * the UI thread, delaying it 500 ms until the first post has run and not delaying later ones.
 */
package callara.client.android.petstar.ui.guide;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import callara.client.android.library.BaseActivity;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;

public class GuideOneFragment extends PetstarFragment {

    /**
     * Taken from the image's background after guide_1_anim is set, so starting it animates the
     * visible view.
     */
    private AnimationDrawable animationDrawable;

    public static GuideOneFragment newInstance() {
        return new GuideOneFragment();
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_1, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        ImageView img = (ImageView) view.findViewById(R.id.guide_img);
        img.setBackgroundResource(R.drawable.guide_1_anim);
        animationDrawable = (AnimationDrawable) img.getBackground();
    }

    /**
     * Cleared only inside the posted runnable, so each call made before the first runnable
     * executes also waits 500 ms.
     */
    private boolean isFirstShow = true;
    @Override
    protected void onSafeVisibilityChanged(final boolean isVisibleToUser, final boolean isHappenedInSetUserVisibleHintMethod) {
        super.onSafeVisibilityChanged(isVisibleToUser, isHappenedInSetUserVisibleHintMethod);
        ((BaseActivity) getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isVisibleToUser) {
                    animationDrawable.start();
                } else if(isHappenedInSetUserVisibleHintMethod){
                    animationDrawable.stop();
                    animationDrawable.selectDrawable(0);
                }
                isFirstShow = false;
            }
        }, isFirstShow ? 500 : 0);
    }
}
