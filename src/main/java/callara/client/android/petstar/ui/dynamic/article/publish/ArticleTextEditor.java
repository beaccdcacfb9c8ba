/*
 * Builds a scrolling article editor: a header with cover image, title and summary, followed by
 * text boxes and image layouts stacked in one vertical LinearLayout (allLayout). Images go into
 * the last focused text box, which is split at the cursor. An image is removed by its close button
 * or by backspace at the start of the box below it, and the text boxes around it are merged.
 * lastFocusEdit is the shared insertion point, kept current by the focus listener that every
 * created box carries. buildEditData walks allLayout's children in order and turns them into an
 * ArticleBean whose HTML body has numbered image placeholders.
 */
package callara.client.android.petstar.ui.dynamic.article.publish;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import callara.client.android.library.bean.ArticleBean;
import callara.client.android.library.bean.HtmlContent;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.moments.publish.TopicEditTextUtil;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.ratioview.RatioDatumMode;
import callara.client.android.uilibrary.ratioview.RatioRelativeLayout;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;

public class ArticleTextEditor extends ScrollView {
    /**
     * Value is in pixels, because createEditText passes it straight to setPadding for the top and
     * bottom of every box added after an image.
     */
    private static final int EDIT_PADDING = 10;//新增edittext的上下padding
    /**
     * Every call to these methods is null-checked, so the editor works without a callback.
     */
    public interface ArticleContentTextEditorCallback{
        void onFocusChange(boolean hasFocus);
        void onClickCoverButton();
        /**
         * imageIndex is the image layout's child index in allLayout, ready to pass back to
         * replaceImageViewAtIndex.
         */
        void onClickReplaceImageButton(int imageIndex);
    }
    private LayoutInflater inflater;
    private LinearLayout allLayout;
    private ArticleContentTextEditorCallback mArticleContentTextEditorCallback;

    private ArticleImageView mCoverImageView;
    private EditText mTitleEditView;
    private EditText mSummaryEditView;
    private TextView mSetBannerTipView;
    private EditText lastFocusEdit;//最后聚焦的edittext
    private OnKeyListener keyboradListener;
    private OnClickListener replaceImageListener;
    private OnClickListener deleteImageListener;
    private OnFocusChangeListener focusListener;

    public ArticleTextEditor(Context context) {
        this(context, null);
    }

    public ArticleTextEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArticleTextEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        inflater = LayoutInflater.from(context);

        allLayout = new LinearLayout(context);
        allLayout.setOrientation(LinearLayout.VERTICAL);

        // Minimum height is the screen height minus the status bar minus 96dp, so the content area
        // can be tapped even when it is almost empty.
        allLayout.setMinimumHeight(ScreenUtils.getScreenHeight(getContext())
                - ScreenUtils.getStausBarHeight(getContext())
                - ScreenUtils.dp2px(getContext(), 48 + 48));

