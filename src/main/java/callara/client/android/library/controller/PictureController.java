/*
 * Loads, transforms and stores images for an account and reports each result through a Controller.
 * Each public method that returns a Controller creates one bound to the caller's Listener and
 * calls callStart. It then hands the work to Universal Image Loader, the Fresco pipeline or the
 * base class's async command queues, and returns the Controller at once. The work later ends with
 * callNext followed by callComplete, or with callError. Intermediate and output files go into the
 * account's image process cache directory; the save-to-system methods then register the image with
 * the MediaStore through addToSpecialMediaDB and fall back to a copy in DCIM plus a media scan.
 * The two synchronous helpers return their result directly and use no Controller.
 */
package callara.client.android.library.controller;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.greenrobot.common.io.IoUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.CopyOfBitmapUtils;
import callara.client.android.utils.EnvironmentUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.code.MD5;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import dravidor.client.android.controller.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;

/**
 * Holds no fields of its own: each method works only on its arguments and the Controller it
 * creates for that call, so one shared instance can serve every caller.
 */
public class PictureController extends BaseControllers {

    /**
     * Returns the single instance held by SingletonHolder; the JVM initializes that holder class
     * once, on the first call, so the instance is created lazily and without explicit locking.
     */
    public static PictureController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private so that SingletonHolder.INSTANCE is the only instance.
     */
    private PictureController() {
    }

