/*
 * Monthly day and task counts plus an about link, supplied as plain fields with no derived values.
 */
package callara.client.android.library.bean;

public class TaskManagerMonthlyBean {
    public String aboutUrl;
    public int dayCount; //当月天数
    public int answerCount; //服务天数（至少回答过一条求助）
    public int unAnswerCount; //未服务天数，有求助未回答，或未完成
    public int acceptedCount; //完成/分享数量
    public int unAcceptedCount; //未完成/分享数量
}
