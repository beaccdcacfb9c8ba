/*
 * Crops a local image file in a free, circular or fixed-ratio frame and returns the cropped result
 * as a saved JPEG file Uri. A static launcher picks the frame through the "mode" extra.
 * onSafeCreate checks the file, configures the CropImageView, loads the bitmap behind a progress
 * dialog and builds the title bar. The confirm button then crops, saves the file and finishes with
 * RESULT_OK.
 */
package callara.client.android.petstar.ui.media.photo.outside;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.CropImageView;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

/**
 * 通用截取框
 */
public class CropImageActivity extends PetstarActivity {

	private CropImageView mCropImageView;
	private DialogUtils mDialogUtils;
	private Bitmap mBitmap;

	/**
	 * Mode 2 crops to a fixed ratioX:ratioY frame; the ratio values are checked again on create.
	 */
	public static void launchCropRatio(Activity activity, int requestCode, String filePath, int ratioX, int ratioY) {
		if (activity != null) {
			activity.startActivityForResult(new Intent(activity, CropImageActivity.class)
							.putExtra("filePath", filePath)
							.putExtra("mode", 2)
							.putExtra("ratioX", ratioX)
							.putExtra("ratioY", ratioY),
					requestCode);
		}
	}

	/**
	 * Mode 1 selects the circular crop frame.
	 */
	public static void launchCropCircle(Activity activity, int requestCode, String filePath) {
		if (activity != null) {
			activity.startActivityForResult(new Intent(activity, CropImageActivity.class)
							.putExtra("filePath", filePath)
							.putExtra("mode", 1),
					requestCode);
		}
	}

	/**
	 * Mode 0 is free cropping and is also the default when the "mode" extra is missing.
	 */
	public static void launchCropFree(Activity activity, int requestCode, String filePath) {
		if (activity != null) {
			activity.startActivityForResult(new Intent(activity, CropImageActivity.class)
							.putExtra("filePath", filePath)
							.putExtra("mode", 0),
					requestCode);
		}
	}

	@Override
	protected void onSafeCreate(Bundle savedInstanceState) {
		super.onSafeCreate(savedInstanceState);
		String filePath = getIntent().getStringExtra("filePath");
		// An empty path or a file that fails FileUtils.checkFile closes the screen before
		// mDialogUtils is created, which is why finish() checks it for null.
		if (TextUtils.isEmpty(filePath) || !FileUtils.checkFile(new File(filePath))) {
			finish();
			return;
		}
		mDialogUtils = new DialogUtils();
		setContentView(R.layout.activity_crop_ratio_image);
		mCropImageView = (CropImageView)findViewById(R.id.cropImageView);
		// A mode other than 0, 1 or 2 leaves the CropImageView in whatever mode it starts with.
		int mode = getIntent().getIntExtra("mode", 0);
		if (mode == 0) {
			mCropImageView.setCropMode(CropImageView.CropMode.RATIO_FREE);
		} else if (mode == 1) {
			mCropImageView.setCropMode(CropImageView.CropMode.CIRCLE);
		} else if (mode == 2) {
			int ratioX = getIntent().getIntExtra("ratioX", 1);
			int ratioY = getIntent().getIntExtra("ratioY", 1);
			// A ratio value of zero or less becomes 1, so launchCropRatio(a, c, p, 0, 3) crops to
			// 1:3.
			if (ratioX <= 0) {
				ratioX = 1;
			}
			if (ratioY <= 0) {
				ratioY = 1;
			}
			mCropImageView.setCustomRatio(ratioX, ratioY);
		}
		// The progress dialog opened in onStart is closed by onComplete on success or by onError
		// on failure; on error the view stays empty.
		registController(PictureController.getInstance().rotationPicReturnBitmap(
				getLoginAccount(), new File(filePath), new Listener<Bitmap>() {
				@Override
				public void onStart(Controller controller) {
					mDialogUtils.showProgressDialog(getActivity(), PetStringUtil.getString(R.string.pet_text_480), false);
				}

				@Override
				public void onNext(Controller controller, Bitmap result) {
					mCropImageView.setImageBitmap(result);
				}

				@Override
				public void onComplete(Controller controller) {
					mDialogUtils.dismissDialog(getActivity());
				}

				@Override
				public void onError(Controller controller, ClientException error) {
					mDialogUtils.dismissDialog(getActivity());
				}
			}));
		initTitleBar();
	}

	@Override
	public void finish() {
		// The dialog is dismissed before finishing, so none is left showing over the closing
		// window, even when a save callback triggers the finish.
		if (mDialogUtils != null) {
			mDialogUtils.dismissDialog(getActivity());
		}
		super.finish();
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
			System.gc();
		}
	}

	private void initTitleBar() {
		TitleBar mTitleBar = (TitleBar)findViewById(R.id.titleBar);
		mTitleBar.setLeftViewIsBack();
		mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_293));
		mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				finish();
			}
		});
		mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_11));
		mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				cropAndSaveBitmap();
			}
		});
	}

	private void cropAndSaveBitmap() {
		// A null or recycled crop result does nothing at all, so a tap before the image has loaded
		// is ignored.
		Bitmap bm = mCropImageView.getCroppedBitmap();
		if (bm != null && !bm.isRecycled()) {
			// A nanoTime-based name keeps each saved crop in its own file.
			String fileName = System.nanoTime() + ".jpg";
			registController(PictureController.getInstance().savePicToFile(
					getLoginAccount(), fileName, bm, true, new Listener<File>() {
					@Override
					public void onStart(Controller controller) {
						mDialogUtils.showProgressDialog(getActivity(), PetStringUtil.getString(R.string.dialog_waitting_3), false);
					}

					@Override
					public void onNext(Controller controller, File result) {
						mDialogUtils.dismissDialog(getActivity());
						Intent intent = new Intent();
						// The caller receives a file Uri pointing to the saved crop.
						intent.setData(Uri.fromFile(result));
						setResult(Activity.RESULT_OK, intent);
						finish();
					}

					@Override
					public void onError(Controller controller, ClientException error) {
						mDialogUtils.dismissDialog(getActivity());
						// A failed save shows a toast and keeps the screen open for another try.
						ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_525));
					}
				}));
		}
	}
}
