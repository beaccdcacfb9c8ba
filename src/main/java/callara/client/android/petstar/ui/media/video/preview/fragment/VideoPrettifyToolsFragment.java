/*
 * Shows a toolbar with three prettify tabs (filters, stickers and bubbles/music) for the video
 * preview screen. It highlights the tab tapped last and forwards each tap to a
 * PrettifyToolsFragmentListener set by the host. onSafeViewCreated looks up the views, attaches
 * one shared click listener, sets the red-dot flags and builds two 200dp translationY animators.
 * show and hide play those animators, and mIsShow makes each direction run only when the state
 * actually changes. The host can refresh the red-dot flags again at any time through
 * setStickersFlag and setMusicFlag.
 */
package callara.client.android.petstar.ui.media.video.preview.fragment;

import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.ScreenUtils;

public class VideoPrettifyToolsFragment extends PetstarFragment {
    /**
     * Starts true because the bar is laid out in place; show and hide flip it before starting an
     * animator, so a second call in the same direction does nothing.
     */
    private boolean mIsShow = true;
    private ImageView mFiltersIconView;
    private TextView mFiltersView, mStickersView, mBubblesView;
    /**
     * Red-dot markers whose visibility comes from RedDotMsgPreferencesStore for the current login
     * account.
     */
    private ImageView mStickersFlag, mBubblesFlag;
    /**
     * Both animators are built in onSafeViewCreated, so show and hide depend on the view having
     * been created.
     */
    private ObjectAnimator mSlideOutAnim;
    private ObjectAnimator mSlideInAnim;
    /**
     * Optional; when unset, taps still change the highlighted tab but notify no one.
     */
    private PrettifyToolsFragmentListener mPrettifyToolsFragmentListener;

