/*
 * A fragment-driven notification banner that slides a panel in from the top of the screen. The
 * fragment does not return the panel as its own view; it adds the inflated panel directly to the
 * host activity's decor view. Callers use Builder, which packs title, content, redirect target and
 * auto-dismiss flag into the arguments bundle, instantiates the fragment and commits an add.
 * mDismissed gates show() and dismiss() so each acts once per showing, and the flag survives state
 * saving. With auto-dismiss on, a delayed task slides the panel out and then dismisses it. Tapping
 * the panel follows the redirect target before dismissing, and the close control dismisses
 * directly.
 */
package callara.client.android.uilibrary.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseActivity;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import dravidor.client.android.R;

public class HudView extends Fragment {
    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_CONTENT = "arg_content";
    private static final String ARG_DISMISSED = "arg_dismissed";
    private static final String ARG_IS_AUTO_DISMISS = "arg_is_auto_dismiss";
    private static final String ARG_REGIRECTURL = "arg_redirectUrl";

    /**
     * True while not showing. show() clears it, dismiss() sets it, and it is saved in
     * onSaveInstanceState and restored in onCreate.
     */
    private boolean mDismissed = true;
    private static final int TRANSLATE_DURATION = 300;
    private View mView;
    /**
     * The decor view the panel was added to; dismiss() removes mView from it.
     */
    private ViewGroup mGroup;
    public void show(FragmentManager manager, String tag) {
        // Only acts when not already showing and the manager is alive, so a second show() while
        // visible does nothing. commitAllowingStateLoss lets the add go through even after the
        // host's state has been saved.
        if (mDismissed && !manager.isDestroyed()) {
            mDismissed = false;
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }


    public void dismiss() {
        try{
            // The flag is set before removal, so repeated calls do nothing. Any exception thrown
            // during removal is caught and printed, not propagated.
            if (!mDismissed && getActivity() != null) {
                mDismissed = true;
                if (getFragmentManager() != null) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.remove(this);
                    ft.commitAllowingStateLoss();
                }
                // The panel lives in the decor view, not in the fragment's own hierarchy, so
                // removing the fragment alone would leave it on screen.
                mGroup.removeView(mView);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public boolean isShowing(){
        return !mDismissed;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ARG_DISMISSED, mDismissed);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mDismissed = savedInstanceState.getBoolean(ARG_DISMISSED);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The panel is attached to the activity's decor view and animated there. The method
        // returns the base implementation's result rather than the panel.
        mView = createView(inflater);
        mGroup = (ViewGroup) getActivity().getWindow().getDecorView();
        mGroup.addView(mView);
        mView.startAnimation(createTranslationInAnimation(null));
        if(getIsAutoDismiss()){
            // 3300 ms covers the 300 ms slide-in plus 3000 ms of fully visible time before the
            // slide-out starts.
            delayToDismiss(3300);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void delayToDismiss(long delayTime){
        Activity activity = getActivity();
        // The delayed task is only scheduled when the host is a BaseActivity; any other host never
        // auto-dismisses.
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The activity is looked up again when the task runs, because the fragment may
                    // have been detached or the activity destroyed during the delay.
                    Activity activity = getActivity();
                    if (activity != null && activity instanceof BaseActivity) {
                        if (!((BaseActivity) activity).isDestroyedActivity()) {
                            mView.startAnimation(createTranslationOutAnimation
                                    (new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // Dismissal waits for the slide-out to finish, so the
                                            // panel leaves visibly before it is removed from the
                                            // decor view.
                                            dismiss();
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    }));
                        }
                    }
                }
            }, delayTime);
        }
    }

    private View createView(LayoutInflater inflater){
        // The panel is inflated without a parent, so its layout params are set by hand: full width
        // and content height, as a FrameLayout child of the decor view.
        LinearLayout panel =(LinearLayout)inflater.inflate(R.layout.hud_view_layout, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        panel.setLayoutParams(params);
        TextView mTitleView = (TextView) panel.findViewById(android.support.v4.R.id.title);
        mTitleView.setText(getTitle());
        TextView mContentView = (TextView) panel.findViewById(R.id.content);
        // Null or empty content hides the second line entirely, leaving only the title.
        if(TextUtils.isEmpty(getContent())){
            mContentView.setVisibility(View.GONE);
        }else{
            mContentView.setText(getContent());
            mContentView.setVisibility(View.VISIBLE);
        }
        panel.findViewById(R.id.close).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
        panel.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Any value starting with "http" (which also covers "https") opens in the web view
                // activity with an empty title. Any other non-empty value is passed to the command
                // handler. A null or empty value just dismisses the panel.
                String url=getRegirecturl();
                if(!TextUtils.isEmpty(url)){
                    if(url.startsWith("http")){
                        PublicWebViewActivity.launch(getActivity(),url,"");
                    }else{
                        DraviDorCommandHandlers handlers=new DraviDorCommandHandlers(getActivity());
                        handlers.executeCommand(getRegirecturl());
                    }
                }
                dismiss();
            }
        });
        return panel;
    }


    private String getTitle(){
        return getArguments().getString(ARG_TITLE);
    }

    private String getContent(){
        return getArguments().getString(ARG_CONTENT);
    }

    private Boolean getIsAutoDismiss(){
        // Defaults to true when the key is absent, so a bundle not built by Builder still
        // auto-dismisses.
        return getArguments().getBoolean(ARG_IS_AUTO_DISMISS,true);
    }

    private String getRegirecturl(){
        return getArguments().getString(ARG_REGIRECTURL);
    }

    /**
     * Collects the display options. Defaults are tag "hud" and auto-dismiss on; unset strings stay
     * null.
     */
    public static class Builder {
        private String mTitle;
        private String mContent;
        private String mRedirectUrl;
        private String mTag = "hud";
        private boolean mIsAutoDismiss=true;
        private Context mContext;
        private FragmentManager mFragmentManager;

        public Builder(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mFragmentManager = fragmentManager;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setAutoDismiss(boolean isAutoDismiss) {
            mIsAutoDismiss = isAutoDismiss;
            return this;
        }


        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setRedirectUrl(String redirectUrl) {
            mRedirectUrl = redirectUrl;
            return this;
        }

        public Builder setContent(String content) {
            mContent = content;
            return this;
        }

        public Bundle prepareArguments() {
            Bundle bundle = new Bundle();
            bundle.putString(ARG_TITLE, mTitle);
            bundle.putString(ARG_CONTENT, mContent);
            bundle.putString(ARG_REGIRECTURL, mRedirectUrl);
            bundle.putBoolean(ARG_IS_AUTO_DISMISS,mIsAutoDismiss);
            return bundle;
        }

        public HudView show() {
            // Fragment.instantiate creates the fragment through its no-argument constructor and
            // attaches the bundle, the same path used when the system recreates it.
            HudView hudView = (HudView) Fragment.instantiate(mContext, HudView.class.getName(), prepareArguments());
            hudView.show(mFragmentManager, mTag);
            return hudView;
        }
    }


    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    private Animation createTranslationInAnimation(Animation.AnimationListener listener) {
        // Starts one full panel height above its resting place (-1 relative to self) and ends at
        // 0. setFillAfter keeps the end position.
        TranslateAnimation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        an.setDuration(TRANSLATE_DURATION);
        an.setFillAfter(true);
        an.setAnimationListener(listener);
        return an;
    }


    private Animation createTranslationOutAnimation(Animation.AnimationListener listener) {
        // Moves from rest to one panel height above. setFillAfter keeps the panel off screen until
        // dismiss() removes it.
        TranslateAnimation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1f);

        an.setDuration(TRANSLATE_DURATION);
        an.setFillAfter(true);
        an.setAnimationListener(listener);
        return an;
    }
}
