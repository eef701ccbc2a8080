/*
 * Runs ApiVolleyUtils.loadData for each weather provider against StandInServer and checks the
 * parsed models against values StandInServer computes for the same place and time. Each test goes
 * through load. It builds a fresh ApiVolleyUtils with a callback that records the outcome, pumps
 * the main looper until that callback fires or 30 seconds pass, and notes the epoch-second window
 * around the load. loadAndCheck then asserts the checks every provider shares. setUp sets the
 * device zone and tearDown restores it; the two error tests call failNext or badJsonNext with 100
 * before loading.
 */
package qualelix.weather.forecast.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import qualelix.weather.forecast.AppHost;
import qualelix.weather.forecast.enums.WeatherApiEnum;
import qualelix.weather.forecast.interfaces.IApiCallback;
import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.models.DailyWeatherModel;
import qualelix.weather.forecast.models.LocationModel;
import qualelix.weather.forecast.models.StatusModel;
import qualelix.weather.forecast.models.SunsetModel;
import standin.StandInServer;

/**
 * Each provider through ApiVolleyUtils.loadData against the stand-in server, the values checked
 * against what the server computes; and the error path.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiVolleyUtilsTest {

    /**
     * Both coordinates have two decimals, so rounding them to 0.01 degree, as the accuweather test
     * notes for its location key, leaves them unchanged.
     */
    private static final double LAT = 48.14, LON = 11.58;

    /**
     * Captured when the test object is built, before setUp changes the default, so tearDown can
     * put the device's own zone back.
     */
    private final TimeZone mTimeZone = TimeZone.getDefault();

    /**
     * Set by the callback to "done" or "failed". It stays null until the load finishes, which is
     * what the wait loop in load polls.
     */
    private String mOutcome;

    /**
     * Epoch seconds just before loadData and just after the outcome arrives. Time-dependent
     * expected values are taken at both ends, since the server may have computed them at any
     * second in between.
     */
    private long mStart, mEnd;

    @Before
    public void setUp() {
        AppHost.newInstall();
        StandInServer.startAsProxy();
        // A device in the place's zone: the providers' times must not shift with it.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    }

    @After
    public void tearDown() {
        StandInServer.failNext(0);
        StandInServer.badJsonNext(0);
        TimeZone.setDefault(mTimeZone);
    }

    /**
     * Callers read the models and status from the returned object after release has already been
     * called on it.
     */
    private ApiVolleyUtils load(WeatherApiEnum api) throws InterruptedException {
        // Cleared so an outcome left from an earlier load cannot end this load's wait at once.
        mOutcome = null;
        ApiVolleyUtils utils = new ApiVolleyUtils(RuntimeEnvironment.getApplication(), new IApiCallback() {
            @Override
            public void loadingDone() {
                mOutcome = "done";
            }

            @Override
            public void loadingFaild() {
                mOutcome = "failed";
            }
        });
        mStart = System.currentTimeMillis() / 1000;
        // The provider is passed as its ordinal, so reordering the constants of WeatherApiEnum
        // changes which provider each test drives.
        utils.loadData(new LocationModel(LON, LAT), true, true, true, api.ordinal());
        // Volley works on its own threads and delivers on the main looper.
        for (long end = System.currentTimeMillis() + 30000; mOutcome == null && System.currentTimeMillis() < end; ) {
            // Each idle runs the main-thread messages queued so far, including the delivered
            // response, and the 10 ms sleep gives the network threads time. If 30 s pass with no
            // callback, mOutcome stays null and the caller's assertEquals on the outcome fails.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        mEnd = System.currentTimeMillis() / 1000;
        utils.release();
        return utils;
    }

    /**
     * tempDelta is each provider's tolerance for the temperature, e.g. 0.02 for AccuWeather, whose
     * location key rounds the coordinates.
     */
    private ApiVolleyUtils loadAndCheck(WeatherApiEnum api, double tempDelta) throws InterruptedException {
        ApiVolleyUtils utils = load(api);
        assertEquals("done", mOutcome);
        assertEquals(StatusModel.StatusEnum.DONE, utils.getStatus());

        // The first hourly entry is compared with the server's temperature at that entry's own
        // time, not the load time. Its time must also be later than three hours before the load
        // began: a load started at 12:00:00 accepts an entry dated 09:00:01 but not 09:00:00.
        CurrentBaseWeatherModel hour = utils.getCurrentBaseWeatherModelList().get(0);
        assertEquals(StandInServer.tempC(LAT, LON, hour.getDateMillis() / 1000), hour.getTemp(), tempDelta);
        assertTrue(hour.getDateMillis() / 1000 > mStart - 3 * 3600);
        DailyWeatherModel day = utils.getDailyWeatherModelList().get(0);
        // getMinMaxTemp is called on the enum constant, so each provider picks which day fields
        // give the minimum and maximum; only their order is checked here.
        double[] minMax = api.getMinMaxTemp(day);
        assertTrue(minMax[0] <= minMax[1]);

        SunsetModel sunset = utils.getSunsetModel();
        assertTrue(sunset.getSunrise() < sunset.getSolarNoon() && sunset.getSolarNoon() < sunset.getSunset());
        // The day length must equal sunset minus sunrise within 1000, so the three sun times and
        // the length must be in one unit.
        assertEquals(sunset.getSunset() - sunset.getSunrise(), sunset.getDayLength(), 1000);
        // The air quality index may have been computed at any second of the load, so the rounded
        // value must equal the server's value at the start or at the end. The moon phase below is
        // checked the same way.
        assertTrue(Arrays.asList(StandInServer.aqi(LAT, LON, mStart), StandInServer.aqi(LAT, LON, mEnd))
                .contains(Math.round(utils.getAirPollutionModel().getValue())));
        assertNotNull(utils.getAirPollutionModel().getName());
        assertTrue(Arrays.asList(StandInServer.moonPhase(mStart), StandInServer.moonPhase(mEnd))
                .contains(utils.getMoonPhasesModel().getPhase()));
        assertNotNull(utils.getUvIndexModel());
        return utils;
    }

    @Test
    public void accuweather() throws InterruptedException {
        // The location key holds the coordinates to 0.01 degree.
        ApiVolleyUtils utils = loadAndCheck(WeatherApiEnum.ACCUWEATHER, 0.02);
        assertTrue(utils.getLocationApiId() > 0);
        assertNotNull(utils.getLocalTimeModel());
        assertNotNull(ApiVolleyUtils.getLocationApiName());
    }

    @Test
    public void openWeatherMap() throws InterruptedException {
        ApiVolleyUtils utils = loadAndCheck(WeatherApiEnum.OPENWEATHERMAP, 0.01);
        assertEquals(10, utils.getDailyWeatherModelList().size());
        assertNotNull(ApiVolleyUtils.getLocationApiName());
    }

    @Test
    public void apixu() throws InterruptedException {
        ApiVolleyUtils utils = loadAndCheck(WeatherApiEnum.APIXU, 0.01);
        assertEquals(10, utils.getDailyWeatherModelList().size());
        // Apixu gives km/h; the app keeps m/s.
        CurrentBaseWeatherModel hour = utils.getCurrentBaseWeatherModelList().get(0);
        assertEquals(StandInServer.windMs(LAT, LON, hour.getDateMillis() / 1000), hour.getWindSpeed(), 0.01);
        // The offset is read in milliseconds and divided by 3600000 with zero tolerance, so it
        // must be exactly one hour.
        assertEquals(1.0, utils.getLocalTimeModel().getGmtOffset() / 3600000.0, 0);
    }

    @Test
    public void darkSky() throws InterruptedException {
        ApiVolleyUtils utils = loadAndCheck(WeatherApiEnum.DARK_SKY, 0.01);
        assertEquals(169, utils.getCurrentBaseWeatherModelList().size());
    }

    @Test
    public void accuweatherDayKeepsItsSnowChance() throws Exception {
        // The day's rain probability is 0 while its precipitation probability is 80, so the two
        // fields can be told apart.
        JSONObject day = new JSONObject().put("EpochDate", 1765965600L)
                .put("Temperature", new JSONObject().put("Maximum", new JSONObject().put("Value", 1)).put("Minimum", new JSONObject().put("Value", -3)))
                .put("Day", new JSONObject().put("LongPhrase", "Snow").put("CloudCover", 90).put("PrecipitationProbability", 80).put("RainProbability", 0));
        // The parsed model must report 80, the precipitation probability, not the rain-only 0.
        assertEquals(80, ParserAccuweatherUtils.parseForecastWeatherData(new JSONObject().put("DailyForecasts", new JSONArray().put(day))).get(0).getPrecipProbability());
    }

    @Test
    public void serverErrorFailsTheLoad() throws InterruptedException {
        // Arms StandInServer with 100 before loading; the load must then end through loadingFaild
        // and leave the status ERROR.
        StandInServer.failNext(100);
        ApiVolleyUtils utils = load(WeatherApiEnum.OPENWEATHERMAP);
        assertEquals("failed", mOutcome);
        assertEquals(StatusModel.StatusEnum.ERROR, utils.getStatus());
    }

    @Test
    public void badJsonFailsTheLoad() throws InterruptedException {
        // Same check as serverErrorFailsTheLoad, but with badJsonNext and the AccuWeather
        // provider: a response that fails to parse must also end in loadingFaild and ERROR.
        StandInServer.badJsonNext(100);
        ApiVolleyUtils utils = load(WeatherApiEnum.ACCUWEATHER);
        assertEquals("failed", mOutcome);
        assertEquals(StatusModel.StatusEnum.ERROR, utils.getStatus());
    }
}
