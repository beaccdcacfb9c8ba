package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server (not the app's code): games, the smart hardware catalogue, people nearby,
 * the pet tools (age converter, tool list, the tools a user chose for the Raise tab, medicine
 * list) and breed introductions. The catalogues are
 * the server's own data; people nearby are the users whose position the server last learned
 * from this same call, nearest first.
 */
public class ServicesEndpoints {

    /** Business error: no age data for this pet (HttpExceptionFilter.NO_PET_AGE_CONVERT_DATA). */
    static final int NO_PET_AGE_CONVERT_DATA = 6601;
    static final int PET_TYPE_DOG = 1;
    static final int PET_TYPE_CAT = 2;
    /** Tools the Raise tab holds at most (its eight slots). */
    static final int MAX_CHOSEN_TOOLS = 8;

    static class Game {
        final long id;
        final int type;
        final String name;
        final String introduce;
        final String packageName;

        Game(long id, int type, String name, String introduce, String packageName) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.introduce = introduce;
            this.packageName = packageName;
        }
    }

    static class Medicine {
        final int raceId;
        final String name;
        final String summary;

        Medicine(int raceId, String name, String summary) {
            this.raceId = raceId;
            this.name = name;
            this.summary = summary;
        }
    }

    /** The smart hardware catalogue: name, introduction, app package, url type and page. */
    static final String[][] PRODUCTS = {
            {"Smart feeder", "Feeds your pet on time, even when you are out.", "local.petstar.feeder", "1", "feeder"},
            {"Pet tracker", "A collar tag that shows where your dog walks.", "local.petstar.tracker", "1", "tracker"},
            {"Water fountain", "Fresh running water for cats.", "", "3", "fountain"}};

    private final ReplacementServer server;
    private final List<Game> games = new ArrayList<Game>();
    private final List<Medicine> medicines = new ArrayList<Medicine>();
    /** uid to its last known position {lat, lng} (degrees x 1e6). */
    private final Map<Long, long[]> positions = new HashMap<Long, long[]>();

    private ServicesEndpoints(ReplacementServer server) {
        this.server = server;
        games.add(new Game(1, 2, "Catch the ball", "Help the puppy catch every ball.", ""));
        games.add(new Game(2, 2, "Fish pond", "The cat fishes before the time runs out.", ""));
        games.add(new Game(3, 2, "Pet memory", "Turn the cards and find the pairs.", ""));
        games.add(new Game(4, 2, "Bunny run", "Jump over the carrots.", ""));
        games.add(new Game(5, 1, "Pet dress-up", "Dress your pet for every season.", "local.petstar.dressup"));
        games.add(new Game(6, 1, "Puppy town", "Build a town for dogs.", "local.petstar.puppytown"));
        for (Game game : games) {
            if (game.type == 1) {
                server.files().put(apkKey(game), apk(game));
            }
        }
        medicines.add(new Medicine(PET_TYPE_DOG, "Deworming tablet", "Against roundworm and tapeworm; by weight, every three months."));
        medicines.add(new Medicine(PET_TYPE_DOG, "Flea drops", "On the neck skin once a month."));
        medicines.add(new Medicine(PET_TYPE_DOG, "Ear cleaner", "Cleans the ear canal; twice a week when needed."));
        medicines.add(new Medicine(PET_TYPE_DOG, "Probiotic powder", "Settles the stomach after a change of food."));
        medicines.add(new Medicine(PET_TYPE_CAT, "Cat deworming paste", "Against roundworm; by weight, every three months."));
        medicines.add(new Medicine(PET_TYPE_CAT, "Hairball gel", "Helps swallowed hair pass; a little each day."));
        medicines.add(new Medicine(PET_TYPE_CAT, "Eye drops", "For watery eyes; ask a vet when it lasts."));
    }

    static void register(ReplacementServer server) {
        final ServicesEndpoints services = new ServicesEndpoints(server);

        server.route("/game/list", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                List<Game> web = services.games(2);
                List<Long> keys = new ArrayList<Long>();
                for (Game game : web) {
                    keys.add(game.id);
                }
                List<Game> page = Pages.after(web, keys, call.num("time"), Pages.size(call));
                return Answer.ok(services.gamesBean(web.size(), page.isEmpty() ? 0 : page.get(page.size() - 1).id, page));
            }
        });

        server.route("/game/fineList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                List<Game> apps = services.games(1);
                return Answer.ok(services.gamesBean(apps.size(), 0, Pages.byNumber(apps, call.num("pageNum"), Pages.size(call))));
            }
        });

        server.route("/device/smartProductList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                JsonArray list = new JsonArray();
                for (String[] product : PRODUCTS) {
                    JsonObject bean = new JsonObject();
                    bean.addProperty("name", product[0]);
                    bean.addProperty("icon", Art.icon(services.server, "device-" + (list.size() + 1), list.size() + 1));
                    bean.addProperty("introduce", product[1]);
                    bean.addProperty("packageName", product[2]);
                    bean.addProperty("urlType", Integer.parseInt(product[3]));
                    bean.addProperty("url", ReplacementServer.HOST_DEVICE + "/products/" + product[4] + ".html");
                    list.add(bean);
                }
                return Answer.ok(Pages.bean("productList", list));
            }
        });

        server.route("/user/nearUsers", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                return Answer.ok(services.nearUsers(call));
            }
        });

        server.route("/feedtreasury/ageConvert", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                return ageConvert((int) call.num("petType"), (int) call.num("weight"), (int) call.num("month"));
            }
        });

        server.route("/feedtreasury/knowledgeList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                return Answer.ok(Pages.bean("knowledgeList", tools(services.server)));
            }
        });

        server.route("/feedtreasury/knowledgeToolList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                JsonObject group = new JsonObject();
                group.addProperty("name", "Pet tools");
                group.add("knowledgeTools", tools(services.server));
                JsonArray groups = new JsonArray();
                groups.add(group);
                return Answer.ok(Pages.bean("groupList", groups));
            }
        });

        server.route("/user/tools/makeTools", new Endpoint(Endpoint.USER) {
            @Override
            public Answer handle(Call call) {
                // ids: the chosen tools, comma separated; none clears the choice
                List<Long> known = new ArrayList<Long>();
                for (com.google.gson.JsonElement tool : tools(services.server)) {
                    known.add(tool.getAsJsonObject().get("id").getAsLong());
                }
                List<Long> chosen = new ArrayList<Long>();
                for (String id : call.str("ids").split(",")) {
                    long toolId = Pages.parse(id);
                    if (known.contains(toolId) && !chosen.contains(toolId) && chosen.size() < MAX_CHOSEN_TOOLS) {
                        chosen.add(toolId);
                    }
                }
                People people = People.of(services.server);
                synchronized (people) {
                    people.profile(call.uid()).toolIds = chosen;
                }
                return Answer.ok();
            }
        });

        server.route("/feedtreasury/medicineList", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                long type = call.num("type");
                JsonArray list = new JsonArray();
                int n = 0;
                for (Medicine m : services.medicines) {
                    if (type > 0 && m.raceId != type) {
                        continue;
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("name", m.name);
                    item.addProperty("icon", Art.icon(services.server, "medicine-" + m.name.hashCode(), ++n));
                    item.addProperty("summary", m.summary);
                    list.add(item);
                }
                return Answer.ok(Pages.pageBean(list.size(), 0, "medicineList", list));
            }
        });

        server.route("/pet/breedIntroduce", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                long breedId = call.num("breedId");
                if (breedId <= 0) {
                    return Answer.error(Answer.PARAMS_EXCEPTION, "breed missing");
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("introduceUrl", ReplacementServer.HOST_WEB + "/pet/breed?breedId=" + breedId);
                return Answer.ok(bean);
            }
        });
    }

    List<Game> games(int type) {
        List<Game> list = new ArrayList<Game>();
        for (Game game : games) {
            if (game.type == type) {
                list.add(game);
            }
        }
        return list;
    }

    JsonObject gamesBean(int count, long time, List<Game> page) {
        JsonArray list = new JsonArray();
        for (Game game : page) {
            JsonObject item = new JsonObject();
            item.addProperty("id", game.id);
            item.addProperty("name", game.name);
            item.addProperty("icon", Art.icon(server, "game-" + game.id, game.id));
            item.addProperty("introduce", game.introduce);
            item.addProperty("type", game.type);
            item.addProperty("url", game.type == 2 ? ReplacementServer.HOST_WEB + "/game/play?gameId=" + game.id : "");
            item.addProperty("downloadUrl", game.type == 1 ? ReplacementServer.HOST_FILES + "/files/" + apkKey(game) : "");
            item.addProperty("packageName", game.packageName);
            item.addProperty("status", 0);
            item.addProperty("downloadProgress", 0);
            item.addProperty("uiType", 0);
            list.add(item);
        }
        return Pages.pageBean(count, time, "games", list);
    }

    static String apkKey(Game game) {
        return "apk/" + game.packageName + ".apk";
    }

    /** The small package a featured game downloads: a zip naming the game (no real app inside). */
    static byte[] apk(Game game) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out);
            zip.putNextEntry(new java.util.zip.ZipEntry("assets/game.txt"));
            zip.write((game.name + "\n" + game.packageName + "\n").getBytes("UTF-8"));
            zip.closeEntry();
            zip.close();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The pet tools, each opened by its client command. */
    static JsonArray tools(ReplacementServer server) {
        JsonArray list = new JsonArray();
        list.add(knowledge(server, 1, "Age converter", "youchong://tool/ageConvert"));
        list.add(knowledge(server, 2, "Medicine list", "youchong://tool/medicineCalculate"));
        list.add(knowledge(server, 3, "Weight check", "youchong://tool/weightTest"));
        list.add(knowledge(server, 4, "Expense tally", "youchong://tool/tallyBook"));
        return list;
    }

    /** The tools uid chose for the Raise tab, in the order chosen (none until it chose). */
    static JsonArray chosenTools(ReplacementServer server, long uid) {
        List<Long> ids;
        People people = People.of(server);
        synchronized (people) {
            ids = new ArrayList<Long>(people.profile(uid).toolIds);
        }
        JsonArray all = tools(server);
        JsonArray chosen = new JsonArray();
        for (Long id : ids) {
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).getAsJsonObject().get("id").getAsLong() == id) {
                    chosen.add(all.get(i));
                }
            }
        }
        return chosen;
    }

    static JsonObject knowledge(ReplacementServer server, long id, String name, String command) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("name", name);
        item.addProperty("newIcon", Art.icon(server, "tool-" + id, id + 4));
        item.addProperty("redirectUrl", command);
        item.addProperty("type", 2);
        return item;
    }

    /** Remembers the caller's position, then lists the other users with a known one, nearest first. */
    JsonObject nearUsers(Call call) {
        final long lat = call.num("lat");
        final long lng = call.num("lng");
        List<Map.Entry<Long, long[]>> known;
        synchronized (this) {
            if (call.uid() > 0 && (lat != 0 || lng != 0)) {
                positions.put(call.uid(), new long[]{lat, lng});
            }
            known = new ArrayList<Map.Entry<Long, long[]>>(positions.entrySet());
        }
        JsonArray list = new JsonArray();
        if (lat == 0 && lng == 0) {
            // without the caller's position nobody is near
            return Pages.pageBean(0, 0, "nearUsers", list);
        }
        List<long[]> near = new ArrayList<long[]>();
        for (Map.Entry<Long, long[]> entry : known) {
            if (entry.getKey() != call.uid()) {
                near.add(new long[]{entry.getKey(), Pages.distance(lat, lng, entry.getValue()[0], entry.getValue()[1])});
            }
        }
        Collections.sort(near, new Comparator<long[]>() {
            @Override
            public int compare(long[] a, long[] b) {
                return a[1] < b[1] ? -1 : a[1] > b[1] ? 1 : 0;
            }
        });
        for (long[] user : Pages.byNumber(near, call.num("pageNum"), Pages.size(call))) {
            JsonObject bean = Pages.user(server, user[0]);
            if (bean != null) {
                bean.addProperty("distance", (int) user[1]);
                list.add(bean);
            }
        }
        return Pages.pageBean(near.size(), 0, "nearUsers", list);
    }

    /**
     * Human years: the first year counts 15, the second 9 more, then each year 4 for cats and
     * 4 to 7 for dogs by size class (1 small .. 4 giant).
     */
    static Answer ageConvert(int petType, int weight, int month) {
        if (month <= 0 || (petType != PET_TYPE_DOG && petType != PET_TYPE_CAT)
                || (petType == PET_TYPE_DOG && weight <= 0)) {
            return Answer.error(NO_PET_AGE_CONVERT_DATA, "");
        }
        int perYear = petType == PET_TYPE_CAT ? 4 : 3 + Math.min(weight, 4);
        double years;
        if (month <= 12) {
            years = 15.0 * month / 12;
        } else if (month <= 24) {
            years = 15 + 9.0 * (month - 12) / 12;
        } else {
            years = 24 + perYear * (month - 24) / 12.0;
        }
        int humanAge = (int) Math.max(1, Math.round(years));
        String stage;
        if (month < 12) {
            stage = petType == PET_TYPE_CAT ? "Still a kitten: play, sleep and regular vaccinations." : "Still a puppy: play, sleep and regular vaccinations.";
        } else if (humanAge < 40) {
            stage = "A young adult: keep up exercise and a steady diet.";
        } else if (humanAge < 60) {
            stage = "In the prime of life: a yearly health check is a good idea.";
        } else {
            stage = "A senior: softer food, gentle walks and a check-up every six months.";
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("humanAge", humanAge);
        bean.addProperty("content", "Like a person of " + humanAge + ". " + stage);
        return Answer.ok(bean);
    }
}
