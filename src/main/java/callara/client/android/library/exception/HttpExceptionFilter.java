/*
 * Turns a server COMMON_RESULT into an HttpException whose message suits display. The single
 * instance, created through getInstance, fills a static code-to-resource table in its private
 * constructor. filter then looks up the result's error code and keeps the server's own message
 * when the code is absent, blanks it when the code maps to the -1 sentinel, or replaces it with
 * the mapped string resource. getDefaultHttpException builds a fallback exception that ignores the
 * table. The table is written only while that one instance is constructed, and is read by filter
 * afterwards.
 */
package callara.client.android.library.exception;

import callara.client.android.library.account.Account;
import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.library.utils.PetStringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dravidor.client.android.controller.R;

public class HttpExceptionFilter {
	/**
	 * Sentinel stored in place of a resource id; filter turns it into an empty message rather than
	 * looking up a string, so it must stay distinct from every real resource id put in the table.
	 */
	private static final int INVALIDE_ID = -1;

    /**
     * Generic codes: 100, 101 and 500 map to the sentinel and get an empty message, while 300 has
     * no table entry, so its server message is passed through.
     */
    public static final int NO_PERMISSION              = 100;
    public static final int NO_PERMISSION_VISTOR       = 101;
    public static final int PARAMS_EXCEPTION           = 300;
    public static final int SERVER_EXCEPTION           = 500;

    /**
     * Account and login codes. Each has a table entry except 4120 and 4117, which therefore keep
     * the server's message; 4119 and 4114 use strings outside the pet_text_2390 to 2403 run that
     * the others use.
     */
    public static final int ACCOUNT_BINDED             = 4107;  //账号已绑定
    public static final int ACCOUNT_BINDED_LIKE        = 4110;  //账号已绑定
    public static final int ACCOUNT_NO_BIND            = 4108;  //账号未绑定
    public static final int ACCOUNT_MUST_NOT_UNBIND    = 4109;  //绑定期间不能解绑
    public static final int ACCOUNT_NO_REGISTER        = 4101;  //用户未注册
    public static final int ACCOUNT_PASSWORD_ERROR     = 4102;  //密码错误
    public static final int ACCOUNT_PASSWORD_ERROR_MORE= 4120;  //密码错误次数过多，请稍后重试
    public static final int ACCOUNT_REGISTERED         = 4100;  //账号已注册
    public static final int ACCOUNT_RELOGIN            = 4117;  //请重新登录
    public static final int ACCOUNT_UNENABLE           = 4103;  //用户未激活或者被禁用
    public static final int ACCOUNT_VERIFYDODE_ERROR   = 4119;  //验证码不匹配
    public static final int MOBILE_NO_REGISTER         = 4105;  //手机号未注册
    public static final int MOBILE_REGISTERED          = 4104;  //手机号已注册
    public static final int SMS_VERIFY_ERROR           = 4106;  //公用短信验证码不正确
    public static final int USER_HAS_USED_INVITE_CODE  = 4112;  //每个账号只能使用一次邀请码
    public static final int SMS_CODE_USE_TOO_MANY      = 4113;  //短信发送次数过多
    public static final int MOBILE_PHONE_IS_ERROR      = 4114;  //手机号码不正确
    public static final int USER_INVITE_CODE_NOT_EXISTS= 4111;  //用户的邀请码无效
    /**
     * Relationship limits; 5101, 5102 and 6105 each map to a string of their own.
     */
    public static final int ATTENTION_USER_IS_MAX      = 5101;  //添加的对方是最多关注人数
    public static final int BLACK_CANNOT_ATTENTION     = 5102;  //对方限制我关注
    public static final int BLACK_CANNOT_REVIEW        = 6105;    //对方限制我点评

    public static final int USER_HAS_NOT_PET           = 6101;  //用户没有宠物
    public static final int NO_DELETE_SHARE_PERMISSION = 6102;  //无权限删除分享
    public static final int NOT_FIND_SHARE             = 6103;  //分享已经被删除
    public static final int NO_DELETE_COMMENT_PERMISSION = 6104;  //无权限删除评论

    //宠物服务错误码
    public static final int PET_NOT_EXIST              = 6200;  //宠物不存在
    public static final int PET_INFO_UPDATE_ERROR      = 6201;  //用户宠物信息更新错误
    public static final int NO_UPDATE_PET_INFO_PERMISSION  = 6202;  //无权限修改宠物信息
    public static final int PET_FOOD_NO_EXIST               = 6203;
    public static final int PET_EXCEED_LIMITS               = 6204;
    /**
     * No table entry, so filter keeps the server's message for 6205.
     */
    public static final int PET_DELETED                     = 6205;  //宠物已被删除

