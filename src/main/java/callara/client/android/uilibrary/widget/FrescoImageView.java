/*
 * Extends Fresco's SimpleDraweeView with setters that turn a Uri, string, resource id or File into
 * an ImageRequest, wrap it in a pipeline controller and install that controller on the view. It
 * also has setDraweeHierarchy overloads that rebuild the view's scale type, placeholder, failure
 * image, background, overlay, progress bar and rounding layers. Most setters map a null Uri or
 * string to Uri.EMPTY, so the base view gets an empty request instead of null. Each controller
 * setter passes the current controller as the old one and then replaces it, so the last setter
 * called decides what is loaded. Controller and hierarchy are set apart: the setImageURI family
 * changes only what is fetched, and the setDraweeHierarchy family changes only how it is drawn.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds no fields, so the view's state is only what the base SimpleDraweeView keeps. The
 * AttributeSet constructors let it be inflated from XML layouts like the base view.
 */
public class FrescoImageView extends SimpleDraweeView {

    /**
     * Takes a ready-made hierarchy instead of one built from attributes. This and the other
     * constructors only forward to the matching base-class constructor.
     */
    public FrescoImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public FrescoImageView(Context context) {
        super(context);
    }

    public FrescoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrescoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FrescoImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setImageURI(Uri uri) {
        // Null becomes Uri.EMPTY, which clears the image rather than passing null on.
        // setImageURI(uri, w, h) and the resource-id and File setters fall back to this method.
        super.setImageURI(uri == null ? Uri.EMPTY : uri);
    }

    @Override
    public void setImageURI(String uriString) {
        // Null becomes the string form of Uri.EMPTY, so the base class always parses a non-null
        // string.
        super.setImageURI(uriString == null ? Uri.EMPTY.toString() : uriString);
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        // Same null mapping as the one-argument version. callerContext is forwarded untouched to
        // Fresco with the request.
        super.setImageURI(uri == null ? Uri.EMPTY : uri, callerContext);
    }

    @Override
    public void setImageURI(String uriString, Object callerContext) {
        super.setImageURI(uriString, callerContext);
    }

