/*
 * Stores users for one account in a table whose rows hold uid, nickname, note and relation columns
 * plus two JSON copies of the user: a user JSON and a user-info JSON that wraps a nested user.
 * Each write method first looks up the row by uid with a one-row query, then edits it in place or,
 * in the save methods, inserts a new one. The update methods write the same value to the column
 * and to each JSON copy they touch. Reads go over the whole table or by the row's _id key. The DAO
 * comes from the helper keyed by the account's uuid, so every call works on that account's
 * database.
 */
package callara.client.android.library.store.local.db;

import de.greenrobot.dao.query.QueryBuilder;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.db.LocalSqliteHelper;
import callara.client.android.library.db.dao.UserModel;
import callara.client.android.library.db.dao.UserModelDao;
import callara.client.android.library.http.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

public class UserDBStore {
    /**
     * Supplies the uuid that getUserDao uses to pick the account's database; set once in the
     * constructor.
     */
    private Account mAccount;

    public UserDBStore(Account account){
        mAccount = account;
    }

    /**
     * Sets the note in up to three places: the note column, the user JSON (only when the row
     * yields a user bean), and the nested user of the user-info JSON, creating empty user-info and
     * user objects when absent. Returns true only when a row was found and update returned without
     * throwing; a negative uid, a missing row or an exception gives false, and the exception is
     * printed, not rethrown.
     */
    public boolean updateUserNoteNameToDB(long uid, String noteName) {
        boolean update = false;
        if (uid >= 0) {
            try {
                QueryBuilder<UserModel> queryBuilder = getUserDao().queryBuilder();
                // limit(1) with unique() yields the matching row or null, so a uid with no row
                // skips the edit and leaves update false.
                queryBuilder.where(UserModelDao.Properties.Uid.eq(uid)).limit(1);
                UserModel queryDetail = queryBuilder.build().unique();
                if (queryDetail != null) {
                    queryDetail.setNote(noteName);
                    UserBean userBean = queryDetail.getUserBean();
                    // With no user bean the user JSON keeps its old text; the note still reaches
                    // the column and the user-info copy.
                    if (userBean != null) {
                        userBean.note = noteName;
                        queryDetail.setUser(userBean.toJsonString());
                    }
                    // The user-info object is edited and then stored back into the row as JSON.
                    UserInfoBean userInfoBean = queryDetail.getUserInfoBean();
                    if(userInfoBean == null) {
                        userInfoBean = new UserInfoBean();
                    }
                    if(userInfoBean.user == null) {
                        userInfoBean.user = new UserBean();
                    }
                    userInfoBean.user.note = noteName;
                    queryDetail.setUserinfo(userInfoBean.toJsonString());
                    // Every edit above stays in memory until this one update writes the whole row
                    // back.
                    getUserDao().update(queryDetail);
                    update = true;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return update;
    }

    /**
     * Same flow as updateUserNoteNameToDB but for the relation value that findUsersToDB filters
     * on; for example, relation 4 for uid 7 sets the relation column and user.relation in both
     * JSON copies, then returns true.
     */
    public boolean updateUserRelationToDB(long uid, int relation) {
        boolean update = false;
        if (uid >= 0) {
            try {
                QueryBuilder<UserModel> queryBuilder = getUserDao().queryBuilder();
                queryBuilder.where(UserModelDao.Properties.Uid.eq(uid)).limit(1);
                UserModel queryDetail = queryBuilder.build().unique();
                if (queryDetail != null) {
                    queryDetail.setRelation(relation);
                    UserBean userBean = queryDetail.getUserBean();
                    if (userBean != null) {
                        userBean.relation = relation;
                        queryDetail.setUser(userBean.toJsonString());
                    }
                    UserInfoBean userInfoBean = queryDetail.getUserInfoBean();
                    if(userInfoBean == null) {
                        userInfoBean = new UserInfoBean();
                    }
                    if(userInfoBean.user == null) {
                        userInfoBean.user = new UserBean();
                    }
                    userInfoBean.user.relation = relation;
                    queryDetail.setUserinfo(userInfoBean.toJsonString());
                    getUserDao().update(queryDetail);
                    update = true;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return update;
    }

    /**
     * Upserts by userBean.uid and returns the row's _id: an existing row keeps its _id and is
     * overwritten with the bean's display name, note, relation and JSON, while a new row gets the
     * id that insert returns. A null bean or any exception gives -1.
     */
    public long saveUserToDB(UserBean userBean) {
        long id = -1L;
        if (userBean != null) {
            try {
                QueryBuilder<UserModel> queryBuilder = getUserDao().queryBuilder();
                queryBuilder.where(UserModelDao.Properties.Uid.eq(userBean.uid)).limit(1);
                UserModel queryDetail = queryBuilder.build().unique();
                if (queryDetail != null) {
                    // The nickname column takes getDisplayName(), and the same value goes into the
                    // nested user's nickName below.
                    queryDetail.setNickName(userBean.getDisplayName());
                    queryDetail.setNote(userBean.note);
                    queryDetail.setUser(userBean.toJsonString());
                    queryDetail.setRelation(userBean.relation);
                    UserInfoBean userInfoBean = queryDetail.getUserInfoBean();
                    if(userInfoBean == null) {
                        userInfoBean = new UserInfoBean();
                    }
                    if(userInfoBean.user == null) {
                        userInfoBean.user = new UserBean();
                    }
                    userInfoBean.user.nickName = userBean.getDisplayName();
                    userInfoBean.user.note = userBean.note;
                    userInfoBean.user.setIcon(userBean.getIcon());
                    userInfoBean.user.relation = userBean.relation;
                    queryDetail.setUserinfo(userInfoBean.toJsonString());
                    getUserDao().update(queryDetail);
                    // update keeps the existing primary key, so the caller gets the same _id the
                    // row already had.
                    id = queryDetail.get_id();
                } else {
                    // A new row starts from an empty model; insert assigns its _id, which becomes
                    // the return value.
                    UserModel detailModel = new UserModel();
                    detailModel.setUid(userBean.uid);
                    detailModel.setNickName(userBean.getDisplayName());
                    detailModel.setNote(userBean.note);
                    detailModel.setUser(userBean.toJsonString());
                    detailModel.setRelation(userBean.relation);
                    UserInfoBean userInfoBean = detailModel.getUserInfoBean();
                    if(userInfoBean == null) {
                        userInfoBean = new UserInfoBean();
                    }
                    if(userInfoBean.user == null) {
                        userInfoBean.user = new UserBean();
                    }
                    userInfoBean.user.nickName = userBean.getDisplayName();
                    userInfoBean.user.note = userBean.note;
                    userInfoBean.user.setIcon(userBean.getIcon());
                    userInfoBean.user.relation = userBean.relation;
                    id = getUserDao().insert(detailModel);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * Copies the same fields as the update branch of saveUserToDB but never inserts and returns a
     * boolean instead of an id. Exceptions are swallowed without printing, so false carries no
     * reason.
     */
    public boolean updateUserToDB(UserBean userBean) {
        boolean update = false;
        if (userBean != null) {
            try {
            	QueryBuilder<UserModel> queryBuilder = getUserDao().queryBuilder();
                queryBuilder.where(UserModelDao.Properties.Uid.eq(userBean.uid)).limit(1);
                UserModel queryDetail = queryBuilder.build().unique();
                if (queryDetail != null) {
                    queryDetail.setNickName(userBean.getDisplayName());
                    queryDetail.setNote(userBean.note);
                    queryDetail.setUser(userBean.toJsonString());
                    queryDetail.setRelation(userBean.relation);
                    UserInfoBean userInfoBean = queryDetail.getUserInfoBean();
                    if(userInfoBean == null) {
                        userInfoBean = new UserInfoBean();
                    }
                    if(userInfoBean.user == null) {
                        userInfoBean.user = new UserBean();
                    }
                    userInfoBean.user.nickName = userBean.getDisplayName();
                    userInfoBean.user.note = userBean.note;
                    userInfoBean.user.setIcon(userBean.getIcon());
                    userInfoBean.user.relation = userBean.relation;
                    queryDetail.setUserinfo(userInfoBean.toJsonString());
                }
                getUserDao().update(queryDetail);
                update = true;
            } catch(Exception e) {
            }
        }
        return update;
    }

    /**
     * Upserts from a full user-info bean keyed by its nested user's uid, storing the whole
     * user-info JSON rather than chosen fields, plus columns copied from the nested user. Both the
     * bean and its user must be non-null, else -1; an exception also gives -1 silently. Returns
     * the existing _id on update or the inserted id.
     */
    public long saveUserInfoToDB(UserInfoBean userInfoBean) {
        long id = -1L;
        if (userInfoBean != null && userInfoBean.user != null) {
            try {
                QueryBuilder<UserModel> queryBuilder = getUserDao().queryBuilder();
                queryBuilder.where(UserModelDao.Properties.Uid.eq(userInfoBean.user.uid)).limit(1);
                UserModel queryDetail = queryBuilder.build().unique();
                if (queryDetail != null) {
                    queryDetail.setNickName(userInfoBean.user.getDisplayName());
                    queryDetail.setNote(userInfoBean.user.note);
                    queryDetail.setRelation(userInfoBean.user.relation);
                    queryDetail.setUser(userInfoBean.user.toJsonString());
                    // This branch writes the full user-info JSON, which getUserInfoToDB reads
                    // back.
                    queryDetail.setUserinfo(userInfoBean.toJsonString());
                    getUserDao().update(queryDetail);
                    id = queryDetail.get_id();
                } else {
                    UserModel detailModel = new UserModel();
                    detailModel.setUid(userInfoBean.user.uid);
                    detailModel.setNickName(userInfoBean.user.getDisplayName());
                    detailModel.setNote(userInfoBean.user.note);
                    detailModel.setRelation(userInfoBean.user.relation);
                    detailModel.setUser(userInfoBean.user.toJsonString());
                    // The insert path writes the same two JSON copies as the update path, so
                    // getUserInfoToDB can read a fresh row too.
                    detailModel.setUserinfo(userInfoBean.toJsonString());
                    id = getUserDao().insert(detailModel);
                }
            } catch(Exception e) {
            }
        }
        return id;
    }

    /**
     * Filters in memory, not in SQL: loads every row, keeps those whose relation passes the
     * relationType test, then adds the user bean if the keyword is a case-sensitive substring of
     * the nickname, the note or the decimal uid, tried in that order. The else-if chain adds each
     * row at most once, and rows without a user bean are skipped even when they match. Example:
     * keyword "12" with relationType 3 returns a row with relation 4 and uid 3125, since "3125"
     * contains "12".
     */
    public List<UserBean> findUsersToDB(String keyword, int relationType) {
        List<UserBean> userBeanArray = new ArrayList<>();
        // list() loads the whole table, so the cost grows with the number of stored users.
        List<UserModel> userModels = getUserDao().queryBuilder().build().list();
        for (UserModel userModel : userModels) {
            // relation 4 also matches types 2 and 3; any other type matches every user
            boolean relationMatch = true;
            if (relationType == 2) {
                relationMatch = (userModel.getRelation() == 2
                        || userModel.getRelation() == 4);
            } else if (relationType == 3) {
                relationMatch = (userModel.getRelation() == 3
                        || userModel.getRelation() == 4);
            } else if (relationType == 4) {
                relationMatch = (userModel.getRelation() == 4);
            }
            if (relationMatch) {
                UserBean userBean = userModel.getUserBean();
                if (userBean != null) {
                    if (userModel.getNickName() != null
                            && userModel.getNickName().contains(keyword)) {
                        userBeanArray.add(userBean);
                    } else if (userModel.getNote() != null
                            && userModel.getNote().contains(keyword)) {
                        userBeanArray.add(userBean);
                    } else if (String.valueOf(userModel.getUid()).contains(keyword)) {
                        userBeanArray.add(userBean);
                    }
                }
            }
        }
        return userBeanArray;
    }

    /**
     * Returns the user bean of every row in query order, dropping rows that yield none; an empty
     * table gives an empty list, never null.
     */
    public List<UserBean> getUsersToDB() {
        List<UserBean> userBeanArray = new ArrayList<>();
        List<UserModel> userModels = getUserDao().queryBuilder().build().list();
        if (userModels != null && !userModels.isEmpty()) {
            for (UserModel userModel : userModels) {
                UserBean userBean = userModel.getUserBean();
                if (userBean != null) {
                    userBeanArray.add(userBean);
                }
            }
        }
        return userBeanArray;
    }

	/**
	 * Looks up by the _id primary key, the value the save methods return, not by uid; returns null
	 * when no row has that id. Unlike the write methods, nothing here catches exceptions.
	 */
	public UserBean getUserToDB(long id) {
	    QueryBuilder<UserModel> queryBuilder = getUserDao().queryBuilder();
	    queryBuilder.where(UserModelDao.Properties._id.eq(id)).limit(1);
        UserModel queryDetail = queryBuilder.build().unique();
        if (queryDetail != null) {
            return queryDetail.getUserBean();
        }
        return null;
	}

    /**
     * Same _id lookup as getUserToDB but returns the user-info copy, which holds the full bean for
     * rows written by saveUserInfoToDB; rows written by the other methods carry only the fields
     * those methods copy into it.
     */
    public UserInfoBean getUserInfoToDB(long id) {
        QueryBuilder<UserModel> queryBuilder = getUserDao().queryBuilder();
        queryBuilder.where(UserModelDao.Properties._id.eq(id)).limit(1);
        UserModel queryDetail = queryBuilder.build().unique();
        if (queryDetail != null) {
            return queryDetail.getUserInfoBean();
        }
        return null;
    }

    /**
     * Resolves the DAO through the uuid-keyed helper on every call instead of keeping it in a
     * field; synchronized serializes these lookups on this store instance.
     */
    private synchronized UserModelDao getUserDao() {
	    return LocalSqliteHelper.getInstance(mAccount.getUuid()).getUserModelDao();
    }
}
