/*
 * One day of weather data. The constructor takes the minimum temperature before the maximum and
 * builds the icon URL by inserting the icon name into a fixed address pattern.
 */
package com.zaltevan.alicoid.ui.chat;

import java.util.Date;

public final class WeatherDay {
    public float maxTemp;
    public float minTemp;
    public String condition;
    public String weekday;
    public String iconName;
    public String iconUrl;
    public Date date;

    public WeatherDay(float minTemp, float maxTemp, String iconName, String weekday, String condition, Date date) {
        this.maxTemp = maxTemp;
        this.minTemp = minTemp;
        this.iconName = iconName;
        this.iconUrl = String.format("http://www.appsite.example/alicoid/img/weather/200px/%s.png", iconName);
        this.weekday = weekday;
        this.condition = condition;
        this.date = date;
    }
}
