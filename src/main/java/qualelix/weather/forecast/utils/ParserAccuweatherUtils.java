package qualelix.weather.forecast.utils;

import java.util.ArrayList;
import java.util.List;

import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.models.DailyWeatherModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns AccuWeather JSON into the app's models. Values that carry a UnitType are normalised
 * through ConverterUtils.
 */
public class ParserAccuweatherUtils {


    /**
     * Parses the daily forecast. A missing "DailyForecasts" key throws, and an empty array returns
     * null rather than an empty list. Each day requires EpochDate,
     * Temperature.Maximum/Minimum.Value, Day.LongPhrase and Day.CloudCover. If any of these is
     * missing, the whole parse fails and no partial list is returned.
     */
    public static List<DailyWeatherModel> parseForecastWeatherData(JSONObject response) throws JSONException {
        JSONArray dailyForecastsJson = response.getJSONArray("DailyForecasts");
        List<DailyWeatherModel> dailyWeatherModelList = null;

        if (dailyForecastsJson != null && dailyForecastsJson.length() > 0) {
            dailyWeatherModelList = new ArrayList<>();

            for (int i = 0; i < dailyForecastsJson.length(); i++) {
                DailyWeatherModel dailyWeatherModel = new DailyWeatherModel();
                JSONObject dayJsonObject = dailyForecastsJson.getJSONObject(i);
                {
                    long date = TimeUtils.getTimeFromUnixTime(dayJsonObject.getLong("EpochDate"));
                    dailyWeatherModel.setDateMillis(date);

                    JSONObject temp = dayJsonObject.getJSONObject("Temperature");

                    double maxTemp = temp.getJSONObject("Maximum").getDouble("Value");
                    dailyWeatherModel.setMaxTemp(maxTemp);

                    double minTemp = temp.getJSONObject("Minimum").getDouble("Value");
                    dailyWeatherModel.setMinTemp(minTemp);

                    // From here on temp refers to the "Day" block, so every field below is a
                    // daytime value, not a night one.
                    temp = dayJsonObject.getJSONObject("Day");
                    if (temp.has("Icon")) {
                        int icon = temp.getInt("Icon");
                        dailyWeatherModel.setWeatherId(icon);
                    }

                    String longPhrase = temp.getString("LongPhrase");
                    dailyWeatherModel.setDescription(longPhrase);

                    if (temp.has("PrecipitationProbability")) {
                        dailyWeatherModel.setPrecipProbability(temp.getInt("PrecipitationProbability"));
                    }

                    // Once Speed.Value is present, Direction.Degrees is read without a check. A
                    // speed without a direction therefore aborts the whole parse.
                    if (temp.has("Wind") &&
                            temp.getJSONObject("Wind").has("Speed") &&
                            temp.getJSONObject("Wind").getJSONObject("Speed").has("Value")) {

                        JSONObject innerJsonObject = temp.getJSONObject("Wind").getJSONObject("Speed");

                        // UnitType tells the converter which unit Value is in, so the stored speed
                        // is in the default unit whatever unit the response used.
                        int unitType = innerJsonObject.getInt("UnitType");
                        double windSpeed = ConverterUtils.accuweatherToDefaultSpeed(innerJsonObject.getDouble("Value"), unitType);
                        dailyWeatherModel.setWindSpeed(windSpeed);

                        innerJsonObject = temp.getJSONObject("Wind").getJSONObject("Direction");
                        double windDegree = innerJsonObject.getDouble("Degrees");
                        dailyWeatherModel.setWindDegree(windDegree);

                    }

                    // Rain is optional. When it is absent, rain volume keeps the model's default.
                    if (temp.has("Rain") && temp.getJSONObject("Rain").has("Value")) {

                        JSONObject innerJsonObject = temp.getJSONObject("Rain");
                        int unitType = innerJsonObject.getInt("UnitType");
                        double rainVolume = ConverterUtils.accuweatherToDefaultLength(innerJsonObject.getDouble("Value"), unitType);
                        dailyWeatherModel.setRainVolume(rainVolume);

                    }

                    dailyWeatherModel.setClouds(temp.getInt("CloudCover"));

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
     * Parses hourly entries from a top-level array. A null or empty array returns null.
     * EpochDateTime, WeatherIcon, IconPhrase and IsDaylight are required. Every other field is
     * optional and keeps the model's default when absent.
     */
    public static List<CurrentBaseWeatherModel> parseForecastDetailWeatherData(JSONArray response) throws JSONException {
        List<CurrentBaseWeatherModel> hourlyWeatherModelList = null;

        if (response != null && response.length() > 0) {
            hourlyWeatherModelList = new ArrayList<>();

            for (int i = 0; i < response.length(); i++) {
                CurrentBaseWeatherModel weatherModel = new CurrentBaseWeatherModel();

                JSONObject hourJsonObject = response.getJSONObject(i);
                long date = TimeUtils.getTimeFromUnixTime(hourJsonObject.getLong("EpochDateTime"));
                weatherModel.setDateMillis(date);

                int icon = hourJsonObject.getInt("WeatherIcon");
                weatherModel.setWeatherId(icon);

                String iconPhrase = hourJsonObject.getString("IconPhrase");
                weatherModel.setDescription(iconPhrase);

                weatherModel.setIsDaylight(hourJsonObject.getBoolean("IsDaylight"));

                if (hourJsonObject.has("Temperature") && hourJsonObject.getJSONObject("Temperature").has("Value")) {
                    JSONObject temp = hourJsonObject.getJSONObject("Temperature");
                    double temperature = temp.getDouble("Value");
                    weatherModel.setTemp(temperature);
                }

                if(hourJsonObject.has("RealFeelTemperature") && hourJsonObject.getJSONObject("RealFeelTemperature").has("Value")) {
                    weatherModel.setFeelTemp(hourJsonObject.getJSONObject("RealFeelTemperature").getDouble("Value"));
                }

                if(hourJsonObject.has("RelativeHumidity")) {
                    int humidity = hourJsonObject.getInt("RelativeHumidity");
                    weatherModel.setHumidity(humidity);
                }

                // Visibility is converted with the same length converter as rain and snow.
                if (hourJsonObject.has("Visibility") && hourJsonObject.getJSONObject("Visibility").has("Value")) {
                    JSONObject temp = hourJsonObject.getJSONObject("Visibility");
                    int unitType = temp.getInt("UnitType");
                    double visibility = ConverterUtils.accuweatherToDefaultLength(temp.getDouble("Value"), unitType);
                    weatherModel.setVisibility(visibility);

                }

                if (hourJsonObject.has("PrecipitationProbability")) {
                    weatherModel.setPrecipProbability(hourJsonObject.getInt("PrecipitationProbability"));
                }

                // Unlike the daily parser, rain and precipitation probabilities are stored
                // separately and not merged.
                if (hourJsonObject.has("RainProbability")) {
                    weatherModel.setRainProbability(hourJsonObject.getInt("RainProbability"));
                }

                if(hourJsonObject.has("DewPoint") && hourJsonObject.getJSONObject("DewPoint").has("Value")) {
                    weatherModel.setDewPoint(hourJsonObject.getJSONObject("DewPoint").getDouble("Value"));
                }

                if(hourJsonObject.has("UVIndex")) {
                    weatherModel.setUvIndex((float)hourJsonObject.getDouble("UVIndex"));
                }

                if (hourJsonObject.has("Wind") &&
                        hourJsonObject.getJSONObject("Wind").has("Speed") &&
                        hourJsonObject.getJSONObject("Wind").getJSONObject("Speed").has("Value")) {

                    JSONObject innerJsonObject = hourJsonObject.getJSONObject("Wind").getJSONObject("Speed");

                    int unitType = innerJsonObject.getInt("UnitType");
                    double windSpeed = ConverterUtils.accuweatherToDefaultSpeed(innerJsonObject.getDouble("Value"), unitType);
                    weatherModel.setWindSpeed(windSpeed);

                    // Same rule as the daily wind: a Speed.Value without Direction.Degrees fails
                    // the parse.
                    innerJsonObject = hourJsonObject.getJSONObject("Wind").getJSONObject("Direction");
                    double windDegree = innerJsonObject.getDouble("Degrees");
                    weatherModel.setWindDegree(windDegree);

                }

                if (hourJsonObject.has("Rain") && hourJsonObject.getJSONObject("Rain").has("Value")) {

                    JSONObject innerJsonObject = hourJsonObject.getJSONObject("Rain");
                    int unitType = innerJsonObject.getInt("UnitType");
                    double rainVolume = ConverterUtils.accuweatherToDefaultLength(innerJsonObject.getDouble("Value"), unitType);
                    weatherModel.setRainVolume(rainVolume);

                }

                if (hourJsonObject.has("Snow") && hourJsonObject.getJSONObject("Snow").has("Value")) {

                    JSONObject innerJsonObject = hourJsonObject.getJSONObject("Snow");
                    int unitType = innerJsonObject.getInt("UnitType");
                    double snowVolume = ConverterUtils.accuweatherToDefaultLength(innerJsonObject.getDouble("Value"), unitType);
                    weatherModel.setSnowVolume(snowVolume);

                }

                if (hourJsonObject.has("CloudCover")) {
                    int clouds = hourJsonObject.getInt("CloudCover");
                    weatherModel.setClouds(clouds);
                }

                hourlyWeatherModelList.add(weatherModel);
            }

        }
        return hourlyWeatherModelList;
    }

}
