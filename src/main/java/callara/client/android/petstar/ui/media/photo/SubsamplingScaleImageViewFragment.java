/*
 * Displays a single image uri inside the pager. The uri and tap mode come from the arguments
 * bundle. The bitmap is downloaded through PictureController into an ImageView made zoomable by
 * PhotoViewAttacher, and it is released on destroy. In tap-to-close mode, every tap finishes the
 * hosting activity, and a long press passes the uri to OnUserPhotoClickListener.
 */
package callara.client.android.petstar.ui.media.photo;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.photoview.PhotoViewAttacher;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

public class SubsamplingScaleImageViewFragment extends PetstarFragment {
    private ImageView mSubsamplingScaleImageView;
    private View mProgressbar;
    private Uri mUri;
    /**
     * Kept so onSafeDestroy can recycle the bitmap it displayed.
     */
    private Bitmap mBitmap;
    private PhotoViewAttacher mAttacher;
    private boolean isClickImageBack;
    /**
     * Set by the host after newInstance and not stored in the arguments, so it stays null until
     * set; the long-press handler checks for that.
     */
    private OnUserPhotoClickListener mListener;

    /**
     * The keys "data" and "isClickImageBack" must match the reads in onSafeActivityCreated and
     * onSafeViewCreated.
     */
    public static SubsamplingScaleImageViewFragment newInstance(Uri uri, boolean isClickImageBack) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", uri);
        bundle.putBoolean("isClickImageBack", isClickImageBack);
        SubsamplingScaleImageViewFragment fragment = new SubsamplingScaleImageViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnUserPhotoClickListener(OnUserPhotoClickListener listener) {
        this.mListener = listener;
    }

    public interface OnUserPhotoClickListener {
        void onUserPhotoLongClick(Uri uri);
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_detail, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mProgressbar = view.findViewById(R.id.progressbar);
        mSubsamplingScaleImageView = (ImageView) view.findViewById(R.id.subsamplingScaleImageView);
        // The attacher handles zoom and tap gestures on the image, and update() refreshes it once
        // the bitmap arrives.
        mAttacher = new PhotoViewAttacher(mSubsamplingScaleImageView);
        isClickImageBack = getArguments().getBoolean("isClickImageBack");

        // Without this flag no tap or long-press handler is set, so in edit mode the page neither
        // closes nor offers saving.
        if(isClickImageBack){
            mSubsamplingScaleImageView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });

            // View taps, photo taps, taps outside the photo and plain clicks all finish the
            // activity, so any touch that is not a zoom gesture closes the viewer.
            mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });

            mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }

                @Override
                public void onOutsidePhotoTap() {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });

            mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(mListener != null){
                        mListener.onUserPhotoLongClick(mUri);
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }

    @Override
    public void onSafeActivityCreated(Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);
        // The uri is read here, and the long-press handler uses the field later. A missing uri
        // becomes an empty string for the download call.
        mUri = getArguments().getParcelable("data");
        String uriString = "";
        if (mUri != null) {
            uriString = mUri.toString();
        }
        // Registered, so a bitmap that arrives after destroy reaches no listener.
        registController(PictureController.getInstance().downloadPicToBitmap(getLoginAccount(), uriString, new Listener<Bitmap>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                mProgressbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(Controller controller, Bitmap result) {
                super.onNext(controller, result);
                // A null or already recycled bitmap is handled like an error: the spinner hides
                // and the same failure toast shows as in onError.
                if (result != null && !result.isRecycled()) {
                    mBitmap = result;
                    mSubsamplingScaleImageView.setImageBitmap(mBitmap);
                    mAttacher.update();
                    mProgressbar.setVisibility(View.GONE);
                } else {
                    mProgressbar.setVisibility(View.GONE);
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_411));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                mProgressbar.setVisibility(View.GONE);
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_411));
            }
        }));
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        if (mSubsamplingScaleImageView != null) {
            // The view drops its reference before the recycle below, since drawing a recycled
            // bitmap throws.
            mSubsamplingScaleImageView.setImageBitmap(null);
        }
        if (mAttacher != null) {
            mAttacher.cleanup();
        }
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        // Only a request to the runtime, which may ignore it.
        System.gc();
    }
}
