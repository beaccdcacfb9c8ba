package replacement.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Replacement server (not the app's code): what each user holds (coins, diamonds, charm and the
 * part of it already exchanged), the coin tasks they finished and the statement of every change.
 * Balances never go below zero: take answers false when the balance is short. Diamonds are only
 * ever spent here; no call of this server credits them (payments stay unpaid).
 */
public class Wallet {

    /** Business error: coins short (HttpExceptionFilter.COIN_NOT_ENOUGH). */
    public static final int COIN_NOT_ENOUGH = 8001;
    /** Business error: diamonds short (the client shows the server's message). */
    public static final int DIAMOND_NOT_ENOUGH = 8002;

    public static final int CURRENCY_COIN = 1;
    public static final int CURRENCY_DIAMOND = 2;

    /** Charm that turns into one coin on exchange. */
    public static final int CHARM_PER_COIN = 10;

    /** Task types the client counts itself (ShopController). */
    public static final int TASK_ADD_PET = 2;
    public static final int TASK_INVITE = 5;
    public static final int TASK_PUBLISH_SHARE = 6;
    public static final int TASK_SHARE_OUT = 7;
    public static final int TASK_ASK_EXPERT = 8;
    public static final int TASK_DAY_SIGN = 19;
    /** Statement lines that are no task: spending and exchanges. */
    public static final int TASK_BUY_STICKERS = 101;
    public static final int TASK_SEND_GIFT = 102;
    public static final int TASK_EXCHANGE_CHARM = 103;
    public static final int TASK_PAID_HELP = 104;

    /** One coin task: coins per finish, finishes allowed per day. */
    public static class Task {
        public final long id;
        public final int taskType;
        public final String taskName;
        public final int coinCount;
        public final int limit;

        Task(long id, int taskType, String taskName, int coinCount, int limit) {
            this.id = id;
            this.taskType = taskType;
            this.taskName = taskName;
            this.coinCount = coinCount;
            this.limit = limit;
        }
    }

    /** One line of a user's statement. */
    public static class Statement {
        public final long id;
        public final int taskType;
        public final String taskName;
        public final long date;
        public final int currencyType;
        public final int count;

        Statement(long id, int taskType, String taskName, long date, int currencyType, int count) {
            this.id = id;
            this.taskType = taskType;
            this.taskName = taskName;
            this.date = date;
            this.currencyType = currencyType;
            this.count = count;
        }
    }

    public static class Purse {
        public int coin;
        public int diamond;
        public int charmValue;
        public int exchangeCharm;
    }

    /** One tally-book entry: what it was for (its category), a note and an amount at a time. */
    public static class TallyEntry {
        public final long id;
        public final String name;
        public final String content;
        public final long money;
        public final long time;

        TallyEntry(long id, String name, String content, long money, long time) {
            this.id = id;
            this.name = name;
            this.content = content;
            this.money = money;
            this.time = time;
        }
    }

    private static final Map<ReplacementServer, Wallet> WALLETS = new WeakHashMap<ReplacementServer, Wallet>();

    private final Map<Long, Task> tasks = new LinkedHashMap<Long, Task>();
    private final Map<Long, Purse> purses = new HashMap<Long, Purse>();
    /** uid to its statement, oldest first. */
    private final Map<Long, List<Statement>> statements = new HashMap<Long, List<Statement>>();
    /** uid + ":" + taskType + ":" + day to finishes that day. */
    private final Map<String, Integer> finishes = new HashMap<String, Integer>();
    /** Tally entries by uid, in the order they were added (/tallybook/add). */
    private final Map<Long, List<TallyEntry>> tally = new HashMap<Long, List<TallyEntry>>();
    private long nextStatementId = 1;
    private long nextTallyId = 1;

    public static Wallet of(ReplacementServer server) {
        synchronized (WALLETS) {
            Wallet wallet = WALLETS.get(server);
            if (wallet == null) {
                wallet = new Wallet();
                WALLETS.put(server, wallet);
            }
            return wallet;
        }
    }

    Wallet() {
        addTask(TASK_DAY_SIGN, "Daily check-in", 5, 1);
        addTask(TASK_PUBLISH_SHARE, "Publish a share", 2, 5);
        addTask(TASK_SHARE_OUT, "Share to friends", 2, 3);
        addTask(TASK_ASK_EXPERT, "Ask the experts", 3, 1);
        addTask(TASK_ADD_PET, "Add a pet", 10, 1);
        addTask(TASK_INVITE, "Invite friends", 20, 10);
    }

    private void addTask(int taskType, String name, int coins, int limit) {
        tasks.put((long) taskType, new Task(tasks.size() + 1, taskType, name, coins, limit));
    }

