/*
 * Stand-in for the web services the app calls, which can't be reached here: the weather providers
 * OpenWeatherMap (daily and 3-hourly forecasts, UV index, map tiles), Apixu, Dark Sky and
 * AccuWeather (location key, hourly and daily forecasts), sunrise-sunset.org, the WAQI air quality
 * feed, the farmsense moon phases, and the downloadable header icon sets with their images.
 *
 * It listens on 127.0.0.1 as the JVM's HTTP and HTTPS proxy and answers by host and path, in each
 * service's JSON shape. Every answer is computed from the request: the coordinates, the current
 * date and hour, the units, language and counts asked for. HTTPS is answered through CONNECT with
 * the key that keytool makes (the build does it; the server does it too when the file is missing).
 * JDK only: it runs beside Robolectric in the same JVM and touches no Android class.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class StandInServer {

    /** The https hosts the app calls; the key's certificate names them all. */
    static final String[] TLS_HOSTS = {"api.darksky.net", "api.sunrise-sunset.org", "api.waqi.info"};
    static final String HEADER_HOST = "static.weather-header-icons.net";
    private static final String PASSWORD = "standin";

    private static final AtomicInteger FAIL = new AtomicInteger(), BAD_JSON = new AtomicInteger();
    private static SSLContext sTls;

    // Conditions, in the order of the app's WeatherConditionEnum.
    static final int CLEAR = 0, FEW = 1, SCATTERED = 2, BROKEN = 3, SHOWER = 4, RAIN = 5, THUNDER = 6, SNOW = 7, MIST = 8;
    private static final String[][] TEXT = {
            {"Clear", "Partly cloudy", "Mostly cloudy", "Overcast", "Showers", "Light rain", "Thunderstorm", "Snow", "Fog"},
            {"Klar", "Teilweise bew\u00f6lkt", "\u00dcberwiegend bew\u00f6lkt", "Bedeckt", "Schauer", "Leichter Regen", "Gewitter", "Schnee", "Nebel"}};
    private static final String[] OWM_MAIN = {"Clear", "Clouds", "Clouds", "Clouds", "Rain", "Rain", "Thunderstorm", "Snow", "Mist"};
    private static final int[] OWM_ID = {800, 801, 802, 803, 521, 500, 201, 600, 701};
    private static final int[] APIXU_CODE = {1000, 1003, 1006, 1009, 1243, 1183, 1276, 1213, 1135};
    private static final String[] DARK_SKY_ICON = {"clear-", "partly-cloudy-", "cloudy", "cloudy", "rain", "rain", "rain", "snow", "fog"};
    private static final int[] ACCU_DAY = {1, 3, 6, 7, 12, 18, 15, 22, 11}, ACCU_NIGHT = {33, 35, 38, 7, 39, 18, 41, 22, 11};
    private static final String[] MOON_NAMES = {"Wolf Moon", "Snow Moon", "Worm Moon", "Pink Moon", "Flower Moon", "Strawberry Moon",
            "Buck Moon", "Sturgeon Moon", "Harvest Moon", "Hunter's Moon", "Beaver Moon", "Cold Moon"};
    private static final String[] PHASES = {"New Moon", "Waxing Crescent", "1st Quarter", "Waxing Gibbous", "Full Moon",
            "Waning Gibbous", "3rd Quarter", "Waning Crescent", "New Moon"};
    private static final String[] SETS = {"Classic", "Flat", "Rings"};
    private static final int[] PALETTE = {0xffd040, 0xf0d890, 0xb8c0c8, 0x8890a0, 0x4080e0, 0x3060c0, 0x8040b0, 0xe0ecff, 0xc8c8c0};
    private static final String[] SYLLABLES = {"bar", "ven", "lo", "ri", "ka", "mor", "tel", "san", "dor", "fi", "lan", "gra", "nu", "vel", "os", "ma"};
    private static final double SYNODIC = 29.530588853;
    private static final Object SKIP = new Object();

    private StandInServer() {
    }

    // ---- API for the start class and the tests ----

    /**
     * Starts the server once per JVM on a free port (the port is kept in the system property
     * standin.port), points http(s).proxyHost/Port at it and, when no trust store is set yet,
     * javax.net.ssl.trustStore at its key. Returns the port.
     */
    public static int startAsProxy() {
        synchronized (System.getProperties()) {
            String port = System.getProperty("standin.port");
            if (port == null) {
                port = String.valueOf(start(0));
                System.setProperty("standin.port", port);
            }
            for (String scheme : new String[]{"http", "https"}) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", port);
            }
            if (System.getProperty("javax.net.ssl.trustStore") == null) {
                System.setProperty("javax.net.ssl.trustStore", keyFile().getAbsolutePath());
                System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            }
            return Integer.parseInt(port);
        }
    }

    /** The next n requests get an HTTP 500 error; 0 ends it. */
    public static void failNext(int n) {
        control("fail", n);
    }

    /** The next n requests get a 200 answer with malformed JSON; 0 ends it. */
    public static void badJsonNext(int n) {
        control("badjson", n);
    }

    /** Runs the server on its own: java StandInServer.java [port], then e.g. curl -x 127.0.0.1:port. */
    public static void main(String[] args) throws Exception {
        System.out.println("stand-in server on 127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
        Thread.currentThread().join();
    }

    /** Air temperature in degrees Celsius at a place and instant (epoch seconds). */
    public static double tempC(double lat, double lon, long t) {
        double a = Math.abs(lat);
        double season = Math.cos(2 * Math.PI * (dayOfYear(t) - 197) / 365.25) * Math.signum(lat);
        double hour = Math.floorMod(t + Math.round(lon * 240), 86400) / 3600.0;
        return 28 - 0.4 * a + 0.2 * a * season + 4 * Math.cos(2 * Math.PI * (hour - 15) / 24) + 3 * wave(lat, lon, t / 86400.0 / 2.3);
    }

    /** Wind speed in m/s at a place and instant (epoch seconds). */
    public static double windMs(double lat, double lon, long t) {
        return new Wx(lat, lon, t).wind;
    }

    /** The air quality index the WAQI feed gives for a place in the hour of t. */
    public static int aqi(double lat, double lon, long t) {
        return (int) Math.round(pollutants(lat, lon, t)[0]);
    }

    /** Whether the weather at a place in the hour of t is showers or rain. */
    public static boolean rains(double lat, double lon, long t) {
        int cond = new Wx(lat, lon, t).cond;
        return cond == SHOWER || cond == RAIN;
    }

    /** The moon phase name (farmsense's words) at t. */
    public static String moonPhase(long t) {
        return PHASES[(int) (moonAge(t) / SYNODIC * 8 + 0.5)];
    }

    // ---- the weather model ----

    /** A smooth pseudo-random field in [-1, 1]. */
    static double wave(double a, double b, double c) {
        return 0.5 * Math.sin(a * 1.7 + b * 0.9 + c * 0.61) + 0.5 * Math.sin(a * 0.43 - b * 1.3 + c * 0.27 + 1.3);
    }

    static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    static int dayOfYear(long t) {
        return LocalDate.ofEpochDay(Math.floorDiv(t, 86400)).getDayOfYear();
    }

    /** Declination (degrees) and equation of time (minutes) on the day of t. */
    static double[] sunDay(long t) {
        int n = dayOfYear(t);
        double b = 2 * Math.PI * (n - 81) / 364;
        return new double[]{23.44 * Math.sin(2 * Math.PI * (284 + n) / 365), 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b)};
    }

    static double sunElevation(double lat, double lon, long t) {
        double[] s = sunDay(t);
        double hourAngle = Math.toRadians((Math.floorMod(t, 86400) / 60.0 - (720 - 4 * lon - s[1])) / 4);
        double la = Math.toRadians(lat), de = Math.toRadians(s[0]);
        return Math.toDegrees(Math.asin(Math.sin(la) * Math.sin(de) + Math.cos(la) * Math.cos(de) * Math.cos(hourAngle)));
    }

    /** {solar noon, rise, set} in epoch seconds on a UTC date for a zenith angle; NaN when the sun doesn't cross it. */
    static double[] sunTimes(double lat, double lon, long epochDay, double zenith) {
        double[] s = sunDay(epochDay * 86400);
        double noon = epochDay * 86400 + (720 - 4 * lon - s[1]) * 60;
        double la = Math.toRadians(lat), de = Math.toRadians(s[0]);
        double half = Math.toDegrees(Math.acos((Math.cos(Math.toRadians(zenith)) - Math.sin(la) * Math.sin(de)) / (Math.cos(la) * Math.cos(de)))) * 240;
        return new double[]{noon, noon - half, noon + half};
    }

    static double moonAge(long t) {
        double cycles = (t / 86400.0 + 2440587.5 - 2451550.1) / SYNODIC;
        return (cycles - Math.floor(cycles)) * SYNODIC;
    }

    /** {aqi, pm25, pm10, no2, o3, so2, co} for a place in the hour of t. */
    static double[] pollutants(double lat, double lon, long t) {
        double urban = (wave(lat * 3, lon * 3, 0) + 1) / 2;
        double hour = Math.floorMod(Math.floorDiv(t, 3600) + tz(lon), 24);
        double f = 1 + 0.3 * Math.sin(2 * Math.PI * (hour - 8) / 24);
        double pm25 = 4 + 55 * urban * f, pm10 = pm25 * 1.6, no2 = 5 + 40 * urban * f, o3 = 20 + 30 * (1 - urban);
        return new double[]{Math.max(Math.max(pm25 * 1.8, pm10 * 0.9), Math.max(o3, no2)), pm25, pm10, no2, o3, 1 + 8 * urban, 0.2 + 2 * urban};
    }

    /** The weather at one place and instant; every service's answer is made from these values. */
    static final class Wx {
        final double temp, pressure, wind, windDeg, precip, dew, feels, uv, vis;
        final int clouds, humidity, cond, precipProb;
        final boolean day;

        Wx(double lat, double lon, long t) {
            double d = t / 86400.0;
            temp = tempC(lat, lon, t);
            clouds = (int) clamp(50 + 60 * wave(lat * 1.3 + 7, lon * 0.7, d * 1.9), 0, 100);
            precip = clouds > 75 ? (clouds - 75) / 8.0 : 0;
            wind = 1.5 + 5 * Math.abs(wave(lat + 11, lon * 1.1, d * 1.3));
            windDeg = Math.round((wave(lat, lon + 5, d * 0.5) + 1) * 180);
            pressure = 1013 + 12 * wave(lat * 0.5, lon * 0.5 + 3, d * 0.8) - precip * 2;
            humidity = (int) clamp(35 + clouds * 0.55 + precip * 5, 0, 100);
            dew = temp - (100 - humidity) / 5.0;
            feels = temp < 10 ? temp - wind * 0.7 : temp + Math.max(0, humidity - 60) * 0.05;
            double sun = sunElevation(lat, lon, t);
            day = sun > -0.833;
            uv = Math.max(0, Math.sin(Math.toRadians(sun))) * 11 * (1 - clouds / 140.0);
            cond = precip > 0 ? (temp <= 0 ? SNOW : precip > 2.5 ? THUNDER : precip > 1.5 ? SHOWER : RAIN)
                    : clouds >= 55 && clouds < 60 && wind < 3 ? MIST
                    : clouds < 20 ? CLEAR : clouds < 45 ? FEW : clouds < 65 ? SCATTERED : BROKEN;
            vis = cond == MIST ? 0.8 : 16 - precip * 3 - clouds * 0.03;
            precipProb = precip > 0 ? (int) Math.min(100, 60 + precip * 15) : Math.max(0, clouds - 60) * 2;
        }
    }

    /** One local calendar day: its 24 hours and their totals. */
    static final class Day {
        final long epochDay, start, stamp;
        final Wx[] hours = new Wx[24];
        final Wx noon;
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, precip, dayPrecip, clouds, humidity, wind, uv, sunrise, sunset;

        Day(double lat, double lon, long epochDay, int tz) {
            this.epochDay = epochDay;
            start = epochDay * 86400 - tz * 3600L;
            // Noon UTC of the date: it falls on the same date in any device time zone.
            stamp = epochDay * 86400 + 43200;
            for (int h = 0; h < 24; h++) {
                Wx w = hours[h] = new Wx(lat, lon, start + h * 3600L);
                min = Math.min(min, w.temp);
                max = Math.max(max, w.temp);
                precip += w.precip;
                dayPrecip += h >= 6 && h < 18 ? w.precip : 0;
                clouds += w.clouds / 24.0;
                humidity += w.humidity / 24.0;
                wind = Math.max(wind, w.wind);
                uv = Math.max(uv, w.uv);
            }
            noon = hours[13];
            double[] sun = sunTimes(lat, lon, epochDay, 90.833);
            sunrise = Double.isNaN(sun[1]) ? 0 : sun[1];
            sunset = Double.isNaN(sun[2]) ? 0 : sun[2];
        }
    }

    /**
     * The offset is the longitude divided by 15 and rounded, with no daylight saving, whereas the
     * real services use the place's actual time zone. For example, longitude 13.4 gives 0.89,
     * which rounds to 1, so the place is answered as UTC+1 all year.
     */
    static int tz(double lon) {
        return (int) Math.round(lon / 15);
    }

    static String tzName(int tz) {
        return tz == 0 ? "Etc/GMT" : "Etc/GMT" + (tz > 0 ? "-" : "+") + Math.abs(tz);
    }

    static long today(long now, int tz) {
        return Math.floorDiv(now + tz * 3600L, 86400);
    }

    static long cell(double lat, double lon) {
        return Math.round((lat + 90) * 10) * 3601 + Math.round((lon + 180) * 10);
    }

    /** A place name made from the coordinates (a 0.1 degree cell). */
    static String placeName(double lat, double lon) {
        long c = cell(lat, lon) * 2654435761L;
        String n = SYLLABLES[(int) (c >>> 8 & 15)] + SYLLABLES[(int) (c >>> 12 & 15)] + SYLLABLES[(int) (c >>> 16 & 15)];
        return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }

    /**
     * The two letters come from hashing the cell, so they need not be the code of the country that
     * holds the coordinates.
     */
    static String country(double lat, double lon) {
        long c = cell(lat, lon) * 40503L;
        return "" + (char) ('A' + (c >>> 3) % 26) + (char) ('A' + (c >>> 9) % 26);
    }

    static String text(int cond, String lang) {
        return TEXT[lang != null && lang.toLowerCase(Locale.ROOT).startsWith("de") ? 1 : 0][cond];
    }

    static String time(long t, int tz, String pattern) {
        return OffsetDateTime.ofInstant(Instant.ofEpochSecond(t), ZoneOffset.ofHours(tz)).format(DateTimeFormatter.ofPattern(pattern, Locale.US));
    }

    static double f(double c) {
        return c * 1.8 + 32;
    }

    // ---- the services ----

    private static Reply route(String host, String path, Map<String, String> p) {
        long now = System.currentTimeMillis() / 1000;
        try {
            switch (host) {
                case "api.openweathermap.org":
                    return openWeather(path, p, now);
                case "tile.openweathermap.org":
                    return tile(path, p, now);
                case "api.apixu.com":
                    return apixu(path, p, now);
                case "api.darksky.net":
                    return darkSky(path, p, now);
                case "dataservice.accuweather.com":
                    return accuWeather(path, p, now);
                case "api.sunrise-sunset.org":
                    return sunriseSunset(path, p, now);
                case "api.waqi.info":
                    return waqi(path, p, now);
                case "api.farmsense.net":
                    return moonPhases(path, p, now);
                case HEADER_HOST:
                    return headerSets(path);
                case "127.0.0.1":
                case "localhost":
                    return control(path, p);
                default:
                    return new Reply(404, "text/plain", ("Unknown host " + host).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            // A missing or malformed parameter, in the service's own error shape.
            String m = String.valueOf(e.getMessage());
            switch (host) {
                case "api.openweathermap.org":
                case "tile.openweathermap.org":
                    return json(400, obj("cod", "400", "message", m));
                case "api.apixu.com":
                    return json(400, obj("error", obj("code", 1006, "message", "No location found matching parameter 'q'")));
                case "api.darksky.net":
                    return json(400, obj("code", 400, "error", "The given location is invalid."));
                case "dataservice.accuweather.com":
                    return json(400, obj("Code", "400", "Message", m));
                case "api.sunrise-sunset.org":
                    return json(400, obj("results", "", "status", "INVALID_REQUEST"));
                case "api.waqi.info":
                    return json(200, obj("status", "error", "data", m));
                case "api.farmsense.net":
                    return json(400, arr(obj("Error", 1, "ErrorMsg", m)));
                default:
                    return new Reply(400, "text/plain", m.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static Reply control(String path, Map<String, String> p) {
        int n = Integer.parseInt(need(p, "n"));
        if (path.equals("/standin/fail")) {
            FAIL.set(n);
        } else if (path.equals("/standin/badjson")) {
            BAD_JSON.set(n);
        } else {
            return json(404, obj("error", "unknown control " + path));
        }
        return json(200, obj("ok", true));
    }

    private static Reply openWeather(String path, Map<String, String> p, long now) {
        // Any non-empty appid is accepted here, whereas the real service rejects keys it does not
        // know. The same holds for the key checks of the other services below.
        if (p.getOrDefault("appid", "").isEmpty()) {
            return json(401, obj("cod", 401, "message", "Invalid API key. Please see http://openweathermap.org/faq#error401 for more info."));
        }
        if (path.startsWith("/v3/uvi/") && path.endsWith("/current.json")) {
            String[] c = path.substring(8, path.length() - 13).split(",");
            double lat = lat(c[0]), lon = lon(c[1]);
            return json(200, obj("time", time(now - now % 3600, 0, "yyyy-MM-dd'T'HH:mm:ss'Z'"),
                    "location", obj("latitude", lat, "longitude", lon), "data", new Wx(lat, lon, now).uv));
        }
        double lat = lat(need(p, "lat")), lon = lon(need(p, "lon"));
        String units = p.getOrDefault("units", "standard"), lang = p.get("lang");
        int tz = tz(lon);
        List<Object> list = new ArrayList<>();
        if (path.equals("/data/2.5/forecast")) {
            int cnt = count(p, "cnt", 40, 40);
            for (int i = 0; i < cnt; i++) {
                long t = now - now % 10800 + i * 10800L;
                Wx w = new Wx(lat, lon, t);
                list.add(obj("dt", t,
                        "main", obj("temp", owmTemp(w.temp, units), "feels_like", owmTemp(w.feels, units),
                                "temp_min", owmTemp(w.temp - 0.5, units), "temp_max", owmTemp(w.temp + 0.5, units),
                                "pressure", w.pressure, "sea_level", w.pressure, "grnd_level", w.pressure - 5, "humidity", w.humidity, "temp_kf", 0),
                        "weather", arr(owmWeather(w.cond, w.day, lang)), "clouds", obj("all", w.clouds),
                        "wind", obj("speed", owmSpeed(w.wind, units), "deg", w.windDeg),
                        "visibility", (int) Math.min(10000, w.vis * 1000), "pop", w.precipProb / 100.0,
                        w.cond == SNOW ? "snow" : "rain", w.precip > 0 ? obj("3h", w.precip * 3) : SKIP,
                        "sys", obj("pod", w.day ? "d" : "n"), "dt_txt", time(t, 0, "yyyy-MM-dd HH:mm:ss")));
            }
        } else if (path.equals("/data/2.5/forecast/daily")) {
            int cnt = count(p, "cnt", 7, 16);
            for (int i = 0; i < cnt; i++) {
                Day d = new Day(lat, lon, today(now, tz) + i, tz);
                list.add(obj("dt", d.stamp, "sunrise", (long) d.sunrise, "sunset", (long) d.sunset,
                        "temp", obj("day", owmTemp(d.noon.temp, units), "min", owmTemp(d.min, units), "max", owmTemp(d.max, units),
                                "night", owmTemp(d.hours[3].temp, units), "eve", owmTemp(d.hours[18].temp, units), "morn", owmTemp(d.hours[9].temp, units)),
                        "pressure", d.noon.pressure, "humidity", (int) Math.round(d.humidity),
                        "weather", arr(owmWeather(d.noon.cond, true, lang)), "speed", owmSpeed(d.wind, units), "deg", d.noon.windDeg,
                        "clouds", (int) Math.round(d.clouds), d.noon.cond == SNOW ? "snow" : "rain", d.precip > 0 ? d.precip : SKIP));
            }
        } else {
            return json(404, obj("cod", "404", "message", "Internal error"));
        }
        // The city id is this file's cell number and the population is always 0, unlike the real
        // service's own city ids and figures. The timezone is the longitude-based whole-hour
        // offset in seconds.
        Object city = obj("id", cell(lat, lon), "name", placeName(lat, lon), "coord", obj("lat", lat, "lon", lon),
                "country", country(lat, lon), "population", 0, "timezone", tz * 3600);
        return json(200, obj("city", city, "cod", "200", "message", 0, "cnt", list.size(), "list", arr(list.toArray())));
    }

    private static double owmTemp(double c, String units) {
        return units.equals("metric") ? c : units.equals("imperial") ? f(c) : c + 273.15;
    }

    private static double owmSpeed(double ms, String units) {
        return units.equals("imperial") ? ms * 2.23694 : ms;
    }

    private static Object owmWeather(int cond, boolean day, String lang) {
        return obj("id", OWM_ID[cond], "main", OWM_MAIN[cond], "description", text(cond, lang).toLowerCase(Locale.ROOT),
                "icon", String.format(Locale.ROOT, "%02d%s", new int[]{1, 2, 3, 4, 9, 10, 11, 13, 50}[cond], day ? "d" : "n"));
    }

    private static Reply tile(String path, Map<String, String> p, long now) {
        if (p.getOrDefault("appid", "").isEmpty()) {
            return json(401, obj("cod", 401, "message", "Invalid API key."));
        }
        Matcher m = Pattern.compile("/map/(clouds|precipitation|pressure|wind|temp)/(\\d+)/(\\d+)/(\\d+)\\.png").matcher(path);
        if (!m.matches()) {
            return json(404, obj("cod", "404", "message", "Layer not found"));
        }
        String layer = m.group(1);
        int z = Integer.parseInt(m.group(2)), x = Integer.parseInt(m.group(3)), y = Integer.parseInt(m.group(4));
        if (z > 20 || x >= 1 << z || y >= 1 << z) {
            throw new IllegalArgumentException("Tile out of range");
        }
        int[] argb = new int[256 * 256];
        double n = 1 << z;
        for (int by = 0; by < 16; by++) {
            for (int bx = 0; bx < 16; bx++) {
                double lon = (x + (bx + 0.5) / 16) / n * 360 - 180;
                double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y + (by + 0.5) / 16) / n))));
                Wx w = new Wx(lat, lon, now);
                int c = layer.equals("clouds") ? (int) (w.clouds * 2) << 24 | 0xffffff
                        : layer.equals("precipitation") ? (int) Math.min(255, w.precip * 100) << 24 | 0x3060ff
                        : layer.equals("wind") ? (int) Math.min(255, w.wind * 25) << 24 | 0x9040c0
                        : layer.equals("pressure") ? ramp((w.pressure - 990) / 46) : ramp((w.temp + 30) / 65);
                for (int i = 0; i < 256; i++) {
                    argb[(by * 16 + i / 16) * 256 + bx * 16 + i % 16] = c;
                }
            }
        }
        return new Reply(200, "image/png", png(256, 256, argb));
    }

    /** Blue to green to red, half transparent, for v in [0, 1]. */
    private static int ramp(double v) {
        v = clamp(v, 0, 1);
        return 0x90 << 24 | (int) (255 * v) << 16 | (int) (255 * (1 - Math.abs(2 * v - 1))) << 8 | (int) (255 * (1 - v));
    }

    private static Reply apixu(String path, Map<String, String> p, long now) {
        if (!path.equals("/v1/forecast.json")) {
            return json(404, obj("error", obj("code", 1005, "message", "API request url is invalid")));
        }
        if (p.getOrDefault("key", "").isEmpty()) {
            return json(401, obj("error", obj("code", 1002, "message", "API key not provided.")));
        }
        if (p.getOrDefault("q", "").isEmpty()) {
            return json(400, obj("error", obj("code", 1003, "message", "Parameter q is missing.")));
        }
        String[] c = p.get("q").split(",");
        double lat = lat(c[0]), lon = lon(c[1]);
        String lang = p.get("lang");
        int tz = tz(lon), days = count(p, "days", 1, 10);
        List<Object> forecast = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            Day d = new Day(lat, lon, today(now, tz) + i, tz);
            Object[] hours = new Object[24];
            for (int h = 0; h < 24; h++) {
                Wx w = d.hours[h];
                long t = d.start + h * 3600L;
                hours[h] = obj("time_epoch", t, "time", time(t, tz, "yyyy-MM-dd HH:mm"), "temp_c", w.temp, "temp_f", f(w.temp),
                        "is_day", w.day ? 1 : 0, "condition", apixuCondition(w.cond, lang), "wind_kph", w.wind * 3.6,
                        "wind_degree", w.windDeg, "pressure_mb", w.pressure, "precip_mm", w.precip, "humidity", w.humidity,
                        "cloud", w.clouds, "feelslike_c", w.feels, "dewpoint_c", w.dew, "chance_of_rain", w.cond == SNOW ? 0 : w.precipProb,
                        "chance_of_snow", w.cond == SNOW ? w.precipProb : 0, "vis_km", w.vis);
            }
            forecast.add(obj("date", LocalDate.ofEpochDay(d.epochDay).toString(), "date_epoch", d.stamp,
                    "day", obj("maxtemp_c", d.max, "mintemp_c", d.min, "maxwind_kph", d.wind * 3.6, "totalprecip_mm", d.precip,
                            "avghumidity", Math.round(d.humidity), "condition", apixuCondition(d.noon.cond, lang), "uv", Math.round(d.uv)),
                    "hour", arr(hours)));
        }
        Wx w = new Wx(lat, lon, now);
        return json(200, obj(
                "location", obj("name", placeName(lat, lon), "region", "", "country", country(lat, lon), "lat", lat, "lon", lon,
                        "tz_id", tzName(tz), "localtime_epoch", now, "localtime", time(now, tz, "yyyy-MM-dd H:mm")),
                "current", obj("temp_c", w.temp, "is_day", w.day ? 1 : 0, "condition", apixuCondition(w.cond, lang),
                        "wind_kph", w.wind * 3.6, "wind_degree", w.windDeg, "pressure_mb", w.pressure, "precip_mm", w.precip,
                        "humidity", w.humidity, "cloud", w.clouds, "feelslike_c", w.feels, "uv", Math.round(w.uv)),
                "forecast", obj("forecastday", arr(forecast.toArray()))));
    }

    private static Object apixuCondition(int cond, String lang) {
        return obj("text", text(cond, lang), "code", APIXU_CODE[cond]);
    }

    private static Reply darkSky(String path, Map<String, String> p, long now) {
        String[] seg = path.split("/");
        if (seg.length != 4 || !seg[1].equals("forecast")) {
            return json(404, obj("code", 404, "error", "Not Found"));
        }
        // Any non-empty key segment is accepted, whereas the real Dark Sky service checks the key.
        if (seg[2].isEmpty()) {
            return json(403, obj("code", 403, "error", "permission denied"));
        }
        String[] c = seg[3].split(",");
        double lat = lat(c[0]), lon = lon(c[1]);
        List<String> exclude = Arrays.asList(p.getOrDefault("exclude", "").split(","));
        String units = p.getOrDefault("units", "us"), lang = p.get("lang");
        int tz = tz(lon);
        long hour = now - now % 3600;
        Object[] hours = new Object[p.getOrDefault("extend", "").equals("hourly") ? 169 : 49];
        for (int i = 0; i < hours.length; i++) {
            hours[i] = darkSkyPoint(new Wx(lat, lon, hour + i * 3600L), hour + i * 3600L, units, lang);
        }
        Object[] days = new Object[8];
        Day today = null;
        for (int i = 0; i < days.length; i++) {
            Day d = new Day(lat, lon, today(now, tz) + i, tz);
            today = today == null ? d : today;
            boolean us = units.equals("us");
            days[i] = obj("time", d.stamp, "summary", text(d.noon.cond, lang), "icon", darkSkyIcon(d.noon.cond, true),
                    "sunriseTime", (long) d.sunrise, "sunsetTime", (long) d.sunset,
                    "precipIntensity", us ? d.precip / 24 / 25.4 : d.precip / 24, "precipProbability", d.noon.precipProb / 100.0,
                    "temperatureMin", us ? f(d.min) : d.min, "temperatureMax", us ? f(d.max) : d.max,
                    "humidity", d.humidity / 100, "pressure", d.noon.pressure, "windSpeed", darkSkySpeed(d.wind, units),
                    "windBearing", d.noon.windDeg, "cloudCover", d.clouds / 100, "uvIndex", Math.round(d.uv));
        }
        Wx w = new Wx(lat, lon, now);
        return json(200, obj("latitude", lat, "longitude", lon, "timezone", tzName(tz), "offset", tz,
                "currently", exclude.contains("currently") ? SKIP : darkSkyPoint(w, now, units, lang),
                "hourly", exclude.contains("hourly") ? SKIP : obj("summary", text(w.cond, lang), "icon", darkSkyIcon(w.cond, w.day), "data", arr(hours)),
                "daily", exclude.contains("daily") ? SKIP : obj("summary", text(today.noon.cond, lang),
                        "icon", darkSkyIcon(today.noon.cond, true), "data", arr(days)),
                "flags", exclude.contains("flags") ? SKIP : obj("sources", arr("standin"), "units", units)));
    }

    private static Object darkSkyPoint(Wx w, long t, String units, String lang) {
        boolean us = units.equals("us");
        return obj("time", t, "summary", text(w.cond, lang), "icon", darkSkyIcon(w.cond, w.day),
                "precipIntensity", us ? w.precip / 25.4 : w.precip, "precipProbability", w.precipProb / 100.0,
                "precipType", w.precip > 0 ? (w.cond == SNOW ? "snow" : "rain") : SKIP,
                "temperature", us ? f(w.temp) : w.temp, "apparentTemperature", us ? f(w.feels) : w.feels,
                "dewPoint", us ? f(w.dew) : w.dew, "humidity", w.humidity / 100.0, "pressure", w.pressure,
                "windSpeed", darkSkySpeed(w.wind, units), "windBearing", w.windDeg, "cloudCover", w.clouds / 100.0,
                "uvIndex", Math.round(w.uv), "visibility", darkSkyDistance(w.vis, units));
    }

    private static String darkSkyIcon(int cond, boolean day) {
        return DARK_SKY_ICON[cond] + (cond <= FEW ? (day ? "day" : "night") : "");
    }

    private static double darkSkySpeed(double ms, String units) {
        return units.equals("us") || units.equals("uk2") ? ms * 2.23694 : units.equals("ca") ? ms * 3.6 : ms;
    }

    private static double darkSkyDistance(double km, String units) {
        return units.equals("us") || units.equals("uk2") ? km * 0.621371 : km;
    }

    private static Reply accuWeather(String path, Map<String, String> p, long now) {
        if (p.getOrDefault("apikey", "").isEmpty()) {
            return json(401, obj("Code", "Unauthorized", "Message", "Api Authorization failed", "Reference", path));
        }
        boolean metric = "true".equalsIgnoreCase(p.get("metric"));
        String lang = p.get("language");
        if (path.equals("/locations/v1/cities/geoposition/search")) {
            String[] c = need(p, "q").split(",");
            double lat = lat(c[0]), lon = lon(c[1]);
            // The key holds the place's coordinates (0.01 degree), so the forecasts can be made from it.
            long key = Math.round((lat + 90) * 100) * 36001 + Math.round((lon + 180) * 100) + 1;
            lat = (key - 1) / 36001 / 100.0 - 90;
            lon = (key - 1) % 36001 / 100.0 - 180;
            int tz = tz(lon);
            String name = placeName(lat, lon), cc = country(lat, lon);
            return json(200, obj("Version", 1, "Key", String.valueOf(key), "Type", "City", "Rank", 45, "LocalizedName", name,
                    "EnglishName", name, "Country", obj("ID", cc, "LocalizedName", cc, "EnglishName", cc),
                    "TimeZone", obj("Code", "GMT" + (tz < 0 ? "" : "+") + tz, "Name", tzName(tz), "GmtOffset", (double) tz,
                            "IsDaylightSaving", false, "NextOffsetChange", null),
                    "GeoPosition", obj("Latitude", lat, "Longitude", lon)));
        }
        Matcher m = Pattern.compile("/forecasts/v1/(hourly/(1|12|24|72|120)hour|daily/(1|5|10|15)day)/(\\d+)").matcher(path);
        if (!m.matches()) {
            return json(404, obj("Code", "ResourceNotFound", "Message", "Api resource not found", "Reference", path));
        }
        long key = Long.parseLong(m.group(4)) - 1;
        // A number that was not made by the geoposition search above either decodes to some
        // arbitrary coordinates or, when out of range, fails. The catch in route turns that
        // failure into a 400 error; the real service looks keys up instead.
        if (key < 0 || key / 36001 > 18000 || key % 36001 > 36000) {
            throw new IllegalArgumentException("Invalid location key");
        }
        double lat = key / 36001 / 100.0 - 90, lon = key % 36001 / 100.0 - 180;
        int tz = tz(lon);
        if (m.group(2) != null) {
            Object[] hours = new Object[Integer.parseInt(m.group(2))];
            for (int i = 0; i < hours.length; i++) {
                long t = now - now % 3600 + i * 3600L;
                Wx w = new Wx(lat, lon, t);
                hours[i] = obj("DateTime", time(t, tz, "yyyy-MM-dd'T'HH:mm:ssxxx"), "EpochDateTime", t,
                        "WeatherIcon", w.day ? ACCU_DAY[w.cond] : ACCU_NIGHT[w.cond], "IconPhrase", text(w.cond, lang),
                        "HasPrecipitation", w.precip > 0, "IsDaylight", w.day,
                        "Temperature", accuTemp(w.temp, metric), "RealFeelTemperature", accuTemp(w.feels, metric), "DewPoint", accuTemp(w.dew, metric),
                        "Wind", accuWind(w, metric), "RelativeHumidity", w.humidity,
                        "Visibility", metric ? unit(w.vis, "km", 6) : unit(w.vis * 0.621371, "mi", 2),
                        "UVIndex", Math.round(w.uv), "PrecipitationProbability", w.precipProb,
                        "RainProbability", w.cond == SNOW ? 0 : w.precipProb, "SnowProbability", w.cond == SNOW ? w.precipProb : 0,
                        "Rain", accuRain(w.cond == SNOW ? 0 : w.precip, metric), "Snow", accuSnow(w.cond == SNOW ? w.precip : 0, metric),
                        "CloudCover", w.clouds);
            }
            return json(200, arr(hours));
        }
        Object[] days = new Object[Integer.parseInt(m.group(3))];
        for (int i = 0; i < days.length; i++) {
            Day d = new Day(lat, lon, today(now, tz) + i, tz);
            days[i] = obj("Date", time(d.stamp, tz, "yyyy-MM-dd'T'HH:mm:ssxxx"), "EpochDate", d.stamp,
                    "Sun", obj("EpochRise", (long) d.sunrise, "EpochSet", (long) d.sunset),
                    "Temperature", obj("Minimum", accuTemp(d.min, metric), "Maximum", accuTemp(d.max, metric)),
                    "Day", accuHalf(d.noon, true, d.dayPrecip, lang, metric),
                    "Night", accuHalf(d.hours[23], false, d.precip - d.dayPrecip, lang, metric));
        }
        Day today = new Day(lat, lon, today(now, tz), tz);
        return json(200, obj("Headline", obj("EffectiveEpochDate", today.stamp, "Severity", 4, "Text", text(today.noon.cond, lang)),
                "DailyForecasts", arr(days)));
    }

    private static Object accuHalf(Wx w, boolean day, double precip, String lang, boolean metric) {
        return obj("Icon", day ? ACCU_DAY[w.cond] : ACCU_NIGHT[w.cond], "IconPhrase", text(w.cond, lang), "HasPrecipitation", precip > 0,
                "ShortPhrase", text(w.cond, lang), "LongPhrase", text(w.cond, lang), "PrecipitationProbability", w.precipProb,
                "RainProbability", w.cond == SNOW ? 0 : w.precipProb, "SnowProbability", w.cond == SNOW ? w.precipProb : 0,
                "Wind", accuWind(w, metric), "Rain", accuRain(w.cond == SNOW ? 0 : precip, metric),
                "Snow", accuSnow(w.cond == SNOW ? precip : 0, metric), "CloudCover", w.clouds);
    }

    private static Object unit(double value, String unit, int type) {
        return obj("Value", value, "Unit", unit, "UnitType", type);
    }

    private static Object accuTemp(double c, boolean metric) {
        return metric ? unit(c, "C", 17) : unit(f(c), "F", 18);
    }

    private static Object accuWind(Wx w, boolean metric) {
        String dir = new String[]{"N", "NE", "E", "SE", "S", "SW", "W", "NW"}[(int) Math.round(w.windDeg / 45) % 8];
        return obj("Speed", metric ? unit(w.wind * 3.6, "km/h", 7) : unit(w.wind * 2.23694, "mi/h", 9),
                "Direction", obj("Degrees", w.windDeg, "Localized", dir, "English", dir));
    }

    private static Object accuRain(double mm, boolean metric) {
        return metric ? unit(mm, "mm", 3) : unit(mm / 25.4, "in", 1);
    }

    private static Object accuSnow(double mm, boolean metric) {
        return metric ? unit(mm / 10, "cm", 4) : unit(mm / 25.4, "in", 1);
    }

    private static Reply sunriseSunset(String path, Map<String, String> p, long now) {
        if (!path.equals("/json")) {
            return json(404, obj("results", "", "status", "NOT_FOUND"));
        }
        double lat = lat(need(p, "lat")), lon = lon(need(p, "lng"));
        String date = p.getOrDefault("date", "today");
        long day = date.equals("today") ? Math.floorDiv(now, 86400) : LocalDate.parse(date).toEpochDay();
        boolean iso = "0".equals(p.get("formatted"));
        double[] sun = sunTimes(lat, lon, day, 90.833), civil = sunTimes(lat, lon, day, 96),
                nautical = sunTimes(lat, lon, day, 102), astronomical = sunTimes(lat, lon, day, 108);
        long length = Double.isNaN(sun[1]) ? (sunElevation(lat, lon, (long) sun[0]) > 0 ? 86400 : 0) : Math.round(sun[2] - sun[1]);
        return json(200, obj("results", obj("sunrise", sunTime(sun[1], iso), "sunset", sunTime(sun[2], iso),
                "solar_noon", sunTime(sun[0], iso),
                "day_length", iso ? (Object) length : String.format(Locale.ROOT, "%d:%02d:%02d", length / 3600, length / 60 % 60, length % 60),
                "civil_twilight_begin", sunTime(civil[1], iso), "civil_twilight_end", sunTime(civil[2], iso),
                "nautical_twilight_begin", sunTime(nautical[1], iso), "nautical_twilight_end", sunTime(nautical[2], iso),
                "astronomical_twilight_begin", sunTime(astronomical[1], iso), "astronomical_twilight_end", sunTime(astronomical[2], iso)),
                "status", "OK"));
    }

    private static String sunTime(double t, boolean iso) {
        // The real service gives 1 second past the epoch when the sun doesn't rise or set.
        return time(Double.isNaN(t) ? 1 : Math.round(t), 0, iso ? "yyyy-MM-dd'T'HH:mm:ssxxx" : "h:mm:ss a");
    }

    private static Reply waqi(String path, Map<String, String> p, long now) {
        // Any non-empty token is accepted, whereas the real WAQI feed checks it.
        if (p.getOrDefault("token", "").isEmpty()) {
            return json(200, obj("status", "error", "data", "Invalid key"));
        }
        if (!path.startsWith("/feed/geo:")) {
            return json(200, obj("status", "error", "data", "Unknown station"));
        }
        String[] c = path.substring(10).replace("/", "").split(";");
        double lat = lat(c[0]), lon = lon(c[1]);
        double[] v = pollutants(lat, lon, now);
        Wx w = new Wx(lat, lon, now);
        int tz = tz(lon);
        // The station is made up from the coordinates, with an empty attribution list and an empty
        // url, unlike the real feed, which names an actual monitoring station. Its idx is the cell
        // number.
        return json(200, obj("status", "ok", "data", obj("aqi", (int) Math.round(v[0]), "idx", cell(lat, lon), "attributions", arr(),
                "city", obj("geo", arr(lat, lon), "name", placeName(lat, lon) + " Centre, " + country(lat, lon), "url", ""),
                "dominentpol", v[0] == v[1] * 1.8 ? "pm25" : v[0] == v[2] * 0.9 ? "pm10" : v[0] == v[4] ? "o3" : "no2",
                "iaqi", obj("co", iaqi(v[6]), "d", iaqi(w.dew), "h", iaqi(w.humidity), "no2", iaqi(v[3]), "o3", iaqi(v[4]),
                        "p", iaqi(w.pressure), "pm10", iaqi(v[2]), "pm25", iaqi(v[1]), "so2", iaqi(v[5]), "t", iaqi(w.temp),
                        "w", iaqi(w.wind), "wd", iaqi(w.windDeg)),
                "time", obj("s", time(now - now % 3600, tz, "yyyy-MM-dd HH:mm:ss"), "tz", time(now, tz, "xxx"), "v", now - now % 3600))));
    }

    private static Object iaqi(double v) {
        return obj("v", v);
    }

    private static Reply moonPhases(String path, Map<String, String> p, long now) {
        if (!path.equals("/v1/moonphases/") && !path.equals("/v1/moonphases")) {
            return json(404, arr(obj("Error", 1, "ErrorMsg", "Not found")));
        }
        long d = Long.parseLong(need(p, "d"));
        double age = moonAge(d), days = d / 86400.0;
        double distance = 385001 - 20905 * Math.cos(2 * Math.PI * (days + 2440587.5 - 2451562.2) / 27.55455);
        double sun = 149598023 * (1 - 0.0167 * Math.cos(2 * Math.PI * (dayOfYear(d) - 4) / 365.25));
        return json(200, arr(obj("Error", 0, "ErrorMsg", "success", "TargetDate", String.valueOf(d),
                "Moon", arr(MOON_NAMES[LocalDate.ofEpochDay(Math.floorDiv(d, 86400)).getMonthValue() - 1]),
                "Index", (int) age, "Age", age, "Phase", moonPhase(d), "Distance", distance,
                "Illumination", (1 - Math.cos(2 * Math.PI * age / SYNODIC)) / 2,
                "AngularDiameter", Math.toDegrees(2 * Math.atan(1737.4 / distance)),
                "DistanceToSun", sun, "SunAngularDiameter", Math.toDegrees(2 * Math.atan(696340 / sun)))));
    }

    private static Reply headerSets(String path) {
        if (path.equals("/v1/sets.json")) {
            Object[] sets = new Object[SETS.length];
            for (int s = 0; s < sets.length; s++) {
                Object[] day = new Object[9], night = new Object[9];
                for (int i = 0; i < 9; i++) {
                    day[i] = "http://" + HEADER_HOST + "/v1/sets/" + (s + 1) + "/day/" + i + ".png";
                    night[i] = "http://" + HEADER_HOST + "/v1/sets/" + (s + 1) + "/night/" + i + ".png";
                }
                sets[s] = obj("id", s + 1, "title", SETS[s], "day", arr(day), "night", arr(night));
            }
            return json(200, obj("sets", arr(sets)));
        }
        Matcher m = Pattern.compile("/v1/sets/([1-3])/(day|night)/([0-8])\\.png").matcher(path);
        if (!m.matches()) {
            return json(404, obj("error", "not found"));
        }
        // One condition's icon: a disc, a square or a ring in the condition's colour, darker at night.
        int set = Integer.parseInt(m.group(1)), cond = Integer.parseInt(m.group(3));
        boolean night = m.group(2).equals("night");
        int color = night ? PALETTE[cond] >> 1 & 0x7f7f7f : PALETTE[cond];
        int[] argb = new int[64 * 64];
        for (int i = 0; i < argb.length; i++) {
            double r = Math.hypot(i % 64 - 31.5, i / 64 - 31.5);
            boolean in = set == 1 ? r < 28 : set == 2 ? Math.max(Math.abs(i % 64 - 31.5), Math.abs(i / 64 - 31.5)) < 26 : r < 28 && r > 18;
            argb[i] = in ? color | 0xff000000 : 0;
        }
        return new Reply(200, "image/png", png(64, 64, argb));
    }

    // ---- parameters ----

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) {
            throw new IllegalArgumentException("Missing parameter " + key);
        }
        return v;
    }

    private static double coordinate(String v, double limit, String what) {
        double d = Double.parseDouble(v.trim());
        if (!(Math.abs(d) <= limit)) {
            throw new IllegalArgumentException("wrong " + what);
        }
        return d;
    }

    private static double lat(String v) {
        return coordinate(v, 90, "latitude");
    }

    private static double lon(String v) {
        return coordinate(v, 180, "longitude");
    }

    /** A count parameter: absent gives the default, more than the service's maximum gives the maximum. */
    private static int count(Map<String, String> p, String key, int def, int max) {
        String v = p.get(key);
        return v == null ? def : (int) clamp(Integer.parseInt(v), 1, max);
    }

    // ---- JSON and PNG ----

    /** Already encoded JSON. */
    static final class Raw {
        final String s;

        Raw(String s) {
            this.s = s;
        }

        @Override
        public String toString() {
            return s;
        }
    }

    /** An object of key, value pairs; a SKIP value leaves its pair out. */
    static Raw obj(Object... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != SKIP) {
                b.append(b.length() > 1 ? "," : "").append(enc(kv[i])).append(':').append(enc(kv[i + 1]));
            }
        }
        return new Raw(b.append('}').toString());
    }

    static Raw arr(Object... items) {
        StringBuilder b = new StringBuilder("[");
        for (Object item : items) {
            b.append(b.length() > 1 ? "," : "").append(enc(item));
        }
        return new Raw(b.append(']').toString());
    }

    /** Doubles are given with two decimals, as the services round their figures. */
    static String enc(Object v) {
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return Double.isNaN(d) || Double.isInfinite(d) ? "null" : BigDecimal.valueOf(Math.round(d * 100) / 100.0).toPlainString();
        }
        if (v == null || v instanceof Raw || v instanceof Number || v instanceof Boolean) {
            return String.valueOf(v);
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : v.toString().toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }

    static byte[] png(int w, int h, int[] argb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    int c = argb[y * w + x];
                    z.write(new byte[]{(byte) (c >> 16), (byte) (c >> 8), (byte) c, (byte) (c >>> 24)});
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        out.write(new byte[]{(byte) 137, 'P', 'N', 'G', '\r', '\n', 26, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 6, 0, 0, 0}).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    // ---- HTTP, proxying and TLS ----

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static File keyFile() {
        return new File(System.getProperty("standin.keystore", "target/standin.p12"));
    }

    private static int start(int port) {
        try {
            File key = keyFile();
            if (!key.exists()) {
                makeKey(key);
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(key)) {
                store.load(in, PASSWORD.toCharArray());
            }
            // The JVM's first TLS provider: under Robolectric that is Conscrypt, which leaves the JDK's
            // own TLS classes unusable in that JVM.
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, PASSWORD.toCharArray());
            sTls = SSLContext.getInstance("TLS");
            sTls.init(keys.getKeyManagers(), null, null);
            final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            daemon(() -> {
                while (true) {
                    try {
                        Socket socket = server.accept();
                        daemon(() -> serve(socket));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            return server.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in server did not start", e);
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "standin-server");
        t.setDaemon(true);
        t.start();
    }

    /** Makes the key pair and self-signed certificate for the https hosts, as the build does. */
    static void makeKey(File file) throws Exception {
        File dir = file.getAbsoluteFile().getParentFile();
        dir.mkdirs();
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : TLS_HOSTS) {
            san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
        }
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=standin", "-ext", san.toString(),
                "-storetype", "PKCS12", "-keystore", file.getAbsolutePath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
    }

    private static void control(String what, int n) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + startAsProxy() + "/standin/" + what + "?n=" + n)
                    .openConnection(Proxy.NO_PROXY);
            c.getResponseCode();
            c.disconnect();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            String[] head = readHead(s.getInputStream());
            if (head == null) {
                return;
            }
            if (head[0].startsWith("CONNECT ")) {
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                try (SSLSocket tls = (SSLSocket) sTls.getSocketFactory().createSocket(s, "localhost", s.getPort(), true)) {
                    tls.setUseClientMode(false);
                    String[] inner = readHead(tls.getInputStream());
                    if (inner != null) {
                        answer(inner, tls.getOutputStream());
                    }
                }
            } else {
                answer(head, s.getOutputStream());
            }
        } catch (Exception e) {
            // The client went away or sent no HTTP.
        }
    }

    /** The request line and the Host header, or null when nothing came. */
    private static String[] readHead(InputStream in) throws IOException {
        String first = readLine(in), host = "";
        if (first == null || first.isEmpty()) {
            return null;
        }
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            if (line.regionMatches(true, 0, "Host:", 0, 5)) {
                host = line.substring(5).trim();
            }
        }
        return new String[]{first, host};
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c = in.read(); c != -1; c = in.read()) {
            if (c == '\n') {
                return b.toString().trim();
            }
            b.append((char) c);
        }
        return b.length() > 0 ? b.toString() : null;
    }

    private static void answer(String[] head, OutputStream out) throws IOException {
        String target = head[0].split(" ")[1], host = head[1];
        if (!target.startsWith("/")) {
            int i = target.indexOf("://") + 3, j = target.indexOf('/', i);
            host = target.substring(i, j < 0 ? target.length() : j);
            target = j < 0 ? "/" : target.substring(j);
        }
        host = host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        int q = target.indexOf('?');
        Map<String, String> params = new HashMap<>();
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                int e = pair.indexOf('=');
                if (e > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, e), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(e + 1), StandardCharsets.UTF_8));
                }
            }
        }
        String path = q < 0 ? target : target.substring(0, q);
        Reply r = route(host, path, params);
        if (!path.startsWith("/standin/")) {
            // These counters have no counterpart in the real services. Each non-control request
            // takes one from FAIL first, and only when FAIL is already 0 one from BAD_JSON. For
            // example, after failNext(2) the next two requests get a 500 error and the third is
            // routed normally.
            if (FAIL.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                r = json(500, obj("error", "stand-in failure"));
            } else if (BAD_JSON.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                // The body is cut off after the opening of a list, so a 200 answer reaches the
                // client with JSON that cannot be parsed.
                r = new Reply(200, "application/json", "{\"list\": [".getBytes(StandardCharsets.UTF_8));
            }
        }
        out.write(("HTTP/1.1 " + r.status + (r.status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + r.type
                + "\r\nContent-Length: " + r.body.length + "\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.write(r.body);
        out.flush();
    }
}
