package qualelix.weather.forecast.enums;

import qualelix.weather.forecast.R;

/**
 * Each speed (m/s) is the upper bound of its band. Constants must stay in ascending order for
 * getWindSpeedEnum.
 */
public enum WindSpeedEnum {
    CALM(0.2f, R.string.calm),
    LIGHT_AIR(1.5f, R.string.light_air),
    LIGHT_BREEZE(3.3f, R.string.light_breeze),
    GENTLE_BREEZE(5.4f, R.string.gentle_breeze),
    MODERATE_BREEZE(7.9f, R.string.moderate_breeze),
    FRESH_BREEZE(10.7f, R.string.fresh_breeze),
    STRONG_BREEZE(13.8f, R.string.strong_breeze),
    HIGH_WIND(17.1f, R.string.high_wind),
    GALE(20.7f, R.string.gale),
    STRONG(24.4f, R.string.strong),
    STORM(28.4f, R.string.storm),
    VIOLENT_STORM(32.6f, R.string.violet_storm),
    /**
     * Every speed above 32.6 reaches the last band.
     */
    HURRIANCE_FORCE(Integer.MAX_VALUE, R.string.hurriance_force);

    private float mWindSpeed;
    private int mDescriptionRes;

    WindSpeedEnum(float speed, int res) {
        mWindSpeed = speed;
        mDescriptionRes = res;
    }

    public static WindSpeedEnum getWindSpeedEnum(float windSpeed) {
        WindSpeedEnum windSpeedEnum = null;
        // Scans from the weakest band up and stops at the first bound not below the speed. For
        // example, 6.0 gives MODERATE_BREEZE.
        for (int i = 0; i < values().length && windSpeedEnum == null; i++) {
            if (windSpeed <= values()[i].mWindSpeed) {
                windSpeedEnum = values()[i];
            }
        }
        // NaN matches no band and falls back to CALM.
        if (windSpeedEnum == null) {
            windSpeedEnum = CALM;
        }
        return windSpeedEnum;
    }

    public int getDescriptionRes() {
        return mDescriptionRes;
    }
}
