/*
 * Converts two list-shaped forecast JSON responses into model lists: timed entries become
 * CurrentBaseWeatherModel and daily entries become DailyWeatherModel. Both methods walk the list
 * array in order and produce one model per element. Neither skips a bad element; the first missing
 * required key or malformed value throws out of the method, so a caller gets either the full list
 * or an exception. Optional rain, snow and visibility values are set only when present.
 */
package qualelix.weather.forecast.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.models.DailyWeatherModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParserOpenweathermapUtils {

    /**
     * Each element requires main (with temp, temp_min, temp_max, pressure, sea_level, grnd_level
     * and humidity), clouds.all, a non-empty weather array, wind and dt_txt. If any of them is
     * absent, a JSONException leaves the method.
     */
    public static List<CurrentBaseWeatherModel> parserForecastWeatherDetailsedDate(JSONObject json) throws Exception {
        JSONObject timeSerieJson;
        JSONArray jsonArray = json.getJSONArray("list");
        JSONObject jsonArrayElement;
        List<CurrentBaseWeatherModel> weatherModels = new ArrayList<>();
        // dt_txt is UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Without this line the parser would read dt_txt in the device's default zone and shift
        // every timestamp by the local offset.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonArrayElement = jsonArray.getJSONObject(i);
            CurrentBaseWeatherModel model = new CurrentBaseWeatherModel();
            timeSerieJson = jsonArrayElement.getJSONObject("main");

            model.setTemp(timeSerieJson.getDouble("temp"));
            model.setTempMin(timeSerieJson.getDouble("temp_min"));
            model.setTempMax(timeSerieJson.getDouble("temp_max"));
            model.setPressure(timeSerieJson.getDouble("pressure"));
            model.setSeaLevel(timeSerieJson.getDouble("sea_level"));
            model.setGrndLevel(timeSerieJson.getDouble("grnd_level"));
            model.setHumidity(timeSerieJson.getInt("humidity"));
            model.setClouds(jsonArrayElement.getJSONObject("clouds").getInt("all"));

            // Only the first weather condition is used, and an empty array throws here rather than
            // leaving the fields unset.
            timeSerieJson = jsonArrayElement.getJSONArray("weather").getJSONObject(0);
            model.setWeatherId(timeSerieJson.getInt("id"));
            model.setMain(timeSerieJson.getString("main"));
            model.setDescription(TextUtils.firstSymbolToUpperCase(timeSerieJson.getString("description")));
            model.setIcon(timeSerieJson.getString("icon"));

            timeSerieJson = jsonArrayElement.getJSONObject("wind");
            model.setWindSpeed(timeSerieJson.getDouble("speed"));
            model.setWindDegree(timeSerieJson.getDouble("deg"));

            // Rain and snow are nested objects keyed by period, and only the 3h value is read. An
            // object without that key leaves the volume unset.
            if (jsonArrayElement.has("rain")) {
                timeSerieJson = jsonArrayElement.getJSONObject("rain");
                if (timeSerieJson.has("3h")) {
                    model.setRainVolume(timeSerieJson.getDouble("3h"));
                }
            }

            if(jsonArrayElement.has("visibility")) {
                model.setVisibility(jsonArrayElement.getInt("visibility"));
            }

            if (jsonArrayElement.has("snow")) {
                timeSerieJson = jsonArrayElement.getJSONObject("snow");
                if (timeSerieJson.has("3h")) {
                    model.setSnowVolume(timeSerieJson.getDouble("3h"));
                }
            }
            // The date comes from the text field, parsed as UTC, rather than from a numeric
            // timestamp. An entry at 12:00:00 therefore gets the millisecond instant of noon UTC.
            model.setDateMillis(format.parse(jsonArrayElement.getString("dt_txt")).getTime());
            weatherModels.add(model);
        }

        return weatherModels;
    }

    /**
     * Each element has flat numeric fields plus a nested temp object and a weather array. Rain and
     * snow are plain numbers here, not the objects used in the timed format.
     */
    public static List<DailyWeatherModel> parsForecastWeatherData(JSONObject jsonObject) throws Exception {
        JSONObject entryJson;
        JSONArray jsonArray = jsonObject.getJSONArray("list");
        JSONArray weatherArray;
        List<DailyWeatherModel> weatherModels = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            DailyWeatherModel weatherModel = new DailyWeatherModel();
            entryJson = jsonArray.getJSONObject(i);
            // The numeric dt value is scaled by TimeUtils.UNIX_TIME_FACTOR to fill the millisecond
            // date.
            weatherModel.setDateMillis(entryJson.getLong("dt") * TimeUtils.UNIX_TIME_FACTOR);
            weatherModel.setPressure(entryJson.getDouble("pressure"));
            weatherModel.setHumidity(entryJson.getDouble("humidity"));
            weatherModel.setWindSpeed(entryJson.getDouble("speed"));
            weatherModel.setWindDegree(entryJson.getDouble("deg"));
            weatherModel.setClouds(entryJson.getInt("clouds"));

            if (entryJson.has("rain")) {
                weatherModel.setRainVolume(entryJson.getDouble("rain"));
            }

            if (entryJson.has("snow")) {
                weatherModel.setSnowVolume(entryJson.getDouble("snow"));
            }

            // entryJson is reused for the nested temp object, which is why the weather array below
            // is fetched again from the list element and not from entryJson.
            entryJson = entryJson.getJSONObject("temp");

            weatherModel.setDay(entryJson.getDouble("day"));
            weatherModel.setMinTemp(entryJson.getDouble("min"));
            weatherModel.setMaxTemp(entryJson.getDouble("max"));
            weatherModel.setNight(entryJson.getDouble("night"));
            weatherModel.setEve(entryJson.getDouble("eve"));
            weatherModel.setMorn(entryJson.getDouble("morn"));

            weatherArray = jsonArray.getJSONObject(i).getJSONArray("weather");
            // Unlike the timed parser, this one accepts an empty weather array; the condition id,
            // text and icon then stay unset.
            if (weatherArray.length() > 0) {
                entryJson = weatherArray.getJSONObject(0);
                weatherModel.setWeatherId(entryJson.getInt("id"));
                weatherModel.setMain(entryJson.getString("main"));
                weatherModel.setDescription(TextUtils.firstSymbolToUpperCase(entryJson.getString("description")));
                weatherModel.setIcon(entryJson.getString("icon"));
            }

            weatherModels.add(weatherModel);
        }

        return weatherModels;
    }
}
