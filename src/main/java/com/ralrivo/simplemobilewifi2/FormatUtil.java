package com.ralrivo.simplemobilewifi2;

import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Calendar;

/**
 * This class is a collection of utility methods for formatting
 * dates, times, and time spans.
 */
public class FormatUtil { 

    /**
     * Format a clock time with fractional seconds.  If the time is 0,
     * this function returns 0:00:00.
     * @param time The time in milliseconds.
     * @return The formatted time, for example 13:45:10.129.
     */
    public static String formatClock(Long time) {
        return formatClock(time, true);
    }

    /**
     * Format a clock time with optional fractional seconds.  If the time is
     * 0, this function returns 0:00:00.
     * @param time The time in milliseconds.
     * @param useFractions If true, returns fractional seconds.
     * @return The formatted time, for example 13:45:10.129.
     */
    public static String formatClock(Long time, Boolean useFractions) {
        String retval;
        if(time == 0)
            retval = "0:00:00";
        else{
            if(calendar == null)
                calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            String m = Integer.toString(calendar.get(Calendar.MINUTE));
            String s = Integer.toString(calendar.get(Calendar.SECOND));
            
            retval = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)) + 
                ":" + (m.length() < 2 ? "0" : "") + m + ":" + 
                (s.length() < 2 ? "0" : "") + s +
                (useFractions ? "." + Integer.toString(1000 + calendar.get(Calendar.MILLISECOND)).substring(1) : "");
        }

        return retval;
    }

    /**
     * Formats a date, optionally including the year.  If the time is 0, this
     * function returns 0/0/00 (for example).
     * @param time The time in milliseconds.
     * @param includeYear If true, the format will include the year.
     * @return The formatted date, for example 12/4/13.
     */
    public static String formatDate(Long time, Boolean includeYear) {
        String retval;
        if(time == 0)
            retval = "0/0" + (includeYear ? "/00" : "");
        else{
            if(calendar == null)
                calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            retval = Integer.toString(calendar.get(Calendar.MONTH) + 1) + "/" +
                Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)) +
                (includeYear ? "/" + Integer.toString(calendar.get(Calendar.YEAR)).substring(2) : "");
        }
        return retval;
    }

    /**
     * Formats a clock time with fractional seconds, including a date with year.
     * If the time is 0, this function returns 0/0/00 0:00:00.
     * @param time The time in milliseconds.
     * @return The formatted time, for example 12/4/13 13:45:10.129.
     */
    public static String formatDateTime(Long time) {
        return formatDateTime(time, true);
    }

    /**
     * Formats a clock time including a date with year, with optional fractional seconds.
     * If the time is 0, this function returns 0/0/00 0:00:00.
     * @param time The time in milliseconds.
     * @param useFractions If true, returns fractional seconds.
     * @return The formatted time, for example 12/4/13 13:45:10.129.
     */
    public static String formatDateTime(Long time, Boolean useFractions) {
        return time == 0 ? "0/0/00 0:00:00" : formatDate(time, true) + " " +
            formatClock(time, useFractions);
    }

    /**
     * Formats a time span using units, including fractional seconds.
     * @param time The time span in milliseconds.
     * @return The formatted time span, for example 3d 15h 7.254s
     */
    public static String formatTimeSpan(Long time) { 
        return formatTimeSpan(time, true);
    }

    /**
     * Formats a time span using units, optionally including fractional seconds.
     * @param time The time span in milliseconds.
     * @param useFractions If true, returns fractional seconds.
     * @return The formatted time span, for example 3d 15h 7.254s
     */
    public static String formatTimeSpan(Long time, Boolean useFractions) { 
        if(dayUnit.length() == 0)
            loadTimeSpanUnits();
        String retval = "";
        Long d = 0L;
        Long h = 0L;
        Long m = 0L;
        Long s = time / 1000;
        Double ms = ((double)time - (s * 1000)) / 1000;

        if(s >= 86400){
            d = s / 86400;
            s -= (d * 86400);
        }
        if(s >= 3600){
            h = s / 3600;
            s -= (h * 3600);
        }
        if(s >= 60){
            m = s / 60;
            s -= (m * 60);
        }
        retval += (d > 0 ? d.toString() + (d > 1 ? daysUnit : dayUnit) + " " : "") + (h > 0 ? h.toString() + (h > 1 ? hoursUnit : hourUnit) + " " : "") + (m > 0 ? m.toString() + (m > 1 ? minutesUnit : minuteUnit) + " " : "");
        retval += (retval.length()  == 0 || s > 0 || (useFractions && ms > 0) ? s.toString() + (useFractions && ms > 0 ? ms.toString().replace("0.", ".") : "") + (s > 1 ? secondsUnit : secondUnit) : "");
        return retval.trim();
    }
    
    private static void loadTimeSpanUnits(){
        // Load time span format information
        try{
            if(AppManager.getCurrent() != null && AppManager.getCurrent().getPreferences() != null){
                timeSpanFormatMode = AppManager.getCurrent().getPreferences().getInt("TimeSpanFormat", timeSpanFormatMode);
                if(timeSpanFormatMode == 0){
                    dayUnit = "d";
                    hourUnit = "h";
                    minuteUnit = "m";
                    secondUnit = "s";

                    daysUnit = "d";
                    hoursUnit = "h";
                    minutesUnit = "m";
                    secondsUnit = "s";
                }else
                if(timeSpanFormatMode == 1){
                    dayUnit = "day";
                    hourUnit = "hr";
                    minuteUnit = "min";
                    secondUnit = "sec";

                    daysUnit = "days";
                    hoursUnit = "hrs";
                    minutesUnit = "mins";
                    secondsUnit = "secs";
                }else
                if(timeSpanFormatMode == 2){
                    dayUnit = " day";
                    hourUnit = " hour";
                    minuteUnit = " minute";
                    secondUnit = " second";

                    daysUnit = " days";
                    hoursUnit = " hours";
                    minutesUnit = " minutes";
                    secondsUnit = " seconds";
                }
            }
        }catch(Exception ex){
            Logger.logException(ex);
        }
    }

    /**
     * Formats a size value in bytes with a precision of 1 with units.
     * @param size The size in bytes.
     * @return The size, for example 1.5 KB
     */
    public static String formatKilobyteSize(Long size){
        return formatKilobyteSize(size, 0, 1);
    }

    /**
     * Formats a size value in bytes with the given maximum precision with units.
     * @param size The size in bytes.
     * @param precision The maximum number of decimal places.
     * @return The size, for example 1.5 KB.
     */
    public static String formatKilobyteSize(Long size, Integer precision){
        return formatKilobyteSize(size, 0, precision);
    }

    /**
     * Formats a size value in bytes with the specified scale, precision and units.
     * @param size The size in bytes.
     * @param minPrecision The power of ten the value is multiplied by.
     * @param maxPrecision The maximum number of decimal places.
     * @return The size, for example 1.5 KB.
     */
    public static String formatKilobyteSize(Long size, Integer minPrecision, Integer maxPrecision){
        String retval;
        Float dec = (float)Math.pow(10, minPrecision);

        if(numberFormat == null)
            numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(maxPrecision);
            
        Float unit = (float)getUnitBase();
        Float bytes = (float)size / unit;
        Float value = bytes * dec;

        // 1.94 MB
        if(value < unit)
            retval = numberFormat.format(value) + " KB";
        else
        if(value < unit * unit)
            retval = numberFormat.format((float)value / unit) + " MB";
        else
            retval = numberFormat.format((float)value / (unit * unit)) + " GB";
        return retval;
    }

    /**
     * Formats a size value in kilobytes with a precision of 0 or 1 with units.
     * @param size The size in kilobytes.
     * @return The size, for example 1.5 MB.
     */
    public static String megabyteSize(Long size){
        return formatMegabyteSize(size, 0, 1);
    }

    /**
     * Formats a size value in kilobytes with the given maximum precision with units.
     * @param size The size in kilobytes.
     * @param precision The maximum number of decimal places.
     * @return The size, for example 1.5 MB.
     */
    public static String formatMegabyteSize(Long size, Integer precision){
        return formatMegabyteSize(size, 0, precision);
    }

    /**
     * Formats a size value in kilobytes with the specified scale, precision and units.
     * @param size The size in kilobytes.
     * @param minPrecision The power of ten the value is multiplied by.
     * @param maxPrecision The maximum number of decimal places.
     * @return The size, for example 999.5 MB.
     */
    public static String formatMegabyteSize(Long size, Integer minPrecision, Integer maxPrecision){
        String retval;
        Float dec = (float)Math.pow(10, minPrecision);

        if(numberFormat == null)
            numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(maxPrecision);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            numberFormat.setRoundingMode(RoundingMode.HALF_UP);
            
        Float unit = (float)getUnitBase();
        Float bytes = (float)size / unit;
        Float value = bytes * dec;

        // 1.94 MB
        if(value < unit)
            retval = numberFormat.format(value) + " MB";
        else
        if(value < unit * unit)
            retval = numberFormat.format((float)value / unit) + " GB";
        else
            retval = numberFormat.format((float)value / (unit * unit)) + " TB";
        return retval;
    }

    /**
     * Formats a byte count as bits per second with a maximum precision of 1 decimal
     * place.
     * @param bits The number of bytes.
     * @return The formatted bit rate, for example 1.5 Mbps.
     */
    public static String formatBitrate(Long bits){
        return formatBitrate(bits, 1);
    }

    /**
     * Returns a bit rate value from a whole number of bytes.
     * @param bits The number of bytes.
     * @param precision The maximum number of decimal places.
     * @return The formatted bit rate, for example 1.5 Mbps.
     */
    public static String formatBitrate(Long bits, Integer precision){
        String retval;

        if(numberFormat == null)
            numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(precision);
            
        bits *= 8;
        Long unit = getUnitBase();
        if(bits < unit)
            retval = numberFormat.format(bits) + " bps";
        else{
            Float base = (float)getUnitBase();
            Float value = bits / base;

            // 1.94 Mbps
            if(value < base)
                retval = numberFormat.format(value) + " Kbps";
            else
            if(value < base * base)
                retval = numberFormat.format(value / base) + " Mbps";
            else
                retval = numberFormat.format(value / (base * base)) + " Gbps";
        }
        return retval;
    }

    /**
     * Gets the unit base used for sizes and rates.
     */
    public static Long getUnitBase(){
        return 1000L; 
    }

    /**
     * Converts a stack trace to a string for logging or error messages.
     */
    public static String stackTraceOf(Throwable error){
        String retval = "Unable to get stack trace";

        try{
            StringWriter result = new StringWriter();
            PrintWriter printWriter = new PrintWriter(result);
            error.printStackTrace(printWriter);
            retval = result.toString();
        }catch(Exception ex){
            // Silently catch errors
        }

        return retval;
    }

    /**
     * Translates a Boolean value to a string.
     */
    public static String booleanToString(Boolean value){
        return value.toString();
    }

    /**
     * Translates an Integer value to a string.
     */
    public static String intToString(Integer value){
        return value.toString();
    }

    /**
     * Translates a Long value to a string.
     */
    public static String longToString(Long value){
        return value.toString();
    }

    /**
     * Translates a Double value to a string with the specified number of decimal places.
     */
    public static String formatDecimal(Double value, Integer decimals){
        return String.format("%." + decimals.toString() + "f", value);
    }

    /**
     * Returns the value of a Double object truncated to a Long.
     */
    public static Long toPrimitiveDouble(Double value){
        return value.longValue();
    }

    /**
     * Creates a string of the specified number of spaces
     * @param count The number of spaces.
     * @return The string of spaces.
     */
    public static String spaces(Integer count){
        String retval = "";
        while(count > 0){
            retval += " ";
            count--;
        }
        return retval;
    }

    private static Calendar calendar = null;
    private static NumberFormat numberFormat = null;
    private static Integer timeSpanFormatMode = 0;
    private static String dayUnit = "", hourUnit = "", minuteUnit = "", secondUnit = "";
    private static String daysUnit = "", hoursUnit = "", minutesUnit = "", secondsUnit = "";
}
