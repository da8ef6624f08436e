/*
 * Whether a weather item covers current conditions or a forecast; WeatherItem stores it through
 * setPeriod.
 */
package com.zaltevan.alicoid.ui.chat;

public enum ForecastMode {
    CURRENT,
    FORECAST
}
