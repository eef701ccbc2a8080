/*
 * Converts AccuWeather JSON into the app's models: a daily-forecast object into DailyWeatherModel
 * entries and an hourly array into CurrentBaseWeatherModel entries. Both methods return null
 * rather than an empty list when there is nothing to parse, and they throw JSONException when a
 * field they read without a has() check is missing, which discards the whole list. Optional fields
 * are read only when present, so the model keeps its defaults otherwise. Epoch seconds go through
 * TimeUtils, and speeds and lengths are normalized by ConverterUtils using the UnitType that the
 * payload sends with each value.
 */
package qualelix.weather.forecast.utils;

import java.util.ArrayList;
import java.util.List;

import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.models.DailyWeatherModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserAccuweatherUtils {


    /**
     * The fields EpochDate, Temperature.Maximum.Value, Temperature.Minimum.Value, Day.LongPhrase
     * and Day.CloudCover are required for every day. All other fields are optional.
     */
    public static List<DailyWeatherModel> parseForecastWeatherData(JSONObject response) throws JSONException {
        JSONArray dailyForecastsJson = response.getJSONArray("DailyForecasts");
        // Stays null when DailyForecasts has no entries, so callers must check for null and not
        // only for an empty list.
        List<DailyWeatherModel> dailyWeatherModelList = null;

        if (dailyForecastsJson != null && dailyForecastsJson.length() > 0) {
            dailyWeatherModelList = new ArrayList<>();

            for (int i = 0; i < dailyForecastsJson.length(); i++) {
                DailyWeatherModel dailyWeatherModel = new DailyWeatherModel();
                JSONObject dayJsonObject = dailyForecastsJson.getJSONObject(i);
                {
                    // EpochDate is in seconds and is converted to the millisecond time the model
                    // stores.
                    dailyWeatherModel.setDateMillis(TimeUtils.getTimeFromUnixTime(dayJsonObject.getLong("EpochDate")));

                    JSONObject temp = dayJsonObject.getJSONObject("Temperature");

                    dailyWeatherModel.setMaxTemp(temp.getJSONObject("Maximum").getDouble("Value"));

                    dailyWeatherModel.setMinTemp(temp.getJSONObject("Minimum").getDouble("Value"));

                    // temp is reused to point at the "Day" block, so the icon, description, wind,
                    // rain, clouds and probabilities below come from the daytime part of the
                    // forecast only.
                    temp = dayJsonObject.getJSONObject("Day");
                    if (temp.has("Icon")) {
                        dailyWeatherModel.setWeatherId(temp.getInt("Icon"));
                    }

                    dailyWeatherModel.setDescription(temp.getString("LongPhrase"));

                    if (temp.has("PrecipitationProbability")) {
                        dailyWeatherModel.setPrecipProbability(temp.getInt("PrecipitationProbability"));
                    }

                    // The guard checks only the Speed.Value path. Direction.Degrees is read
                    // without a check, so it is required whenever a wind speed is present.
                    if (temp.has("Wind") &&
                            temp.getJSONObject("Wind").has("Speed") &&
                            temp.getJSONObject("Wind").getJSONObject("Speed").has("Value")) {

                        JSONObject innerJsonObject = temp.getJSONObject("Wind").getJSONObject("Speed");

                        // UnitType tells the converter which unit Value is in, so the stored speed
                        // has the same unit whatever unit the payload used.
                        int unitType = innerJsonObject.getInt("UnitType");
                        dailyWeatherModel.setWindSpeed(ConverterUtils.accuweatherToDefaultSpeed(innerJsonObject.getDouble("Value"), unitType));

                        innerJsonObject = temp.getJSONObject("Wind").getJSONObject("Direction");
                        dailyWeatherModel.setWindDegree(innerJsonObject.getDouble("Degrees"));

                    }

                    if (temp.has("Rain") && temp.getJSONObject("Rain").has("Value")) {

                        JSONObject innerJsonObject = temp.getJSONObject("Rain");
                        int unitType = innerJsonObject.getInt("UnitType");
                        dailyWeatherModel.setRainVolume(ConverterUtils.accuweatherToDefaultLength(innerJsonObject.getDouble("Value"), unitType));

                    }

                    // CloudCover is read without a has() check, so a day without it aborts the
                    // whole parse.
                    dailyWeatherModel.setClouds(temp.getInt("CloudCover"));

                    // The precipitation probability ends up as the larger of the two values. For
                    // example, PrecipitationProbability 40 and RainProbability 55 store 55. When
                    // only RainProbability is present, it is compared with the model's default
                    // value.
                    if (temp.has("RainProbability")) {
                        int rainProbability = temp.getInt("RainProbability");
                        if (dailyWeatherModel.getPrecipProbability() < rainProbability) {
                            dailyWeatherModel.setPrecipProbability(rainProbability);
                        }
                    }

                    dailyWeatherModelList.add(dailyWeatherModel);
                }
            }
        }

        return dailyWeatherModelList;
    }


    /**
     * Each hourly entry requires EpochDateTime, WeatherIcon, IconPhrase and IsDaylight; every
     * other field is optional. A null or empty array returns null.
     */
    public static List<CurrentBaseWeatherModel> parseForecastDetailWeatherData(JSONArray response) throws JSONException {
        List<CurrentBaseWeatherModel> hourlyWeatherModelList = null;

        if (response != null && response.length() > 0) {
            hourlyWeatherModelList = new ArrayList<>();

            for (int i = 0; i < response.length(); i++) {
                CurrentBaseWeatherModel weatherModel = new CurrentBaseWeatherModel();

                JSONObject hourJsonObject = response.getJSONObject(i);
                // The hourly timestamp uses the EpochDateTime key, unlike EpochDate in the daily
                // data, and is converted from seconds in the same way.
                weatherModel.setDateMillis(TimeUtils.getTimeFromUnixTime(hourJsonObject.getLong("EpochDateTime")));

                weatherModel.setWeatherId(hourJsonObject.getInt("WeatherIcon"));

                weatherModel.setDescription(hourJsonObject.getString("IconPhrase"));

                weatherModel.setIsDaylight(hourJsonObject.getBoolean("IsDaylight"));

                if (hourJsonObject.has("Temperature") && hourJsonObject.getJSONObject("Temperature").has("Value")) {
                    weatherModel.setTemp(hourJsonObject.getJSONObject("Temperature").getDouble("Value"));
                }

                if(hourJsonObject.has("RealFeelTemperature") && hourJsonObject.getJSONObject("RealFeelTemperature").has("Value")) {
                    weatherModel.setFeelTemp(hourJsonObject.getJSONObject("RealFeelTemperature").getDouble("Value"));
                }

                if(hourJsonObject.has("RelativeHumidity")) {
                    weatherModel.setHumidity(hourJsonObject.getInt("RelativeHumidity"));
                }

                // Visibility is a length with its own UnitType and goes through the same length
                // converter as rain and snow.
                if (hourJsonObject.has("Visibility") && hourJsonObject.getJSONObject("Visibility").has("Value")) {
                    JSONObject temp = hourJsonObject.getJSONObject("Visibility");
                    int unitType = temp.getInt("UnitType");
                    weatherModel.setVisibility(ConverterUtils.accuweatherToDefaultLength(temp.getDouble("Value"), unitType));

                }

                if (hourJsonObject.has("PrecipitationProbability")) {
                    weatherModel.setPrecipProbability(hourJsonObject.getInt("PrecipitationProbability"));
                }

                if (hourJsonObject.has("RainProbability")) {
                    // Unlike the daily parser, rain probability is stored in its own field here
                    // and is not merged into the precipitation probability.
                    weatherModel.setRainProbability(hourJsonObject.getInt("RainProbability"));
                }

                if(hourJsonObject.has("DewPoint") && hourJsonObject.getJSONObject("DewPoint").has("Value")) {
                    weatherModel.setDewPoint(hourJsonObject.getJSONObject("DewPoint").getDouble("Value"));
                }

                if(hourJsonObject.has("UVIndex")) {
                    // UVIndex is read as a double and narrowed to float to match the model setter.
                    weatherModel.setUvIndex((float)hourJsonObject.getDouble("UVIndex"));
                }

                if (hourJsonObject.has("Wind") &&
                        hourJsonObject.getJSONObject("Wind").has("Speed") &&
                        hourJsonObject.getJSONObject("Wind").getJSONObject("Speed").has("Value")) {

                    JSONObject innerJsonObject = hourJsonObject.getJSONObject("Wind").getJSONObject("Speed");

                    int unitType = innerJsonObject.getInt("UnitType");
                    weatherModel.setWindSpeed(ConverterUtils.accuweatherToDefaultSpeed(innerJsonObject.getDouble("Value"), unitType));

                    // As in the daily parser, Direction is read without a check once a wind speed
                    // exists.
                    innerJsonObject = hourJsonObject.getJSONObject("Wind").getJSONObject("Direction");
                    weatherModel.setWindDegree(innerJsonObject.getDouble("Degrees"));

                }

                if (hourJsonObject.has("Rain") && hourJsonObject.getJSONObject("Rain").has("Value")) {

                    JSONObject innerJsonObject = hourJsonObject.getJSONObject("Rain");
                    int unitType = innerJsonObject.getInt("UnitType");
                    weatherModel.setRainVolume(ConverterUtils.accuweatherToDefaultLength(innerJsonObject.getDouble("Value"), unitType));

                }

                // Snow is converted separately from rain, and both are optional, so an hour can
                // carry either, both or neither.
                if (hourJsonObject.has("Snow") && hourJsonObject.getJSONObject("Snow").has("Value")) {

                    JSONObject innerJsonObject = hourJsonObject.getJSONObject("Snow");
                    int unitType = innerJsonObject.getInt("UnitType");
                    weatherModel.setSnowVolume(ConverterUtils.accuweatherToDefaultLength(innerJsonObject.getDouble("Value"), unitType));

                }

                if (hourJsonObject.has("CloudCover")) {
                    weatherModel.setClouds(hourJsonObject.getInt("CloudCover"));
                }

                hourlyWeatherModelList.add(weatherModel);
            }

        }
        return hourlyWeatherModelList;
    }

}