    public static VideoPrettifyToolsFragment newInstance(){
        return new VideoPrettifyToolsFragment();
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_prettify_tools, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // These layouts are the tap targets, and their ids are what the click listener and
        // refreshButtons compare against.
        View mFiltersLayout = view.findViewById(R.id.filters_layout);
        View mStickersLayout = view.findViewById(R.id.stickers_layout);
        View mBubblesLayout = view.findViewById(R.id.bubbles_layout);

        mFiltersIconView = (ImageView) view.findViewById(R.id.filters_icon);
        mStickersFlag = (ImageView) view.findViewById(R.id.stickers_flag);
        mBubblesFlag = (ImageView) view.findViewById(R.id.bubbles_flag);
        mFiltersView = (TextView) view.findViewById(R.id.filters);
        mStickersView = (TextView) view.findViewById(R.id.stickers);
        mBubblesView = (TextView) view.findViewById(R.id.bubbles);


        // All three share one listener, which tells them apart by view id.
        mFiltersLayout.setOnClickListener(mOnClickListener);
        mStickersLayout.setOnClickListener(mOnClickListener);
        mBubblesLayout.setOnClickListener(mOnClickListener);

        refreshButtons(R.id.filters);
        // Both flag setters check their views for null, so the host may call them at any time.
        setStickersFlag();
        setMusicFlag();

        // Slide out moves the whole root view down by dp2px(200) pixels, starting from 0; slide in
        // covers the same distance back to 0, and both ease in and out.
        mSlideOutAnim = ObjectAnimator.ofFloat(view, "translationY",0f,ScreenUtils.dp2px(getContext(),200f));
        mSlideOutAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        mSlideInAnim = ObjectAnimator.ofFloat(view, "translationY",ScreenUtils.dp2px(getContext(),200f),0f);
        mSlideInAnim.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    private OnClickListener mOnClickListener=new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            // Each branch notifies the listener only if one is set; bubbles_layout reports
            // onClickMusic.
            if(v.getId()==R.id.filters_layout){
               if(mPrettifyToolsFragmentListener!=null){
                   mPrettifyToolsFragmentListener.onClickFilters();
               }
            }else if(v.getId()==R.id.stickers_layout){
                if(mPrettifyToolsFragmentListener!=null){
                    mPrettifyToolsFragmentListener.onClickStickers();
                }
            }else if(v.getId()==R.id.bubbles_layout){
                if(mPrettifyToolsFragmentListener!=null){
                    mPrettifyToolsFragmentListener.onClickMusic();
                }
            }
            // Runs for every click, even with no listener, so the tapped tab gets highlighted; an
            // id that matches none of the three layouts leaves all tabs unchanged.
            refreshButtons(v.getId());
        }
    };


    /**
     * Puts exactly one tab in the pressed state: the matching tab gets its pressed icon and the vi
     * colour, and the other two get normal icons and c999999. Filters shows its icon in a separate
     * ImageView, while stickers and bubbles draw theirs as a top compound drawable on the
     * TextView.
     */
    private void refreshButtons(int viewId) {
        if (viewId == R.id.filters_layout) {
            mFiltersIconView.setImageResource(R.drawable.icon_video_filter_pressed);
            mFiltersView.setTextColor(ContextCompat.getColor(BaseApplication.app,R.color.vi));

            Drawable stickerDrawable = ContextCompat.getDrawable(BaseApplication.app,R.drawable.icon_video_stickers_normal);
            // setCompoundDrawables draws with the drawable's current bounds, so the bounds are set
            // to its intrinsic size first or the icon would not appear.
            stickerDrawable.setBounds(0, 0, stickerDrawable.getIntrinsicWidth(), stickerDrawable.getIntrinsicHeight());
            mStickersView.setCompoundDrawables(null, stickerDrawable, null, null);
            mStickersView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));

            Drawable musicDrawable = ContextCompat.getDrawable(BaseApplication.app,R.drawable.icon_video_music_normal);
            musicDrawable.setBounds(0, 0, musicDrawable.getIntrinsicWidth(), musicDrawable.getIntrinsicHeight());
            mBubblesView.setCompoundDrawables(null, musicDrawable, null, null);
            mBubblesView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
        } else if (viewId == R.id.stickers_layout) {

            mFiltersIconView.setImageResource(R.drawable.icon_video_filter_normal);
            mFiltersView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));

            Drawable stickerDrawable = ContextCompat.getDrawable(BaseApplication.app,R.drawable.icon_video_stickers_pressed);
            stickerDrawable.setBounds(0, 0, stickerDrawable.getIntrinsicWidth(), stickerDrawable.getIntrinsicHeight());
            mStickersView.setCompoundDrawables(null, stickerDrawable, null, null);
            mStickersView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));

            Drawable musicDrawable = ContextCompat.getDrawable(BaseApplication.app,R.drawable.icon_video_music_normal);
            musicDrawable.setBounds(0, 0, musicDrawable.getIntrinsicWidth(), musicDrawable.getIntrinsicHeight());
            mBubblesView.setCompoundDrawables(null, musicDrawable, null, null);
            mBubblesView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
        } else if (viewId == R.id.bubbles_layout) {

            mFiltersIconView.setImageResource(R.drawable.icon_video_filter_normal);
            mFiltersView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));

            Drawable stickerDrawable = ContextCompat.getDrawable(BaseApplication.app,R.drawable.icon_video_stickers_normal);
            stickerDrawable.setBounds(0, 0, stickerDrawable.getIntrinsicWidth(), stickerDrawable.getIntrinsicHeight());
            mStickersView.setCompoundDrawables(null, stickerDrawable, null, null);
            mStickersView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));

            Drawable musicDrawable = ContextCompat.getDrawable(BaseApplication.app,R.drawable.icon_video_music_pressed);
            musicDrawable.setBounds(0, 0, musicDrawable.getIntrinsicWidth(), musicDrawable.getIntrinsicHeight());
            mBubblesView.setCompoundDrawables(null, musicDrawable, null, null);
            mBubblesView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
        }
    }


    /**
     * Implemented by the host to react to the three tabs; the bubbles tab maps to onClickMusic.
     */
    public interface PrettifyToolsFragmentListener{
        void onClickFilters();
        void onClickStickers();
        void onClickMusic();
    }

    public void setPrettifyToolsFragmentListener(PrettifyToolsFragmentListener prettifyToolsFragmentListener) {
        mPrettifyToolsFragmentListener = prettifyToolsFragmentListener;
    }

    /**
     * Slides in only if the bar is currently hidden; the animator always begins from the full
     * 200dp offset.
     */
    public void show(){
        if(!mIsShow){
            mIsShow=true;
            mSlideInAnim.start();
        }
    }

    public void hide(){
        if(mIsShow){
            mIsShow = false;
            mSlideOutAnim.start();
        }
    }

    /**
     * Shows the sticker red dot when getDynamicStickersIsShowed returns true for the login
     * account; otherwise it sets the dot to GONE so it takes no space. Before the view exists the
     * call does nothing.
     */
    public void setStickersFlag(){
        if(mStickersFlag!=null){
            mStickersFlag.setVisibility(RedDotMsgPreferencesStore.getDynamicStickersIsShowed(getLoginAccount())?View.VISIBLE:View.GONE);
        }
    }

    /**
     * Same rule for the bubbles dot, driven by getBgMusicIsShowed.
     */
    public void setMusicFlag(){
        if(mBubblesFlag!=null){
            mBubblesFlag.setVisibility(RedDotMsgPreferencesStore.getBgMusicIsShowed(getLoginAccount())?View.VISIBLE:View.GONE);
        }
    }

}
