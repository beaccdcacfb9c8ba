/*
 * Holds one user's profile, login credentials and settings as Gson-exposed fields, and lazily
 * builds per-account store managers that each receive this instance. Most getters first fetch the
 * account returned by AccountManager.getInstance().getLoginAccountNoCache(). When that account's
 * uid equals this object's, they read from it instead of from their own field. Setters write their
 * own field and, on the same uid match, copy the value onto that login instance and pass it to
 * saveLoginAccount, so a change made through any Account object for the logged-in uid reaches the
 * saved login account. Bit-packed notice settings are decoded through Helper.int2Bytes and
 * BitUtils, and makeUserBean and makeUserInfoBean assemble transfer beans from the getters.
 */
package callara.client.android.library.account;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetLifeBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.store.local.cache.manager.HttpCacheStoreManager;
import callara.client.android.library.store.local.cache.manager.ImageCacheStoreManager;
import callara.client.android.library.store.local.db.manager.DBStoreManager;
import callara.client.android.library.store.local.file.FaceMapStoreManager;
import callara.client.android.library.store.local.file.FileStoreManager;
import callara.client.android.library.store.local.file.GameStoreManager;
import callara.client.android.library.store.local.file.ThemeStoreManager;
import callara.client.android.library.store.local.file.VideoResourceStoreManager;
import callara.client.android.library.store.local.sharepre.manager.PreferencesStoreManager;
import callara.client.android.library.store.remote.manager.HttpStoreManager;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.BitUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * An instance may stand for the logged-in user or for any other uid, and that decides where its
 * getters read from. Two Account objects with the same uid see each other's changes only through
 * the login instance, not through their own fields.
 */
public class Account {

	public static final int DISABLE_ID_COMMONWEAL = 0X2;

	
	/**
	 * Sign-in channel codes 1 to 7, stored in mLoginType through setLoginType; the trailing
	 * comment on each constant names its channel.
	 */
	public static final int LOGIN_TYPE_MOBILE = 0x1;//手机
	
	public static final int LOGIN_TYPE_WEIBO = 0x2;//微博
	
	public static final int LOGIN_TYPE_QQ = 0x3;//qq
	
	public static final int LOGIN_TYPE_WECHAT = 0x4;//微信
	
	public static final int LOGIN_TYPE_FACEBOOK = 0x5;//facebook

	public static final int LOGIN_TYPE_LINE = 0x6;//line
	
	public static final int LOGIN_TYPE_EMAIL = 0x7;//email

	/**
	 * Boundary used by isVistor: any uid at or below this value, zero included, counts as a
	 * visitor.
	 */
	public static final long VISTOR_UID = 0;

	@Expose
	private long mUid;

	@Expose
	private String mUserName;

	@Expose
	private String mPassword;
	
	@Expose
	private int mLoginType;
	
	@Expose
	private String mThirdToken;
	
	@Expose
	private long mThirdExpireTime;
	
	@Expose
	private String mThirdUnionId;

	@Expose
	private String mCountryCode;

	@Expose
	private String mNickName;

	@Expose
	private String mAvatar;
	
	/**
	 * May be null after deserialization or before any setPets call; getPets turns null into an
	 * empty list, so callers of the getter never see null.
	 */
	@Expose
	private List<PetBean> mPets;
	
	@Expose
	private String mSessionKey;
	
	@Expose
	private int mVip;

    @Expose
    private int mAuthUserType;

	@Expose
	private int mLevel;

	@Expose
	private long mBirthday;
	
	@Expose
	private int mGender;

    @Expose
    private String mAddress;

    @Expose
    private int mCityId;

    @Expose
    private String mCityName;

    @Expose
    private String mInviteCode;

    @Expose
    private int mShareCount;
	
	/**
	 * Public flags behind isNeedUpdateInfo/setIsNeedUpdateInfo and
	 * isNeedCheckVistor/setIsNeedCheckVistor, which route to the login instance when the uids
	 * match.
	 */
	@Expose
	public boolean isNeedUpdateAccountInfo;
	
	@Expose
	public boolean isNeedCheckVister;
	
	@Expose
	private long mLoginTime;
	
	@Expose
	private String mSignText;
	
	@Expose
	private int mLikeNum;
	
	@Expose
	private int mFansNum;
	
	@Expose
	private int mAttNum;
	
	/**
	 * This initial true survives deserialization of JSON that lacks the key, because Gson builds
	 * the object through the private no-argument constructor and field initializers run there.
	 */
	@Expose
	private boolean mShowNoticeHasSound = true;
	
	@Expose
	private boolean mShowNoticeHasVibrate = true;
	
	@Expose
	public int mCompleteness;
	
	@Expose
	public int mCompletenessCoin;
	
	@Expose
	public String mHaunts;
	
	@Expose
	public String mCover;
	
