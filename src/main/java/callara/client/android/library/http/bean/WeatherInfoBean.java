/*
 * Wraps one nested Weather object, which is null until the answer supplies it.
 */
package callara.client.android.library.http.bean;

/**
 * Weather at the user's location, shown above the nearby walks.
 */
public class WeatherInfoBean {
    public Weather weather;

    /**
     * Walk index (stars out of five) and the temperature as display text.
     */
    public static class Weather {
        public int walkIndex;
        public String temperature;
    }
}
