/*
 * Parses one Apixu forecast response in a single pass and delivers the results through
 * OnDataParsed callbacks instead of return values. On success, the time zone is reported first,
 * then the daily list, then the hourly list. Any JSONException along the way ends in onFaild. The
 * location name is also stored in ApiVolleyUtils. The hourly list gathers the hours of all days
 * but keeps only those after the current local hour.
 */
package qualelix.weather.forecast.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.models.DailyWeatherModel;
import qualelix.weather.forecast.models.LocalTimeModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserApixuUtils {

    /**
     * On success the callbacks fire in this order: onTimeZoneParsed, onDailyForecastParesed, then
     * onHourlyForecastParesed. onFaild can still follow onTimeZoneParsed when a later field is
     * missing.
     */
    public interface OnDataParsed {
        void onDailyForecastParesed(List<DailyWeatherModel> dailyWeatherModelList);

        void onHourlyForecastParesed(List<CurrentBaseWeatherModel> currentBaseWeatherModelList);

        void onTimeZoneParsed(LocalTimeModel localTimeModel);

        void onFaild();
    }

    public static void parseForecastData(OnDataParsed onDataParsed, JSONObject response) {
        try {
            List<DailyWeatherModel> dailyWeatherModelList = new ArrayList<>();
            List<CurrentBaseWeatherModel> currentBaseWeatherModelList = new ArrayList<>();

            JSONArray forecast = response.getJSONObject("forecast").getJSONArray("forecastday");
            JSONObject temp = response.getJSONObject("location");

            // The name is stored before the day loop, so it stays set even when parsing later
            // fails.
            ApiVolleyUtils.setLocationApiName(temp.getString("name"));

            TimeZone timeZone = TimeZone.getTimeZone(temp.getString("tz_id"));

            // Converts the raw offset from milliseconds to hours. For example, -18000000 ms /
            // 3600000 = -5.0 and 19800000 ms gives 5.5. getRawOffset excludes daylight saving, and
            // an unknown tz_id gives GMT with offset 0.
            LocalTimeModel localTimeModel = new LocalTimeModel(timeZone.getRawOffset() / (1000 * 60 * 60.0));
            onDataParsed.onTimeZoneParsed(localTimeModel);

            // Local time rounded down to the full hour
            long localTime = 3600L * (temp.getLong("localtime_epoch") / 3600L);

            for (int i = 0; i < forecast.length(); i++) {
                JSONObject day = forecast.getJSONObject(i);

                DailyWeatherModel tempDailyWeatherModel = new DailyWeatherModel();
                // date_epoch is in seconds and is scaled by TimeUtils.UNIX_TIME_FACTOR to the
                // model's time unit.
                tempDailyWeatherModel.setDateMillis(day.getLong("date_epoch") * TimeUtils.UNIX_TIME_FACTOR);

                temp = day.getJSONObject("day");

                // The day's UV value is captured before temp is reassigned, and it is copied into
                // every hourly model of that day.
                float uvIndex = (float) temp.getDouble("uv");
                tempDailyWeatherModel.setMaxTemp(temp.getDouble("maxtemp_c"));
                tempDailyWeatherModel.setMinTemp(temp.getDouble("mintemp_c"));
                // Converts the day's maximum wind from km/h to m/s. For the first day, this value
                // is replaced by the current reading below.
                tempDailyWeatherModel.setWindSpeed(ConverterUtils.getMSFromKmH(temp.getDouble("maxwind_kph")));
                tempDailyWeatherModel.setRainVolume(temp.getDouble("totalprecip_mm"));
                tempDailyWeatherModel.setHumidity(temp.getDouble("avghumidity"));

                temp = temp.getJSONObject("condition");
                tempDailyWeatherModel.setDescription(temp.getString("text"));
                tempDailyWeatherModel.setWeatherId(temp.getInt("code"));

                // Only the first day (today) gets the current wind speed, wind direction, pressure
                // and cloud cover from the "current" block. The other days have no direction,
                // pressure or clouds set.
                if (i == 0) {
                    temp = response.getJSONObject("current");

                    tempDailyWeatherModel.setWindSpeed(ConverterUtils.getMSFromKmH(temp.getDouble("wind_kph")));
                    tempDailyWeatherModel.setWindDegree(temp.getDouble("wind_degree"));
                    tempDailyWeatherModel.setPressure(temp.getDouble("pressure_mb"));
                    tempDailyWeatherModel.setClouds(temp.getInt("cloud"));

                }

                JSONArray hours = day.getJSONArray("hour");

                for (int j = 0; j < hours.length(); j++) {
                    temp = hours.getJSONObject(j);

                    // Uses a strict comparison against the hour-rounded local time, so the current
                    // hour is skipped. For example, localtime_epoch 45000 rounds to 43200, so the
                    // slot at 43200 is dropped and the slot at 46800 is kept.
                    if (temp.getLong("time_epoch") > localTime) {
                        CurrentBaseWeatherModel tempCurrentBaseWeatherModel = new CurrentBaseWeatherModel();

                        tempCurrentBaseWeatherModel.setUvIndex(uvIndex);
                        tempCurrentBaseWeatherModel.setDateMillis(temp.getLong("time_epoch") * TimeUtils.UNIX_TIME_FACTOR);
                        tempCurrentBaseWeatherModel.setTemp(temp.getDouble("temp_c"));
                        tempCurrentBaseWeatherModel.setIsDaylight(temp.getInt("is_day") == 1);
                        tempCurrentBaseWeatherModel.setWindSpeed(ConverterUtils.getMSFromKmH(temp.getDouble("wind_kph")));
                        tempCurrentBaseWeatherModel.setWindDegree(temp.getDouble("wind_degree"));
                        tempCurrentBaseWeatherModel.setPressure(temp.getDouble("pressure_mb"));
                        tempCurrentBaseWeatherModel.setRainVolume(temp.getDouble("precip_mm"));
                        tempCurrentBaseWeatherModel.setHumidity(temp.getInt("humidity"));
                        tempCurrentBaseWeatherModel.setClouds(temp.getInt("cloud"));
                        tempCurrentBaseWeatherModel.setFeelTemp(temp.getDouble("feelslike_c"));
                        tempCurrentBaseWeatherModel.setDewPoint(temp.getDouble("dewpoint_c"));
                        tempCurrentBaseWeatherModel.setRainProbability(temp.getInt("chance_of_rain"));
                        // The precipitation probability is the larger of the rain and snow
                        // chances. For example, rain 30 and snow 70 give 70, while rain 80 and
                        // snow 10 give 80.
                        int snowPrecip = temp.getInt("chance_of_snow");
                        if (tempCurrentBaseWeatherModel.getRainProbability() > snowPrecip) {
                            snowPrecip = tempCurrentBaseWeatherModel.getRainProbability();
                        }
                        tempCurrentBaseWeatherModel.setPrecipProbability(snowPrecip);
                        tempCurrentBaseWeatherModel.setVisibility(temp.getDouble("vis_km"));

                        // temp is pointed at the hour's condition block, which is safe because the
                        // next iteration reloads temp from hours.
                        temp = temp.getJSONObject("condition");
                        tempCurrentBaseWeatherModel.setDescription(temp.getString("text"));
                        tempCurrentBaseWeatherModel.setWeatherId(temp.getInt("code"));

                        currentBaseWeatherModelList.add(tempCurrentBaseWeatherModel);
                    }
                }

                dailyWeatherModelList.add(tempDailyWeatherModel);
            }

            // Both lists are delivered only after every day has parsed, so a failure midway yields
            // no partial lists, only onFaild.
            onDataParsed.onDailyForecastParesed(dailyWeatherModelList);
            onDataParsed.onHourlyForecastParesed(currentBaseWeatherModelList);
        } catch (
                JSONException e) {
            e.printStackTrace();
            // onDataParsed is null-checked only on this failure path.
            if (onDataParsed != null) {
                onDataParsed.onFaild();
            }
        }


    }

}