    //用户服务错误码
    public static final int USER_NOT_EXIST             = 6300;  //用户不存在
    public static final int USER_INFO_UPDATE_ERROR     = 6301;  //用户信息更新错误
    public static final int NO_GET_PET_INFO_PERMISSION     = 6302;  //无权限获取宠物信息
    /**
     * No table entry, unlike 6300 to 6302, so the server's message is kept.
     */
    public static final int USER_AUTH_IS_PENDING             = 6303;  //用户认证正在审核中

    //求助错误码
    public static final int HELP_HAS_NO_RIGHT_DELETE   = 6402;  //求助订单不能被该用户删除
    /**
     * Help codes 6400 to 6409 are all mapped; several share strings, and 6409 maps to the
     * sentinel.
     */
    public static final int HELP_NOT_EXISTS            = 6400;  //求助订单不存在
    public static final int HELP_REVIEW_NOT_EXISTS     = 6401;  //点评不存在
    public static final int HELP_HAS_NO_RIGHT_DELETE_REVIEW = 6403;  //点评不能被该用户删除
    public static final int HELP_DELETE_FAILED         = 6404;  //删除失败
    public static final int HELP_HAS_NO_RIGHT_DELETE_REVIEW_REPLY   = 6405;  //回复不能被该用户删除
    public static final int HELP_REVIEW_REPLY_NOT_EXISTS            = 6406;   //回复不存在
    public static final int HELP_REVIEW_DELETE_FAILED               = 6407;   //删除失败
    public static final int HELP_REPLY_DELETE_FAILED                = 6408;   //删除失败
    public static final int HELP_ALREADY_REVIEW_BY_OTHER_EXPERT     = 6409;   //已被其他专家点评过

    //商城错误码
    public static final int STORE_GOODS_NOT_EXISTS          = 6500;  //商品不存在
    /**
     * Store codes 6500 to 6506 each have a table entry; 6505 and 6506 share one message.
     */
    public static final int STORE_GOODS_COUNT_NOT_ENOUGH    = 6501;  //库存不足
    public static final int STORE_USER_COIN_COUNT_NOT_ENOUGH= 6502;  //用户币不足
    public static final int STORE_SERVER_IS_BUSY            = 6503;  //服务器繁忙
    public static final int STORE_EXCHANGE_FAILED           = 6504;  //兑换失败
    public static final int STORE_EXCHANGE_COUNT_EXCEED_LIMIT = 6505;  //超过限兑数量
    public static final int STORE_HISTORY_EXCHANGE_COUNT_EXCEED_LIMIT = 6506;  //历史累计兑换量超过限制

    public static final int NO_PET_WEIGHT_STANDARD   = 6600;   //没有该类宠物标准体重
    public static final int NO_PET_AGE_CONVERT_DATA  = 6601;   //没有该类宠物换算数据
    /**
     * This code and 6440, 7102, 6704 and 8001 below have no table entry, so filter passes the
     * server's message through for each.
     */
    public static final int ADOPT_DEDETE             = 6431;   //收养关系解除

    public static final int MATE_DEDETE              = 6440;   //交配关系解除

    //动态
    public static final int NOT_FIND_MOMENT_POST       = 7102;   //找不到动态

    public static final int BEIBEI_NOT_YET_UPGRADED    = 6704;

    public static final int COIN_NOT_ENOUGH    = 8001;   //币不足

    // 用户认证
    public static final int SSO_TOKEN_INVALID = 1001; //token解析失败，无效token
    public static final int SSO_TOKEN_OVERDUE = 1002; //token已过失效。已经过了过期时间

    public static final int SSO_USER_INVALID          = 1003; //非法用户或用户被禁用


    /**
     * Status code to string resource id, or to INVALIDE_ID for a blank message; a code with no key
     * keeps the server's text. Though static, it is filled by the instance constructor, so it
     * stays empty until getInstance first runs. ConcurrentHashMap lets filter read it from several
     * threads at once.
     */
    private static final Map<Integer, Integer> mExceptionMaps = new ConcurrentHashMap<>();