    /**
     * Downloads through Universal Image Loader and delivers the file that the loader keeps in its
     * disk cache, not a copy of it, so the listener receives a path the loader's cache owns. Load
     * failures and exceptions thrown while starting the load both end in callError.
     */
    public Controller downloadPicWithImageLoader(final Account account, final String uriString, Listener<File> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        try {
            // Memory caching is off because only the disk file is needed; disk caching must stay
            // on, since onLoadingComplete looks the result up in the disk cache and would find
            // nothing without it.
            DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).build();
            ImageLoader.getInstance().loadImage(uriString, mDisplayImageOptions, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Looks up the cached file by the URI the loader reports, which is the key the
                    // loader stored the download under.
                    File imageFile = ImageLoader.getInstance().getDiskCache().get(imageUri);
                    // The decoded Bitmap is ignored; success depends only on the cached file
                    // passing FileUtils.checkFile, otherwise the controller gets an error even
                    // though the load itself reported success.
                    if (FileUtils.checkFile(imageFile)) {
                        callNext(controller, imageFile);
                        callComplete(controller);
                    } else {
                        callError(controller, new ClientException("download image fail"));
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Wraps the loader's underlying cause so the listener sees the original
                    // exception rather than a fixed message.
                    callError(controller, new ClientException(failReason.getCause()));
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown synchronously while setting up the load; failures during
            // the load itself arrive through onLoadingFailed.
            callError(controller, new ClientException(e));
        }
        return controller;
    }

    /**
     * Decodes the image with the Fresco pipeline and re-encodes it as a JPEG named after the MD5
     * of the URI in the account's image process cache directory, then delivers that file. Every
     * failure path reports the same string resource, and every finishing path evicts the URI from
     * Fresco's memory cache.
     */
    public Controller downloadPic(final Account account, final String uriString, Listener<File> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        try {
            // FULL_FETCH as the lowest permitted level lets the pipeline go all the way to the
            // source instead of stopping at a cache miss; auto-rotate applies the image's
            // orientation before decoding, so the saved JPEG is upright.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString)).setAutoRotateEnabled(true).setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH).build();
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, null);
            // The subscriber callbacks run on the AsyncExecutor passed as the second argument, so
            // the fallback branch below writes the file on that executor.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(Bitmap bitmap) {
                    try {
                        // Fresco's BaseBitmapDataSubscriber releases the bitmap after
                        // onNewResultImpl returns, so the queued write must use this bitmap
                        // obtained through Bitmap.createBitmap rather than the callback's
                        // argument.
                        final Bitmap bm = Bitmap.createBitmap(bitmap);
                        // The JPEG encode and file write are queued on the IO command queue; this
                        // callback only obtains the bitmap and returns.
                        runToAsyncCommandQueueWithIO(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Naming the file after the MD5 of the URI means the same URI
                                    // always maps to the same file, so a repeated download
                                    // replaces the earlier file instead of adding a new one.
                                    String tmpFileName = MD5.md5(uriString) + ".jpg";
                                    File tmpfile = new File(account.getFileStoreManager().getImageProcessCacheDir(), tmpFileName);
                                    // Removes any earlier file with the same name before the new
                                    // stream opens it.
                                    tmpfile.delete();
                                    FileOutputStream fos = new FileOutputStream(tmpfile);
                                    // Encodes at JPEG quality 90; PNG, GIF or other sources are
                                    // therefore always delivered as JPEG.
                                    bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                                    fos.flush();
                                    IoUtils.safeClose(fos);
                                    // callNext is called only after the stream has been flushed
                                    // and closed, so the listener receives a complete file.
                                    callNext(controller, tmpfile);
                                    callComplete(controller);
                                } catch (Throwable t) {
                                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                                } finally {
                                    if (bm != null && !bm.isRecycled()) {
                                        bm.recycle();
                                    }
                                    // Evicts the decoded image so the pipeline's memory cache
                                    // keeps no copy of an image that has been written to disk.
                                    Fresco.getImagePipeline().evictFromMemoryCache(UriUtils.parseUri(uriString));
                                }
                            }
                        });
                    } catch (Throwable t) {
                        // Copying failed, so write the pipeline bitmap directly on this thread
                        try {
                            // Same write as the queued path, but it runs inside the callback on
                            // the subscriber executor and uses the callback's own bitmap, which is
                            // still valid until this method returns.
                            String tmpFileName = MD5.md5(uriString) + ".jpg";
                            File tmpfile = new File(account.getFileStoreManager().getImageProcessCacheDir(), tmpFileName);
                            tmpfile.delete();
                            FileOutputStream fos = new FileOutputStream(tmpfile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                            fos.flush();
                            IoUtils.safeClose(fos);
                            callNext(controller, tmpfile);
                            callComplete(controller);
                        } catch (Throwable t1) {
                            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                        } finally {
                            Fresco.getImagePipeline().evictFromMemoryCache(UriUtils.parseUri(uriString));
                        }
                    }
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    // Pipeline failures end the controller with the same string resource as the
                    // write failures, so the listener cannot tell a fetch error from a write
                    // error.
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                }
            }, AsyncExecutor.getInstance());
        } catch (Exception e) {
            // Covers exceptions thrown while building the request or subscribing, such as a URI
            // that UriUtils.parseUri or the request builder rejects.
            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
        }
        return controller;
    }

    /**
     * Decodes the image with Fresco and delivers a Bitmap instead of a file; the listener owns the
     * delivered bitmap and is responsible for recycling it.
     */
    public Controller downloadPicToBitmap(final Account account, final String uriString, Listener<Bitmap> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        try {
            // The ResizeOptions ask the pipeline to decode down toward the screen's width and
            // height, which bounds the memory of large images; no minimum fetch level is set here,
            // unlike downloadPic.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString)).setAutoRotateEnabled(true).setResizeOptions(new ResizeOptions(ScreenUtils.getScreenWidth(BaseApplication.app), ScreenUtils.getScreenHeight(BaseApplication.app))).build();
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, null);
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(Bitmap bitmap) {
                    try {
                        // The copy is needed because the callback's bitmap is released when
                        // onNewResultImpl returns; the copy is delivered directly, with no queue
                        // hop, on the subscriber executor.
                        final Bitmap bm = Bitmap.createBitmap(bitmap);
                        callNext(controller, bm);
                        callComplete(controller);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                    } finally {
                        // Evicts in every outcome, so the only in-memory copy that remains is the
                        // one handed to the listener.
                        Fresco.getImagePipeline().evictFromMemoryCache(UriUtils.parseUri(uriString));
                    }
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                }
            }, AsyncExecutor.getInstance());
        } catch (Exception e) {
            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
        }
        return controller;
    }

    /**
     * Decodes a base64 string into a Bitmap on the general async command queue, with no file IO,
     * and delivers it to the listener.
     */
    public Controller base64ToBitmap(final Account account, final String base64String, Listener<Bitmap> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        // Uses the queue without IO, because the work here is decoding in memory rather than file
        // access.
        runToAsyncCommandQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bm = BitmapUtils.base64ToBitmap(base64String);
                    // A null or already recycled result from BitmapUtils.base64ToBitmap is
                    // reported as an error, so the listener never receives an unusable bitmap.
                    if (bm != null && !bm.isRecycled()) {
                        callNext(controller, bm);
                        callComplete(controller);
                    } else {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                }
            }
        });
        return controller;
    }

    /**
     * Decodes the image at full size with Fresco, shapes it with BitmapUtils.circular, and
     * delivers the result; if that step yields no usable bitmap, it delivers a clone of the
     * decoded image instead.
     */
    public Controller downloadPicToCircularBitmap(final Account account, final String uriString, Listener<Bitmap> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        try {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString)).setAutoRotateEnabled(true).build();
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, null);
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(Bitmap bitmap) {
                    try {
                        // Same reason as in downloadPic: the callback's bitmap is released when
                        // onNewResultImpl returns, so the queued work operates on this bitmap.
                        final Bitmap bm = Bitmap.createBitmap(bitmap);
                        runToAsyncCommandQueue(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The check after this call accepts only a non-null,
                                    // non-recycled bitmap; anything else sends the method down the
                                    // clone path.
                                    Bitmap circularBitmap = BitmapUtils.circular(bm);
                                    if (circularBitmap != null && !circularBitmap.isRecycled()) {
                                        callNext(controller, circularBitmap);
                                    } else {
                                        // The clone is needed because bm is recycled in the
                                        // finally block below, so the delivered bitmap must be a
                                        // separate object.
                                        Bitmap cloneBitmap = BitmapUtils.cloneBitmap(bm);
                                        callNext(controller, cloneBitmap);
                                    }
                                    callComplete(controller);
                                } catch (Throwable t) {
                                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                                } finally {
                                    // Recycles the intermediate bitmap after delivery; the
                                    // listener owns only the circular bitmap or the clone.
                                    if (bm != null && !bm.isRecycled()) {
                                        bm.recycle();
                                    }
                                    Fresco.getImagePipeline().evictFromMemoryCache(UriUtils.parseUri(uriString));
                                }
                            }
                        });
                    } catch (Throwable t) {
                        // Copying failed, so work on the pipeline bitmap directly on this thread
                        try {
                            Bitmap bm = BitmapUtils.circular(bitmap);
                            if (bm != null && !bm.isRecycled()) {
                                callNext(controller, bm);
                            } else {
                                Bitmap cloneBitmap = BitmapUtils.cloneBitmap(bitmap);
                                callNext(controller, cloneBitmap);
                            }
                            callComplete(controller);
                        } catch (Throwable t1) {
                            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                        } finally {
                            Fresco.getImagePipeline().evictFromMemoryCache(UriUtils.parseUri(uriString));
                        }
                    }
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
                }
            }, AsyncExecutor.getInstance());
        } catch (Exception e) {
            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2261)));
        }
        return controller;
    }

    /**
     * Decodes the file at the requested size of 1280 by 1280, rotates it by the angle read from
     * its EXIF data, and delivers the bitmap on the IO queue. The listener owns the delivered
     * bitmap.
     */
    public Controller rotationPicReturnBitmap(final Account account, final File file, Listener<Bitmap> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    // An EXIF rotation of 0 means the pixels are already upright, so the zero
                    // branch skips rotation and delivers the decoded bitmap as it is.
                    int degrees = BitmapUtils.getExifRotation(file.getAbsolutePath());
                    if (degrees == 0) {
                        // The zero branch has no null or recycled check, unlike the rotating
                        // branch below.
                        Bitmap bm = BitmapUtils.decodeSampledBitmapFromFile(new File(file.getAbsolutePath()), 1280, 1280);
                        callNext(controller, bm);
                        callComplete(controller);
                    } else {
                        Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(new File(file.getAbsolutePath()), 1280, 1280);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            Bitmap rotaingBitmap = BitmapUtils.rotaingBitmap(degrees, bitmap);
                            if (rotaingBitmap != null && !rotaingBitmap.isRecycled()) {
                                callNext(controller, rotaingBitmap);
                                callComplete(controller);
                            } else {
                                callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                            }
                            // BitmapUtils.rotaingBitmap may return its input; the source is
                            // recycled only when a new bitmap was produced, because recycling it
                            // when both are the same object would destroy the bitmap just
                            // delivered.
                            if (rotaingBitmap != bitmap) {
                                bitmap.recycle();
                            }
                        } else {
                            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                        }
                    }
                } catch (Throwable t) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                }
            }
        });
        return controller;
    }

    /**
     * Same flow as the EXIF variant above, except the caller supplies the rotation angle, so the
     * file's own orientation tag is not read.
     */
    public Controller rotationPicReturnBitmap(final Account account, final File file, final int degrees, Listener<Bitmap> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    if (degrees == 0) {
                        Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(new File(file.getAbsolutePath()), 1280, 1280);
                        callNext(controller, bitmap);
                        callComplete(controller);
                    } else {
                        Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(new File(file.getAbsolutePath()), 1280, 1280);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            Bitmap rotaingBitmap = BitmapUtils.rotaingBitmap(degrees, bitmap);
                            if (rotaingBitmap != null && !rotaingBitmap.isRecycled()) {
                                callNext(controller, rotaingBitmap);
                                callComplete(controller);
                            } else {
                                callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                            }
                            if (rotaingBitmap != bitmap) {
                                bitmap.recycle();
                            }
                        } else {
                            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                        }
                    }
                } catch (Throwable t) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                }
            }
        });
        return controller;
    }

    /**
     * Decodes the file at the requested size of 1280 by 1280, applies its EXIF rotation, saves the
     * result as a new JPEG in the account's image process cache directory, and delivers the new
     * file. The source file is left untouched and no bitmap leaves this method.
     */
    public Controller rotationPicReturnFile(final Account account, final File filePath, Listener<File> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    // The rotation read here decides between a plain resave and a
                    // rotate-then-save; in both branches the output is a new file, not the source.
                    int degrees = BitmapUtils.getExifRotation(filePath.getAbsolutePath());
                    if (degrees == 0) {
                        Bitmap bm = BitmapUtils.decodeSampledBitmapFromFile(new File(filePath.getAbsolutePath()), 1280, 1280);
                        if (bm != null && !bm.isRecycled()) {
                            // The file name comes from System.nanoTime, so repeated calls on the
                            // same source create separate files rather than overwriting one,
                            // unlike the MD5-named files above.
                            File tmpFile = new File(account.getFileStoreManager().getImageProcessCacheDir(), System.nanoTime() + ".jpg");
                            BitmapUtils.saveBitmap(tmpFile, bm);
                            callNext(controller, tmpFile);
                            callComplete(controller);
                            // The bitmap is recycled only after callNext, once the file is fully
                            // written; listeners get only the file, so they never touch this
                            // bitmap.
                            if (!bm.isRecycled()) {
                                bm.recycle();
                            }
                        } else {
                            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                        }
                    } else {
                        Bitmap bm = BitmapUtils.decodeSampledBitmapFromFile(new File(filePath.getAbsolutePath()), 1280, 1280);
                        if (bm != null && !bm.isRecycled()) {
                            Bitmap rotaingBitmap = BitmapUtils.rotaingBitmap(degrees, bm);
                            if (rotaingBitmap != null && !rotaingBitmap.isRecycled()) {
                                File tmpFile = new File(account.getFileStoreManager().getImageProcessCacheDir(), System.nanoTime() + ".jpg");
                                BitmapUtils.saveBitmap(tmpFile, rotaingBitmap);
                                callNext(controller, tmpFile);
                                callComplete(controller);
                                // Recycles the rotated bitmap after the save; bm is then recycled
                                // below only if it is still live, which covers the case where the
                                // rotation returned the same object.
                                rotaingBitmap.recycle();
                            } else {
                                callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                            }
                            if (!bm.isRecycled()) {
                                bm.recycle();
                            }
                        } else {
                            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                        }
                    }
                } catch (Throwable t) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2263)));
                }
            }
        });
        return controller;
    }

    /**
     * Decodes the file within reqMaxWidth by reqMaxHeight and saves the result as a new JPEG in
     * the image process cache directory, so the listener receives a smaller copy and the source
     * stays unchanged.
     */
    public Controller scalePicReturnFile(final Account account, final File filePath, final int reqMaxWidth, final int reqMaxHeight, Listener<File> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    // How the decoded size relates to the requested maximums is decided by
                    // BitmapUtils.decodeSampledBitmapFromFile; this method only passes them
                    // through and saves whatever comes back.
                    Bitmap bm = BitmapUtils.decodeSampledBitmapFromFile(new File(filePath.getAbsolutePath()), reqMaxWidth, reqMaxHeight);
                    if (bm != null && !bm.isRecycled()) {
                        File tmpFile = new File(account.getFileStoreManager().getImageProcessCacheDir(), System.nanoTime() + ".jpg");
                        BitmapUtils.saveBitmap(tmpFile, bm);
                        callNext(controller, tmpFile);
                        callComplete(controller);
                        if (!bm.isRecycled()) {
                            bm.recycle();
                        }
                    } else {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2262)));
                    }
                } catch (Throwable t) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2263)));
                }
            }
        });
        return controller;
    }

    /**
     * Synchronous form of rotationPicReturnBitmap that runs on the calling thread and returns the
     * bitmap, or null on any failure, including an exception that is only logged. The caller owns
     * a non-null result; account is not used.
     */
    public Bitmap rotationPicReturnBitmapSync(Account account, File file) {
        try {
            int degrees = BitmapUtils.getExifRotation(file.getAbsolutePath());
            if (degrees == 0) {
                Bitmap bm = BitmapUtils.decodeSampledBitmapFromFile(new File(file.getAbsolutePath()), 1280, 1280);
                if (bm != null && !bm.isRecycled()) {
                    return bm;
                }
            } else {
                Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(new File(file.getAbsolutePath()), 1280, 1280);
                if (bitmap != null && !bitmap.isRecycled()) {
                    Bitmap rotaingBitmap = BitmapUtils.rotaingBitmap(degrees, bitmap);
                    if (rotaingBitmap != null && !rotaingBitmap.isRecycled()) {
                        return rotaingBitmap;
                    } else {
                        // Recycles the decoded bitmap only on the failure path, and only when the
                        // rotation produced a different object, so a bitmap shared with a returned
                        // result is never recycled here.
                        if (rotaingBitmap != bitmap) {
                            bitmap.recycle();
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Reached when decoding or rotation gave no usable bitmap or an exception was caught;
        // callers must check for null.
        return null;
    }

    /**
     * Synchronously writes the bitmap as a JPEG at the given quality to a new file in the
     * account's image process cache directory and returns that file. It returns null for a null or
     * recycled bitmap or on a write exception, and it never recycles the bitmap, so the caller
     * keeps ownership.
     */
    public File savePicToTmpDirSync(Account account, Bitmap bm, int quality) {
        File tmpFile = null;
        if (bm != null && !bm.isRecycled()) {
            try {
                // The nanoTime-based name gives each call its own file, for example 123456789.jpg.
                String tmpFileName = System.nanoTime() + ".jpg";
                tmpFile = new File(account.getFileStoreManager().getImageProcessCacheDir(), tmpFileName);
                FileOutputStream fos = new FileOutputStream(tmpFile);
                bm.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                fos.flush();
                IoUtils.safeClose(fos);
            } catch (Exception e) {
                e.printStackTrace();
                // Resets the result to null after a failure, so a half-written file is never
                // returned to the caller even though it may remain on disk.
                tmpFile = null;
            }
        }
        return tmpFile;
    }

    /**
     * Renders the view into a bitmap on the IO queue, saves it under fileName in the account's
     * image process cache directory, and delivers the file; the rendered bitmap is always recycled
     * afterwards.
     */
    public Controller saveViewShotToFile(final Account account, final String fileName, final View view, Listener<File> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                Bitmap bm = null;
                try {
                    // An empty file name or a missing view is turned into an exception, so invalid
                    // arguments go through the same catch path and are reported via callError.
                    if (TextUtils.isEmpty(fileName) || view == null) {
                        throw new ClientException();
                    } else {
                        bm = BitmapUtils.getViewBitmap(view);
                        if (bm == null || bm.isRecycled()) {
                            throw new ClientException();
                        } else {
                            // fileName is used as given, so an existing file with that name in the
                            // cache directory is written over by saveBitmap.
                            File file = new File(account.getFileStoreManager().getImageProcessCacheDir(), fileName);
                            BitmapUtils.saveBitmap(file, bm);
                            callNext(controller, file);
                            callComplete(controller);
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    callError(controller, new ClientException(t));
                } finally {
                    // The rendered bitmap is created and owned here, so it is recycled in every
                    // outcome; only the file reaches the listener.
                    if (bm != null && !bm.isRecycled()) {
                        bm.recycle();
                    }
                }
            }
        }, 200);
        return controller;
    }

    /**
     * Saves a caller-supplied bitmap under fileName in the account's image process cache directory
     * on the IO queue and delivers the file. isAutoRecycle decides who owns the bitmap afterwards:
     * true makes this method recycle it once the save has finished or failed.
     */
    public Controller savePicToFile(final Account account, final String fileName, final Bitmap bm, final boolean isAutoRecycle, Listener<File> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null or recycled bitmap is rejected up front, since a recycled bitmap
                    // cannot be written.
                    if (TextUtils.isEmpty(fileName) || bm == null || bm.isRecycled()) {
                        throw new ClientException();
                    } else {
                        File picFile = new File(account.getFileStoreManager().getImageProcessCacheDir(), fileName);
                        BitmapUtils.saveBitmap(picFile, bm);
                        callNext(controller, picFile);
                        callComplete(controller);
                    }
                } catch (Throwable t) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2264)));
                } finally {
                    // With isAutoRecycle false the bitmap is left alone, so a caller still
                    // displaying it can keep using it.
                    if (isAutoRecycle && bm != null && !bm.isRecycled()) {
                        bm.recycle();
                    }
                }
            }
        });
        return controller;
    }

    /**
     * Saves each bitmap in the list to its own JPEG in the account's image process cache directory
     * and calls callNext once per file, in list order, followed by a single callComplete. An empty
     * list completes with no callNext at all.
     */
    public Controller savePicsToFile(final Account account, final List<Bitmap> bms, final boolean isAutoRecycle, Listener<File> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    for (Bitmap bm : bms) {
                        // Cancellation is checked before each bitmap; a cancelled controller
                        // leaves the loop and still reaches callComplete, so files already saved
                        // stay delivered.
                        if (controller.isCancel()) {
                            break;
                        }
                        // The first null or recycled bitmap aborts the whole batch with callError,
                        // after the files saved for earlier bitmaps have already been passed to
                        // callNext.
                        if (bm == null || bm.isRecycled()) {
                            throw new ClientException();
                        } else {
                            // A fresh nanoTime is taken for each bitmap, so files within one batch
                            // get separate names.
                            String tmpFileName = System.nanoTime() + ".jpg";
                            File tmpFile = new File(account.getFileStoreManager().getImageProcessCacheDir(), tmpFileName);
                            BitmapUtils.saveBitmap(tmpFile, bm);
                            callNext(controller, tmpFile);
                        }
                    }
                    // Runs after a normal finish or a cancellation, but not after an abort, which
                    // goes to the catch block instead.
                    callComplete(controller);
                } catch (Throwable t) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2264)));
                } finally {
                    // With isAutoRecycle true every bitmap in the list is recycled, including any
                    // not yet reached because of a cancel or an abort.
                    for (Bitmap bm : bms) {
                        if (isAutoRecycle && bm != null && !bm.isRecycled()) {
                            bm.recycle();
                        }
                    }
                }
            }
        });
        return controller;
    }

    /**
     * Decodes an app drawable resource into a bitmap, saves it under fileName in the account's
     * image process cache directory, and delivers the file; the decoded bitmap is recycled in
     * every outcome.
     */
    public Controller savePicToFile(final Account account, final String fileName, final int drawableId, Listener<File> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                Bitmap bm = null;
                try {
                    // Ids of zero or below are rejected, so an unset id fails before any resource
                    // lookup.
                    if (TextUtils.isEmpty(fileName) || drawableId <= 0) {
                        throw new ClientException();
                    } else {
                        // decodeResource returns null for resources it cannot turn into a bitmap;
                        // that case is converted into an exception by the check below.
                        bm = BitmapFactory.decodeResource(BaseApplication.app.getResources(), drawableId);
                        if (bm == null || bm.isRecycled()) {
                            throw new ClientException();
                        } else {
                            File picFile = new File(account.getFileStoreManager().getImageProcessCacheDir(), fileName);
                            BitmapUtils.saveBitmap(picFile, bm);
                            callNext(controller, picFile);
                            callComplete(controller);
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    callError(controller, new ClientException(t));
                } finally {
                    if (bm != null && !bm.isRecycled()) {
                        bm.recycle();
                    }
                }
            }
        });
        return controller;
    }

    /**
     * Downloads through Universal Image Loader, registers the downloaded file itself with the
     * MediaStore, and delivers the resulting Uri. Because the disk-cache file is used instead of a
     * re-encoded bitmap, its original bytes and file type are kept.
     */
    public Controller saveGifOrPicToSystem(final Account account, final String uriString, Listener<Uri> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both checks must pass: external storage has to be present and mounted for
                    // reading and writing before anything is downloaded.
                    boolean sdCardExist = EnvironmentUtils.isExternalStorageExist();
                    boolean sdCardEnable = EnvironmentUtils.isExternalStorageMountedReadWrite();
                    if (sdCardExist && sdCardEnable) {
                        // Disk caching must stay on because the completion handler reads the
                        // downloaded file back from the loader's disk cache.
                        DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).build();
                        ImageLoader.getInstance().loadImage(uriString, mDisplayImageOptions, new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                                // The loader's callback only queues the work; the MediaStore
                                // insert and any copy into DCIM run on the IO queue.
                                runToAsyncCommandQueueWithIO(new Runnable() {

                                    @Override
                                    public void run() {
                                        File imageFile = ImageLoader.getInstance().getDiskCache().get(imageUri);
                                        // The extension comes from the file's header bytes, as
                                        // classified by FileUtils, rather than from the URI, so a
                                        // GIF served under any name is saved with the type its
                                        // content shows.
                                        String fileType = FileUtils.getImageFileType(FileUtils.getFileHeader(imageFile.getAbsolutePath()));
                                        String tmpFileName = MD5.md5(uriString) + "." + fileType;
                                        try {
                                            // A non-null Uri from the MediaStore insert counts as
                                            // success; null leads to the DCIM copy and media scan
                                            // below.
                                            Uri uri = addToSpecialMediaDB(imageFile);
                                            if (uri != null) {
                                                callNext(controller, uri);
                                                callComplete(controller);
                                            } else {
                                                // Media store insert failed, copy into DCIM and scan it instead
                                                File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                                                if (!dcimDir.exists()) {
                                                    dcimDir.mkdir();
                                                }
                                                File tmpFile = new File(dcimDir, tmpFileName);
                                                // Copies the file into DCIM under the MD5-of-URI
                                                // name, so saving the same URI again targets the
                                                // same name.
                                                de.greenrobot.common.io.FileUtils.copyFile(imageFile, tmpFile);
                                                MediaScannerConnection.scanFile(BaseApplication.app, new String[] { tmpFile.getAbsolutePath() }, null, null);
                                                callNext(controller, Uri.fromFile(tmpFile));
                                                callComplete(controller);
                                            }
                                        } catch (Exception e) {
                                            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2265)));
                                        } finally {
                                            // Deletes the loader's disk-cache file in every
                                            // outcome, so a later load of this URI downloads it
                                            // again.
                                            imageFile.delete();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                callError(controller, new ClientException(failReason.getCause()));
                            }
                        });
                    } else {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2265)));
                    }
                } catch (Throwable t) {
                    // Exceptions here are only logged; no callError is called on this path.
                    t.printStackTrace();
                }
            }
        });
        return controller;
    }

    /**
     * Decodes the image with Fresco, writes it as a temporary JPEG named after the MD5 of the URI,
     * registers that file with the MediaStore or copies it into DCIM, and delivers the resulting
     * Uri. The temporary file and the bitmap are removed in every outcome once the queued work
     * runs.
     */
    public Controller savePicToSystem(final Account account, final String uriString, Listener<Uri> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                try {
                    boolean sdCardExist = EnvironmentUtils.isExternalStorageExist();
                    boolean sdCardEnable = EnvironmentUtils.isExternalStorageMountedReadWrite();
                    if (sdCardExist && sdCardEnable) {
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString)).setAutoRotateEnabled(true).build();
                        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, null);
                        dataSource.subscribe(new BaseBitmapDataSubscriber() {
                            @Override
                            public void onNewResultImpl(Bitmap bitmap) {
                                // The bitmap is obtained here, inside the callback, because the
                                // pipeline releases the callback's bitmap when onNewResultImpl
                                // returns; the queued work below uses it later.
                                final Bitmap bm = Bitmap.createBitmap(bitmap);
                                runToAsyncCommandQueue(new Runnable() {
                                    @Override
                                    public void run() {
                                        String tmpFileName = MD5.md5(uriString) + ".jpg";
                                        File tmpFile = new File(account.getFileStoreManager().getImageProcessCacheDir(), tmpFileName);
                                        try {
                                            // The temporary file has to exist before the
                                            // MediaStore insert, since insertImage reads from a
                                            // file path.
                                            BitmapUtils.saveBitmap(tmpFile, bm);
                                            Uri uri = addToSpecialMediaDB(tmpFile);
                                            if (uri != null) {
                                                callNext(controller, uri);
                                                callComplete(controller);
                                            } else {
                                                // Media store insert failed, copy into DCIM and scan it instead
                                                File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                                                if (!dcimDir.exists()) {
                                                    dcimDir.mkdir();
                                                }
                                                File targetFile = new File(dcimDir, tmpFileName);
                                                de.greenrobot.common.io.FileUtils.copyFile(tmpFile, targetFile);
                                                MediaScannerConnection.scanFile(BaseApplication.app, new String[] { targetFile.getAbsolutePath() }, null, null);
                                                callNext(controller, Uri.fromFile(targetFile));
                                                callComplete(controller);
                                            }
                                        } catch (Exception e) {
                                            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2265)));
                                        } finally {
                                            if (bm != null && !bm.isRecycled()) {
                                                bm.recycle();
                                            }
                                            // Deleting the temporary file afterwards is possible
                                            // because the MediaStore insert and the DCIM copy have
                                            // each already made their own copy of the image.
                                            tmpFile.delete();
                                            Fresco.getImagePipeline().evictFromMemoryCache(UriUtils.parseUri(uriString));
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailureImpl(DataSource dataSource) {
                                // A pipeline failure uses its own string resource, separate from
                                // the storage error above and the unexpected-exception error
                                // below.
                                callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2267)));
                            }
                        }, AsyncExecutor.getInstance());
                    } else {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2265)));
                    }
                } catch (Throwable t) {
                    // Catches anything thrown while checking storage, building the request or
                    // subscribing.
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2264)));
                }
            }
        });
        return controller;
    }

    /**
     * Like the Fresco-based savePicToSystem, but before saving it stamps a watermark showing "@"
     * followed by name onto the image. The watermark comes from an inflated layout that is
     * rendered to a bitmap, scaled with the image, and drawn near the image's bottom-left corner.
     */
    public Controller savePicToSystemWithWatermark(final Account account, final String uriString, final String name, Listener<Uri> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                try {
                    boolean sdCardExist = EnvironmentUtils.isExternalStorageExist();
                    boolean sdCardEnable = EnvironmentUtils.isExternalStorageMountedReadWrite();
                    if (sdCardExist && sdCardEnable) {
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uriString)).setAutoRotateEnabled(true).build();
                        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, null);
                        dataSource.subscribe(new BaseBitmapDataSubscriber() {
                            @Override
                            public void onNewResultImpl(Bitmap bitmap) {
                                // The layout is inflated with no parent, so its size comes only
                                // from the measurement that CopyOfBitmapUtils.makeViewBitmap does
                                // with the given width and height.
                                View view = LayoutInflater.from(BaseApplication.app).inflate(R.layout.save_pic_watermark, null, false);
                                final TextView nameTextView = (TextView) view.findViewById(R.id.name);
                                nameTextView.setText("@" + name);

                                // All watermark work happens inside the callback on this bitmap,
                                // because the pipeline's own bitmap is not valid after
                                // onNewResultImpl returns.
                                final Bitmap bm = Bitmap.createBitmap(bitmap);

                                // Renders the watermark view into a bitmap sized against the
                                // image's width and height.
                                Bitmap viewBitmap = CopyOfBitmapUtils.makeViewBitmap(BaseApplication.app, view, bm.getWidth(), bm.getHeight());

                                // Scale the watermark relative to a 1360x1162 reference image
                                float scale;
                                // Scales by whichever dimension is further from its reference. For
                                // a 2720x2324 image, 1360 is larger than 1162, so scale is
                                // 2720/1360 = 2.0; for 1080x1920, 280 is smaller than 758, so
                                // scale is 1920/1162, about 1.65.
                                if (Math.abs(bm.getWidth() - 1360) > Math.abs(bm.getHeight() - 1162)) {
                                    scale = bm.getWidth() / 1360.f;
                                } else {
                                    scale = bm.getHeight() / 1162.f;
                                }
                                // The rendered watermark is resized by the same factor, so with
                                // scale 2.0 a 300x60 watermark becomes 600x120, which keeps it a
                                // similar share of the image across resolutions.
                                int reqWidth = (int) (viewBitmap.getWidth() * scale);
                                int reqHeight = (int) (viewBitmap.getHeight() * scale);
                                Bitmap scaleViewBitmap = BitmapUtils.zoomBitmap(viewBitmap, reqWidth, reqHeight);
                                // At scale 1 or more the margins stay fixed at 12 dp on the side
                                // and 10 dp at the bottom; below 1 they shrink with the image, so
                                // if 12 dp is 36 px, a scale of 0.5 gives a 18 px side margin.
                                int logoMarginpadding;
                                if (scale >= 1) {
                                    logoMarginpadding = ScreenUtils.dp2px(BaseApplication.app, 12);
                                } else {
                                    logoMarginpadding = (int) (ScreenUtils.dp2px(BaseApplication.app, 12) * scale);
                                }
                                int logoMarginBottompadding;
                                if (scale >= 1) {
                                    logoMarginBottompadding = ScreenUtils.dp2px(BaseApplication.app, 10);
                                } else {
                                    logoMarginBottompadding = (int) (ScreenUtils.dp2px(BaseApplication.app, 10) * scale);
                                }

                                // The y position places the watermark's bottom edge one bottom
                                // margin above the image's bottom edge: with a height of 1162,
                                // reqHeight 100 and a 30 px margin, the watermark is drawn from y
                                // = 1032.
                                final Bitmap newBm = CopyOfBitmapUtils.makeBitmapWatermark(bm, scaleViewBitmap, logoMarginpadding, bm.getHeight() - reqHeight - logoMarginBottompadding);

                                // Only the two intermediate watermark bitmaps are recycled here;
                                // bm remains unrecycled in this method, and newBm is recycled by
                                // the queued save.
                                if (viewBitmap != null && !viewBitmap.isRecycled()) {
                                    viewBitmap.recycle();
                                }

                                if (scaleViewBitmap != null && !scaleViewBitmap.isRecycled()) {
                                    scaleViewBitmap.recycle();
                                }

                                // The JPEG write, MediaStore insert and fallback copy are queued,
                                // leaving the subscriber callback once the watermark has been
                                // composed.
                                runToAsyncCommandQueue(new Runnable() {

                                    @Override
                                    public void run() {
                                        String tmpFileName = MD5.md5(uriString) + ".jpg";
                                        File tmpFile = new File(account.getFileStoreManager().getImageProcessCacheDir(), tmpFileName);
                                        try {
                                            // Saves the watermarked bitmap, not the original, so
                                            // both the MediaStore entry and the DCIM copy carry
                                            // the watermark.
                                            BitmapUtils.saveBitmap(tmpFile, newBm);
                                            Uri uri = addToSpecialMediaDB(tmpFile);
                                            if (uri != null) {
                                                callNext(controller, uri);
                                                callComplete(controller);
                                            } else {
                                                // Media store insert failed, copy into DCIM and scan it instead
                                                File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                                                if (!dcimDir.exists()) {
                                                    dcimDir.mkdir();
                                                }
                                                File targetFile = new File(dcimDir, tmpFileName);
                                                de.greenrobot.common.io.FileUtils.copyFile(tmpFile, targetFile);
                                                MediaScannerConnection.scanFile(BaseApplication.app, new String[] { targetFile.getAbsolutePath() }, null, null);
                                                callNext(controller, Uri.fromFile(targetFile));
                                                callComplete(controller);
                                            }
                                        } catch (Exception e) {
                                            callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2265)));
                                        } finally {
                                            if (newBm != null && !newBm.isRecycled()) {
                                                newBm.recycle();
                                            }
                                            tmpFile.delete();
                                            Fresco.getImagePipeline().evictFromMemoryCache(UriUtils.parseUri(uriString));
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailureImpl(DataSource dataSource) {
                                callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2267)));
                            }
                        }, AsyncExecutor.getInstance());
                    } else {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2265)));
                    }
                } catch (Throwable t) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2264)));
                }
            }
        });
        return controller;
    }

    /**
     * Registers an existing file with the MediaStore, or copies it into DCIM and requests a media
     * scan, on the IO queue. In both branches the listener receives the file Uri of the source
     * file, not the MediaStore Uri or the DCIM copy, and the source file is never deleted.
     */
    public Controller savePicToSystem(final Account account, final File file, Listener<Uri> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                try {
                    boolean sdCardExist = EnvironmentUtils.isExternalStorageExist();
                    boolean sdCardEnable = EnvironmentUtils.isExternalStorageMountedReadWrite();
                    if (sdCardExist && sdCardEnable) {
                        // A missing file is reported with a fixed English message instead of a
                        // string resource, and only after the storage checks have passed.
                        if (file == null || !file.exists()) {
                            callError(controller, new ClientException("file is null or not exists"));
                        } else {
                            // The Uri returned here only decides between the two branches; it is
                            // not what the listener receives.
                            Uri uri = addToSpecialMediaDB(file);
                            if (uri != null) {
                                callNext(controller, Uri.fromFile(file));
                                callComplete(controller);
                            } else {
                                File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                                if (!dcimDir.exists()) {
                                    dcimDir.mkdir();
                                }
                                File targetFile = new File(dcimDir, file.getName());
                                // The copy is skipped when a file with the same name that passes
                                // FileUtils.checkFile already sits in DCIM, so an existing file
                                // under that name is kept as it is.
                                if (!FileUtils.checkFile(targetFile)) {
                                    de.greenrobot.common.io.FileUtils.copyFile(file, targetFile);
                                }
                                MediaScannerConnection.scanFile(BaseApplication.app, new String[] { targetFile.getAbsolutePath() }, null, null);
                                uri = Uri.fromFile(targetFile);
                                // Requests a scan of the DCIM copy in two ways, through
                                // MediaScannerConnection and through the
                                // ACTION_MEDIA_SCANNER_SCAN_FILE broadcast.
                                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                                BaseApplication.app.sendBroadcast(mediaScanIntent);
                                // Delivers the source file's Uri even though the gallery entry is
                                // the DCIM copy.
                                callNext(controller, Uri.fromFile(file));
                                callComplete(controller);
                            }
                        }
                    } else {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2265)));
                    }
                } catch (Throwable t) {
                    callError(controller, new ClientException(t));
                }
            }
        });
        return controller;
    }

    /**
     * Inserts the file into the MediaStore images table and returns the content Uri parsed from
     * the string that insertImage returns. Any throwable from the insert is logged and leaves the
     * result null, and every caller treats null as the cue for its DCIM fallback.
     */
    private Uri addToSpecialMediaDB(File file) {
        Uri uri = null;
        try {
            LogUtils.e("file path :" + file.getAbsolutePath() + " fileName : " + file.getName());
            // insertImage reads the image from the given path and stores its own copy in the
            // MediaStore, which is why callers may delete their temporary file afterwards; the
            // file name is used as the title and no description is given.
            String url = MediaStore.Images.Media.insertImage(BaseApplication.app.getContentResolver(), file.getAbsolutePath(), file.getName(), null);

            // This inner try keeps a failed timestamp update from discarding the Uri of an insert
            // that succeeded.
            try {
                ContentValues values = new ContentValues();
                // MediaStore date columns hold seconds, hence the division of currentTimeMillis by
                // 1000; the current time is written to both DATE_MODIFIED and DATE_ADDED.
                values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
                // The update targets rows whose DATA column equals the path that
                // UriUtils.getFromMediaUri resolves for the inserted Uri, which should match just
                // the new entry.
                BaseApplication.app.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, MediaStore.MediaColumns.DATA + " = ?", new String[] { UriUtils.getFromMediaUri(BaseApplication.app, UriUtils.parseUri(url)) });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Parsed after the timestamp update, so the caller gets the Uri from the insert
            // whether or not that update worked.
            uri = UriUtils.parseUri(url);

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return uri;
    }

    /**
     * Initialization-on-demand holder: INSTANCE is created when this class is first loaded, which
     * happens on the first call to getInstance, and the JVM's class initialization guarantees it
     * is created once.
     */
    private static class SingletonHolder {
        public static final PictureController INSTANCE = new PictureController();
    }
}
