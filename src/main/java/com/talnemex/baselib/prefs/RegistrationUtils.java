package com.talnemex.baselib.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Patterns;

import com.talnemex.baselib.R;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.utils.Gender;

import java.util.Date;

/**
 * The registration fields (e-mail, birthday, gender) as the preferences screens store them, and
 * whether together they make a valid registration.
 */
public final class RegistrationUtils {

    private static final long NO_BIRTHDAY = Long.MIN_VALUE;

    private RegistrationUtils() {}

    public static String getEmailSummary(SharedPreferences prefs, Resources res) {
        return prefs.getString(res.getString(R.string.preferences_email), "");
    }

    public static boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The stored birthday as the device's medium date, or "" when none is stored.
     */
    public static String getBirthdaySumaryString(SharedPreferences prefs, Resources res) {
        return getBirthdaySumary(prefs, res, ApplicationBase.getInstance());
    }

    public static String getBirthdaySumary(SharedPreferences prefs, Resources res, Context context) {
        final long millis = getBirthday(prefs, res);
        return millis == NO_BIRTHDAY ? "" : DateFormat.getMediumDateFormat(context).format(new Date(millis));
    }

    public static String getGenderSummary(SharedPreferences prefs, Resources res) {
        return getGender(prefs, res).getGenderLocalized(res);
    }

    /**
     * Valid when the e-mail is valid, a birthday is stored and a gender is chosen.
     */
    public static boolean isRegistrationValid(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final Resources res = context.getResources();
        return isEmailValid(getEmailSummary(prefs, res))
                && getBirthday(prefs, res) != NO_BIRTHDAY
                && !Gender.getNotSpecified().equals(getGender(prefs, res));
    }

    private static long getBirthday(SharedPreferences prefs, Resources res) {
        return prefs.getLong(res.getString(R.string.preferences_birthday), NO_BIRTHDAY);
    }

    private static Gender getGender(SharedPreferences prefs, Resources res) {
        return Gender.parse(prefs.getString(res.getString(R.string.preferences_gender), null));
    }
}
