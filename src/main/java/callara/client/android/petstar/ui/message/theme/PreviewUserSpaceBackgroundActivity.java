/*
 * Shows a local image file full screen with zoom and lets the user either use it or go back. The
 * path arrives in the PATH extra, and an empty one closes the screen at once. Fresco loads the
 * file, and the listener toggles the progress bar and refreshes the PhotoViewAttacher once the
 * final image is set. The use button returns RESULT_OK with the absolute path under "file". The
 * retry button only finishes, so the caller receives RESULT_CANCELED.
 */
package callara.client.android.petstar.ui.message.theme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.photoview.PhotoViewAttacher;
import callara.client.android.uilibrary.publicview.PetstarProgressBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.io.File;

public class PreviewUserSpaceBackgroundActivity extends PetstarActivity {

    /**
     * Extra key for the image path, read in onSafeCreate.
     */
    public static final String PATH = "path";

    private File mFile;
    private PhotoViewAttacher mAttacher;
    private FrescoImageView mSubsamplingScaleImageView;
    private PetstarProgressBar mPetstarProgressBar;

    /**
     * requestCode comes back unchanged in the caller's onActivityResult; a null activity is
     * ignored.
     */
    public static void launchForResult(Activity activity, String path, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, PreviewUserSpaceBackgroundActivity.class);
            intent.putExtra(PATH, path);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        String path = getIntent().getStringExtra(PATH);
        // TextUtils.isEmpty covers both null and "". Returning before setContentView leaves
        // mAttacher null, which onSafeRelease checks.
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }

        mFile = new File(path);

        setContentView(R.layout.activity_preview_photo_chat_background);

        mPetstarProgressBar = (PetstarProgressBar) findViewById(R.id.progressBar);
        mSubsamplingScaleImageView = (FrescoImageView) findViewById(R.id.subsamplingScaleImageView);
        // Attached before the image loads, so it has to be updated once the final image is set.
        mAttacher = new PhotoViewAttacher(mSubsamplingScaleImageView);

        TextView mRetryCamera = (TextView) findViewById(R.id.retry_camera);
        TextView mRetryUse = (TextView) findViewById(R.id.use);

        mRetryCamera.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Finishes without setResult, so the caller can treat this as a request to pick or
                // take another image.
                finish();
            }
        });
        mRetryUse.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                Intent intent = new Intent();
                // The result key "file" differs from the PATH key used for input.
                intent.putExtra("file", mFile.getAbsolutePath());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        Uri uri = Uri.fromFile(mFile);
        mSubsamplingScaleImageView.setImageURIWithControllerListener(uri, new BaseControllerListener<ImageInfo>() {

            @Override
            public void onSubmit(String id, Object callerContext) {
                super.onSubmit(id, callerContext);
                mPetstarProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                // Recomputes the zoom state against the image that has just been displayed.
                mAttacher.update();
                mPetstarProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                mPetstarProgressBar.setVisibility(View.GONE);
                // On failure the screen stays open and the use button still returns the path.
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_411));
            }

        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Null when onSafeCreate returned early because no path was given.
        if (mAttacher != null) {
            mAttacher.cleanup();
        }
        System.gc();
    }

}
