/*
 * Renders a clock face onto a copy of a background bitmap: the time, an AM/PM marker, a
 * weekday-day-month line, and optionally a temperature and a weather icon. All the work happens in
 * the constructor. The result is stored in the static renderedBitmap, which getRenderedBitmap
 * returns, so the most recent construction from any caller wins. Each string is sized by
 * fitTextSize, which shrinks a paint's text size until the string fits a given width. Every
 * position is a fraction of the bitmap's width or height.
 */
package com.quaretec.marvel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.text.format.Time;

public class WidgetGraphic
{
    private String pendingText = null;
    protected Time time = new Time();
    protected Paint datePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint amPmPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint temperaturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Whole-degree value, drawn with an explicit sign and a degree mark.
     */
    protected int temperature;
    protected Context context;

    /**
     * Shared by all instances. It is null until a constructor has copied a background, and each
     * later construction replaces it.
     */
    protected static Bitmap renderedBitmap = null;

    public WidgetGraphic(final Context context, final Bitmap bitmap, final boolean weather,
            final Bitmap iconbitmap, int temperature)
    {
        this.context = context;
        this.temperature = temperature;

        final Typeface bebasNeue = Typeface.createFromAsset(context.getAssets(), "fonts/BebasNeue.otf");
        datePaint.setTypeface(bebasNeue);
        timePaint.setTypeface(bebasNeue);
        temperaturePaint.setTypeface(bebasNeue);
        amPmPaint.setTypeface(bebasNeue);

        datePaint.setColor(Color.YELLOW);
        timePaint.setColor(Color.WHITE);
        temperaturePaint.setColor(Color.WHITE);
        amPmPaint.setColor(Color.WHITE);

        // The date's x position is 45% of the width. The y value also serves as the baseline of
        // the time, and the date is drawn 0.6 of the time's text size below it.
        final float dateXCoord = bitmap.getWidth() * 0.45f;
        final float dateYCoord = bitmap.getHeight() * 0.525f;
        int hours;
        int minutes;
        String dayOfWeek;
        String month;
        String amPm = "";
        // In 12-hour mode the marker starts as AM and is switched to PM below for hours 12 to 23.
        // In 24-hour mode it stays empty.
        if (!DateFormat.is24HourFormat(context))
        {
            amPm = "AM";
        }

        time.setToNow();

        try
        {
            // Drawing happens on a mutable ARGB_8888 copy, so the caller's bitmap is left
            // unchanged.
            renderedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            final Canvas renderCanvas = new Canvas(renderedBitmap);

            // Time.weekDay runs from 0 to 6 starting with Sunday, and each value maps to its own
            // string resource. The fallback covers only values outside that range.
            if (time.weekDay == 0)
                dayOfWeek = context.getResources().getString(2131493069);
            else if (time.weekDay == 1)
                dayOfWeek = context.getResources().getString(2131493070);
            else if (time.weekDay == 2)
                dayOfWeek = context.getResources().getString(2131493071);
            else if (time.weekDay == 3)
                dayOfWeek = context.getResources().getString(2131493072);
            else if (time.weekDay == 4)
                dayOfWeek = context.getResources().getString(2131493073);
            else if (time.weekDay == 5)
                dayOfWeek = context.getResources().getString(2131493074);
            else if (time.weekDay == 6)
                dayOfWeek = context.getResources().getString(2131493075);
            else
                dayOfWeek = "Someday";

            // Time.month is zero-based, from 0 to 11, and each value maps to a string resource.
            if (time.month == 0)
                month = context.getResources().getString(2131493088);
            else if (time.month == 1)
                month = context.getResources().getString(2131493089);
            else if (time.month == 2)
                month = context.getResources().getString(2131493090);
            else if (time.month == 3)
                month = context.getResources().getString(2131493091);
            else if (time.month == 4)
                month = context.getResources().getString(2131493092);
            else if (time.month == 5)
                month = context.getResources().getString(2131493093);
            else if (time.month == 6)
                month = context.getResources().getString(2131493094);
            else if (time.month == 7)
                month = context.getResources().getString(2131493095);
            else if (time.month == 8)
                month = context.getResources().getString(2131493096);
            else if (time.month == 9)
                month = context.getResources().getString(2131493097);
            else if (time.month == 10)
                month = context.getResources().getString(2131493098);
            else if (time.month == 11)
                month = context.getResources().getString(2131493099);
            else
                month = "Somemonth";

            String date = dayOfWeek + " " + time.monthDay + " " + month;
            // The date may take at most half the bitmap width, starting from text size 90.
            float dateWidth = fitTextSize(date, datePaint, renderedBitmap.getWidth() / 2, 90f, 1);
            float dateHeight = datePaint.getTextSize();

            hours = time.hour;
            minutes = time.minute;
            // 12-hour conversion examples: 12:30 keeps hour 12 and becomes PM, 13:05 becomes hour
            // 1 with PM, and 0:07 becomes hour 12 with the initial AM. Hours 1 to 11 keep AM.
            if (hours == 12)
            {
                if (!DateFormat.is24HourFormat(context))
                {
                    amPm = "PM";
                }
                else
                {
                    amPm = "";
                }
            }
            else if (hours > 12)
            {
                if (!DateFormat.is24HourFormat(context))
                {
                    hours -= 12;
                    amPm = "PM";
                }
                else
                {
                    amPm = "";
                }
            }
            else if (hours == 0 && !DateFormat.is24HourFormat(context))
            {
                // midnight hour reads 12 on a 12-hour clock
                hours = 12;
            }

            String timetext;
            // A single-digit hour gets a leading space and a single-digit minute gets a leading
            // zero, so 1:05 renders as " 1:05".
            if (hours < 10)
            {
                timetext = " " + hours + ":";
            }
            else
            {
                timetext = hours + ":";
            }

            if (minutes < 10)
            {
                timetext += "0" + minutes;
            }
            else
            {
                timetext += minutes;
            }

            // The time starts from size 190 and must also fit half the width. Its final size sets
            // how far below the time the date and temperature are drawn.
            float timeWidth = fitTextSize(timetext, timePaint, renderedBitmap.getWidth() / 2, 190f, 2);
            float timeHeight = timePaint.getTextSize();

            // An empty marker in 24-hour mode measures zero on the first pass, so the loop stops
            // at size 90 and draws nothing visible.
            float amPmWidth = fitTextSize(amPm, amPmPaint, renderedBitmap.getWidth() / 2, 90f, 2);
            float amPMHeight = amPmPaint.getTextSize();

            String degreeSign = (char) 0x00B0 + "";
            // Non-negative values get a plus sign: 5 gives "+5°", 0 gives "+0°" and -3 gives
            // "-3°". The text may use a quarter of the width.
            String temperaturetext = (temperature < 0 ? "" : "+") + temperature + degreeSign;
            float temperatureWidth = fitTextSize(temperaturetext, temperaturePaint, (int) (renderedBitmap.getWidth() / 4f),
                    90f, 2);

            // Centres the temperature on 83.5% of the width by subtracting half its measured
            // width.
            float temperatureXCoord = renderedBitmap.getWidth() * 0.835f - (temperatureWidth / 2);

            // Time
            renderCanvas.drawText(timetext, bitmap.getWidth() * 0.585f - (timeWidth / 2), dateYCoord, timePaint);
            // AM/PM
            renderCanvas.drawText(amPm, (float) (renderedBitmap.getWidth() * 0.8), renderedBitmap.getHeight() * 0.375f, amPmPaint);
            // Date
            renderCanvas.drawText(date, dateXCoord, dateYCoord + 0.6f * timeHeight, datePaint);
            // Temperature
            if(weather)
            {
			 // The weather icon is stretched to 120x120 px whatever its own proportions, and its
			 // top-left corner is placed at 78.5% of the width and 35% of the height.
			 renderCanvas.drawText(temperaturetext, temperatureXCoord, dateYCoord + 0.6f * timeHeight, temperaturePaint);
			 // weather icon
			 Bitmap resizedIconBitmap = resizeBitmap(iconbitmap, 120, 120);
		     renderCanvas.drawBitmap(resizedIconBitmap, (float) (renderedBitmap.getWidth() * 0.785), renderedBitmap.getHeight() * 0.350f, datePaint);
            }
        }
        catch (Error e)
        {
            // An Error thrown while copying or drawing, such as running out of memory, is printed
            // and swallowed. The constructor then returns normally, and renderedBitmap holds
            // whatever was last assigned to it.
            e.printStackTrace();
        }
    }

