package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Replacement server (not the app's code): the wallet (/user/userWalletInfo), the coin tasks and
 * statement (/score/*), the daily sign-in with its week of rewards
 * (/sign/{signIn,rewardList}) and the tally book (/tallybook/{add,list,summaryReport}).
 * Coins come from finished tasks (the daily sign-in here, asking the experts in HelpEndpoints)
 * and from exchanging charm; they are spent on sticker packs, gifts and paid questions.
 */
public class CoinEndpoints {

    /** Daily sign-in rewards come in weeks. */
    static final int SIGN_WEEK = 7;

    private CoinEndpoints() {
    }

    static void register(final ReplacementServer server) {
        final Wallet wallet = Wallet.of(server);

        server.route("/user/userWalletInfo", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Wallet.Purse purse = wallet.purse(call.uid());
                JsonObject bean = new JsonObject();
                synchronized (wallet) {
                    bean.addProperty("coin", purse.coin);
                    bean.addProperty("diamond", purse.diamond);
                    bean.addProperty("charmValue", purse.charmValue);
                    bean.addProperty("exchangeCharm", purse.exchangeCharm);
                    bean.addProperty("canExchangeCoin", wallet.canExchangeCoin(call.uid()));
                }
                return Answer.ok(bean);
            }
        });

        server.route("/score/daySign", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                // pays once a day; signing again the same day is answered OK without coins
                wallet.finishTask(call.uid(), Wallet.TASK_DAY_SIGN);
                return Answer.ok();
            }
        });

        server.route("/sign/signIn", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                // the same daily task as /score/daySign: once a day
                if (!wallet.finishTask(call.uid(), Wallet.TASK_DAY_SIGN)) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "Already signed in today");
                }
                Wallet.Task task = wallet.task(Wallet.TASK_DAY_SIGN);
                JsonObject bean = new JsonObject();
                bean.addProperty("rewardType", Wallet.CURRENCY_COIN);
                bean.addProperty("rewardCount", task.coinCount);
                bean.addProperty("rewardName", "Coins");
                bean.addProperty("rewardValue", task.coinCount);
                bean.addProperty("icon", Art.icon(server, "task-" + task.taskType, task.taskType));
                return Answer.ok(bean);
            }
        });

        server.route("/sign/rewardList", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                // a week of daily rewards; the days signed in a row so far are taken
                Wallet.Task task = wallet.task(Wallet.TASK_DAY_SIGN);
                int days = wallet.signDays(call.uid());
                boolean signedToday = wallet.finishCount(call.uid(), Wallet.TASK_DAY_SIGN) > 0;
                int taken = signedToday ? (days - 1) % SIGN_WEEK + 1 : days % SIGN_WEEK;
                JsonArray rewards = new JsonArray();
                for (int i = 0; i < SIGN_WEEK; i++) {
                    JsonObject reward = new JsonObject();
                    reward.addProperty("icon", Art.icon(server, "task-" + task.taskType, task.taskType));
                    reward.addProperty("rewardType", Wallet.CURRENCY_COIN);
                    reward.addProperty("rewardCount", task.coinCount);
                    reward.addProperty("status", i < taken ? 1 : 0);
                    reward.addProperty("rewardName", "Coins");
                    rewards.add(reward);
                }
                JsonObject bean = new JsonObject();
                bean.add("rewards", rewards);
                bean.addProperty("signDays", days);
                return Answer.ok(bean);
            }
        });

        server.route("/score/taskInfo", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Wallet.Task task = wallet.task((int) call.num("taskType"));
                if (task == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "unknown task");
                }
                return Answer.ok(taskBean(server, wallet, call.uid(), task));
            }
        });

        server.route("/score/userTaskList", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                JsonArray list = new JsonArray();
                for (Wallet.Task task : wallet.tasks()) {
                    list.add(taskBean(server, wallet, call.uid(), task));
                }
                return Answer.ok(Pages.bean("tasks", list));
            }
        });

        server.route("/score/userScoreStatements", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                List<Wallet.Statement> all = wallet.statementsOf(call.uid());
                List<Long> keys = new ArrayList<Long>();
                for (Wallet.Statement s : all) {
                    keys.add(s.id);
                }
                List<Wallet.Statement> page = Pages.after(all, keys, call.num("time"), Pages.size(call));
                JsonArray list = new JsonArray();
                for (Wallet.Statement s : page) {
                    JsonObject item = new JsonObject();
                    item.addProperty("icon", Art.icon(server, "task-" + s.taskType, s.taskType));
                    item.addProperty("taskType", s.taskType);
                    item.addProperty("taskName", s.taskName);
                    item.addProperty("date", s.date);
                    item.addProperty("currencyType", s.currencyType);
                    item.addProperty("coinCount", s.count);
                    list.add(item);
                }
                return Answer.ok(Pages.pageBean(all.size(), page.isEmpty() ? 0 : page.get(page.size() - 1).id, "coinHistoryList", list));
            }
        });

        server.route("/tallybook/summaryReport", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                String date = call.str("date").trim();
                String pattern = date.length() == 6 ? "yyyyMM" : date.length() == 4 ? "yyyy" : null;
                if (pattern == null) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "date is yyyyMM or yyyy");
                }
                return Answer.ok(summary(wallet.tallyOf(call.uid()), date, pattern));
            }
        });

        server.route("/tallybook/add", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                String name = call.str("name").trim();
                long money = call.num("money");
                if (money <= 0 || name.isEmpty()) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "money and name are needed");
                }
                long time = call.num("createTime") > 0 ? call.num("createTime") : System.currentTimeMillis();
                Wallet.TallyEntry entry = wallet.addTally(call.uid(), name, call.str("content").trim(), money, time);
                return Answer.ok(tallyBean(entry, false));
            }
        });

        server.route("/tallybook/list", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                JsonArray list = new JsonArray();
                String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
                SimpleDateFormat format = new SimpleDateFormat("yyyy", Locale.US);
                for (Wallet.TallyEntry entry : newestFirst(wallet.tallyOf(call.uid()))) {
                    // the first entry of each year other than the one before it shows its year
                    String entryYear = format.format(new Date(entry.time));
                    list.add(tallyBean(entry, !entryYear.equals(year)));
                    year = entryYear;
                }
                return Answer.ok(Pages.bean("tallys", list));
            }
        });
    }

    /** Entries by their date, newest first; entries of the same time, the last added first. */
    static List<Wallet.TallyEntry> newestFirst(List<Wallet.TallyEntry> list) {
        List<Wallet.TallyEntry> sorted = new ArrayList<Wallet.TallyEntry>(list);
        Collections.sort(sorted, new Comparator<Wallet.TallyEntry>() {
            @Override
            public int compare(Wallet.TallyEntry a, Wallet.TallyEntry b) {
                if (a.time != b.time) {
                    return a.time > b.time ? -1 : 1;
                }
                return a.id > b.id ? -1 : a.id == b.id ? 0 : 1;
            }
        });
        return sorted;
    }

    static JsonObject tallyBean(Wallet.TallyEntry entry, boolean displayYear) {
        JsonObject bean = new JsonObject();
        bean.addProperty("tallybookId", entry.id);
        bean.addProperty("name", entry.name);
        bean.addProperty("content", entry.content);
        bean.addProperty("money", entry.money);
        bean.addProperty("createTime", entry.time);
        bean.addProperty("isDisplayYear", displayYear);
        return bean;
    }

    static JsonObject taskBean(ReplacementServer server, Wallet wallet, long uid, Wallet.Task task) {
        int done = wallet.finishCount(uid, task.taskType);
        JsonObject bean = new JsonObject();
        bean.addProperty("id", task.id);
        bean.addProperty("taskType", task.taskType);
        bean.addProperty("taskName", task.taskName);
        bean.addProperty("icon", Art.icon(server, "task-" + task.taskType, task.taskType));
        bean.addProperty("coinCount", task.coinCount);
        bean.addProperty("finishCount", done);
        bean.addProperty("limit", task.limit);
        bean.addProperty("todayFinish", done > 0 ? 1 : 0);
        return bean;
    }

    /**
     * The money of each category (what the entry was for) in the month or year, categories in
     * their first-added order.
     */
    static JsonObject summary(List<Wallet.TallyEntry> list, String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        Map<String, Long> byType = new LinkedHashMap<String, Long>();
        for (Wallet.TallyEntry entry : list) {
            if (format.format(new Date(entry.time)).equals(date)) {
                Long sum = byType.get(entry.name);
                byType.put(entry.name, (sum == null ? 0 : sum) + entry.money);
            }
        }
        JsonArray reports = new JsonArray();
        for (Long money : byType.values()) {
            JsonObject report = new JsonObject();
            report.addProperty("money", money);
            reports.add(report);
        }
        return Pages.bean("reports", reports);
    }
}