        // Taps on empty space in the content area refocus the last edited box and open the
        // keyboard.
        allLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ArticleTextEditor.this.lastFocusEdit != null){
                    ArticleTextEditor.this.lastFocusEdit.requestFocus();
                    KeyBoardUtils.showSoftInput(ArticleTextEditor.this.getContext(), ArticleTextEditor.this.lastFocusEdit);
                }
            }
        });

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(allLayout, params);

        // Returning false lets the EditText still handle the delete key itself; the listener only
        // runs the extra image removal or box merge first.
        keyboradListener = new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    EditText edit = (EditText) v;
                    onBackspacePress(edit);
                }
                return false;
            }
        };

        replaceImageListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                onImageReplaceClick((View) v.getParent());
            }
        };
        
        deleteImageListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                onImageCloseClick((View) v.getParent());
            }
        };

        // Losing focus is reported only when no ArticleDeletableEditText child of allLayout holds
        // focus, so moving between boxes raises no false event. Gaining focus records the box as
        // lastFocusEdit, the target of insertImage.
        focusListener = new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    for (int i = 0; i < allLayout.getChildCount(); i++) {
                        View view = allLayout.getChildAt(i);
                        if (view instanceof ArticleDeletableEditText && view.hasFocus()){
                            return;
                        }
                    }
                    if (mArticleContentTextEditorCallback != null) {
                        mArticleContentTextEditorCallback.onFocusChange(false);
                    }
                } else {
                    lastFocusEdit = (EditText) v;
                    if (mArticleContentTextEditorCallback != null) {
                        mArticleContentTextEditorCallback.onFocusChange(true);
                    }
                }
            }
        };

        // Because a root is given, inflate attaches the header to allLayout and returns allLayout
        // itself, so the findViewById calls below search allLayout's descendants.
        View headerView = inflater.inflate(R.layout.article_publish_header, allLayout);
        mCoverImageView = (ArticleImageView) headerView.findViewById(R.id.cover_image);
        mTitleEditView = (EditText) headerView.findViewById(R.id.title_edittext);
        mSummaryEditView = (EditText) headerView.findViewById(R.id.summary_edittext);
        mSetBannerTipView = (TextView) headerView.findViewById(R.id.set_banner_tip);
        mCoverImageView.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mArticleContentTextEditorCallback != null) {
                    mArticleContentTextEditorCallback.onClickCoverButton();
                }
            }
        });

        //布局最初始的编辑框
        LinearLayout.LayoutParams lastFocusEditLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lastFocusEditLayoutParams.leftMargin=ScreenUtils.dp2px(context, 12);
        lastFocusEditLayoutParams.rightMargin=ScreenUtils.dp2px(context, 12);
        // The first box gets the content hint and no top or bottom padding, unlike boxes added
        // after images.
        EditText firstEdit = createEditText(PetStringUtil.getString(R.string.moments_article_edit_content), 0);
        allLayout.addView(firstEdit, lastFocusEditLayoutParams);
        lastFocusEdit = firstEdit;
    }

    /**
     * 处理删除事件
     * @param editTxt
     */
    private void onBackspacePress(EditText editTxt) {
        // Work happens only when the cursor is at the very start of the box; elsewhere the key
        // just deletes a character.
        int startSelection = editTxt.getSelectionStart();
        if (startSelection == 0) {
            int editIndex = allLayout.indexOfChild(editTxt);
            // getChildAt returns null for index -1, so a box that is allLayout's first child does
            // nothing.
            View preView = allLayout.getChildAt(editIndex - 1);
            if (null != preView) {
                if (preView instanceof RatioRelativeLayout) {// 光标EditText的上一个view对应的是图片
                    // onImageCloseClick takes the parent of the view it is given, so passing the
                    // layout's first child makes it remove this image layout.
                    onImageCloseClick(((RatioRelativeLayout) preView).getChildAt(0));
                } else if(preView instanceof EditText){// 光标EditText的上一个view对应的还是文本框EditText
                    String currentText = editTxt.getText().toString();

                    EditText preEdit = (EditText) preView;
                    String preText = preEdit.getText().toString();

                    allLayout.removeView(editTxt);

                    // For example, "ab" above and "cd" here become "ab"+"cd"="abcd", and the
                    // cursor lands at 2, where the two texts join.
                    preEdit.setText(preText + currentText);
                    preEdit.requestFocus();
                    preEdit.setSelection(preText.length(), preText.length());
                    lastFocusEdit = preEdit;
                }
            }
        }
        checkEditTextsHint();
    }

    private void onImageReplaceClick(View view){
        if (mArticleContentTextEditorCallback != null) {
            // view is the button's parent, so this reports the index of the button's grandparent
            // among allLayout's children.
            mArticleContentTextEditorCallback.onClickReplaceImageButton(allLayout.indexOfChild((View) view.getParent()));
        }
    }

    private void onImageCloseClick(View view) {
        // The image layout is the grandparent of the close button, because the delete listener
        // already passed the button's parent.
        RatioRelativeLayout imageLayout = (RatioRelativeLayout) view.getParent();
        int childCount = allLayout.getChildCount();
        View v;
        View beforeView;
        View childAt;
        for (int i = 0; i < childCount; i++) {
            v = allLayout.getChildAt(i);
            if (v == imageLayout) {
                beforeView = i - 1 >= 0 ? allLayout.getChildAt(i - 1) : null;// 获取当前图片的前一个view

                childAt = i + 1 < childCount ? allLayout.getChildAt(i + 1) : null;// 获取当前图片的后一个view

                //当前图片的前一个view和后一个view都是EditText，合并两个EditText
                if (beforeView != null && beforeView instanceof EditText
                        && childAt != null && (childAt instanceof EditText)) {
                    ((EditText) beforeView).append(((EditText) childAt).getText());
                    // 焦点在后一个EditText时，把焦点移到前一个EditText的末尾
                    if (childAt == lastFocusEdit){
                        // requestFocus fires the focus listener, which sets lastFocusEdit to
                        // beforeView, so the next line moves the cursor to the end of the merged
                        // box.
                        beforeView.requestFocus();
                        lastFocusEdit.setSelection(lastFocusEdit.length(),lastFocusEdit.length());
                    }
                    allLayout.removeView(childAt);
                }
            }
        }
        // The image is removed last, after any merge has used its position to find its neighbours.
        allLayout.removeView(imageLayout);
        checkEditTextsHint();
    }

    private void checkEditTextsHint(){
        // When allLayout has exactly two children and the second is an ArticleDeletableEditText,
        // that box shows the content hint. Every other layout clears the hint on all such boxes.
        if (allLayout.getChildCount() == 2) {
            View v = allLayout.getChildAt(1);
            if (v instanceof ArticleDeletableEditText) {
                ((EditText) v).setHint(PetStringUtil.getString(R.string.moments_article_edit_content));
            }else {
                for (int i=0;i<allLayout.getChildCount();i++){
                    View childView = allLayout.getChildAt(i);
                    if (childView instanceof ArticleDeletableEditText){
                        ((EditText) childView).setHint("");
                    }
                }
            }
        } else {
            for (int i=0;i<allLayout.getChildCount();i++){
                View childView = allLayout.getChildAt(i);
                if (childView instanceof ArticleDeletableEditText){
                    ((EditText) childView).setHint("");
                }
            }
        }
    }

    private EditText createEditText(String hint, int paddingTop) {
        // The layout is inflated without a parent, so the caller decides where the box is inserted
        // and with which layout params.
        EditText editText = (EditText) inflater.inflate(R.layout.acticle_rich_edittext, null);
        editText.setOnKeyListener(keyboradListener);
        editText.setPadding(0, paddingTop, 0, paddingTop);
        editText.setHint(hint);
        editText.setMinLines(1);
        editText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.cccccc));
        editText.setTextColor(ContextCompat.getColor(getContext(), R.color.c464646));
        editText.setTextSize(16);
        editText.setGravity(Gravity.LEFT | Gravity.TOP);
        editText.setOnFocusChangeListener(focusListener);

        return editText;
    }

    private RatioRelativeLayout createImageLayout(float width, float height) {
        RatioRelativeLayout imageLayout = (RatioRelativeLayout) inflater.inflate(R.layout.acticle_edit_imageview, null);
        // The layout's height follows its width, in the given width-to-height ratio of the image.
        imageLayout.setRatio(RatioDatumMode.DATUM_WIDTH, width, height);

        final View imageToolsLayout = imageLayout.findViewById(R.id.image_tools_layout);
        imageLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // Tapping the image layout toggles the tools layout's visibility.
                if (imageToolsLayout.getVisibility() == View.VISIBLE){
                    imageToolsLayout.setVisibility(View.GONE);
                } else {
                    imageToolsLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The replace and close buttons of every image share the same two listeners, which find
        // the image layout from the clicked button's parents.
        View replaceView = imageLayout.findViewById(R.id.image_replace);
        replaceView.setOnClickListener(replaceImageListener);

        View closeView = imageLayout.findViewById(R.id.image_close);
        closeView.setOnClickListener(deleteImageListener);
        return imageLayout;
    }

    @Deprecated
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        super.setOnFocusChangeListener(l);
    }

    public void setArticleContentTextEditorCallback(ArticleContentTextEditorCallback l) {
        mArticleContentTextEditorCallback = l;
    }

    /**
     * The stored path is what buildEditData later reads to add the cover to imageUrls.
     */
    public void setCoverImage(String imagePath) {
        File imageFile = new File(imagePath);
        mCoverImageView.setImageURI(Uri.fromFile(imageFile));
        mCoverImageView.setAbsolutePath(imagePath);
        mSetBannerTipView.setVisibility(View.VISIBLE);
    }

    /**
     * The constructor sets this to the first box, so it is not null before any method that moves
     * focus.
     */
    public View getLastFocusView() {
        return lastFocusEdit;
    }

    /**
     * 根据绝对路径添加view
     * @param imagePath
     */
    public void insertImage(String imagePath) {
        String lastEditStr = lastFocusEdit.getText().toString();
        int cursorIndex = lastFocusEdit.getSelectionStart();
        // For example, with "hello world" and the cursor at 5, textBeforeCursor is "hello" and the
        // later textAfterCursor is "world". The image goes between two boxes holding these texts.
        String textBeforeCursor = lastEditStr.substring(0, cursorIndex).trim();
        int lastEditIndex = allLayout.indexOfChild(lastFocusEdit);

        // Because textBeforeCursor is trimmed, text that is only whitespace before the cursor counts as
        // empty. In that case the text after the cursor stays in the original box.
        if (lastEditStr.length() == 0 || textBeforeCursor.length() == 0) {//当前光标的edittext为空或光标前没有内容
            // Both branches put the image right after the current box and a new box right after
            // the image, so the new box's index is lastEditIndex + 2.
            addImageViewAtIndex(lastEditIndex + 1, imagePath);//根据图片路径和当前的光标edittext位置添加一个图片view

            lastFocusEdit = addEditTextAtIndex(lastEditIndex + 2, "");//添加一个在图片view后面的内容为空的文本框
            lastFocusEdit.requestFocus();
            lastFocusEdit.setSelection(0, 0);//将焦点放在新添加的edittext的开头
        } else {//光标前有内容
            lastFocusEdit.setText(textBeforeCursor);//将光标前面的字符串放进第一个edittext
            String textAfterCursor = lastEditStr.substring(cursorIndex).trim();
            if (textAfterCursor.length() == 0) {
                // A single space keeps the box after the image from being empty when nothing
                // follows the cursor.
                textAfterCursor = " ";
            }
            addImageViewAtIndex(lastEditIndex + 1, imagePath);
            lastFocusEdit = addEditTextAtIndex(lastEditIndex + 2, textAfterCursor);//添加一个在图片view后面的内容为光标后字符串的edittext
            lastFocusEdit.requestFocus();
            lastFocusEdit.setSelection(0, 0);//将焦点放在新添加的edittext的开头
        }

        // The keyboard is closed after an insert, even though focus has moved to the new box.
        KeyBoardUtils.hideSoftInput(getContext(), lastFocusEdit);
    }

    private EditText addEditTextAtIndex(final int index, CharSequence editStr) {
        EditText editText = createEditText("", EDIT_PADDING);
        editText.setText(editStr);
        editText.setOnFocusChangeListener(focusListener);

        LinearLayout.LayoutParams editLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        editLayoutParams.leftMargin = ScreenUtils.dp2px(getContext(), 12);
        editLayoutParams.rightMargin = ScreenUtils.dp2px(getContext(), 12);
        editText.setLayoutParams(editLayoutParams);
        allLayout.addView(editText, index);
        // The hint is checked again, because the number of children has changed.
        checkEditTextsHint();
        return editText;
    }

    private void addImageViewAtIndex(final int index, String imagePath) {
        final File imageFile = new File(imagePath);

        // The first two entries of the size array become the ratio width and height of the image
        // layout.
        int[] imagesize = BitmapUtils.getBitmapSize(imageFile);
        RatioRelativeLayout imageLayout = createImageLayout(imagesize[0] * 1.0f, imagesize[1] * 1.0f);
        final ArticleImageView imageView = (ArticleImageView) imageLayout.findViewById(R.id.edit_imageView);
        imageView.setImageURI(Uri.fromFile(imageFile));
        imageView.setAbsolutePath(imagePath);

        allLayout.addView(imageLayout, index);
    }

    public void replaceImageViewAtIndex(int viewIndex, String imagePath) {
        // The new image goes back in at the same index, so the views around it keep their
        // positions.
        allLayout.removeView(allLayout.getChildAt(viewIndex));
        addImageViewAtIndex(viewIndex, imagePath);
    }

    /**
     * An image alone also counts as content, because its placeholder is part of htmlContent.body.
     */
    public boolean isEditContent(){
        ArticleBean articleBean = buildEditData();
        return !(TextUtils.isEmpty(articleBean.title)
                && TextUtils.isEmpty(articleBean.summary)
                && (articleBean.htmlContent == null || TextUtils.isEmpty(articleBean.htmlContent.body)));
    }

    public ArticleBean buildEditData(){
        HtmlContent htmlContent = new HtmlContent();
        ImageUrlBean coverImageUrlBean = new ImageUrlBean();
        ArticleBean articleBean = new ArticleBean();
        articleBean.title = mTitleEditView.getText().toString().trim();
        articleBean.summary = mSummaryEditView.getText().toString().trim();
        articleBean.htmlContent = htmlContent;
        articleBean.imageUrls = new ArrayList<>();

        String converImagePath = mCoverImageView.getAbsolutePath();
        // The cover is added only when a path was set and FileUtils.checkFile accepts the file;
        // otherwise imageUrls stays empty.
        if(!TextUtils.isEmpty(converImagePath)){
            File coverImageFile = new File(converImagePath);
            if (FileUtils.checkFile(coverImageFile)){
                int[] coverImagesize = BitmapUtils.getBitmapSize(coverImageFile);
                coverImageUrlBean.image = UriUtils.newWithFilePath(mCoverImageView.getAbsolutePath()).toString();
                // Size is stored as "width*height", taken from the first two entries of the size
                // array.
                coverImageUrlBean.size = coverImagesize[0] + "*" + coverImagesize[1];
                articleBean.imageUrls.add(coverImageUrlBean);
            }
        }

        int imageIndex = 0;
        htmlContent.images = new ArrayList<>();

        StringBuilder stringBuilder = new StringBuilder();

        final int num = allLayout.getChildCount();
        for (int index = 0; index < num; index++) {
            View itemView = allLayout.getChildAt(index);
            // Each EditText child is turned into HTML with Html.toHtml and wrapped in its own p
            // element. Its length, as counted by TopicEditTextUtil, is added to htmlBodyLength.
            if (itemView instanceof EditText) {
                EditText item = (EditText) itemView;
                String content = Html.toHtml(item.getText());
                if (!TextUtils.isEmpty(content)){
                    stringBuilder.append("<p>").append(content).append("</p>");
                    articleBean.htmlBodyLength += TopicEditTextUtil.calculateLength(content, true);
                }
            } else if (itemView instanceof RatioRelativeLayout) {
                // Placeholders are numbered from 0 in on-screen order. For example, text, image,
                // text, image gives <!--IMG#0--> and then <!--IMG#1-->, and each one matches the
                // ref of its WebImageBean.
                String ref = "<!--IMG#" + imageIndex + "-->";
                stringBuilder.append(ref);
                imageIndex++;

                ArticleImageView item = (ArticleImageView) itemView.findViewById(R.id.edit_imageView);
                File imageFile = new File(item.getAbsolutePath());

                int[] imagesize = BitmapUtils.getBitmapSize(imageFile);
                WebImageBean webImageBean = new WebImageBean();
                webImageBean.src = UriUtils.newWithFilePath(item.getAbsolutePath()).toString();
                webImageBean.pixel = imagesize[0] + "*" + imagesize[1];
                webImageBean.ref = ref;
                htmlContent.images.add(webImageBean);
            }
        }

        htmlContent.body = stringBuilder.toString();

        return articleBean;
    }
}
