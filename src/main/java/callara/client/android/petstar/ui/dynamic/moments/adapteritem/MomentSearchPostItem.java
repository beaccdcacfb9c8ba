/*
 * Shows a post as a search result row of up to three square thumbnails. A video post shows a
 * single thumbnail with a video icon instead. All thumbnails are loaded through the WebP 160 URL
 * form from ImageDisplayer. Subclasses must supply onClickTopicLink.
 */
package callara.client.android.petstar.ui.dynamic.moments.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class MomentSearchPostItem extends AdapterItem<MomentPostBean> {

	private ImageView mVideoIcon;
	public TextView mTvTitle;
	/**
	 * There are exactly three thumbnail slots, filled in onBindViews in layout order.
	 */
	private FrescoImageView[] mImgsView = new FrescoImageView[3];
	
	@Override
	public int getLayoutResId() {
		return R.layout.moment_search_post_item_view;
	}

	@Override
	public void onBindViews(View root) {
		super.onBindViews(root);
		mTvTitle = (TextView) root.findViewById(R.id.title);
		mImgsView[0] = (FrescoImageView) root.findViewById(R.id.img1);
		mImgsView[1] = (FrescoImageView) root.findViewById(R.id.img2);
		mImgsView[2] = (FrescoImageView) root.findViewById(R.id.img3);
		mVideoIcon = (ImageView) root.findViewById(R.id.img_ic_video);

	}
	
	@Override
	public void onUpdateViews(MomentPostBean model, int position) {
		super.onUpdateViews(model, position);
		if(null == model)return;
		// A video shows only the first slot, loaded from getImageUrl, with the video icon on top.
		// The other two slots are hidden.
		if (model.isVideo()) {
			mImgsView[0].setVisibility(View.VISIBLE);
			mImgsView[1].setVisibility(View.GONE);
			mImgsView[2].setVisibility(View.GONE);
			mImgsView[0].setAspectRatio(1.0f);
			mImgsView[0].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.getImageUrl())));
			mVideoIcon.setVisibility(View.VISIBLE);
		} else {
			mVideoIcon.setVisibility(View.GONE);
			// Each slot below getImageCount shows that image and the rest are hidden. For example,
			// a count of 2 shows slots 0 and 1 and hides slot 2. A count above 3 still shows only
			// the first three.
			for(int i=0;i<3;i++){
				if (i < model.getImageCount()) {
					ImageUrlBean url = model.getImages().get(i);
					mImgsView[i].setVisibility(View.VISIBLE);
					mImgsView[i].setAspectRatio(1.0f);
					mImgsView[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(url.image)));
				} else {
					mImgsView[i].setVisibility(View.GONE);
				}
			}
		}
	}
	
	@Override
	public void onClickItem(MomentPostBean model, int position) {
		
	}
	
	@Override
	public void onLongClickItem(MomentPostBean model, int position) {
		
	}
	
	public abstract void onClickTopicLink(TopicBean topicBean);
}