	/**
	 * 职业
	 */
	@Expose
	private long mOccupation;
	
	/**
	 * 当前状态
	 */
	@Expose
	private int mAffective;
	
	/**
	 * 星座
	 */
	@Expose
	private int mHoroscope;
	
	@Expose
	public List<PetBreedBean> mWantBreeds;
	
	@Expose
	private String mCode;
	
	@Expose
	public String mInterest;
	
	@Expose
	private int isFriend;
	
	@Expose
	private int isBindPhone;
	
	@Expose
	private int mActiveDay;
	
	@Expose
	private int mCoin;
	
	@Expose
	private int mTodayActive;
	
	@Expose
	private String mAuthExplain;
	
	@Expose
	public String mDisabled;
	
	@Expose
	public int mCharmValue;
	
	@Expose
	private int mExpert;
	
	/**
	 * -1 is the value before any setter call. This is the field behind getVideoSharePlaySetting
	 * and setVideoSharePlaySetting.
	 */
	@Expose
	private int mVoicePlaySetting = -1;
	
	/**
	 * Also -1 until setVideoMessagePlaySetting stores a value, which lets a reader tell "never
	 * set" apart from 0.
	 */
	@Expose
	private int mVideoMessagePlaySetting = -1;
	
	@Expose
	public int mMediaType;
	
	
	@Expose
	public int mProfessionalType;
	@Expose
    private int mOpenAge;
	
	@Expose
	public List<PetLifeBean> mPetLifes;
	
	/**
	 * Fallback returned by getPetLife when no per-race entry in mPetLifes matches, or when this is
	 * not the login account. setPetLife overwrites it on every call, whatever the race id.
	 */
	@Expose
	public int mPetLife;
	
	/**
	 * Derived from a uid by the uid constructor and by setUid through UUID.nameUUIDFromBytes, so
	 * equal uids always produce the same string.
	 */
	@Expose
	private String mUuid;
	
	/**
	 * Built on demand by the getters below and not annotated for Gson. Each manager is constructed
	 * with this Account, so every Account object gets its own set.
	 */
	private PreferencesStoreManager mPreferencesStoreManager;
	
	private HttpStoreManager mHttpStoreManager;
	private HttpCacheStoreManager mHttpCacheStoreManager;
	
	private DBStoreManager mDBStoreManager;
	
	private ImageCacheStoreManager mImageCacheStoreManager;
	
	private FaceMapStoreManager mFaceMapStoreManager;
	
	VideoResourceStoreManager mVideoResourceStoreManager;
	private GameStoreManager mGameStoreManager;
	
	private FileStoreManager mFileStoreManager;
	
	private ThemeStoreManager mThemeStoreManager;

	/**
	 * Packed bit flags. isShowNotice and isShowNoticeDetail decode single bytes of this int rather
	 * than comparing it as a number.
	 */
	@Expose
	private int mNoticeSetting;
	
	/**
	 * Packed bit flags for device alerts, decoded bit by bit by the three isShowHardware methods.
	 */
	@Expose
	private int mHardwareNoticeSetting;
	

	/**
	 * Gives a reflective deserializer such as Gson a way to instantiate the class. An object built
	 * here has a null mUuid until setUid runs.
	 */
	private Account() {
	}

	/**
	 * Sets only mUuid from the argument. mUid keeps its default 0 until setUid is called, so until
	 * then isVistor reports true and every uid comparison uses 0.
	 */
	public Account(long uid) {
		// Name-based UUID of the decimal uid text. For example, uid 42 hashes the bytes of "42",
		// and repeating this for 42 always yields the same UUID.
		mUuid = UUID.nameUUIDFromBytes(String.valueOf(uid).getBytes()).toString();
	}

	public static Account newAccount(long uid) {
		return new Account(uid);
	}

	/**
	 * Created on the first call and reused afterwards. The manager is bound to this Account, and
	 * the same lazy pattern repeats for each manager getter below.
	 */
	public HttpCacheStoreManager getHttpCacheStoreManager() {
		if (mHttpCacheStoreManager == null) {
			mHttpCacheStoreManager = new HttpCacheStoreManager(this);
		}
		return mHttpCacheStoreManager;
	}

	public HttpStoreManager getHttpStoreManager() {
		if(mHttpStoreManager == null) {
			mHttpStoreManager = new HttpStoreManager(this);
		}
		return mHttpStoreManager;
	}

	public PreferencesStoreManager getPreferencesStoreManager() {
		if(mPreferencesStoreManager == null) {
			mPreferencesStoreManager = new PreferencesStoreManager(this);
		}
		return mPreferencesStoreManager;
	}
	
	public DBStoreManager getDBStoreManager() {
		if(mDBStoreManager == null) {
			mDBStoreManager = new DBStoreManager(this);
		}
		return mDBStoreManager;
	}
	