    /**
     * Each code is put once, so order does not matter. Several codes share a message: 6201 and
     * 6301 use pet_text_2410; 6103, 6400 and 6406 use pet_text_2407; 6403 and 6405 use
     * pet_text_2416; and 6404, 6407 and 6408 use pet_text_1256. Adding a put here is all filter
     * needs to translate a new code.
     */
    private HttpExceptionFilter() {
        mExceptionMaps.put(NO_PERMISSION, INVALIDE_ID);
        mExceptionMaps.put(NO_PERMISSION_VISTOR, INVALIDE_ID);
        mExceptionMaps.put(SERVER_EXCEPTION, INVALIDE_ID);

        mExceptionMaps.put(ACCOUNT_REGISTERED, R.string.pet_text_2390);
        mExceptionMaps.put(ACCOUNT_NO_REGISTER, R.string.pet_text_2391);
        mExceptionMaps.put(ACCOUNT_PASSWORD_ERROR, R.string.pet_text_2392);
        mExceptionMaps.put(ACCOUNT_VERIFYDODE_ERROR, R.string.input_verifycode_error);
        mExceptionMaps.put(ACCOUNT_UNENABLE, R.string.pet_text_2393);
        mExceptionMaps.put(MOBILE_REGISTERED, R.string.pet_text_2394);
        mExceptionMaps.put(MOBILE_NO_REGISTER, R.string.pet_text_2395);
        mExceptionMaps.put(SMS_VERIFY_ERROR, R.string.pet_text_2396);
        mExceptionMaps.put(ACCOUNT_BINDED, R.string.pet_text_2397);
        mExceptionMaps.put(ACCOUNT_NO_BIND, R.string.pet_text_2398);
        mExceptionMaps.put(ACCOUNT_MUST_NOT_UNBIND, R.string.pet_text_2399);
        mExceptionMaps.put(ACCOUNT_BINDED_LIKE, R.string.pet_text_2400);
        mExceptionMaps.put(USER_INVITE_CODE_NOT_EXISTS, R.string.pet_text_2401);
        mExceptionMaps.put(USER_HAS_USED_INVITE_CODE, R.string.pet_text_2402);
        mExceptionMaps.put(SMS_CODE_USE_TOO_MANY, R.string.pet_text_2403);
        mExceptionMaps.put(MOBILE_PHONE_IS_ERROR, R.string.pet_text_526);

        mExceptionMaps.put(ATTENTION_USER_IS_MAX, R.string.pet_text_2404);//添加的对方是最多关注人数

        mExceptionMaps.put(USER_HAS_NOT_PET, R.string.pet_text_2405);//用户没有宠物
        mExceptionMaps.put(NO_DELETE_SHARE_PERMISSION, R.string.pet_text_2406);//无权限删除共享
        mExceptionMaps.put(NOT_FIND_SHARE, R.string.pet_text_2407);//共享已经被删除
        mExceptionMaps.put(NO_DELETE_COMMENT_PERMISSION, R.string.pet_text_2408);//无权限删除评论

        mExceptionMaps.put(PET_NOT_EXIST, R.string.pet_text_2409);//宠物不存在
        mExceptionMaps.put(PET_INFO_UPDATE_ERROR, R.string.pet_text_2410);//用户宠物信息更新错误
        // Both pet permission denials, 6202 here and 6302 below, map to the sentinel and so reach
        // callers with an empty message.
        mExceptionMaps.put(NO_UPDATE_PET_INFO_PERMISSION, INVALIDE_ID);//无权限修改宠物信息
        mExceptionMaps.put(PET_FOOD_NO_EXIST, R.string.pet_text_2411);
        mExceptionMaps.put(PET_EXCEED_LIMITS, R.string.pet_text_2412);

        mExceptionMaps.put(USER_NOT_EXIST, R.string.pet_text_2413);//用户不存在
        mExceptionMaps.put(USER_INFO_UPDATE_ERROR, R.string.pet_text_2410);//用户信息更新错误
        mExceptionMaps.put(NO_GET_PET_INFO_PERMISSION, INVALIDE_ID);//无权限获取宠物信息

        mExceptionMaps.put(HELP_NOT_EXISTS, R.string.pet_text_2407);//求助订单不存在
        mExceptionMaps.put(HELP_REVIEW_NOT_EXISTS, R.string.pet_text_2414);//点评不存在
        mExceptionMaps.put(HELP_HAS_NO_RIGHT_DELETE, R.string.pet_text_2415);//求助订单不能被该用户删除
        mExceptionMaps.put(HELP_HAS_NO_RIGHT_DELETE_REVIEW, R.string.pet_text_2416);//点评不能被该用户删除
        mExceptionMaps.put(HELP_DELETE_FAILED, R.string.pet_text_1256);//删除失败
        mExceptionMaps.put(HELP_HAS_NO_RIGHT_DELETE_REVIEW_REPLY, R.string.pet_text_2416);
        mExceptionMaps.put(HELP_REVIEW_REPLY_NOT_EXISTS, R.string.pet_text_2407);
        mExceptionMaps.put(HELP_REVIEW_DELETE_FAILED, R.string.pet_text_1256);
        mExceptionMaps.put(HELP_REPLY_DELETE_FAILED, R.string.pet_text_1256);
        mExceptionMaps.put(HELP_ALREADY_REVIEW_BY_OTHER_EXPERT, INVALIDE_ID);

        mExceptionMaps.put(STORE_GOODS_NOT_EXISTS, R.string.pet_text_2417);
        mExceptionMaps.put(STORE_GOODS_COUNT_NOT_ENOUGH, R.string.pet_text_2418);
        mExceptionMaps.put(STORE_USER_COIN_COUNT_NOT_ENOUGH, R.string.pet_text_2419);
        mExceptionMaps.put(STORE_SERVER_IS_BUSY, R.string.pet_text_2420);
        mExceptionMaps.put(STORE_EXCHANGE_FAILED, R.string.pet_text_2421);//兑换失败
        mExceptionMaps.put(STORE_EXCHANGE_COUNT_EXCEED_LIMIT, R.string.pet_text_2422);
        mExceptionMaps.put(STORE_HISTORY_EXCHANGE_COUNT_EXCEED_LIMIT, R.string.pet_text_2422);

        mExceptionMaps.put(NO_PET_WEIGHT_STANDARD, R.string.pet_text_2423);//没有该类宠物标准体重
        mExceptionMaps.put(NO_PET_AGE_CONVERT_DATA, R.string.pet_text_2424);//没有该类宠物换算数据

        mExceptionMaps.put(BLACK_CANNOT_ATTENTION, R.string.pet_text_2425);  //对方限制我关注
        mExceptionMaps.put(BLACK_CANNOT_REVIEW, R.string.pet_text_2426);     //对方限制我点评

        // 用户认证
        mExceptionMaps.put(SSO_TOKEN_INVALID, R.string.pet_text_2427); //请重新登录
        mExceptionMaps.put(SSO_TOKEN_OVERDUE, R.string.pet_text_2428); //登录已经过期，请重新登录
        mExceptionMaps.put(SSO_USER_INVALID, R.string.pet_text_1083);  // 非法用户或帐号被禁用
    }

