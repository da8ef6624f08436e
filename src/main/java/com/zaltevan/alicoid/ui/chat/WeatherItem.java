/*
 * Shows a weather card with a city name, a banner button and one inflated row per day. The days
 * arrive through setDays and the city through its public field, both before binding. bindData
 * clears the day container and rebuilds every row, because a recycled view may still hold another
 * item's days. It then sets the city and the banner's click listener, which uses opener to open a
 * page.
 */
package com.zaltevan.alicoid.ui.chat;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevan.alicoid.AlicoidApplication;
import com.zaltevan.alicoid.CommandProcessor;
import com.zaltevan.alicoid.resources.Id;
import com.zaltevan.alicoid.resources.Layout;
import com.zaltevan.alicoid.resources.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeatherItem extends ChatItem {
    private static final String TAG = WeatherItem.class.getSimpleName();

    private ViewGroup daysContainer;
    private TextView cityView;
    private Button bannerButton;

    public String city;
    private ForecastMode period = ForecastMode.CURRENT;
    private List<WeatherDay> days = new ArrayList<WeatherDay>();

    private UserMessageItem linkedItem;

    CommandProcessor opener;

    public WeatherItem(CommandProcessor commandProcessor) {
        super(ItemType.WEATHER, null);
        this.opener = commandProcessor;
    }

    public final void setPeriod(ForecastMode forecastMode) {
        this.period = forecastMode;
    }

    public final void setDays(List<WeatherDay> days) {
        this.days = days;
    }

    public final void setLinkedItem(UserMessageItem userMessageItem) {
        this.linkedItem = userMessageItem;
    }

    @Override
    public final View createView(Context context, ViewGroup rootView) {
        return inflateItem(context, Layout.list_item_weather, rootView);
    }

    @Override
    public final void bindViews(View rootView) {
        daysContainer = (ViewGroup) rootView.findViewById(Id.layout);
        cityView = (TextView) rootView.findViewById(Id.city);
        bannerButton = (Button) rootView.findViewById(Id.banner);
    }

    @Override
    public final void bindData() {
        // With a null or empty list nothing on the view changes, not even the city or the banner.
        if (days == null || days.isEmpty())
            return;

        daysContainer.removeAllViews();

        for (WeatherDay day : days) {
            // Inflated against the container to get its layout params, then added explicitly at
            // the end of the loop.
            View dayView = inflateItem(context, Layout.list_item_weather_day, daysContainer);
            ImageView imageView = (ImageView) dayView.findViewById(Id.image);
            // Passes no callback, so the icon loads without recording its URL.
            AlicoidApplication.getService().loadImage(imageView, day.iconUrl, null);

            // Temperatures are rounded to whole degrees; for example, 3.6 and 11.2 give 4°C, the
            // localized separator, then 11°C.
            String temperature = String.format(Locale.getDefault(), "%d°C %s %d°C", Math.round(day.minTemp), context.getResources().getText(Strings.tempTo), Math.round(day.maxTemp));
            // Month and day without the year, in the device's locale format.
            String dateString = DateUtils.formatDateTime(context, day.date.getTime(), DateUtils.FORMAT_NO_YEAR);

            setTextById(dayView, Id.weekday, day.weekday);
            setTextById(dayView, Id.weekday_date, dateString);

            setTextById(dayView, Id.condition, day.condition);
            setTextById(dayView, Id.temperature, temperature);

            daysContainer.addView(dayView);
        }

        cityView.setText(city);
        bannerButton.setOnClickListener(new WeatherClickListener(this));

    }

    private static void setTextById(View rootView, int textViewId, String text) {
        TextView textView = (TextView) rootView.findViewById(textViewId);
        textView.setText(text);
    }
}
