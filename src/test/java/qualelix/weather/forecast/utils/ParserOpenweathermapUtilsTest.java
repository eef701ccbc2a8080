/*
 * Checks how ParserOpenweathermapUtils treats OpenWeatherMap entries with parts missing. A daily
 * entry with an empty weather array is kept with its other values. An hourly forecast entry
 * carrying only dt_txt and clouds makes the whole parse throw. The day helper builds one daily
 * entry in the shape the daily parser reads.
 */
package qualelix.weather.forecast.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import qualelix.weather.forecast.models.DailyWeatherModel;

/**
 * The OpenWeatherMap parsers' rules for entries the service may send without some parts.
 */
@RunWith(RobolectricTestRunner.class)
public class ParserOpenweathermapUtilsTest {

    /**
     * withWeather decides whether the weather array holds one condition or stays empty; every
     * other field is the same either way.
     */
    private static JSONObject day(long dt, boolean withWeather) throws Exception {
        JSONObject day = new JSONObject().put("dt", dt).put("pressure", 1012.5).put("humidity", 80)
                .put("speed", 3.5).put("deg", 270).put("clouds", 40).put("rain", 2.25)
                .put("temp", new JSONObject().put("day", 4).put("min", -1).put("max", 6)
                        .put("night", 0).put("eve", 3).put("morn", 1));
        JSONArray weather = new JSONArray();
        if (withWeather) {
            weather.put(new JSONObject().put("id", 500).put("main", "Rain").put("description", "light rain").put("icon", "10d"));
        }
        return day.put("weather", weather);
    }

    @Test
    public void dailyEntriesAreKeptWithoutAWeatherCondition() throws Exception {
        // Two entries under "list", the second without a condition.
        JSONObject json = new JSONObject().put("list", new JSONArray().put(day(1765965600L, true)).put(day(1766052000L, false)));
        List<DailyWeatherModel> days = ParserOpenweathermapUtils.parsForecastWeatherData(json);
        assertEquals(2, days.size());
        // dt is in seconds and the model keeps milliseconds, so 1765965600 becomes 1765965600000.
        assertEquals(1765965600000L, days.get(0).getDateMillis());
        // The description comes back with its first letter upper-cased.
        assertEquals("Light rain", days.get(0).getDescription());
        assertEquals(500, days.get(0).getWeatherId());
        assertEquals(6, days.get(0).getMaxTemp(), 0);
        assertEquals(-1, days.get(0).getMinTemp(), 0);
        // With no condition the description stays null, while the other values, such as pressure,
        // are still read.
        assertNull(days.get(1).getDescription());
        assertEquals(1012.5, days.get(1).getPressure(), 0);
    }

    @Test
    public void aForecastEntryWithoutItsMainValuesFailsTheList() throws Exception {
        JSONObject entry = new JSONObject().put("dt_txt", "2026-12-17 12:00:00")
                .put("clouds", new JSONObject().put("all", 20));
        try {
            ParserOpenweathermapUtils.parserForecastWeatherDetailsedDate(new JSONObject().put("list", new JSONArray().put(entry)));
            fail("parsed an entry without its main values");
        } catch (Exception expected) {
            // the whole list is lost, as the callers expect
        }
    }
}
