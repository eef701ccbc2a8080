/*
 * Turns a forecast JSON response into app models and hands them to the
 * ParserApixuUtils.OnDataParsed callback instead of returning them. parseForecastData first
 * reports the location's time zone. Then, when each block is present, it builds and reports an
 * hourly list and a daily list, in that order. Any exception stops the remaining steps and reports
 * onFaild, so a caller may already have received the time zone or hourly data before a failure.
 */
package qualelix.weather.forecast.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.models.DailyWeatherModel;
import qualelix.weather.forecast.models.LocalTimeModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParserDarkSkyUtils {

    /**
     * Nothing is parsed at all when the callback is null. A missing required key, a wrong value
     * type or a null jsonObject throws inside the try and ends in onFaild.
     */
    public static void parseForecastData(ParserApixuUtils.OnDataParsed onDataParsed, JSONObject jsonObject) {
        if (onDataParsed != null) {
            try {
                // The offset in hours is the zone's raw offset in milliseconds divided by 3600000,
                // which leaves out daylight saving; a raw offset of 19800000 ms gives 5.5. An
                // unrecognised zone ID makes TimeZone fall back to GMT, which gives 0.
                LocalTimeModel localTimeModel = new LocalTimeModel(TimeZone.getTimeZone(jsonObject.getString("timezone")).getRawOffset() / 3600000d);
                onDataParsed.onTimeZoneParsed(localTimeModel);

                List<CurrentBaseWeatherModel> currentBaseWeatherModelList = new ArrayList<>();
                List<DailyWeatherModel> dailyWeatherModelList = new ArrayList<>();

                JSONArray daysArray;
                JSONObject dayObject;
                // The hourly block is optional. When it is absent no hourly callback is made and
                // parsing goes on to the daily block.
                if (jsonObject.has("hourly")) {
                    daysArray = jsonObject.getJSONObject("hourly").getJSONArray("data");
                    for (int i = 0; i < daysArray.length(); i++) {
                        CurrentBaseWeatherModel currentBaseWeatherModel = new CurrentBaseWeatherModel();
                        dayObject = daysArray.getJSONObject(i);
                        // The time value is scaled by TimeUtils.UNIX_TIME_FACTOR to fill the
                        // millisecond date field.
                        currentBaseWeatherModel.setDateMillis(dayObject.getLong("time") * TimeUtils.UNIX_TIME_FACTOR);
                        currentBaseWeatherModel.setDescription(dayObject.getString("summary"));
                        currentBaseWeatherModel.setIcon(dayObject.getString("icon"));
                        currentBaseWeatherModel.setRainVolume(dayObject.getDouble("precipIntensity"));
                        // A fraction from 0 to 1 becomes a whole percentage, rounded half up:
                        // 0.375 becomes 38 and 0.37 becomes 37. Humidity and cloud cover below use
                        // the same conversion.
                        currentBaseWeatherModel.setPrecipProbability((int)Math.round(dayObject.getDouble("precipProbability") * 100));
                        currentBaseWeatherModel.setTemp(dayObject.getDouble("temperature"));
                        currentBaseWeatherModel.setFeelTemp(dayObject.getDouble("apparentTemperature"));
                        currentBaseWeatherModel.setDewPoint(dayObject.getDouble("dewPoint"));
                        currentBaseWeatherModel.setHumidity((int)Math.round(dayObject.getDouble("humidity") * 100));
                        currentBaseWeatherModel.setPressure(dayObject.getDouble("pressure"));

                        currentBaseWeatherModel.setWindSpeed(dayObject.getDouble("windSpeed"));
                        currentBaseWeatherModel.setWindDegree(dayObject.getDouble("windBearing"));

                        currentBaseWeatherModel.setClouds((int)Math.round(dayObject.getDouble("cloudCover") * 100));
                        currentBaseWeatherModel.setUvIndex((float) dayObject.getDouble("uvIndex"));

                        // Visibility is the only optional hourly field, and every other key read
                        // here is required. When visibility is missing, the model keeps whatever
                        // value it was created with.
                        if(dayObject.has("visibility")) {
                            currentBaseWeatherModel.setVisibility(dayObject.getDouble("visibility"));
                        }

                        currentBaseWeatherModelList.add(currentBaseWeatherModel);
                    }

                    onDataParsed.onHourlyForecastParesed(currentBaseWeatherModelList);
                }

                // Daily entries read no visibility, uv index, dew point or feels-like value, and
                // every key read in this loop is required.
                if (jsonObject.has("daily")) {
                    daysArray = jsonObject.getJSONObject("daily").getJSONArray("data");
                    for (int i = 0; i < daysArray.length(); i++) {
                        DailyWeatherModel dailyWeatherModel = new DailyWeatherModel();
                        dayObject = daysArray.getJSONObject(i);
                        dailyWeatherModel.setDateMillis(dayObject.getLong("time") * TimeUtils.UNIX_TIME_FACTOR);
                        dailyWeatherModel.setDescription(dayObject.getString("summary"));
                        dailyWeatherModel.setIcon(dayObject.getString("icon"));
                        dailyWeatherModel.setRainVolume(dayObject.getDouble("precipIntensity"));
                        dailyWeatherModel.setPrecipProbability((int)Math.round(dayObject.getDouble("precipProbability") * 100));
                        dailyWeatherModel.setMinTemp(dayObject.getDouble("temperatureMin"));
                        dailyWeatherModel.setMaxTemp(dayObject.getDouble("temperatureMax"));
                        dailyWeatherModel.setHumidity((int)Math.round(dayObject.getDouble("humidity") * 100));
                        dailyWeatherModel.setPressure(dayObject.getDouble("pressure"));

                        dailyWeatherModel.setWindSpeed(dayObject.getDouble("windSpeed"));
                        dailyWeatherModel.setWindDegree(dayObject.getDouble("windBearing"));

                        dailyWeatherModel.setClouds((int)Math.round(dayObject.getDouble("cloudCover") * 100));

                        dailyWeatherModelList.add(dailyWeatherModel);
                    }

                    onDataParsed.onDailyForecastParesed(dailyWeatherModelList);
                }

            } catch (Exception e) {
                // onFaild is called once, whichever step failed. The exception is only printed and
                // is not rethrown to the caller.
                onDataParsed.onFaild();
                e.printStackTrace();
            }
        }
    }
}
