/*
 * Hosts a media grid fragment for picking images or videos and returns the picks as file-URI
 * strings. EXTRA_RESULT carries the paths and EXTRA_RESULT_THUMB a matching list of thumbnails,
 * with null where a thumbnail is missing. The static launchers set the maximum count, mode and
 * media type, and onSafeCreate reads them back and passes them, plus any preselected paths, to the
 * fragment. The fragment reports through the Callback methods: a single pick returns at once
 * (images go through rotation first), while multi-select keeps mResultList and the title-bar
 * counter up to date until done packs the result. Any "params" bundle on the launching intent is
 * copied into the returned data.
 */
package callara.client.android.petstar.ui.media.gallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Media;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives selection events from MultiMediaSelectorFragment through its Callback interface.
 */
public class MultiMediaSelectorActivity extends PetstarActivity implements
		MultiMediaSelectorFragment.Callback {

	/**
	 * Intent and bundle keys shared with the fragment and callers; EXTRA_SELECT_MEIDA_TYPE keeps
	 * its spelling because callers use it.
	 */
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	public static final String EXTRA_SELECT_MEIDA_TYPE = "select_media_mode";
	public static final int MEDIA_TYPE_IMG = 0;//图片
	public static final int MEDIA_TYPE_VIDEO = 1;//视频

	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	public static final String EXTRA_RESULT = "select_result";
	public static final String EXTRA_RESULT_THUMB = "select_result_thumb";

	public static final String EXTRA_SELECT_COUNT = "max_select_count";

	/**
	 * Upper bound shown in the counter text of the submit button.
	 */
	private int mMaxSelectCount;//最大选择数目
	private int mMode;//是否多选
	private int mMediaType;//展示类型
	/**
	 * The working selection: seeded from the intent, changed by fragment callbacks, and read by
	 * done.
	 */
	private final ArrayList<Media> mResultList = new ArrayList<Media>();

	/**
	 * Single mode fixes the count at 1 and sends no preselected list.
	 */
	public static void launchSingleForResult(Activity activity, int mediaType, int requestCode) {
		Intent intent = new Intent(activity, MultiMediaSelectorActivity.class);
		intent.putExtra(EXTRA_SELECT_COUNT, 1);
		intent.putExtra(EXTRA_SELECT_MODE, MODE_SINGLE);
		intent.putExtra(EXTRA_SELECT_MEIDA_TYPE, mediaType);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void launchSingleForResult(Fragment fragment, int mediaType, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(), MultiMediaSelectorActivity.class);
		intent.putExtra(EXTRA_SELECT_COUNT, 1);
		intent.putExtra(EXTRA_SELECT_MODE, MODE_SINGLE);
		intent.putExtra(EXTRA_SELECT_MEIDA_TYPE, mediaType);
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * Math.max keeps the limit at least 1, so 0 or -5 becomes 1. A null defaultImages leaves the
	 * extra out.
	 */
	public static void launchMultiForResult(Activity activity, int maxCount, ArrayList<String> defaultImages, int mediaType, int requestCode) {
		Intent intent = new Intent(activity, MultiMediaSelectorActivity.class);
		intent.putExtra(EXTRA_SELECT_COUNT, Math.max(1, maxCount));
		intent.putExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		intent.putExtra(EXTRA_SELECT_MEIDA_TYPE, mediaType);
		if (defaultImages != null) {
			intent.putStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST, defaultImages);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	private TitleBar mTitleBar;

	private DialogUtils mDialogUtils;

	@Override
	protected void onSafeCreate(Bundle savedInstanceState) {
		super.onSafeCreate(savedInstanceState);
		setContentView(R.layout.activity_multil_image_selector);
		Intent intent = getIntent();

		// Defaults when an extra is absent: up to 9 items, multi mode, images.
		mMaxSelectCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
		mMode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		mMediaType = intent.getIntExtra(EXTRA_SELECT_MEIDA_TYPE, MEDIA_TYPE_IMG);
		// Preselected paths are honoured only in multi mode.
		if (mMode == MODE_MULTI && intent.hasExtra(EXTRA_DEFAULT_SELECTED_LIST)) {
			ArrayList<String> resultList = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
			mResultList.clear();
			File file;
			Media media;
			for (String path : resultList) {
				// Each path is encoded with Uri.encode before UriUtils.parseUri. The file found
				// there becomes a Media with a null thumbnail, its name and its last-modified
				// time, and contains() skips duplicates by Media equality.
				path = Uri.encode(path);
				file = new File(UriUtils.parseUri(path).getPath());
				media = new Media(file.getAbsolutePath(), null, file.getName(), file.lastModified());
				if (!mResultList.contains(media)) {
					mResultList.add(media);
				}
			}
		}

		mDialogUtils = new DialogUtils();

		// initTitleBar must come before refreshSubmitButtonStatus, which writes to mTitleBar.
		initTitleBar();

		refreshSubmitButtonStatus();

		Bundle bundle=new Bundle();
		bundle.putInt(EXTRA_SELECT_COUNT,mMaxSelectCount);
		bundle.putInt(EXTRA_SELECT_MODE,mMode);
		bundle.putInt(EXTRA_SELECT_MEIDA_TYPE,mMediaType);
		// The seeded selection reaches the fragment as a Media array under "default_result".
		bundle.putSerializable("default_result",mResultList.toArray(new Media[0]));

		// commitAllowingStateLoss lets the transaction go through even if state has already been
		// saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.image_grid, Fragment.instantiate(this, MultiMediaSelectorFragment.class.getName(), bundle)).commitAllowingStateLoss();
	}

	@Override
	public void finish() {
		// Every exit path runs through finish, so any progress dialog still open is closed first.
		if (mDialogUtils != null) {
			mDialogUtils.dismissDialog(getActivity());
		}
		super.finish();
	}

	@Override
	protected void onSafeRelease() {
		super.onSafeRelease();
		systemGC();
	}

	@Override
	protected void onSafeDestroy() {
		super.onSafeDestroy();
		// The selection is emptied when the activity is destroyed.
		mResultList.clear();
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar);
		mTitleBar.setLeftView(R.drawable.icon_back_sel);
		// The title text depends on whether videos or images are listed.
		if (mMediaType == MEDIA_TYPE_VIDEO) {
			mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1556));
		} else {
			mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1101));
		}
		mTitleBar.setTitleViewColor(ContextCompat.getColor(BaseApplication.app, R.color.c666666));
		mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				MultiMediaSelectorActivity.this.finish();
			}
		});
		// The right title-bar view is the submit button; it is hidden in single mode.
		mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View view) {
				MultiMediaSelectorActivity.this.done();
			}
		});
	}

	/**
	 * 刷新按钮状态
	 */
	public void refreshSubmitButtonStatus() {
		// In multi mode the button shows "selected/max" via pet_text_278, for example 3 and 9. An
		// empty selection gets the faded background and semi-transparent text; any selection gets
		// the solid background and white text.
		if (mMode == MODE_MULTI) {
			if (mResultList.isEmpty()) {
				mTitleBar.setRightViewBackground(R.drawable.corners_80f2473d_4);
				mTitleBar.setRightView(String.format(PetStringUtil.getString(R.string.pet_text_278), 0, mMaxSelectCount));
				mTitleBar.setRightViewTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c99ffffff));
			} else {
				mTitleBar.setRightViewBackground(R.drawable.corners_f2473d_4);
				mTitleBar.setRightView(String.format(PetStringUtil.getString(R.string.pet_text_278), mResultList.size(), mMaxSelectCount));
				mTitleBar.setRightViewTextColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
			}
		} else {
			mTitleBar.setRightViewBackground(0);
			mTitleBar.setRightViewIsGone();
		}
	}

	@Override
	public void onSingleMediaSelected(Media media) {
		if (media != null) {
			// Images are first rotated by PictureController through a registered controller; the
			// result is sent from onNext.
			if (!media.isVideo()) {
				//旋转图片方向
				registController(PictureController.getInstance().rotationPicReturnFile(getLoginAccount(), new File(media.path), new Listener<File>() {
					@Override
					public void onStart(Controller controller) {
						// A non-cancelable progress dialog stays up while the rotation runs.
						mDialogUtils.showProgressDialog(getActivity(), PetStringUtil.getString(R.string.pet_text_480), false);
					}

					@Override
					public void onError(Controller controller, ClientException e) {
						// On failure the dialog closes, the error detail is shown, and the
						// activity stays open for another pick.
						mDialogUtils.dismissDialog(getActivity());
						ToastUtils.show(getContext(), e.getDetail());
					}

					@Override
					public void onNext(Controller controller, File file) {
						// The returned path is the file given back by the controller, while the
						// thumbnail still comes from the original media.
						mDialogUtils.dismissDialog(getActivity());

						final ArrayList<String> resultList = new ArrayList<String>();
						final ArrayList<String> resultThumbList = new ArrayList<String>();
						resultList.add(Uri.fromFile(file).toString());
						if (!TextUtils.isEmpty(media.thumb)) {
							resultThumbList.add(Uri.fromFile(new File(media.thumb)).toString());
						} else {
							resultThumbList.add(null);
						}

						Intent data = new Intent();
						data.putStringArrayListExtra(EXTRA_RESULT, resultList);
						data.putStringArrayListExtra(EXTRA_RESULT_THUMB, resultThumbList);
						data.putExtra("params", getIntent().getBundleExtra("params"));
						MultiMediaSelectorActivity.this.setResult(RESULT_OK, data);
						MultiMediaSelectorActivity.this.finish();
					}
				}));
			} else {
				// A video whose duration is under 3000 is rejected with a toast and nothing is
				// returned.
				if (media.duration < 3000) {
					ToastUtils.show(getContext(), getString(R.string.pet_text_2020));
				} else {
					final ArrayList<String> resultList = new ArrayList<>();
					final ArrayList<String> resultThumbList = new ArrayList<String>();
					resultList.add(Uri.fromFile(new File(media.path)).toString());
					if (!TextUtils.isEmpty(media.thumb)) {
						resultThumbList.add(Uri.fromFile(new File(media.thumb)).toString());
					} else {
						resultThumbList.add(null);
					}
					Intent data = new Intent();
					data.putStringArrayListExtra(EXTRA_RESULT, resultList);
					data.putStringArrayListExtra(EXTRA_RESULT_THUMB, resultThumbList);
					data.putExtra("params", getIntent().getBundleExtra("params"));
					MultiMediaSelectorActivity.this.setResult(RESULT_OK, data);
					MultiMediaSelectorActivity.this.finish();
				}
			}
		}
	}

	@Override
	public void onMediaSelected(Media media) {
		if (media != null) {
			// contains() keeps the same item from being added twice.
			if (!mResultList.contains(media)) {
				mResultList.add(media);
			}
			refreshSubmitButtonStatus();
		}
	}

	@Override
	public void onMediaUnselected(Media media) {
		if (media != null) {
			// Removing an item that is not in the list changes nothing, but the button is still
			// refreshed.
			mResultList.remove(media);
			refreshSubmitButtonStatus();
		}
	}

	@Override
	public void onDone(List<Media> list, boolean isDirectSelectFinish) {
		// The fragment's list replaces the selection, and a null or empty list leaves it empty.
		// Only when isDirectSelectFinish is true does the result return at once; otherwise the
		// user still has to press the submit button.
		mResultList.clear();
		if (list != null && !list.isEmpty()) {
			mResultList.addAll(new ArrayList<Media>(list));
		}
		if (isDirectSelectFinish) {
			done();
		}
	}

	private void done() {
		// With nothing selected, the tap does nothing and the activity stays open.
		if (mResultList.size() > 0) {
			final ArrayList<String> resultList = new ArrayList<String>();
			final ArrayList<String> resultThumbList = new ArrayList<String>();
			// The path and thumbnail lists are filled in step, with null standing in for a missing
			// thumbnail, so index i in both refers to the same item.
			for (Media img : mResultList) {
				resultList.add(Uri.fromFile(new File(img.path)).toString());
				if (!TextUtils.isEmpty(img.thumb)) {
					resultThumbList.add(Uri.fromFile(new File(img.thumb)).toString());
				} else {
					resultThumbList.add(null);
				}
			}
			//返回
			Intent data = new Intent();
			data.putStringArrayListExtra(EXTRA_RESULT, resultList);
			data.putStringArrayListExtra(EXTRA_RESULT_THUMB, resultThumbList);
			data.putExtra("params", getIntent().getBundleExtra("params"));
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Request code matched in onSafeActivityResult.
	 */
	private static final int REQUEST_CODE_SHARE = 0xfb01;

	@Override
	protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
		super.onSafeActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_SHARE:
			// A successful result for that request closes this screen with RESULT_OK and no data.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;

		default:
			break;
		}
	}

}