    public static Bitmap getRenderedBitmap()
    {
        return renderedBitmap;
    }

    public Bitmap resizeBitmap(Bitmap bitmap, final int height, final int width)
     {
     int iconWidth = bitmap.getWidth();
     int iconHeight = bitmap.getHeight();
     Matrix scale = new Matrix();
     // Each axis is scaled on its own, so a 60x40 icon asked for 120x120 gets factors 2 and 3. The
     // parameter order is height first, then width.
     scale.postScale((float) width / iconWidth, (float) height / iconHeight);
     Bitmap result;
     result = Bitmap.createBitmap(bitmap, 0, 0, iconWidth, iconHeight, scale, false);
     return result;
     }

    /**
     * Starts at setTextSize and steps down by one until the measured width is within maxWidth,
     * leaving the paint at the last size tried. Callers read that size back through getTextSize.
     * For example, if a string measures 250 px at size 90 against a limit of 200, the loop tries
     * 89, 88 and so on until it measures 200 or less.
     */
    private float fitTextSize(final String text, final Paint paint, final int maxWidth, float setTextSize,
            final int textView)
    {
        float textWidth = 0;
        do
        {
            paint.setTextSize(setTextSize);
            textWidth = paint.measureText(text);
            // shrink until the text fits
            --setTextSize;
        }
        while (textWidth > maxWidth);

        // Returns the width measured at the final size, which callers use to centre or place the
        // text.
        return textWidth;
    }
}
