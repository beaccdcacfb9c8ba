/*
 * Stores chat messages and system notices for one account, and saves, updates, deletes, counts and
 * marks them read. Every public method is synchronized on the store, so calls through one instance
 * run one at a time. Each call looks up its DAO from
 * LocalSqliteHelper.getInstance(mAccount.getUuid()), which ties the data to that account's uuid.
 * Every public method catches exceptions from its database work and reports failure only through
 * its return value (-1, false, null, 0 or an empty list). Callers must therefore check results to
 * detect failure.
 */
package callara.client.android.library.store.local.db;

import callara.client.android.library.account.Account;
import callara.client.android.library.db.LocalSqliteHelper;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.db.dao.MessageModelDao;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.db.dao.NoticeModelDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageDBStore {
    private Account mAccount;

    public MessageDBStore(Account account) {
        mAccount = account;
    }

    /**
     * 保存消息
     *
     * @param messageModel 消息
     * @return 消息在数据库中的ID
     */
    public synchronized long saveMessage(MessageModel messageModel) {
        // -1 marks both a null model and a failed insert; otherwise the value is whatever insert
        // returns for the new row.
        long _modelId = -1;
        if (messageModel == null) {
            return _modelId;
        }
        try {
            // Clearing the ID first lets the database assign a fresh one, so a model that was
            // already stored is inserted as a new row instead of colliding with its old ID.
            messageModel.set_id(null);
            _modelId = getMessageDao().insert(messageModel);
        } catch (Exception e) {
        }
        return _modelId;
    }

    /**
     * 更新消息
     *
     * @param messageModel 消息
     * @return 消息更新是否成功
     */
    public synchronized boolean updateMessage(MessageModel messageModel) {
        boolean result = false;
        if (messageModel == null) {
            return result;
        }
        try {
            MessageModelDao messageDao = getMessageDao();
            // Only a model whose ID is set and still exists in the table is updated. A model never
            // saved, or one whose row was deleted, returns false without writing; the nested
            // synchronized call re-enters the same lock.
            if (messageModel.get_id() == null || !hasMessageWithModelId(messageModel.getIdValue())) {
                return result;
            }
            messageDao.update(messageModel);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 更新多条消息
     *
     * @param messageModels 消息
     * @return 消息操作是否成功
     */
    public synchronized boolean updateMessages(List<MessageModel> messageModels) {
        boolean result = false;
        if (messageModels == null) {
            return result;
        }
        try {
            // Entries with a negative getIdValue() are removed from the caller's own list before
            // the batch update, so the list is changed in place. The remaining entries are written
            // in one updateInTx call, and true only means no exception occurred.
            Iterator<MessageModel> its = messageModels.iterator();
            while (its.hasNext()) {
                MessageModel messageModel = its.next();
                if (messageModel.getIdValue() < 0) {
                    its.remove();
                }
            }
            getMessageDao().updateInTx(messageModels);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 根据ID删除消息
     *
     * @param modelId 消息
     * @return 消息操作是否成功
     */
    public synchronized boolean deleteMessageByModelId(long modelId) {
        boolean result = false;
        try {
            // Returns true whenever the delete runs without an exception, including when no row
            // had that ID.
            getMessageDao().queryBuilder()
                    .where(MessageModelDao.Properties._id.eq(modelId))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 删除跟目标相关的所有消息
     */
    public synchronized boolean deleteMessagesByTarget(int targetType, long targetId) {
        // Starts true and flips to false only on an exception, so deleting for a target with no
        // messages still succeeds.
        boolean result = true;
        try {
            getMessageDao().queryBuilder()
                    .where(MessageModelDao.Properties.TargetType.eq(targetType),
                            MessageModelDao.Properties.TargetId.eq(targetId))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * 查询跟目标相关的消息
     */
    public synchronized List<MessageModel> getMessages(int targetType, long targetId, int offset, int limit) {
        List<MessageModel> whisperMessages;
        try {
            // Pages newest first by descending _id. For example, offset 0 with limit 20 returns
            // the target's 20 messages with the highest _id, and offset 20 returns the next 20.
            whisperMessages = getMessageDao().queryBuilder()
                    .where(MessageModelDao.Properties.TargetType.eq(targetType),
                            MessageModelDao.Properties.TargetId.eq(targetId))
                    .offset(offset)
                    .limit(limit)
                    .orderDesc(MessageModelDao.Properties._id)
                    .build()
                    .list();
        } catch (Exception e) {
            whisperMessages = new ArrayList<MessageModel>();
        }
        return whisperMessages;
    }

    public synchronized List<MessageModel> getSendMessagesWithStatus(int status) {
        List<MessageModel> whisperMessages;
        try {
            // Selects only sent messages (IsSend equal to MessageModel.IS_SEND) whose Status
            // equals the given value, with no explicit order.
            whisperMessages = getMessageDao().queryBuilder()
                    .where(MessageModelDao.Properties.IsSend.eq(MessageModel.IS_SEND),
                            MessageModelDao.Properties.Status.eq(status))
                    .build()
                    .list();
        } catch (Exception e) {
            whisperMessages = new ArrayList<MessageModel>();
        }
        return whisperMessages;
    }

    /**
     * 通过唯一标识来查询消息
     *
     * @param flag 标识
     */
    public synchronized MessageModel getMessageByFlag(long flag) {
        MessageModel messageModel = null;
        try {
            // limit(1) keeps unique() to at most one row even if several messages share the flag.
            // No match or any exception yields null.
            messageModel = getMessageDao().queryBuilder()
                    .where(MessageModelDao.Properties.Flag.eq(flag))
                    .limit(1)
                    .build()
                    .unique();
        } catch (Exception e) {
        }
        return messageModel;
    }

    /**
     * Same single-row lookup as getMessageByFlag, but by the primary key _id.
     */
    public synchronized MessageModel getMessageByModelId(long modelId) {
        MessageModel messageModel = null;
        try {
            messageModel = getMessageDao().queryBuilder()
                    .where(MessageModelDao.Properties._id.eq(modelId))
                    .limit(1)
                    .build()
                    .unique();
        } catch (Exception e) {
        }
        return messageModel;
    }

    /**
     * 查询最新一条消息
     */
    public synchronized MessageModel getLastMessage(int targetType, long targetId) {
        MessageModel messageModel = null;
        try {
            // The row with the highest _id for the target is taken as the latest; the result is
            // null when the target has none.
            messageModel = getMessageDao().queryBuilder()
                    .where(MessageModelDao.Properties.TargetType.eq(targetType),
                            MessageModelDao.Properties.TargetId.eq(targetId))
                    .orderDesc(MessageModelDao.Properties._id)
                    .limit(1)
                    .build()
                    .unique();
        } catch (Exception e) {
        }
        return messageModel;
    }

    public synchronized MessageModel getReceiveMessageWithSomeArgs(int targetType, long targetId, int type,
                                                                   long lastId, int tag1) {
        MessageModel messageModel = null;
        try {
            // Finds a received message of the given type and tag1 for the target whose _id is
            // greater than lastId. Passing the last seen _id therefore looks only at rows stored
            // after it. With no ordering, which of several matches comes back is left to the
            // database.
            messageModel = getMessageDao().queryBuilder()
                    .where(MessageModelDao.Properties.TargetType.eq(targetType),
                            MessageModelDao.Properties.TargetId.eq(targetId),
                            MessageModelDao.Properties.Type.eq(type),
                            MessageModelDao.Properties.IsSend.eq(MessageModel.IS_RECEIVE),
                            MessageModelDao.Properties.Tag1.eq(tag1),
                            MessageModelDao.Properties._id.gt(lastId))
                    .limit(1)
                    .build()
                    .unique();
        } catch (Exception e) {
        }
        return messageModel;
    }

    public synchronized List<MessageModel> getPetCardMessageByPet(long petId) {
        List<MessageModel> whisperMessageModels;
        try {
            // Filters by pet in memory: all pet card messages are loaded, and each is kept only if
            // the id of its getPetCardMessageBean() equals petId. If reading any bean throws, the
            // catch turns the whole result into an empty list.
            whisperMessageModels = getMessageDao().queryBuilder()
                    .where(MessageModelDao.Properties.Type.eq(MessageModel.TYPE_PET_CARD))
                    .build()
                    .list();
            // A null list from the query is replaced by an empty one, so callers never receive
            // null.
            if (whisperMessageModels != null) {
                Iterator<MessageModel> iterator = whisperMessageModels.iterator();
                while (iterator.hasNext()) {
                    MessageModel messageModel = iterator.next();
                    if (petId != messageModel.getPetCardMessageBean().id) {
                        iterator.remove();
                    }
                }
            } else {
                whisperMessageModels = new ArrayList<MessageModel>();
            }
        } catch (Exception e) {
            whisperMessageModels = new ArrayList<MessageModel>();
        }
        return whisperMessageModels;
    }

    /**
     * 查询未读的新闻消息数量，出错时返回0
     */
    public synchronized long getNewsUnReadedCount() {
        long count = 0;
        try {
            // Counts received news messages still at STATUS_UNREAD. Failures also give 0, so zero
            // means either none or an error.
            count = getMessageDao().queryBuilder()
                    .where(MessageModelDao.Properties.Type.eq(MessageModel.TYPE_NEWS),
                            MessageModelDao.Properties.IsSend.eq(MessageModel.IS_RECEIVE),
                            MessageModelDao.Properties.Status.eq(MessageModel.STATUS_UNREAD))
                    .buildCount()
                    .count();

        } catch (Exception e) {
        }
        return count;
    }

    public synchronized boolean setMessageForUserWithTag1(long modelId, int tag1) {
        try {
            MessageModelDao messageDao = getMessageDao();
            // Loads the row, changes only tag1 and writes the whole model back; returns false when
            // no row has that ID.
            MessageModel whisperMessage = messageDao.queryBuilder()
                    .where(MessageModelDao.Properties._id.eq(modelId))
                    .limit(1)
                    .build()
                    .unique();
            if (whisperMessage != null) {
                whisperMessage.setTag1(tag1);
                messageDao.update(whisperMessage);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断是否已经存储过该时间的该消息
     */
    public synchronized boolean hasMessageWithMessageIdAndTime(long messageId, long time) {
        try {
            // A stored message is found only when both MessageId and Time match, so the same
            // messageId with a different time counts as not stored.
            long count = getMessageDao().queryBuilder()
                    .where(MessageModelDao.Properties.MessageId.eq(messageId),
                            MessageModelDao.Properties.Time.eq(time))
                    .buildCount()
                    .count();
            if (count > 0) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 根据ID判断消息是否存在
     */
    public synchronized boolean hasMessageWithModelId(long modelId) {
        boolean contain = false;
        try {
            long count = getMessageDao().queryBuilder()
                    .where(MessageModelDao.Properties._id.eq(modelId))
                    .buildCount()
                    .count();
            if (count > 0) {
                contain = true;
            }
        } catch (Exception e) {
        }
        return contain;
    }

    /**
     * Same unread rule as getNewsUnReadedCount (received and STATUS_UNREAD), but limited to one
     * target and covering any type. The parameter order here is targetId then targetType, the
     * reverse of getMessages and deleteMessagesByTarget.
     */
    public synchronized long getUnReadedCountWithTarget(long targetId, int targetType) {
        long count = 0;
        try {
            count = getMessageDao().queryBuilder()
                    .where(MessageModelDao.Properties.TargetId.eq(targetId),
                            MessageModelDao.Properties.TargetType.eq(targetType),
                            MessageModelDao.Properties.IsSend.eq(MessageModel.IS_RECEIVE),
                            MessageModelDao.Properties.Status.eq(MessageModel.STATUS_UNREAD))
                    .buildCount()
                    .count();
        } catch (Exception e) {
        }
        return count;
    }


    /**
     * Counts received unread messages over every target and type, which is the set setReadedForAll
     * marks read.
     */
    public synchronized long getAllUnReadedCount() {
        long count = 0;
        try {
            count = getMessageDao().queryBuilder()
                    .where(MessageModelDao.Properties.IsSend.eq(MessageModel.IS_RECEIVE),
                            MessageModelDao.Properties.Status.eq(MessageModel.STATUS_UNREAD))
                    .buildCount()
                    .count();

        } catch (Exception e) {
        }
        return count;
    }

    /**
     * 设置消息为已读状态
     *
     * @return 操作是否成功
     */
    public synchronized boolean setReadedWithTarget(int targetType, long targetId) {
        boolean result = true;
        try {
            MessageModelDao messageDao = getMessageDao();
            // Only the target's received unread messages are loaded and switched to STATUS_READED,
            // then written back in one updateInTx call. With nothing to change, it still returns
            // true.
            List<MessageModel> whisperMessages = messageDao.queryBuilder()
                    .where(MessageModelDao.Properties.TargetId.eq(targetId),
                            MessageModelDao.Properties.TargetType.eq(targetType),
                            MessageModelDao.Properties.IsSend.eq(MessageModel.IS_RECEIVE),
                            MessageModelDao.Properties.Status.eq(MessageModel.STATUS_UNREAD))
                    .build()
                    .list();
            if (whisperMessages != null && !whisperMessages.isEmpty()) {
                for (MessageModel messageModel : whisperMessages) {
                    messageModel.setStatus(MessageModel.STATUS_READED);
                }
                messageDao.updateInTx(whisperMessages);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public synchronized boolean setReadedWithModelId(long modelId) {
        boolean result = false;
        try {
            // A negative ID returns false before any query, and an ID with no row also returns
            // false.
            if (modelId < 0) {
                return result;
            }

            MessageModelDao messageDao = getMessageDao();
            MessageModel whisperMessage = messageDao.queryBuilder()
                    .where(MessageModelDao.Properties._id.eq(modelId))
                    .limit(1)
                    .build()
                    .unique();
            if (whisperMessage != null) {
                whisperMessage.setStatus(MessageModel.STATUS_READED);
                messageDao.update(whisperMessage);

                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public synchronized boolean setReadedForAll() {
        boolean result = true;
        try {
            MessageModelDao messageDao = getMessageDao();
            // Applies the same read marking to every received unread message across all targets.
            List<MessageModel> whisperMessages = messageDao.queryBuilder()
                    .where(MessageModelDao.Properties.IsSend.eq(MessageModel.IS_RECEIVE),
                            MessageModelDao.Properties.Status.eq(MessageModel.STATUS_UNREAD))
                    .build()
                    .list();
            if (whisperMessages != null && !whisperMessages.isEmpty()) {
                for (MessageModel messageModel : whisperMessages) {
                    messageModel.setStatus(MessageModel.STATUS_READED);
                }
                messageDao.updateInTx(whisperMessages);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Resolved on each call, so the DAO always belongs to the database keyed by mAccount's uuid at
     * that moment.
     */
    private synchronized MessageModelDao getMessageDao() {
        return LocalSqliteHelper.getInstance(mAccount.getUuid()).getMessageModelDao();
    }

    /**
     * 保存系统通知
     *
     * @return 通知在数据库中的ID
     */
    public synchronized long saveNotice(NoticeModel noticeModel) {
        // Same contract as saveMessage: the ID is cleared so the database assigns one, and -1
        // marks a null notice or a failed insert.
        long _modelId = -1;
        if (noticeModel == null) {
            return _modelId;
        }
        try {
            noticeModel.set_id(null);
            _modelId = getNoticeDao().insert(noticeModel);
        } catch (Exception e) {
        }
        return _modelId;
    }


    /**
     * 判断是否已经存储过该时间的该通知
     */
    public synchronized boolean hasNotice(long noticeId, long time) {
        // A notice is found only when both NoticeId and Time are equal.
        try {
            long count = getNoticeDao().queryBuilder()
                    .where(NoticeModelDao.Properties.NoticeId.eq(noticeId),
                            NoticeModelDao.Properties.Time.eq(time))
                    .buildCount()
                    .count();
            if (count > 0) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public synchronized long getUnReadedNoticeCount() {
        long count = 0;
        try {
            // Status 0 is the value setNoticeAllReaded treats as unread, so this counts notices
            // not yet marked.
            count = getNoticeDao().queryBuilder()
                    .where(NoticeModelDao.Properties.Status.eq(0))
                    .buildCount()
                    .count();
        } catch (Exception e) {
        }
        return count;
    }

    public synchronized NoticeModel getTopNotice() {
        NoticeModel noticeModel = null;
        try {
            // Returns the notice with the largest Time, or null when there are none.
            noticeModel = getNoticeDao().queryBuilder()
                    .orderDesc(NoticeModelDao.Properties.Time)
                    .limit(1)
                    .build()
                    .unique();
        } catch (Exception e) {
        }
        return noticeModel;
    }


    /**
     * 设置系统通知为已读状态
     *
     * @return 操作是否成功
     */
    public synchronized boolean setNoticeAllReaded() {
        boolean result = true;
        try {
            NoticeModelDao noticeDao = getNoticeDao();
            // Notices with status 0 are set to 1 and saved in one transaction; it returns true
            // when none were unread.
            List<NoticeModel> noticeModels = noticeDao.queryBuilder()
                    .where(NoticeModelDao.Properties.Status.eq(0))
                    .build()
                    .list();
            if (noticeModels != null && !noticeModels.isEmpty()) {
                for (NoticeModel noticeModel : noticeModels) {
                    noticeModel.setStatus(1);
                }
                noticeDao.updateInTx(noticeModels);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }


    /**
     * 获取系统通知
     */
    public synchronized List<NoticeModel> getNotices() {
        List<NoticeModel> noticeModels;
        try {
            // At most 200 notices are returned, newest Time first, so older ones are not included.
            noticeModels = getNoticeDao().queryBuilder()
                    .orderDesc(NoticeModelDao.Properties.Time)
                    .limit(200)
                    .build()
                    .list();
        } catch (Exception e) {
            noticeModels = new ArrayList<>();
        }
        return noticeModels;
    }

    private synchronized NoticeModelDao getNoticeDao() {
        return LocalSqliteHelper.getInstance(mAccount.getUuid()).getNoticeModelDao();
    }

}