	public ImageCacheStoreManager getImageCacheManager() {
		if (mImageCacheStoreManager == null) {
			mImageCacheStoreManager = new ImageCacheStoreManager(this);
		}
		return mImageCacheStoreManager;
	}

	public FaceMapStoreManager getFaceMapStoreManager() {
		if (mFaceMapStoreManager == null) {
			mFaceMapStoreManager = new FaceMapStoreManager(this);
		}
		return mFaceMapStoreManager;
	}

	public VideoResourceStoreManager getVideoResourceStoreManager() {
		if (mVideoResourceStoreManager == null) {
			mVideoResourceStoreManager = new VideoResourceStoreManager(this);
		}
		return mVideoResourceStoreManager;
	}
	
	public GameStoreManager getGameStoreManager() {
		if(mGameStoreManager == null) {
			mGameStoreManager = new GameStoreManager(this);
		}
		return mGameStoreManager;
	}

	public FileStoreManager getFileStoreManager() {
		if (mFileStoreManager == null) {
			mFileStoreManager = new FileStoreManager(this);
		}
		return mFileStoreManager;
	}
	
	public ThemeStoreManager getThemeStoreManager() {
		if(mThemeStoreManager == null) {
			mThemeStoreManager = new ThemeStoreManager(this);
		}
		return mThemeStoreManager;
	}
	
	/*****************************************************************************
	 * 账号相关
	 ****************************************************************************/

	public String getUuid() {
		return mUuid;
	}

	public long getUid() {
		return mUid;
	}

	/**
	 * mUid is assigned before the comparison, so the check asks whether the login account already
	 * carries the new uid. If it does, the freshly derived uuid is copied onto it and saved.
	 */
	public void setUid(long uid) {
		this.mUid = uid;
		mUuid = UUID.nameUUIDFromBytes(String.valueOf(uid).getBytes()).toString();
		
		// Only mUuid is propagated here. The other fields of this object are not copied onto the
		// login account by this method.
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mUuid = mUuid;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}

	/**
	 * Zero and negative uids both count as visitors, consistent with VISTOR_UID being 0.
	 */
	public boolean isVistor() {
		return mUid <= 0;
	}

