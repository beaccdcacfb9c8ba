/*
 * One entry of a user's coin history: the task, currency type and amount, plus flags for how the
 * row is drawn in the list.
 */
package callara.client.android.library.bean;

public class UserCoinHistoryBean extends BaseDateBean {

	/** 任务图标 */
	public String icon;

	/** 任务类型 */
	public long taskType;

	/** 任务名称 */
	public String taskName;

	/** 任务时间 */
	public long date;

	/** 货币种类 */
	public int currencyType;

	/** 货币数量 */
	public int coinCount;

	/** 是否带分割线 */
	public boolean isHaveLine;

	/** 时间轴类型 */
	public int timelineTpye;

	/** 背景类型 */
	public int backgroundType;

	/** 是否为分隔项 */
	public boolean isDivider;

	/**
	 * The year is never shown for these entries.
	 */
	@Override
	public boolean isDisplayYear() {
		return false;
	}

	@Override
	public long getDate() {
		return date;
	}
}
