package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Replacement server (not the app's code): professionals answering the experts' questions
 * (/professional/*: their page, the recommended ones, their tasks and answer history).
 * A professional is appointed on the server (appoint); while on duty in some categories, the
 * open questions of those categories are its tasks, and questions that name it (the asker
 * invited it) always are. A task ends when the professional answers, gives it up, the question
 * gets an accepted answer, or its time runs out.
 */
public class ProfessionalEndpoints {

    /** HttpExceptionFilter codes. */
    static final int USER_NOT_EXIST = 6300;
    static final int NOT_PROFESSIONAL = 6302;
    /** How long a task stays open: an invitation, and a task from the categories on duty. */
    static final long INVITE_TIME_OUT = 24 * 60 * 60 * 1000L;
    static final long SYSTEM_TIME_OUT = 2 * 60 * 60 * 1000L;
    /** Task types of TaskBean. */
    static final int TASK_INVITED = 1;
    static final int TASK_SYSTEM = 2;
    /** Coins a professional earns for an accepted answer. */
    static final int COINS_PER_ACCEPTED = 10;
    /** Accepted answers a day that earn coins. */
    static final int DAILY_ACCEPTED_LIMIT = 5;

    static class Professional {
        final long uid;
        final int type;
        final String title;
        final String specialty;
        boolean working;
        final Set<Integer> categories = new HashSet<Integer>();
        final Set<Long> givenUp = new HashSet<Long>();

        Professional(long uid, int type, String title, String specialty) {
            this.uid = uid;
            this.type = type;
            this.title = title;
            this.specialty = specialty;
        }
    }

    private static final Map<ReplacementServer, ProfessionalEndpoints> BY_SERVER = new WeakHashMap<ReplacementServer, ProfessionalEndpoints>();

    private final ReplacementServer server;
    private final Map<Long, Professional> professionals = new LinkedHashMap<Long, Professional>();

    private ProfessionalEndpoints(ReplacementServer server) {
        this.server = server;
    }

    /** The professionals' area of a running server. */
    public static ProfessionalEndpoints of(ReplacementServer server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    /** Makes a user a professional (1 senior member, 2 expert); done by the server's staff. */
    public synchronized void appoint(long uid, int type, String title, String specialty) {
        professionals.put(uid, new Professional(uid, type, title, specialty));
    }

    synchronized Professional professional(long uid) {
        return professionals.get(uid);
    }

    /** The calling professional; a caller who is none is answered NOT_PROFESSIONAL. */
    Professional caller(Call call) {
        return Answer.found(professional(call.uid()), NOT_PROFESSIONAL, "");
    }

    /** UserBean.professionalType of a user: the type appointed, 0 for none. */
    static int professionalType(ReplacementServer server, long uid) {
        Professional professional = of(server).professional(uid);
        return professional == null ? 0 : professional.type;
    }

    static void register(ReplacementServer server) {
        final ProfessionalEndpoints endpoints = new ProfessionalEndpoints(server);
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, endpoints);
        }

        server.route("/professional/detail", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                Accounts.User user = Answer.found(endpoints.server.accounts().user(call.num("uid")), USER_NOT_EXIST, "");
                return Answer.ok(endpoints.professionalBean(user, call.uid()));
            }
        });

        server.route("/professional/recommendList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                int type = (int) call.num("type");
                JsonArray list = new JsonArray();
                for (Professional p : endpoints.all()) {
                    Accounts.User user = endpoints.server.accounts().user(p.uid);
                    if (user != null && (type <= 0 || p.type == type)) {
                        list.add(endpoints.professionalBean(user, call.uid()));
                    }
                }
                return Answer.ok(Pages.bean("professionalList", list));
            }
        });

        server.route("/professional/taskManager", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Professional p = endpoints.caller(call);
                return Answer.ok(endpoints.taskManagerBean(p));
            }
        });

        server.route("/professional/work", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Professional p = endpoints.caller(call);
                Set<Integer> types = new HashSet<Integer>();
                for (String part : call.str("type").split(",")) {
                    try {
                        types.add(Integer.parseInt(part.trim()));
                    } catch (NumberFormatException e) {
                        // skipped
                    }
                }
                Answer.check(!types.isEmpty(), Answer.PARAMS_EXCEPTION, "no category");
                synchronized (endpoints) {
                    p.categories.clear();
                    p.categories.addAll(types);
                    p.working = true;
                }
                return Answer.ok();
            }
        });

        server.route("/professional/unWork", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Professional p = endpoints.caller(call);
                synchronized (endpoints) {
                    p.working = false;
                }
                return Answer.ok();
            }
        });

        server.route("/professional/taskList", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Professional p = endpoints.caller(call);
                List<HelpEndpoints.Help> tasks = endpoints.tasks(p);
                List<HelpEndpoints.Help> page = Pages.byNumber(tasks, call.num("pageNum"), Pages.size(call));
                HelpEndpoints help = HelpEndpoints.of(endpoints.server);
                JsonArray list = new JsonArray();
                for (HelpEndpoints.Help h : page) {
                    JsonObject task = new JsonObject();
                    task.addProperty("type", h.expertUid == p.uid ? TASK_INVITED : TASK_SYSTEM);
                    task.addProperty("createTime", h.createTime);
                    task.add("help", help.helpBean(p.uid, h));
                    list.add(task);
                }
                JsonObject bean = Pages.pageBean(tasks.size(), 0);
                bean.add("tasks", list);
                bean.addProperty("systemTimeOut", SYSTEM_TIME_OUT);
                bean.addProperty("inviteTimeOut", INVITE_TIME_OUT);
                return Answer.ok(bean);
            }
        });

        server.route("/professional/giveUp", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                Professional p = endpoints.caller(call);
                HelpEndpoints.Help h = Answer.found(HelpEndpoints.of(endpoints.server).help(call.num("helpId")), HelpEndpoints.HELP_NOT_EXISTS, "");
                synchronized (endpoints) {
                    p.givenUp.add(h.id);
                }
                return Answer.ok();
            }
        });

        server.route("/professional/answerHistoryList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                long uid = call.num("uid");
                HelpEndpoints help = HelpEndpoints.of(endpoints.server);
                List<HelpEndpoints.Help> answered = help.select(0, answeredBy(uid));
                JsonArray list = new JsonArray();
                for (HelpEndpoints.Help h : Pages.byNumber(answered, call.num("pageNum"), Pages.size(call))) {
                    JsonObject bean = new JsonObject();
                    bean.addProperty("id", h.id);
                    bean.addProperty("title", h.title.isEmpty() ? h.content : h.title);
                    JsonArray reviews = new JsonArray();
                    boolean accepted = false;
                    synchronized (help) {
                        for (HelpEndpoints.Review review : h.reviews) {
                            if (review.uid == uid) {
                                reviews.add(help.reviewBean(call.uid(), h, review, 0));
                                accepted |= review.id == h.acceptedReviewId;
                            }
                        }
                    }
                    bean.addProperty("isAccepted", accepted ? 1 : 0);
                    bean.add("reviews", reviews);
                    list.add(bean);
                }
                return Answer.ok(Pages.pageBean(answered.size(), 0, "historyList", list));
            }
        });
    }

    synchronized List<Professional> all() {
        return new ArrayList<Professional>(professionals.values());
    }

    static HelpEndpoints.Filter answeredBy(final long uid) {
        return new HelpEndpoints.Filter() {
            @Override
            public boolean accept(HelpEndpoints.Help help) {
                for (HelpEndpoints.Review review : help.reviews) {
                    if (review.uid == uid) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /** The professional's open tasks, newest first. */
    List<HelpEndpoints.Help> tasks(final Professional p) {
        final long now = System.currentTimeMillis();
        final Set<Long> givenUp;
        final Set<Integer> categories;
        final boolean working;
        synchronized (this) {
            givenUp = new HashSet<Long>(p.givenUp);
            categories = new HashSet<Integer>(p.categories);
            working = p.working;
        }
        final HelpEndpoints.Filter answered = answeredBy(p.uid);
        return HelpEndpoints.of(server).select(0, new HelpEndpoints.Filter() {
            @Override
            public boolean accept(HelpEndpoints.Help help) {
                if (help.uid == p.uid || help.acceptedReviewId > 0 || givenUp.contains(help.id) || answered.accept(help)) {
                    return false;
                }
                if (help.expertUid == p.uid) {
                    return now - help.createTime < INVITE_TIME_OUT;
                }
                return working && categories.contains(help.type) && now - help.createTime < SYSTEM_TIME_OUT;
            }
        });
    }

    JsonObject professionalBean(Accounts.User user, long viewer) {
        Professional p = professional(user.uid);
        HelpEndpoints help = HelpEndpoints.of(server);
        List<HelpEndpoints.Help> answered = help.select(0, answeredBy(user.uid));
        int accepted = 0;
        boolean viewerAsked = false;
        for (HelpEndpoints.Help h : answered) {
            HelpEndpoints.Review review = acceptedReview(h);
            if (review != null && review.uid == user.uid) {
                accepted++;
            }
            viewerAsked |= h.uid == viewer;
        }
        JsonObject bean = new JsonObject();
        // uid 0 says the user is no professional (the client takes any uid above 0 for one)
        bean.addProperty("uid", p == null ? 0 : user.uid);
        bean.addProperty("name", user.nickName);
        bean.addProperty("icon", user.icon);
        bean.addProperty("title", p == null ? "" : p.title);
        bean.addProperty("specialty", p == null ? "" : p.specialty);
        bean.addProperty("professionalType", p == null ? 0 : p.type);
        bean.addProperty("introduction", p == null ? "" : p.specialty);
        bean.addProperty("answerCount", answered.size());
        bean.addProperty("acceptedCount", accepted);
        bean.addProperty("isAnswer", viewerAsked ? 1 : 0);
        return bean;
    }

    static HelpEndpoints.Review acceptedReview(HelpEndpoints.Help help) {
        for (HelpEndpoints.Review review : help.reviews) {
            if (review.id == help.acceptedReviewId) {
                return review;
            }
        }
        return null;
    }

    JsonObject taskManagerBean(Professional p) {
        HelpEndpoints help = HelpEndpoints.of(server);
        List<HelpEndpoints.Help> tasks = tasks(p);
        int invited = 0;
        for (HelpEndpoints.Help h : tasks) {
            if (h.expertUid == p.uid) {
                invited++;
            }
        }
        Calendar now = Calendar.getInstance();
        long dayStart = Pages.dayStart(now.getTimeInMillis());
        now.set(Calendar.DAY_OF_MONTH, 1);
        long monthStart = Pages.dayStart(now.getTimeInMillis());
        now.setTimeInMillis(dayStart);
        int answerToday = 0;
        int acceptedToday = 0;
        int acceptedAll = 0;
        Set<Integer> answerDays = new HashSet<Integer>();
        int acceptedMonth = 0;
        for (HelpEndpoints.Help h : help.select(0, answeredBy(p.uid))) {
            HelpEndpoints.Review accepted = acceptedReview(h);
            for (HelpEndpoints.Review review : h.reviews) {
                if (review.uid != p.uid) {
                    continue;
                }
                if (review.time >= dayStart) {
                    answerToday++;
                }
                if (review.time >= monthStart) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(review.time);
                    answerDays.add(c.get(Calendar.DAY_OF_MONTH));
                }
                if (review == accepted) {
                    acceptedAll++;
                    if (review.time >= dayStart) {
                        acceptedToday++;
                    }
                    if (review.time >= monthStart) {
                        acceptedMonth++;
                    }
                }
            }
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("professionalType", p.type);
        bean.addProperty("messageCount", tasks.size() - invited);
        bean.addProperty("invitedCount", invited);
        bean.addProperty("coinCount", acceptedAll * COINS_PER_ACCEPTED);
        bean.addProperty("answerToday", answerToday);
        bean.addProperty("acceptedToday", acceptedToday);
        JsonArray categorys = new JsonArray();
        synchronized (this) {
            for (HelpEndpoints.Category category : help.categories()) {
                categorys.add(help.categoryBean(category));
            }
            bean.addProperty("workStatus", p.working ? 1 : 0);
        }
        bean.add("categorys", categorys);
        JsonObject monthly = new JsonObject();
        monthly.addProperty("aboutUrl", ReplacementServer.HOST_WEB + "/professional/about.html");
        monthly.addProperty("dayCount", now.get(Calendar.DAY_OF_MONTH));
        monthly.addProperty("answerCount", answerDays.size());
        monthly.addProperty("unAnswerCount", now.get(Calendar.DAY_OF_MONTH) - answerDays.size());
        monthly.addProperty("acceptedCount", acceptedMonth);
        monthly.addProperty("unAcceptedCount", Math.max(0, answerDays.size() - acceptedMonth));
        bean.add("monthlyTask", monthly);
        JsonObject limit = new JsonObject();
        limit.addProperty("limit", DAILY_ACCEPTED_LIMIT);
        limit.addProperty("taskName", "Accepted answers today");
        limit.addProperty("finishCount", Math.min(acceptedToday, DAILY_ACCEPTED_LIMIT));
        limit.addProperty("coinCount", COINS_PER_ACCEPTED);
        JsonArray limits = new JsonArray();
        limits.add(limit);
        JsonObject daily = new JsonObject();
        daily.addProperty("taskType", 3);
        daily.add("limitList", limits);
        JsonArray dailyList = new JsonArray();
        dailyList.add(daily);
        bean.add("dailyTaskList", dailyList);
        bean.addProperty("rewardAboutUrl", ReplacementServer.HOST_WEB + "/professional/reward.html");
        return bean;
    }
}