    public void setImageURIAutoAspectRatio(Uri uri) {
        // A plain request with no resizing. The image's aspect ratio is only known once the final
        // image has been decoded, so it is applied from the listener below instead of up front.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri == null ? Uri.EMPTY : uri).build();

        // Passing the current controller lets Fresco's builder reuse it where it can rather than
        // allocate a new one. Every controller setter below repeats this.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        // Multiplying by 1.0f forces float division: an 800x600 image gives
                        // 1.333f, where int division would give 1. setAspectRatio makes the view
                        // derive one dimension from the other and re-lay itself out. Only the
                        // final image triggers this; placeholders and intermediate images do not.
                        setAspectRatio(imageInfo.getWidth() * 1.0f / imageInfo.getHeight());
                    }
                })
                .setOldController(getController())
                .build();
        setController(controller);
    }

    public void setImageURIWithPostprocessor(Uri uri, Postprocessor postprocessor) {
        // The postprocessor is attached to the request, so the pipeline runs it on the decoded
        // bitmap before the result reaches the view.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri == null ? Uri.EMPTY : uri)
                .setPostprocessor(postprocessor)
                .build();

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(getController())
                .build();
        setController(controller);
    }

    public void setImageURIWithResizeAndPostprocessor(Uri uri, ResizeOptions resizeOptions, Postprocessor postprocessor) {
        // Resize options shrink the image during decoding, so the postprocessor then works on the
        // smaller bitmap rather than the full-size one.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri == null ? Uri.EMPTY : uri)
                .setResizeOptions(resizeOptions)
                .setPostprocessor(postprocessor)
                .build();

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(getController())
                .build();
        setController(controller);
    }

    public void setImageURIWithControllerListener(Uri uri, BaseControllerListener<ImageInfo> listener) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri == null ? Uri.EMPTY : uri).build();
        // The caller's listener gets the controller callbacks, such as onFinalImageSet or
        // onFailure, for this request only. A later setter installs a new controller without it.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setControllerListener(listener)
                .setOldController(getController())
                .build();
        setController(controller);
    }

    public void setImageURIWithControllerListener(String uriString, BaseControllerListener<ImageInfo> listener) {
        // Null is swapped for the empty URI's string form before parsing, so UriUtils.parseUri is
        // never handed null here.
        uriString = uriString == null ? Uri.EMPTY.toString() : uriString;
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString)).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setControllerListener(listener)
                .setOldController(getController())
                .build();
        setController(controller);
    }

    public void setImageURI(Uri uri, ImageRequest.RequestLevel requestLevel, BaseControllerListener<ImageInfo> listener) {
        // The lowest permitted request level limits how far the pipeline may go. For example,
        // BITMAP_MEMORY_CACHE shows the image only if it is already decoded in memory, and
        // otherwise fails instead of reading disk or network. FULL_FETCH allows everything.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri == null ? Uri.EMPTY : uri)
                .setLowestPermittedRequestLevel(requestLevel).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setControllerListener(listener)
                .setOldController(getController())
                .build();
        setController(controller);
    }

    public void setImageURI(String uriString, ImageRequest.RequestLevel requestLevel, BaseControllerListener<ImageInfo> listener) {
        // String form of the method above. Null becomes the empty URI's string before
        // UriUtils.parseUri runs.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString == null ? Uri.EMPTY.toString() : uriString))
                .setLowestPermittedRequestLevel(requestLevel).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setControllerListener(listener)
                .setOldController(getController())
                .build();
        setController(controller);
    }

    public void setImageURIWithRequestLevel(String uriString, ImageRequest.RequestLevel requestLevel) {
        // Same request-level limit as above, but with no listener, so a request refused by the
        // level fails without telling the caller.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString == null ? Uri.EMPTY.toString() : uriString))
                .setLowestPermittedRequestLevel(requestLevel)
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(getController())
                .build();
        setController(controller);
    }

    public void setImageURIWithRequestLevel(Uri uri, ImageRequest.RequestLevel requestLevel) {
        // Uri form of the previous method, with the usual null-to-empty mapping.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri == null ? Uri.EMPTY : uri)
                .setLowestPermittedRequestLevel(requestLevel)
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(getController())
                .build();
        setController(controller);
    }

    public void setImageURI(Uri uri, int resizeWidth, int resizeHeight) {
        // Resizes only when both sizes are positive. 200x0 or -1x100 skip resizing and fall back
        // to a plain full-size request through setImageURI(uri), which also maps a null uri to
        // empty.
        if (resizeWidth > 0 && resizeHeight > 0) {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri == null ? Uri.EMPTY : uri)
                    .setResizeOptions(new ResizeOptions(resizeWidth, resizeHeight))
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(getController())
                    .build();
            setController(controller);
        } else {
            setImageURI(uri);
        }
    }

    public void setImageURI(String uriString, int resizeWidth, int resizeHeight) {
        // The string is parsed by UriUtils.parseUri. If that yields null, the Uri overload
        // replaces it with the empty URI.
        setImageURI(UriUtils.parseUri(uriString), resizeWidth, resizeHeight);
    }

    public void setImageURI(int resourceId, int resizeWidth, int resizeHeight) {
        // Only a positive id is treated as a resource and turned into a URI by
        // UriUtils.newWithResourceId. Zero or a negative id clears the image, and the requested
        // sizes are then ignored.
        if (resourceId > 0) {
            setImageURI(UriUtils.newWithResourceId(resourceId), resizeWidth, resizeHeight);
        } else {
            setImageURI(Uri.EMPTY);
        }
    }

    public void setImageURI(File file, int resizeWidth, int resizeHeight, boolean localThumbnailPreviewsEnabled, boolean autoRotateEnabled) {
        // A null file clears the image; otherwise the file becomes a file: URI decoded at the
        // requested size. With autoRotateEnabled, RotationOptions.autoRotate() turns the image by
        // its EXIF orientation. When it is false, null is passed for the rotation options.
        if (file != null) {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(file))
                    .setResizeOptions(new ResizeOptions(resizeWidth, resizeHeight))
                    .setRotationOptions(autoRotateEnabled ? RotationOptions.autoRotate() : null)
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(getController())
                    .build();
            setController(controller);
        } else {
            setImageURI(Uri.EMPTY);
        }
    }

    public void setGifImageURI(Uri uri) {
        uri = uri == null ? Uri.EMPTY : uri;
        ImageDecodeOptionsBuilder options = ImageDecodeOptions.newBuilder();
        // The preview-frame option asks the decoder to produce a first frame for animated images,
        // so something shows before the whole animation is ready. HIGH priority puts this request
        // ahead of normal-priority requests in the pipeline.
        options.setDecodePreviewFrame(true);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setImageDecodeOptions(options.build())
                .setRequestPriority(Priority.HIGH)
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
                .setOldController(getController())
                .build();
        setController(controller);
    }

    public void setGifImageURI(Uri uri, BaseControllerListener<ImageInfo> listener) {
        // Same as the one-argument version plus the caller's listener. The listener can, for
        // example, stop or restart the Animatable handed to onFinalImageSet.
        uri = uri == null ? Uri.EMPTY : uri;
        ImageDecodeOptionsBuilder options = ImageDecodeOptions.newBuilder();
        options.setDecodePreviewFrame(true);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setImageDecodeOptions(options.build())
                .setRequestPriority(Priority.HIGH)
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
                .setControllerListener(listener)
                .setOldController(getController())
                .build();
        setController(controller);
    }

    public void setLowImageURI(String uriString, String lowUriString) {
        // Both strings go through UriUtils.parseUri. The Uri overload then maps any null result to
        // the empty URI.
        setLowImageURI(UriUtils.parseUri(uriString), UriUtils.parseUri(lowUriString));
    }

    public void setLowImageURI(Uri uri, Uri lowUri) {
        uri = uri == null ? Uri.EMPTY : uri;
        // A null low URI becomes the empty URI. The high-res request is set apart from it, so it
        // still loads even when the preview cannot.
        lowUri = lowUri == null ? Uri.EMPTY : lowUri;
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        ImageRequest lowResRequest = ImageRequestBuilder.newBuilderWithSource(lowUri).build();
        ImageRequest highResRequest = ImageRequestBuilder.newBuilderWithSource(uri).build();
        // With a low-res request set, Fresco shows that result first and swaps in the high-res
        // image when it arrives. Only the high-res image counts as the final image.
        controllerBuilder.setLowResImageRequest(lowResRequest);
        controllerBuilder.setImageRequest(highResRequest);
        controllerBuilder.setOldController(getController());
        DraweeController controller = controllerBuilder.build();
        setController(controller);
    }

    public void setFirstAvailableImagesURI(String uriString, int resizeWidth, int resizeHeight,
                                           String backupUriString, int backupResizeWidth, int backupResizeHeight) {
        // Null strings become the empty URI's string before parsing, so each request always has a
        // source.
        uriString = uriString == null ? Uri.EMPTY.toString() : uriString;
        backupUriString = backupUriString == null ? Uri.EMPTY.toString() : backupUriString;
        List<ImageRequest> imageRequests = new ArrayList<ImageRequest>();
        // The primary request comes first and the backup second, each with its own resize size.
        // Fresco's first-available mode displays one of the listed requests and prefers earlier
        // entries, so this order sets the preference.
        ImageRequest iq = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString))
                .setResizeOptions(new ResizeOptions(resizeWidth, resizeHeight))
                .build();
        imageRequests.add(iq);
        iq = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(backupUriString))
                .setResizeOptions(new ResizeOptions(backupResizeWidth, backupResizeHeight))
                .build();
        imageRequests.add(iq);
        if (!imageRequests.isEmpty()) {
            ImageRequest[] requests = imageRequests.toArray(new ImageRequest[] {});
            // Tap-to-retry lets a tap on a view whose load failed start the load again. The
            // two-argument overload below does not turn it on.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setFirstAvailableImageRequests(requests)
                    .setTapToRetryEnabled(true)
                    .setOldController(getController())
                    .build();
            setController(controller);
        } else {
            setImageURI(Uri.EMPTY);
        }
    }

    public void setFirstAvailableImagesURI(String uriString, String backupUriString) {
        // Same primary-then-backup order as above, but without resizing or tap-to-retry.
        uriString = uriString == null ? Uri.EMPTY.toString() : uriString;
        backupUriString = backupUriString == null ? Uri.EMPTY.toString() : backupUriString;
        List<ImageRequest> imageRequests = new ArrayList<ImageRequest>();
        ImageRequest iq = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString)).build();
        imageRequests.add(iq);
        if (backupUriString != null) {
            iq = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(backupUriString)).build();
            imageRequests.add(iq);
        }
        if (!imageRequests.isEmpty()) {
            ImageRequest[] requests = imageRequests.toArray(new ImageRequest[] {});
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setFirstAvailableImageRequests(requests)
                    .setOldController(getController())
                    .build();
            setController(controller);
        } else {
            setImageURI(Uri.EMPTY);
        }
    }

    /**
     * 设置scaleType,failureImage,placeholderImage
     */
    public void setDraweeHierarchy(@NonNull ScalingUtils.ScaleType actualImageScaleType,
                                   @DrawableRes int failureImageResId, final @NonNull ScalingUtils.ScaleType failureImageScaleType,
                                   @DrawableRes int placeholderImageResId, @NonNull ScalingUtils.ScaleType placeholderImageScaleType) {
        // Every setDraweeHierarchy overload builds a fresh hierarchy from a new builder. So any
        // layer not passed, such as overlay, background, rounding or fade, goes back to the
        // builder's default instead of keeping an earlier value. Resource ids of 0 or less mean
        // none and give a null drawable; for example, failureImageResId 0 shows nothing on
        // failure. Drawables are loaded from the view's context on each call.
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        setHierarchy(builder
                .setActualImageScaleType(actualImageScaleType)
                .setFailureImage(failureImageResId > 0 ? ContextCompat.getDrawable(getContext(), failureImageResId) : null, failureImageScaleType)
                .setPlaceholderImage(placeholderImageResId > 0 ? ContextCompat.getDrawable(getContext(), placeholderImageResId) : null, placeholderImageScaleType)
                .build());
    }

    public void setDraweeHierarchy(@NonNull ScalingUtils.ScaleType actualImageScaleType,
                                   @DrawableRes int failureImageResId, final @NonNull ScalingUtils.ScaleType failureImageScaleType,
                                   @DrawableRes int placeholderImageResId, @NonNull ScalingUtils.ScaleType placeholderImageScaleType,
                                   @DrawableRes int overlayImageResId) {
        // Adds an overlay drawn above the image. An id of 0 or less leaves the overlay out, with
        // the same rule as the other resource ids.
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        setHierarchy(builder
                .setActualImageScaleType(actualImageScaleType)
                .setFailureImage(failureImageResId > 0 ? ContextCompat.getDrawable(getContext(), failureImageResId) : null, failureImageScaleType)
                .setPlaceholderImage(placeholderImageResId > 0 ? ContextCompat.getDrawable(getContext(), placeholderImageResId) : null, placeholderImageScaleType)
                .setOverlay(overlayImageResId > 0 ? ContextCompat.getDrawable(getContext(), overlayImageResId) : null)
                .build());
    }

    public void setDraweeHierarchy(@NonNull ScalingUtils.ScaleType actualImageScaleType,
                                   @DrawableRes int failureImageResId, final @NonNull ScalingUtils.ScaleType failureImageScaleType,
                                   @DrawableRes int placeholderImageResId, @NonNull ScalingUtils.ScaleType placeholderImageScaleType,
                                   @DrawableRes int overlayImageResId, @NonNull RoundingParams roundingParams) {
        // Combines the overlay with rounding. The rounding params apply to the image layers, for
        // example a circle or rounded corners.
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        setHierarchy(builder
                .setActualImageScaleType(actualImageScaleType)
                .setFailureImage(failureImageResId > 0 ? ContextCompat.getDrawable(getContext(), failureImageResId) : null, failureImageScaleType)
                .setPlaceholderImage(placeholderImageResId > 0 ? ContextCompat.getDrawable(getContext(), placeholderImageResId) : null, placeholderImageScaleType)
                .setOverlay(overlayImageResId > 0 ? ContextCompat.getDrawable(getContext(), overlayImageResId) : null)
                .setRoundingParams(roundingParams)
                .build());
    }

    /**设置scaleType,failureImage,placeholderImage和圆角*/
    public void setDraweeHierarchy(@NonNull ScalingUtils.ScaleType actualImageScaleType,
                                   @DrawableRes int failureImageResId, final @NonNull ScalingUtils.ScaleType failureImageScaleType,
                                   @DrawableRes int placeholderImageResId, @NonNull ScalingUtils.ScaleType placeholderImageScaleType,
                                   @NonNull RoundingParams roundingParams) {
        // Like the overload with an overlay, but the overlay is left at the builder's default.
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        setHierarchy(builder
                .setActualImageScaleType(actualImageScaleType)
                .setFailureImage(failureImageResId > 0 ? ContextCompat.getDrawable(getContext(), failureImageResId) : null, failureImageScaleType)
                .setPlaceholderImage(placeholderImageResId > 0 ? ContextCompat.getDrawable(getContext(), placeholderImageResId) : null, placeholderImageScaleType)
                .setRoundingParams(roundingParams)
                .build());
    }

    public void setDraweeHierarchy(@NonNull ScalingUtils.ScaleType actualImageScaleType,
                                   @ColorRes int backgroundImageColorResId, @DrawableRes int failureImageResId,
                                   final @NonNull ScalingUtils.ScaleType failureImageScaleType, @DrawableRes int placeholderImageResId,
                                   @NonNull ScalingUtils.ScaleType placeholderImageScaleType) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        // The background colour resource is resolved to a colour value and wrapped in a
        // ColorDrawable drawn beneath the other layers. An id of 0 or less gives no background.
        setHierarchy(builder
                .setActualImageScaleType(actualImageScaleType)
                .setBackground(backgroundImageColorResId > 0 ? new ColorDrawable(ContextCompat.getColor(getContext(), backgroundImageColorResId)) : null)
                .setFailureImage(failureImageResId > 0 ? ContextCompat.getDrawable(getContext(), failureImageResId) : null, failureImageScaleType)
                .setPlaceholderImage(placeholderImageResId > 0 ? ContextCompat.getDrawable(getContext(), placeholderImageResId) : null, placeholderImageScaleType)
                .build());
    }

    public void setDraweeHierarchy(@ColorRes int backgroundImageColorResId,
                                   @DrawableRes int failureImageResId, final @NonNull ScalingUtils.ScaleType failureImageScaleType,
                                   @DrawableRes int placeholderImageResId, @NonNull ScalingUtils.ScaleType placeholderImageScaleType) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        // No actual-image scale type is set, so the builder's default applies. This overload
        // differs from the first one only by parameter order and types, so the argument order
        // picks which overload runs.
        setHierarchy(builder
                .setBackground(backgroundImageColorResId > 0 ? new ColorDrawable(ContextCompat.getColor(getContext(), backgroundImageColorResId)) : null)
                .setFailureImage(failureImageResId > 0 ? ContextCompat.getDrawable(getContext(), failureImageResId) : null, failureImageScaleType)
                .setPlaceholderImage(placeholderImageResId > 0 ? ContextCompat.getDrawable(getContext(), placeholderImageResId) : null, placeholderImageScaleType)
                .build());
    }

    public void setDraweeHierarchy(@ColorRes int backgroundImageColorResId,
                                   @NonNull ScalingUtils.ScaleType actualImageScaleType,
                                   @DrawableRes int failureImageResId, final @NonNull ScalingUtils.ScaleType failureImageScaleType,
                                   @DrawableRes int placeholderImageResId, @NonNull ScalingUtils.ScaleType placeholderImageScaleType,
                                   RoundingParams roundingParams) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        // roundingParams is not marked non-null here. Passing null leaves the hierarchy without
        // rounding, as in the builder's default.
        setHierarchy(builder
                .setActualImageScaleType(actualImageScaleType)
                .setBackground(backgroundImageColorResId > 0 ? new ColorDrawable(ContextCompat.getColor(getContext(), backgroundImageColorResId)) : null)
                .setFailureImage(failureImageResId > 0 ? ContextCompat.getDrawable(getContext(), failureImageResId) : null, failureImageScaleType)
                .setPlaceholderImage(placeholderImageResId > 0 ? ContextCompat.getDrawable(getContext(), placeholderImageResId) : null, placeholderImageScaleType)
                .setRoundingParams(roundingParams)
                .build());
    }

    public void setDraweeHierarchy(@ColorRes int backgroundImageColorResId,
                                   @NonNull ScalingUtils.ScaleType actualImageScaleType,
                                   @DrawableRes int failureImageResId, final @NonNull ScalingUtils.ScaleType failureImageScaleType,
                                   @DrawableRes int placeholderImageResId, @NonNull ScalingUtils.ScaleType placeholderImageScaleType) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        // Same layers as the overload that starts with a scale type. Only the position of the
        // colour id differs.
        setHierarchy(builder
                .setActualImageScaleType(actualImageScaleType)
                .setBackground(backgroundImageColorResId > 0 ? new ColorDrawable(ContextCompat.getColor(getContext(), backgroundImageColorResId)) : null)
                .setFailureImage(failureImageResId > 0 ? ContextCompat.getDrawable(getContext(), failureImageResId) : null, failureImageScaleType)
                .setPlaceholderImage(placeholderImageResId > 0 ? ContextCompat.getDrawable(getContext(), placeholderImageResId) : null, placeholderImageScaleType)
                .build());
    }

    public void setDraweeHierarchy(@NonNull ScalingUtils.ScaleType actualImageScaleType,
                                   @ColorRes int backgroundImageColorResId, @DrawableRes int failureImageResId,
                                   final @NonNull ScalingUtils.ScaleType failureImageScaleType, @DrawableRes int placeholderImageResId,
                                   @NonNull ScalingUtils.ScaleType placeholderImageScaleType, @NonNull Drawable progressBarDrawable) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        // The progress bar drawable is shown while the image loads, with its level updated by
        // Fresco as loading progresses.
        setHierarchy(builder
                .setActualImageScaleType(actualImageScaleType)
                .setBackground(backgroundImageColorResId > 0 ? new ColorDrawable(ContextCompat.getColor(getContext(), backgroundImageColorResId)) : null)
                .setFailureImage(failureImageResId > 0 ? ContextCompat.getDrawable(getContext(), failureImageResId) : null, failureImageScaleType)
                .setPlaceholderImage(placeholderImageResId > 0 ? ContextCompat.getDrawable(getContext(), placeholderImageResId) : null, placeholderImageScaleType)
                .setProgressBarImage(progressBarDrawable)
                .build());
    }

    public void setDraweeHierarchy(@NonNull ScalingUtils.ScaleType actualImageScaleType,
                                   @ColorRes int backgroundImageColorResId, @DrawableRes int failureImageResId,
                                   final @NonNull ScalingUtils.ScaleType failureImageScaleType, @DrawableRes int placeholderImageResId,
                                   @NonNull ScalingUtils.ScaleType placeholderImageScaleType, @NonNull Drawable progressBarDrawable, int fadeDuration) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        // fadeDuration is in milliseconds and sets the cross-fade from placeholder to the loaded
        // image. A value of 0 switches the image without fading.
        setHierarchy(builder
                .setActualImageScaleType(actualImageScaleType)
                .setFadeDuration(fadeDuration)
                .setBackground(backgroundImageColorResId > 0 ? new ColorDrawable(ContextCompat.getColor(getContext(), backgroundImageColorResId)) : null)
                .setFailureImage(failureImageResId > 0 ? ContextCompat.getDrawable(getContext(), failureImageResId) : null, failureImageScaleType)
                .setPlaceholderImage(placeholderImageResId > 0 ? ContextCompat.getDrawable(getContext(), placeholderImageResId) : null, placeholderImageScaleType)
                .setProgressBarImage(progressBarDrawable)
                .build());
    }

    /**包括圆角的设置*/
    public void setDraweeHierarchy(@NonNull ScalingUtils.ScaleType actualImageScaleType,
                                   @ColorRes int backgroundImageColorResId, @DrawableRes int failureImageResId,
                                   final @NonNull ScalingUtils.ScaleType failureImageScaleType, @DrawableRes int placeholderImageResId,
                                   @NonNull ScalingUtils.ScaleType placeholderImageScaleType, @NonNull RoundingParams roundingParams) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        // Background, failure, placeholder and rounding in one call. Overlay, progress bar and
        // fade return to defaults.
        setHierarchy(builder
                .setActualImageScaleType(actualImageScaleType)
                .setBackground(backgroundImageColorResId > 0 ? new ColorDrawable(ContextCompat.getColor(getContext(), backgroundImageColorResId)) : null)
                .setFailureImage(failureImageResId > 0 ? ContextCompat.getDrawable(getContext(), failureImageResId) : null, failureImageScaleType)
                .setPlaceholderImage(placeholderImageResId > 0 ? ContextCompat.getDrawable(getContext(), placeholderImageResId) : null, placeholderImageScaleType)
                .setRoundingParams(roundingParams)
                .build());
    }

    /**仅设置scaleType和圆角*/
    public void setDraweeHierarchy(@NonNull ScalingUtils.ScaleType actualImageScaleType,
                                   @NonNull RoundingParams roundingParams) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        // Only scale type and rounding are set. Any placeholder, failure image or background set
        // earlier is dropped.
        setHierarchy(builder
                .setActualImageScaleType(actualImageScaleType)
                .setRoundingParams(roundingParams)
                .build());
    }

    /**
     * 设置overlay,rounding
     */
    public void setDraweeHierarchy(@DrawableRes int overlayImageResId, RoundingParams roundingParams) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        // Only overlay and rounding are set. The actual-image scale type goes back to the
        // builder's default.
        setHierarchy(builder
                .setOverlay(overlayImageResId > 0 ? ContextCompat.getDrawable(getContext(), overlayImageResId) : null)
                .setRoundingParams(roundingParams)
                .build());
    }

    @Override
    public GenericDraweeHierarchy getHierarchy() {
        // Returns the hierarchy last installed, including ones built by the overloads here.
        // Changing single layers on it, such as setPlaceholderImage, keeps the other layers,
        // unlike calling setDraweeHierarchy again.
        return super.getHierarchy();
    }

    /**
     * 设置焦点和ActualImageScaleType
     */
    public void setDraweeHierarchy(PointF focusPoint, ScalingUtils.ScaleType scaleType) {
        GenericDraweeHierarchyBuilder hierarchyBuilder = GenericDraweeHierarchyBuilder.newInstance(getResources());
        // The focus point uses coordinates relative to the image, from 0 to 1, so (0.5f, 0.5f) is
        // the centre. It only affects drawing when the scale type is the focus-crop type.
        hierarchyBuilder.setActualImageFocusPoint(focusPoint);
        hierarchyBuilder.setActualImageScaleType(scaleType);
        setHierarchy(hierarchyBuilder.build());
    }

    /**仅设置ActualImageScaleType*/
    public void setDraweeHierarchy(ScalingUtils.ScaleType scaleType) {
        GenericDraweeHierarchyBuilder hierarchyBuilder = GenericDraweeHierarchyBuilder.newInstance(getResources());
        // Only the scale type is set. Every other layer of any earlier hierarchy returns to the
        // builder's defaults.
        hierarchyBuilder.setActualImageScaleType(scaleType);
        setHierarchy(hierarchyBuilder.build());
    }
}
