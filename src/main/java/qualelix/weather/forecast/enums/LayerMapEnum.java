/*
 * Pairs each map layer with a fixed lowercase key and a string resource for its label, read back
 * through getResponseLayerName and getLayerDescriptionRes.
 */
package qualelix.weather.forecast.enums;

import qualelix.weather.forecast.R;

public enum LayerMapEnum{
    CLOUDS("clouds", R.string.clouds_map),
    PRECIPITATION("precipitation", R.string.precipitation_text),
    PRESSURE("pressure", R.string.pressure_text),
    WIND("wind", R.string.wind_text),
    TEMP("temp", R.string.temp_text);

    /**
     * Lowercase key per layer, e.g. "temp" for TEMP.
     */
    private String mResponseLayerName;
    private int mLayerDescriptionRes;

    LayerMapEnum(String responseLayerName, int layerDescriptionRes){
        mResponseLayerName = responseLayerName;
        mLayerDescriptionRes = layerDescriptionRes;
    }

    public int getLayerDescriptionRes(){
        return mLayerDescriptionRes;
    }

    public String getResponseLayerName(){
        return mResponseLayerName;
    }
}