    /**
     * On the first call the JVM initializes SingletonHolder, which runs the private constructor
     * and fills the table. Class initialization runs once even if several threads call at the same
     * moment, so later calls return the same instance without locking.
     */
    public static HttpExceptionFilter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * commonResult must not be null, since its code is read first. For example, code 4102 finds
     * pet_text_2392, giving HttpException(4102, that string); code 100 finds -1, giving
     * HttpException(100, ""); code 4120 finds nothing, so the server's errMsg is kept unchanged.
     */
    public HttpException filter(Account account, FYPB.COMMON_RESULT commonResult) {
        int statusCode = commonResult.getErrCode();
        String errMsg = commonResult.getErrMsg();
        // Autoboxes the int key; null here means the code is unmapped and errMsg stays as the
        // server sent it.
        Integer localResId = mExceptionMaps.get(statusCode);
        if (localResId != null) {
            // Integer compared with an int is unboxed, so this compares the value -1, not object
            // identity.
            if (localResId == INVALIDE_ID) {
                errMsg = "";
            } else {
                errMsg = PetStringUtil.getString(localResId);
            }
        }
        return new HttpException(statusCode, errMsg);
    }


    /**
     * Ignores the table entirely: status 0 matches no defined code, and the message is the
     * load_fail string.
     */
    public HttpException getDefaultHttpException() {
        return new HttpException(0, PetStringUtil.getString(R.string.load_fail));
    }
    /**
     * Its static field is created only when the class is first touched, which getInstance does; no
     * other code references it.
     */
    private static class SingletonHolder {
        public static final HttpExceptionFilter INSTANCE = new HttpExceptionFilter();
    }
}
