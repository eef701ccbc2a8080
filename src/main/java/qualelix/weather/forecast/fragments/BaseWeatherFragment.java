/*
 * Fragment contract for screens told of weather update success, failure and retry.
 */
package qualelix.weather.forecast.fragments;

public abstract class BaseWeatherFragment extends BaseFragment {

    public abstract void updateSuccessful();

    public abstract void updateFailure();

    public abstract void repeatDownload();
}
