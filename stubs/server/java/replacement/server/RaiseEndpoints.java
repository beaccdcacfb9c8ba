package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Replacement server (not the app's code): the Raise tab's index (job J38) and the weather the
 * walk screens show. The server holds no raising articles, topics, tools, pet notices or weather
 * data, so both answer the bean's shape with nothing in it: GetRaiseIndexBean with empty lists,
 * WeatherInfoBean with no weather (the client then shows none).
 */
public class RaiseEndpoints {

    private RaiseEndpoints() {
    }

    static void register(ReplacementServer server) {
        server.route("/raise/index", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                JsonObject help = new JsonObject();
                help.add("ads", new JsonArray());
                help.add("helps", new JsonArray());
                JsonObject bean = new JsonObject();
                bean.add("topics", new JsonArray());
                bean.add("ads_1", new JsonArray());
                bean.add("articles", new JsonArray());
                bean.add("trainArticles", new JsonArray());
                bean.add("ads_2", new JsonArray());
                bean.add("knowledges", new JsonArray());
                bean.add("help", help);
                bean.add("notices", new JsonArray());
                bean.add("petLifes", new JsonArray());
                bean.add("knowledgeCards", new JsonArray());
                return Answer.ok(bean);
            }
        });

        server.route("/home/weather", new Endpoint(Endpoint.SESSION) {
            @Override
            public Answer handle(Call call) {
                // no weather is known for any place: no weather object
                return Answer.ok(new JsonObject());
            }
        });
    }
}
