/*
 * String names for preference databases and keys, with COMMON_DBNAME naming the common database.
 * The other shown stores do not refer to these constants and pass their own literal keys instead.
 */
package callara.client.android.library.store.local.sharepre;

public class Constant {

    /**
     * 通用数据库名字
     */
    public static final String COMMON_DBNAME = "common";

    public static final String LOGINACCOUNT = "LoginAccount";

    public static final String LANGUAGE = "language";

    public static final String NEWS = "news";

    public static final String HARDWARE = "hardware";

    public static final String STATISTICS = "statistics";

    public static final String WALK_PET = "walk_pet";

    public static final String FACE = "face";

    public static final String HOST_SETTING = "host";

    /**
     * Both chat names end in '_', as does UPLOADED_CONTACT, so they read as prefixes rather than
     * complete keys.
     */
    public static final String CHAT_DRAFT = "Chat_Draft_";
    public static final String CHAT_SETTING = "Chat_Setting_";//设置类命名

    public static final String LAST_LOGINACCOUNT = "LastLoginAccount";

    /**
     * 皮肤插件
     */
    public static final String SKIN_PREF_NAME = "skin_plugin_pref";

    /**
     * 上传通讯录id标志
     */
    public static final String UPLOADED_CONTACT = "updatedContact_";


    public static final String LOCATION = "LastClientLocation";


}