	/**
	 * Reads from the login instance when its uid matches this object's uid, otherwise from this
	 * object's own field. An Account for a different user therefore only ever sees its own copy.
	 * Every getter below that calls getLoginAccountNoCache follows this rule.
	 */
	public String getUserName() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mUserName;
		}
		return this.mUserName;
	}

	public void setUserName(String userName) {
		// The own field is written first. The value is then mirrored and persisted only when the
		// uid matches the login account, and the setters below keep this same order.
		this.mUserName = userName;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mUserName = mUserName;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}

	public String getPassword() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mPassword;
		}
		return this.mPassword;
	}

	public void setPassword(String password) {
		this.mPassword = password;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mPassword = mPassword;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}

	public int getLoginType() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mLoginType;
		}
		return this.mLoginType;
	}

	public void setLoginType(int loginType) {
		this.mLoginType = loginType;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mLoginType = mLoginType;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	public String getThirdToken() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mThirdToken;
		}
		return this.mThirdToken;
	}
	
	public void setThirdToken(String thirdToken) {
		this.mThirdToken = thirdToken;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mThirdToken = mThirdToken;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}

	public long getThirdExpireTime() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mThirdExpireTime;
		}
		return this.mThirdExpireTime;
	}

	public void setThirdExpireTime(long thirdExpireTime) {
		this.mThirdExpireTime = thirdExpireTime;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mThirdExpireTime = mThirdExpireTime;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	public String getThirdUnionId() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mThirdUnionId;
		}
		return this.mThirdUnionId;
	}
	
	public void setThirdUnionId(String thirdUnionId) {
		this.mThirdUnionId = thirdUnionId;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mThirdUnionId = mThirdUnionId;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}

	public String getCountryCode() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mCountryCode;
		}
		return this.mCountryCode;
	}

	public void setCountryCode(String countryCode) {
		this.mCountryCode = countryCode;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mCountryCode = mCountryCode;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}

	public String getNickName() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mNickName;
		}
		return this.mNickName;
	}
	public void setNickName(String nickName) {
		this.mNickName = nickName;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mNickName = mNickName;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}

	/**
	 * Falls back to getUserName when the nickname is null or empty, as judged by
	 * TextUtils.isEmpty. The result is still null if both are unset.
	 */
	public String getDisplayName() {
		String nickName = getNickName();
		if (TextUtils.isEmpty(nickName)) {
			nickName = this.getUserName();
		}
		return nickName;
	}

	public String getAvatar() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mAvatar;
		}
		return this.mAvatar;
	}

	public void setAvatar(String avatar) {
		this.mAvatar = avatar;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();

		if(account.getUid() == mUid){
			account.mAvatar = mAvatar;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	/**
	 * Overwrites mAvatar with the routed value, so for the login uid this object's own field
	 * catches up with the login copy. A null parse result becomes Uri.EMPTY, so callers never
	 * receive null. getBigIconUri and getWebIconUri repeat this with other size variants from
	 * ImageDisplayer.
	 */
	public Uri getSmallIconUri() {
		mAvatar = this.getAvatar();
		Uri uri = UriUtils.parseUri(ImageDisplayer.getS60PicUrl(mAvatar));
		return uri == null ? Uri.EMPTY : uri;
	}
	
	public Uri getBigIconUri() {
		mAvatar = this.getAvatar();
		Uri uri = UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mAvatar));
		return uri == null ? Uri.EMPTY : uri;
	}
	
	public Uri getWebIconUri() {
		mAvatar = this.getAvatar();
		Uri uri = UriUtils.parseUri(ImageDisplayer.getS150PicUrl(mAvatar));
		return uri == null ? Uri.EMPTY : uri;
	}
	
	/**
	 * Returns a fresh ArrayList on each call, and an empty one when the stored list is null. The
	 * PetBean elements are shared with the stored list. Editing a returned element therefore
	 * changes stored data, while adding or removing elements only touches the copy.
	 */
	public List<PetBean> getPets() {
		List<PetBean> pets;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			if(account.mPets == null) {
				pets = new ArrayList<PetBean>();
			} else {
				pets = new ArrayList<PetBean>(account.mPets);
			}
		} else {
			if(mPets == null) {
				pets = new ArrayList<PetBean>();
			} else {
				pets = new ArrayList<PetBean>(mPets);
			}
		}
		return pets;
	}
	
	/**
	 * Keeps the caller's list by reference, so later changes to that list show up in this object
	 * and, for the login uid, in the login instance.
	 */
	public void setPets(List<PetBean> pets) {
		this.mPets = pets;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mPets = mPets;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	public PetBean getPet(long petId) {
		// Replaces mPets with the copy from getPets, which for the login uid holds the login
		// instance's pets. Null entries are skipped, and the first element with a matching id is
		// returned.
		mPets = getPets();
		for(PetBean pet : mPets) {
			if(pet != null && pet.id == petId) {
				return pet;
			}
		}
		return null;
	}
	
	/**
	 * Removes every element with the id from a copy. For the login uid it then pushes the trimmed
	 * list through account.setPets and saves. For other uids only this object's mPets changes.
	 */
	public void delPet(long petId) {
		mPets = getPets();
		Iterator<PetBean> ir = mPets.iterator();
	    while (ir.hasNext()) {
	    	PetBean pet = ir.next();
	    	if(pet != null && pet.id == petId) {
	    		ir.remove();
	    		
    			Account account = AccountManager.getInstance().getLoginAccountNoCache();
    			if(account.getUid() == mUid){
    				account.setPets(mPets);
    				AccountManager.getInstance().saveLoginAccount(account);
    			}
	    	}
	    }
	}
	
	public boolean isMyPet(long petId) {
		mPets = getPets();
		for(PetBean pet : mPets) {
			if(pet != null && pet.id == petId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reloads mPets as a side effect. getFirstPet and getLastPet rely on that reload before
	 * indexing the field.
	 */
	public boolean hasPet() {
		mPets = getPets();
		if(mPets.isEmpty()) {
			return false;
		}
		return true;
	}
	
	public boolean hasSinglePet() {
		mPets = getPets();
		return mPets.size() == 1;
	}
	
	public PetBean getFirstPet() {
		// hasPet has just reloaded mPets and confirmed it is non-empty, so index 0 exists.
		if(hasPet()) {
			return mPets.get(0);
		}
		return null;
	}
	
	public PetBean getLastPet() {
		if(hasPet()) {
			// With three pets the index is 3 - 1 = 2, the last element in list order.
			return mPets.get(mPets.size() - 1);
		}
		return null;
	}
	
	public String getSessionKey() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mSessionKey;
		}
		return this.mSessionKey;
	}
	
	public void setSessionKey(String sessionKey) {
		this.mSessionKey = sessionKey;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mSessionKey = mSessionKey;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	
	public boolean isNeedUpdateInfo() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.isNeedUpdateAccountInfo;
		}
		return this.isNeedUpdateAccountInfo;
	}
	
	
	public void setIsNeedUpdateInfo(boolean b) {
		this.isNeedUpdateAccountInfo = b;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.isNeedUpdateAccountInfo = b;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	
	public boolean isNeedCheckVistor() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.isNeedCheckVister;
		}
		return this.isNeedCheckVister;
	}
	
	public void setIsNeedCheckVistor(boolean b) {
		this.isNeedCheckVister = b;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.isNeedCheckVister = b;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	public int getLevel() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mLevel;
		}
		return this.mLevel;
	}
	
	public void setLevel(int level) {
		this.mLevel = level;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mLevel = mLevel;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	public int getVip() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mVip;
		}
		return this.mVip;
	}
	
	public void setVip(int vip) {
		this.mVip = vip;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mVip = mVip;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	public long getBirthday() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mBirthday;
		}
		return this.mBirthday;
	}
	
	public void setBirthday(long birthday) {
		this.mBirthday = birthday;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mBirthday = mBirthday;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
    public int getOpenAge() {
    	Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mOpenAge;
		}
		return this.mOpenAge;
	}
	
	public void setOpenAge(int age) {
		this.mOpenAge = age;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mOpenAge = mOpenAge;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}

    public String getAddress() {
    	Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mAddress;
		}
		return this.mAddress;
	}
	
	public void setAddress(String address) {
		this.mAddress = address;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mAddress = mAddress;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}

	public int getGender() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mGender;
		}
		return this.mGender;
	}
	
	public void setGender(int gender) {
		this.mGender = gender;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mGender = mGender;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	/**
	 * Only gender value 1 yields true; 0, 2 or any other value gives false.
	 */
	public boolean isBoy() {
		return getGender() == 1;
	}
	
	public int getAuthUserType() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mAuthUserType;
		}
		return this.mAuthUserType;
	}
	
	public void setAuthUserType(int type) {
		this.mAuthUserType = type;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mAuthUserType = mAuthUserType;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	/**
	 * Tests authUserType 1, and isRedskin below tests 2, so at most one of the two is true at a
	 * time.
	 */
	public boolean isAuthFlag() {
		return getAuthUserType() == 1;
	}
	
	public boolean isRedskin() {
		return getAuthUserType() == 2;
	}
	
	/**
	 * Returns true for a uid that UserController reports as special, unless the uid is 10005.
	 * Every other case, that uid included, falls through to isExpert.
	 */
	public boolean isAuthFlagSpecial() {
	    boolean isSpecialUser = UserController.getInstance().isSpecialUser(mUid);
	    if (isSpecialUser && mUid != 10005) {
	        return true;
	    }
		return isExpert();
	}
	
	public void setExpert(int expert) {
		this.mExpert = expert;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mExpert = mExpert;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	/**
	 * Expert status means the stored int equals 1. Any other value, including the default 0, reads
	 * as false.
	 */
	public boolean isExpert() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid) {
			return account.mExpert == 1;
		} else {
			return mExpert == 1;
		}
	}
	
	/**
	 * Clamped to zero on read, so a negative value held in either copy comes back as 0. getFansNum
	 * and getAttNum below do the same.
	 */
	public int getLikeNum() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return Math.max(0, account.mLikeNum);
		}
		return Math.max(0, this.mLikeNum);
	}
	
	/**
	 * Clamps before storing: setLikeNum(-3) stores 0 both here and on the login copy.
	 */
	public void setLikeNum(int num) {
		this.mLikeNum = Math.max(0, num);
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mLikeNum = Math.max(0, num);
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	public int getFansNum() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return Math.max(0, account.mFansNum);
		}
		return Math.max(0, this.mFansNum);
	}
	
	public void setFansNum(int num) {
		this.mFansNum = Math.max(0, num);
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mFansNum = Math.max(0, num);
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	public int getAttNum() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return Math.max(0, account.mAttNum);
		}
		return Math.max(0, this.mAttNum);
	}
	
	public void setAttNum(int num) {
		this.mAttNum = Math.max(0, num);
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mAttNum = Math.max(0, num);
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	/**
	 * Clamped on read as well, so a stored -2 is reported as 0.
	 */
	public int getShareCount() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return Math.max(0, account.mShareCount);
		}
		return Math.max(0, this.mShareCount);
	}
	
	public void setShareCount(int num) {
		this.mShareCount = num;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mShareCount = Math.max(0, num);
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	public String getSignText() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mSignText;
		}
		return this.mSignText;
	}
	
	public void setSignText(String signText) {
		this.mSignText = signText;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mSignText = mSignText;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}

    public int getCityId() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mCityId;
		}
		return this.mCityId;
	}
	
	public void setCityId(int cityId) {
		this.mCityId = cityId;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mCityId = mCityId;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}

    public String getCityName() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mCityName;
		}
		return this.mCityName;
	}
	
	public void setCityName(String cityName) {
		this.mCityName = cityName;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mCityName = mCityName;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	public int getCompleteness() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mCompleteness;
		}
		return this.mCompleteness;
	}
	
	public void setCompleteness(int num) {
		this.mCompleteness = num;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mCompleteness = num;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	public int getCompletenessCoin() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mCompletenessCoin;
		}
		return this.mCompletenessCoin;
	}
	
	public void setCompletenessCoin(int num) {
		this.mCompletenessCoin = num;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mCompletenessCoin = num;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	public String getHaunts() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mHaunts;
		}
		return this.mHaunts;
	}
	
	public void setHaunts(String haunts) {
		this.mHaunts = haunts;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mHaunts = mHaunts;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	public String getInterest() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mInterest;
		}
		return this.mInterest;
	}
	
	public void setInterest(String interest) {
		this.mInterest = interest;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mInterest = mInterest;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	/**
	 * The per-race list is consulted only when this object is the login account. For example,
	 * after setPetLife(3, 7), getPetLife(3) returns 7. getPetLife(5) with no race-5 entry falls
	 * back to mPetLife, which is whatever setPetLife last stored on this instance.
	 */
	public int getPetLife(int racId) {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			List<PetLifeBean> lifes = getPetLifes();
			for(PetLifeBean bean : lifes) {
				if(bean.raceId == racId) {
					return bean.petLife;
				}
			} 
		}
		return this.mPetLife;
	}
	
	/**
	 * mPetLife is updated for every uid, but the per-race list is updated only for the login
	 * account.
	 */
	public void setPetLife(int racId, int petLife) {
		this.mPetLife = petLife;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			List<PetLifeBean> lifes = getPetLifes();
			boolean isHave = false;
			// Beans in the copied list are the same objects the stored list holds, so setting
			// petLife here edits them in place. The loop does not stop at the first match, so
			// entries with duplicate race ids are all updated.
			for(PetLifeBean bean : lifes) {
				if(bean.raceId == racId) {
					bean.petLife = petLife;
					isHave = true;
				}
			}
			// No entry exists for the race yet, so one is appended. For example, setPetLife(4, 2)
			// on an empty list yields a single bean with raceId 4 and petLife 2.
			if(!isHave) {
				PetLifeBean bean = new PetLifeBean();
				bean.petLife = petLife;
				bean.raceId = racId;
				lifes.add(bean);
			}
			// Writes the whole list back and saves it, which persists both edited and appended
			// entries.
			setPetLifes(lifes);
		}
	}
	
	public void setPetLifes(List<PetLifeBean> lifes) {
		this.mPetLifes = lifes;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mPetLifes = mPetLifes;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	/**
	 * Same copy-or-empty rule as getPets, so callers get a non-null list they can modify without
	 * changing the stored one.
	 */
	public List<PetLifeBean> getPetLifes() {
		List<PetLifeBean> lifes;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			if(account.mPetLifes == null) {
				lifes = new ArrayList<PetLifeBean>();
			} else {
				lifes = new ArrayList<PetLifeBean>(account.mPetLifes);
			}
		} else {
			if(mPetLifes == null) {
				lifes = new ArrayList<PetLifeBean>();
			} else {
				lifes = new ArrayList<PetLifeBean>(mPetLifes);
			}
		}
		return lifes;
	}
	
	public String getCover() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mCover;
		}
		return this.mCover;
	}
	
	public void setCover(String cover) {
		this.mCover = cover;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mCover = mCover;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	/**
	 * Unlike getPets, returns the stored list itself, with no copy, and may return null.
	 */
	public List<PetBreedBean> getWantBreedIds() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mWantBreeds;
		}
		return this.mWantBreeds;
	}
	
	public void setWantBreeds(List<PetBreedBean> wantBreeds) {
		this.mWantBreeds = wantBreeds;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mWantBreeds = mWantBreeds;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	public int getNoticeSetting() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mNoticeSetting;
		}
		return this.mNoticeSetting;
	}
	
	public void setNoticeSetting(int setting) {
		this.mNoticeSetting = setting;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mNoticeSetting = mNoticeSetting;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	

    /**
     * 是否显示通知
     */
    public boolean isShowNotice() {
        // Starts false; only the branches below switch it to true.
        boolean show = false;
        mNoticeSetting = getNoticeSetting();
        // Element 3 of the array from Helper.int2Bytes carries the general notice flags.
        byte noticeByte = Helper.int2Bytes(mNoticeSetting)[3];
        // Bit 5 enables notices at all. With a setting of 0 this bit is clear and the method
        // returns false.
        boolean allNotify  = BitUtils.checkBitValue(noticeByte, 5) ;
        if(allNotify) {
        	// With bit 0 set, quiet hours apply, and the notice is shown only when
        	// PetTimeUtils.isHarassTime reports false. With bit 0 clear, the notice is always
        	// shown.
        	boolean harassNotify = BitUtils.checkBitValue(noticeByte, 0);
            if(harassNotify) {
                if(PetTimeUtils.isHarassTime()) {
                    //勿扰
                } else {
                    show = true;
                }
            } else {
                //不受打扰
                show = true;
            }
        }

        return show;
    }
    
    public boolean isShowNoticeDetail() {
        mNoticeSetting = getNoticeSetting();
        // Detail is shown when bit 0 of element 2 is clear, so the default setting of 0 shows
        // details.
        byte bNoticeByte = Helper.int2Bytes(mNoticeSetting)[2];
        return !BitUtils.checkBitValue(bNoticeByte, 0);
    }
    
    /**
     * True unless a false has been stored, because of the field initializer.
     */
    public boolean isShowNoticeHasSound() {
    	Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mShowNoticeHasSound;
		}
		return this.mShowNoticeHasSound;
    }
    
    public void setShowNoticeHasSound(boolean b) {
    	mShowNoticeHasSound = b;
    	Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mShowNoticeHasSound = mShowNoticeHasSound;
			AccountManager.getInstance().saveLoginAccount(account);
		}
    }
    
    public boolean isShowNoticeHasVibrate() {
    	Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mShowNoticeHasVibrate;
		}
		return this.mShowNoticeHasVibrate;
    }
    
    public void setShowNoticeHasVibrate(boolean b) {
    	mShowNoticeHasVibrate = b;
    	Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mShowNoticeHasVibrate = mShowNoticeHasVibrate;
			AccountManager.getInstance().saveLoginAccount(account);
		}
    }
	
	public int getHardwareNoticeSetting() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mHardwareNoticeSetting;
		}
		return this.mHardwareNoticeSetting;
	}
	
	public void setHardwareNoticeSetting(int setting) {
		this.mHardwareNoticeSetting = setting;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mHardwareNoticeSetting = mHardwareNoticeSetting;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	public boolean isShowHardwareOverFenceNotice() {
	    // Element 3 of the hardware setting holds one flag per alert. Bit 0 is tested here for
	    // leaving the fence, bit 1 in the next method for a Bluetooth disconnect, and bit 2 after
	    // that for low power. All three are off when the setting is 0.
	    mHardwareNoticeSetting = getHardwareNoticeSetting();
        byte noticeByte = Helper.int2Bytes(mHardwareNoticeSetting)[3];
        return BitUtils.checkBitValue(noticeByte, 0);
	}
	
	public boolean isShowHardwareBluetoothDisConnectNotice() {
	    mHardwareNoticeSetting = getHardwareNoticeSetting();
        byte noticeByte = Helper.int2Bytes(mHardwareNoticeSetting)[3];
        return BitUtils.checkBitValue(noticeByte, 1);
	}
	
	public boolean isShowHardwarePowerLowNotice() {
	    mHardwareNoticeSetting = getHardwareNoticeSetting();
        byte noticeByte = Helper.int2Bytes(mHardwareNoticeSetting)[3];
        return BitUtils.checkBitValue(noticeByte, 2);
	}
	
	
	public String getInviteCode() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mInviteCode;
		}
		return this.mInviteCode;
	}
	
	public void setInviteCode(String inviteCode) {
		this.mInviteCode = inviteCode;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mInviteCode = mInviteCode;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	public int getCoin() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mCoin;
		}
		return this.mCoin;
	}

	public void setCoin(int num) {
		this.mCoin = num;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mCoin = num;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	public int getActiveDay() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mActiveDay;
		}
		return this.mActiveDay;
	}

	public void setActiveDay(int num) {
		this.mActiveDay = num;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mActiveDay = num;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	public String getCode() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mCode;
		}
		return this.mCode;
	}

	public void setCode(String code) {
		this.mCode = code;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mCode = code;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	public int getTodayActive() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mTodayActive;
		}
		return this.mTodayActive;
	}

	public void setTodayActive(int active) {
		this.mTodayActive = active;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mTodayActive = active;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	public String getAuthExplain() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mAuthExplain;
		}
		return this.mAuthExplain;
	}

	public void setAuthExplain(String explain) {
		this.mAuthExplain = explain;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mAuthExplain = explain;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	public int getHoroscope() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mHoroscope;
		}
		return this.mHoroscope;
	}

	public void setHoroscope(int horoscope) {
		this.mHoroscope = horoscope;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mHoroscope = horoscope;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	public long getOccupation() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mOccupation;
		}
		return this.mOccupation;
	}
	
	public void setOccupation(long occupation) {
		this.mOccupation = occupation;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mOccupation = occupation;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}

	
	public int getAffective() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mAffective;
		}
		return this.mAffective;
	}

	public void setAffective(int affective) {
		this.mAffective = affective;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mAffective = affective;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	/**
	 * Returned exactly as stored; this class does not parse the string.
	 */
	public String getDisable() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mDisabled;
		}
		return this.mDisabled;
	}
	
	public void setDisable(String disabled) {
		this.mDisabled = disabled;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mDisabled = disabled;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	public int getCharmValue() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mCharmValue;
		}
		return this.mCharmValue;
	}
	
	public void setCharmValue(int charmValue) {
		this.mCharmValue = charmValue;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mCharmValue = charmValue;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	/**
	 * Stored as the int 1 or 0 rather than as a boolean; isBindPhone treats only 1 as bound.
	 */
	public void setIsBindPhone(boolean isBind) {
		this.isBindPhone = isBind ? 1 : 0;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.isBindPhone = isBind ? 1 : 0;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	public boolean isBindPhone() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid) {
			return account.isBindPhone == 1;
		} else {
			return isBindPhone == 1;
		}
	}
	
	/**
	 * Backed by mVoicePlaySetting, and returns -1 until a value is set through the matching
	 * setter.
	 */
	public int getVideoSharePlaySetting() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mVoicePlaySetting;
		}
		return this.mVoicePlaySetting;
	}
	
	public void setVideoSharePlaySetting(int setting) {
		this.mVoicePlaySetting = setting;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mVoicePlaySetting = setting;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	
	public int getVideoMessagePlaySetting() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mVideoMessagePlaySetting;
		}
		return this.mVideoMessagePlaySetting;
	}
	
	public void setVideoMessagePlaySetting(int setting) {
		this.mVideoMessagePlaySetting = setting;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mVideoMessagePlaySetting = setting;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	public int getProfessionalType() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mProfessionalType;
		}
		return this.mProfessionalType;
	}

	public void setProfessionalType(int type) {
		this.mProfessionalType = type;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mProfessionalType = type;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}
	
	public int getMediaType() {
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			return account.mMediaType;
		}
		return this.mMediaType;
	}

	public void setMediaType(int type) {
		this.mMediaType = type;
		Account account = AccountManager.getInstance().getLoginAccountNoCache();
		if(account.getUid() == mUid){
			account.mMediaType = type;
			AccountManager.getInstance().saveLoginAccount(account);
		}
	}

	/**
	 * Each field comes through its getter, so for the login uid the bean reflects the login
	 * instance. uid is the exception: it is taken directly from this object's mUid.
	 */
	public UserBean makeUserBean() {
		UserBean user = new UserBean();
		user.uid =  mUid;
		user.setIcon(getAvatar());
		user.nickName =  getNickName();
		// A fresh list copy, so the bean can be changed without touching the account's stored
		// pets.
		user.pets =  getPets();
		user.vip = getVip();
		user.authUserType = getAuthUserType();
		user.level = getLevel();
		
		/**
		 * 添加出生日期、地址、城市ID、城市名称、性别、个性签名、认证说明、专业类型、媒体类型
		 */
		user.birthday = getBirthday();
		user.cityId = getCityId();
		user.cityName = getCityName();
		user.address = getAddress();
		user.gender = getGender();
		user.signText = getSignText();
		user.authExplain = getAuthExplain();
		user.professionalType = getProfessionalType();
		user.mediaType = getMediaType();
		
		return user;
	}

	public UserInfoBean makeUserInfoBean() {
		UserInfoBean userInfoBean = new UserInfoBean();
		// makeUserBean fills the nested user first. Its pets are then replaced with another
		// getPets copy, so userInfoBean.pets and userInfoBean.user.pets are two separate lists
		// holding the same elements.
		userInfoBean.user = makeUserBean();
		userInfoBean.pets = getPets();
		userInfoBean.user.pets = getPets();
		userInfoBean.openAge = getOpenAge();
		userInfoBean.likeNum = getLikeNum();
		userInfoBean.fansNum = getFansNum();
		userInfoBean.attNum = getAttNum();
		userInfoBean.shareCount = getShareCount();
		userInfoBean.code = getCode();
		userInfoBean.activeDay = getActiveDay();
		userInfoBean.todayActive = getTodayActive();
		userInfoBean.authExplain = getAuthExplain();
		userInfoBean.occupation = getOccupation();
		userInfoBean.horoscope = getHoroscope();
		userInfoBean.affective = getAffective();
		userInfoBean.completeness = getCompleteness();
		userInfoBean.completenessCoin = getCompletenessCoin();
		userInfoBean.haunts = getHaunts();
		userInfoBean.coin = getCoin();
		userInfoBean.interest = getInterest();
		// Passes the stored breed list itself, possibly null, because getWantBreedIds does not
		// copy it.
		userInfoBean.wantBreeds = getWantBreedIds();
		userInfoBean.cover = getCover();
		userInfoBean.charmValue = getCharmValue();
		return userInfoBean;
	}
	
	/**
	 * Visitors, meaning uid 0 or below, are skipped. For others AccountManager commits to disk,
	 * and nothing from this object is copied first, so values must already have reached the login
	 * instance through the setters.
	 */
	public void updateToLoginAccount() {
		if(!isVistor()) {
			AccountManager.getInstance().commmitToDisk();
		}
	}
}
