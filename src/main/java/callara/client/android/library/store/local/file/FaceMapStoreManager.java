/*
 * Reads face packs stored under the account's face cache directory and builds file Uris for their
 * icons, thumbnails and images. getFaceSourceList scans each subdirectory for a JSON file named
 * after it, parses it, then keeps and orders the packs by the use list from preferences and caches
 * the result in mFaceSourceBeans. getLocalFaceUri searches only that cache, so it returns null
 * until getFaceSourceList has run. The zip helpers look in the shared face download directory,
 * naming the file after the last path segment of the download URL.
 */
package callara.client.android.library.store.local.file;

import android.net.Uri;

import de.greenrobot.common.io.FileUtils;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.bean.FaceChildBean;
import callara.client.android.library.bean.FaceSourceBean;
import callara.client.android.library.bean.FaceUseListBean;
import callara.client.android.library.store.local.sharepre.FacePreferencesStore;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FaceMapStoreManager {
    private Account mAccount;
    /**
     * Last result of getFaceSourceList; null before the first call.
     */
    private List<FaceSourceBean> mFaceSourceBeans;
    public FaceMapStoreManager(Account account) {
        mAccount = account;
    }

    public List<FaceSourceBean> getFaceSourceList() {
        List<FaceSourceBean> faceSourceBeanList = new ArrayList<>();
        File faceMapsDirectory = mAccount.getFileStoreManager().getFaceCacheDir();
        // list() is null when the path is not a readable directory; the scan is then skipped and
        // an empty list goes on to reSortList.
        if(faceMapsDirectory.list()!=null) {
            String[] directoryList = faceMapsDirectory.list();
            for (String fileName :directoryList) {
                try {
                    // Each pack is read from <faces>/<name>/<name>.json; a folder without that
                    // file, or JSON that fails to parse, throws into the empty catch and is
                    // skipped.
                    File json = new File(faceMapsDirectory.getAbsolutePath() +"/"+fileName +"/"+fileName +".json");
                    String jsonText = FileUtils.readUtf8(json);
                    FaceSourceBean faceSourceBean = GsonUtils.getInstance().parseIfNull(FaceSourceBean.class,jsonText);
                    if(faceSourceBean !=null){
                        faceSourceBeanList.add(faceSourceBean);
                    }
                } catch (Exception e) {
                }
            }
        }

        FaceUseListBean faceUseListBean =  FacePreferencesStore.getFaceUserList(mAccount);
        mFaceSourceBeans = reSortList(faceSourceBeanList,faceUseListBean);
        return mFaceSourceBeans;
    }
    /**
     * Orders packs by the use list: the outer loop walks the use list, so each pack lands at the
     * position of its matching FaceBean id, and packs on disk but absent from the use list are
     * dropped. A null use list gives an empty result, and an id listed twice adds its pack twice.
     * Example: use ids [5, 2] with packs 2 and 5 on disk gives [5, 2].
     */
    private List<FaceSourceBean> reSortList(List<FaceSourceBean> faceSourceBeanList,FaceUseListBean faceUseListBean) {
        List<FaceSourceBean> reSortList = new ArrayList<>();
        if (faceUseListBean == null || faceUseListBean.useList == null) {
           return  reSortList;
        }
        for (FaceBean faceBean:faceUseListBean.useList ){
            for (FaceSourceBean faceSourceBean:faceSourceBeanList) {
                if(faceBean.id==faceSourceBean.package_id){
                    reSortList.add(faceSourceBean);
                }
            }
        }

        return reSortList;
    }

    public Uri getIconUrl(FaceSourceBean faceSourceBean){
       return UriUtils.newWithFilePath(mAccount.getFileStoreManager().getFaceCacheDir().toString()+"/"+faceSourceBean.package_id +"/"+ faceSourceBean.icon);
    }

    public Uri getLocalFaceThumb(FaceSourceBean faceSourceBean, FaceChildBean faceChildBean) {
        // Stored paths may use backslashes; they become forward slashes before being joined under
        // <faces>/<package_id>/.
        String s = faceChildBean.icon_path.replace("\\", "/");
        return UriUtils.newWithFilePath(mAccount.getFileStoreManager().getFaceCacheDir() + "/" + faceSourceBean.package_id + "/" + s);
    }

    public Uri getLocalFaceGif(FaceSourceBean faceSourceBean, FaceChildBean faceChildBean) {
        String s = faceChildBean.image_path.replace("\\", "/");
        return UriUtils.newWithFilePath(mAccount.getFileStoreManager().getFaceCacheDir() + "/" + faceSourceBean.package_id + "/" + s);
    }

    /**
     * Finds the image Uri for a pack id and face id in the cached list; null if the list is not
     * loaded or no pair matches.
     */
    public Uri getLocalFaceUri(long faceSourceId,long faceGroupId) {
        if(mFaceSourceBeans == null){
            return  null;
        }
        for (FaceSourceBean faceSourceBean:mFaceSourceBeans) {
            if(faceSourceBean.package_id == faceSourceId){
                for (FaceChildBean faceChildBean:faceSourceBean.maps) {
                    if(faceChildBean.id ==faceGroupId ){
                        return getLocalFaceGif(faceSourceBean,faceChildBean);
                    }
                }
            }
        }
        return  null;
    }

    /**
     * Checks only that an entry named by the FaceBean id exists in the face cache directory, not
     * that its JSON file is there.
     */
    public boolean isLocalSourceExist(FaceBean faceBean){
        File parent = mAccount.getFileStoreManager().getFaceCacheDir();
        String childPath = parent+"/"+faceBean.id;
        File child = new File(childPath);
        if(child.exists()){
            return true;
        }else {
            return  false;
        }
    }
    /**
     * Keeps the text after the last '/', so "a/b/pack.zip" gives "pack.zip".
     */
    private String  getFileName(String url){
        String[] names = url.split("/");
        return names[names.length-1];
    }
    public boolean isLocalZipExists(FaceBean faceBean){
        File parent = mAccount.getFileStoreManager().getFaceDownloadDir();
        String childPath = parent+"/"+getFileName(faceBean.downloadUrl);
        File child = new File(childPath);
        if(child.exists()){
            return  true;
        }else {
            return  false;
        }
    }

    /**
     * Returns the expected zip location whether or not the file exists; isLocalZipExists tells
     * which.
     */
    public File getLocalZip(FaceBean faceBean){
        File parent = mAccount.getFileStoreManager().getFaceDownloadDir();
        String childPath = parent+"/"+getFileName(faceBean.downloadUrl);
        return new File(childPath);

    }
}