    public synchronized Purse purse(long uid) {
        Purse purse = purses.get(uid);
        if (purse == null) {
            purse = new Purse();
            purses.put(uid, purse);
        }
        return purse;
    }

    /** Exchangeable coins: the charm not exchanged yet, in whole coins. */
    public synchronized int canExchangeCoin(long uid) {
        Purse purse = purse(uid);
        return Math.max(0, purse.charmValue - purse.exchangeCharm) / CHARM_PER_COIN;
    }

    /** Adds coins (a positive count) and writes the statement line. */
    public synchronized void addCoins(long uid, int coins, int taskType, String reason) {
        purse(uid).coin += coins;
        record(uid, taskType, reason, CURRENCY_COIN, coins);
    }

    /** Takes count of a currency; false (and nothing taken) when the balance is short. */
    public synchronized boolean take(long uid, int currencyType, int count, int taskType, String reason) {
        Purse purse = purse(uid);
        if (currencyType == CURRENCY_DIAMOND) {
            if (purse.diamond < count) {
                return false;
            }
            purse.diamond -= count;
        } else {
            if (purse.coin < count) {
                return false;
            }
            purse.coin -= count;
        }
        if (count > 0) {
            record(uid, taskType, reason, currencyType, -count);
        }
        return true;
    }

    public synchronized void addCharm(long uid, int charm) {
        purse(uid).charmValue += charm;
    }

    /** Turns the exchangeable charm into coins; the coins gained (0 when none). */
    public synchronized int exchangeCharm(long uid) {
        int coins = canExchangeCoin(uid);
        if (coins > 0) {
            purse(uid).exchangeCharm += coins * CHARM_PER_COIN;
            addCoins(uid, coins, TASK_EXCHANGE_CHARM, "Charm exchange");
        }
        return coins;
    }

    private void record(long uid, int taskType, String reason, int currencyType, int count) {
        List<Statement> list = statements.get(uid);
        if (list == null) {
            list = new ArrayList<Statement>();
            statements.put(uid, list);
        }
        list.add(new Statement(nextStatementId++, taskType, reason, System.currentTimeMillis(), currencyType, count));
    }

    /** The statement, newest first. */
    public synchronized List<Statement> statementsOf(long uid) {
        List<Statement> list = statements.get(uid);
        List<Statement> newest = new ArrayList<Statement>();
        if (list != null) {
            for (int i = list.size() - 1; i >= 0; i--) {
                newest.add(list.get(i));
            }
        }
        return newest;
    }

    public synchronized List<Task> tasks() {
        return new ArrayList<Task>(tasks.values());
    }

    public synchronized Task task(int taskType) {
        return tasks.get((long) taskType);
    }

    static String today() {
        return day(Calendar.getInstance());
    }

    static String day(Calendar c) {
        return c.get(Calendar.YEAR) + "-" + c.get(Calendar.DAY_OF_YEAR);
    }

    /** Days in a row the user signed in, ending today once signed today, else yesterday. */
    public synchronized int signDays(long uid) {
        Calendar day = Calendar.getInstance();
        if (finishCount(uid, TASK_DAY_SIGN) == 0) {
            day.add(Calendar.DAY_OF_YEAR, -1);
        }
        int days = 0;
        while (finishes.containsKey(uid + ":" + TASK_DAY_SIGN + ":" + day(day))) {
            days++;
            day.add(Calendar.DAY_OF_YEAR, -1);
        }
        return days;
    }

    public synchronized int finishCount(long uid, int taskType) {
        Integer n = finishes.get(uid + ":" + taskType + ":" + today());
        return n == null ? 0 : n;
    }

    /**
     * Counts a finish of a task for today and pays its coins; false when the task is unknown or
     * its daily limit is reached (then nothing is paid). Other areas call this when a user does
     * what a task asks.
     */
    public synchronized boolean finishTask(long uid, int taskType) {
        Task task = tasks.get((long) taskType);
        if (task == null || uid <= 0) {
            return false;
        }
        int done = finishCount(uid, taskType);
        if (task.limit > 0 && done >= task.limit) {
            return false;
        }
        finishes.put(uid + ":" + taskType + ":" + today(), done + 1);
        addCoins(uid, task.coinCount, taskType, task.taskName);
        return true;
    }

    public synchronized TallyEntry addTally(long uid, String name, String content, long money, long time) {
        List<TallyEntry> list = tally.get(uid);
        if (list == null) {
            list = new ArrayList<TallyEntry>();
            tally.put(uid, list);
        }
        TallyEntry entry = new TallyEntry(nextTallyId++, name, content, money, time);
        list.add(entry);
        return entry;
    }

    public synchronized List<TallyEntry> tallyOf(long uid) {
        List<TallyEntry> list = tally.get(uid);
        return list == null ? new ArrayList<TallyEntry>() : new ArrayList<TallyEntry>(list);
    }
}
