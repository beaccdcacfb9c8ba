/*
 * Builds one database session around a SQLiteDatabase and gives each of the nine entity types its
 * own DAO and identity scope. The constructor first derives a per-session DaoConfig for every DAO
 * class from the shared map. It then constructs each DAO with that config and this session, and
 * registers each DAO under its entity class. Callers reach DAOs through the getters, and clear()
 * empties every identity scope at once.
 */
package callara.client.android.library.db.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    /**
     * One config per DAO, taken from the shared map and given an identity scope of the session's
     * chosen type; that scope is what clear() empties.
     */
    private final DaoConfig messageModelDaoConfig;
    private final DaoConfig chatModelDaoConfig;
    private final DaoConfig noticeModelDaoConfig;
    private final DaoConfig taskModelDaoConfig;
    private final DaoConfig userModelDaoConfig;
    private final DaoConfig countryModelDaoConfig;
    private final DaoConfig provinceModelDaoConfig;
    private final DaoConfig cityModelDaoConfig;
    private final DaoConfig districtModelDaoConfig;

    /**
     * Each DAO is built once in the constructor, and the getters always hand out these same
     * instances.
     */
    private final MessageModelDao messageModelDao;
    private final ChatModelDao chatModelDao;
    private final NoticeModelDao noticeModelDao;
    private final TaskModelDao taskModelDao;
    private final UserModelDao userModelDao;
    private final CountryModelDao countryModelDao;
    private final ProvinceModelDao provinceModelDao;
    private final CityModelDao cityModelDao;
    private final DistrictModelDao districtModelDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base class receives db before any DAO exists, because this session is handed to each
        // DAO below.
        super(db);

        // Every DAO class must be present in the map, or get returns null and clone throws
        // NullPointerException. The identity scope is initialised on the clone rather than on the
        // map's entry.
        messageModelDaoConfig = daoConfigMap.get(MessageModelDao.class).clone();
        messageModelDaoConfig.initIdentityScope(type);

        chatModelDaoConfig = daoConfigMap.get(ChatModelDao.class).clone();
        chatModelDaoConfig.initIdentityScope(type);

        noticeModelDaoConfig = daoConfigMap.get(NoticeModelDao.class).clone();
        noticeModelDaoConfig.initIdentityScope(type);

        taskModelDaoConfig = daoConfigMap.get(TaskModelDao.class).clone();
        taskModelDaoConfig.initIdentityScope(type);

        userModelDaoConfig = daoConfigMap.get(UserModelDao.class).clone();
        userModelDaoConfig.initIdentityScope(type);

        countryModelDaoConfig = daoConfigMap.get(CountryModelDao.class).clone();
        countryModelDaoConfig.initIdentityScope(type);

        provinceModelDaoConfig = daoConfigMap.get(ProvinceModelDao.class).clone();
        provinceModelDaoConfig.initIdentityScope(type);

        cityModelDaoConfig = daoConfigMap.get(CityModelDao.class).clone();
        cityModelDaoConfig.initIdentityScope(type);

        districtModelDaoConfig = daoConfigMap.get(DistrictModelDao.class).clone();
        districtModelDaoConfig.initIdentityScope(type);

        // Each config must already have its identity scope here, since each DAO takes its config
        // at construction.
        messageModelDao = new MessageModelDao(messageModelDaoConfig, this);
        chatModelDao = new ChatModelDao(chatModelDaoConfig, this);
        noticeModelDao = new NoticeModelDao(noticeModelDaoConfig, this);
        taskModelDao = new TaskModelDao(taskModelDaoConfig, this);
        userModelDao = new UserModelDao(userModelDaoConfig, this);
        countryModelDao = new CountryModelDao(countryModelDaoConfig, this);
        provinceModelDao = new ProvinceModelDao(provinceModelDaoConfig, this);
        cityModelDao = new CityModelDao(cityModelDaoConfig, this);
        districtModelDao = new DistrictModelDao(districtModelDaoConfig, this);

        // Registering by entity class lets the base session's entity-level insert, load, update
        // and delete calls find the matching DAO.
        registerDao(MessageModel.class, messageModelDao);
        registerDao(ChatModel.class, chatModelDao);
        registerDao(NoticeModel.class, noticeModelDao);
        registerDao(TaskModel.class, taskModelDao);
        registerDao(UserModel.class, userModelDao);
        registerDao(CountryModel.class, countryModelDao);
        registerDao(ProvinceModel.class, provinceModelDao);
        registerDao(CityModel.class, cityModelDao);
        registerDao(DistrictModel.class, districtModelDao);
    }

    /**
     * Afterwards, loads read rows from the database again instead of returning previously cached
     * objects; the DAOs and configs themselves stay in place.
     */
    public void clear() {
        messageModelDaoConfig.getIdentityScope().clear();
        chatModelDaoConfig.getIdentityScope().clear();
        noticeModelDaoConfig.getIdentityScope().clear();
        taskModelDaoConfig.getIdentityScope().clear();
        userModelDaoConfig.getIdentityScope().clear();
        countryModelDaoConfig.getIdentityScope().clear();
        provinceModelDaoConfig.getIdentityScope().clear();
        cityModelDaoConfig.getIdentityScope().clear();
        districtModelDaoConfig.getIdentityScope().clear();
    }

    public MessageModelDao getMessageModelDao() {
        return messageModelDao;
    }

    public ChatModelDao getChatModelDao() {
        return chatModelDao;
    }

    public NoticeModelDao getNoticeModelDao() {
        return noticeModelDao;
    }

    public TaskModelDao getTaskModelDao() {
        return taskModelDao;
    }

    public UserModelDao getUserModelDao() {
        return userModelDao;
    }

    public CountryModelDao getCountryModelDao() {
        return countryModelDao;
    }

    public ProvinceModelDao getProvinceModelDao() {
        return provinceModelDao;
    }

    public CityModelDao getCityModelDao() {
        return cityModelDao;
    }

    public DistrictModelDao getDistrictModelDao() {
        return districtModelDao;
    }

}
