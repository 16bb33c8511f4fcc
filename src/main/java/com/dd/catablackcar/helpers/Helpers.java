/*
 * Static helpers shared across screens: GPS status and device-id lookups, country records parsed
 * from the CountryCodes string array, phone formatting through one shared
 * PhoneNumberFormattingTextWatcher, form validators, booking-status titles, dialer and map
 * intents, and point-to-point distance. Every public validate method returns the literal
 * "validated" on success and a user-facing message otherwise, so callers must compare against that
 * exact string. The validators are built from the private isEmpty, isLengthCorrect and regex
 * checks. isLengthCorrect signals success with the string "true", which each caller tests before
 * choosing its own result.
 */
package com.dd.catablackcar.helpers;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.dd.catablackcar.R;
import com.dd.catablackcar.models.Country;
import com.google.android.gms.maps.model.LatLng;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Helpers {

    /**
     * Shared by every call to setPhoneLimitAndFormat, so all phone fields set up through it use
     * one watcher instance, created lazily on the first call.
     */
    private static PhoneNumberFormattingTextWatcher watcher;

    /**
     * Only the GPS provider is checked, so a device with just network-based location enabled
     * returns false.
     */
    public static boolean helpGetGpsStatus(Context pContext) {
        final LocationManager manager = (LocationManager) pContext.getSystemService( Context.LOCATION_SERVICE );
        boolean isEnable;
        if ( manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            isEnable = true;
        } else {
            isEnable = false;
        }
        return isEnable;
    }

    public static int getSdkVersion(){
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Each array entry is a comma-separated record, and entries that do not split into exactly
     * four fields are skipped silently. Fields go to Country in the order 0, 1, 3, 2, so the third
     * and fourth fields swap places, the same mapping helpGetCountryByCode uses.
     */
    public static ArrayList<Country> helpGetCountryList(Context ctx) {
        String[] countries = ctx.getResources().getStringArray(R.array.CountryCodes);
        ArrayList<Country> countryList = new ArrayList<Country>();
        for (int i = 0; i < countries.length; i++) {
            String[] tempCountryStr = countries[i].split(",");
            if(tempCountryStr.length == 4){
                countryList.add(new Country(tempCountryStr[0], tempCountryStr[1], tempCountryStr[3], tempCountryStr[2]));
            }
        }
        return countryList;
    }

    /**
     * Compares the second field of each record with the prefix after every '+' is removed and the
     * result trimmed, so "+44 " is compared as "44". The scan runs backwards, so when several
     * records share a code the last one in the array wins. With no match it returns a Country of
     * four empty strings rather than null.
     */
    public static Country helpGetCountryByCode(Context ctx, String phnNumber) {
        String[] countries = ctx.getResources().getStringArray(R.array.CountryCodes);
        Country tempCountry = new Country("", "", "", "");
        phnNumber = phnNumber.replace("+", "").trim();
        for (int i = countries.length - 1; i >= 0; i--) {
            String[] countryInfo = countries[i].split(",");
            if (countryInfo.length == 4 && phnNumber.equals(countryInfo[1])) {
                tempCountry = new Country(countryInfo[0], countryInfo[1], countryInfo[3], countryInfo[2]);
                break;
            }
        }
        return tempCountry;
    }



    /**
     * The shared watcher is detached from this field before being re-attached, so repeated calls
     * do not register it twice. On the very first call there is nothing to detach, so it is only
     * created. The method also looks up the country's ISO code and formats libphonenumber's
     * example national number for that region with US rules, then returns Integer.MAX_VALUE.
     */
    public static int setPhoneLimitAndFormat(EditText edtPhoneNumber, String phnNumberPrefix, Context ctx) {
        if(watcher != null){
            edtPhoneNumber.removeTextChangedListener(watcher);
        } else {
            watcher = getPhoneWatcher();
        }
        Country countryCode = helpGetCountryByCode(ctx, phnNumberPrefix);
        String isoCode = countryCode.getIsoCode();
        final String exampleNumber = String.valueOf(PhoneNumberUtil.getInstance().getExampleNumber(isoCode).getNationalNumber());
        String countryNumFormat = getFormatedNumber("US",exampleNumber);
        int length = countryNumFormat.length();
        edtPhoneNumber.addTextChangedListener(watcher);
        return Integer.MAX_VALUE;
    }

    /**
     * Uses the digit count of libphonenumber's example national number for the region. For
     * example, a ten-digit example number gives 10.
     */
    public static int getPNumberLengthCountrySpecfic(String isoCode)
    {
        return String.valueOf(PhoneNumberUtil.getInstance().getExampleNumber(isoCode).getNationalNumber()).length();
    }

    /**
     * Delegates to PhoneNumberUtils.formatNumber, with isoCode naming the country whose formatting
     * rules apply.
     */
    public static String getFormatedNumber(String isoCode, String number) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isoCode != null)
        {
            return PhoneNumberUtils.formatNumber(number, isoCode);
        }
        else
        {
            return PhoneNumberUtils.formatNumber(number, isoCode);
        }
    }

    /**
     * The watcher formats input with US rules whatever country setPhoneLimitAndFormat looked up.
     */
    private static PhoneNumberFormattingTextWatcher getPhoneWatcher(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            return new PhoneNumberFormattingTextWatcher("US");
        }
        else
        {
            return new PhoneNumberFormattingTextWatcher("US");
        }
    }

    /**
     * Replaces any filters already on the field with a single length cap.
     */
    private static void setEditTextLimit(EditText of, int length) {
        of.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the context's content resolver.
     */
    public static String helpGetDeviceId(Context pContext) {
        String deviceId = Settings.Secure.getString( pContext.getContentResolver(), Settings.Secure.ANDROID_ID );
        return deviceId;
    }

    /**
     * Callers must pass a non-null string. Whitespace-only input counts as non-empty here, which
     * is why the name validators trim first.
     */
    private static boolean isEmpty(String str) {
        if (str.isEmpty()) {
            return true;
        }
        return false;
    }

    private static boolean isEmailFormatCorrect(String email) {
        String regex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * An empty address gets a prompt and a malformed one gets a correction message.
     */
    public static String validateEmailAddress(String email) {
        if (isEmpty(email)) {
            return "Please Enter Email Address";
        }
        if (isEmailFormatCorrect(email)) {
            return "validated";
        } else {
            return "Please Enter Correct Email Address";
        }
    }

    /**
     * Same checks as validateEmailAddress; only the empty-input message differs.
     */
    public static String validateAdditionalEmailAddress(String email) {
        if (isEmpty(email)) {
            return "Please Enter Additional Email Address";
        }
        if (isEmailFormatCorrect(email)) {
            return "validated";
        } else {
            return "Please Enter Correct Email Address";
        }
    }

    /**
     * Both bounds are inclusive and the minimum is tested first, so only one message comes back.
     * With 4 and 12, a 3-character string gets the minimum message, 12 characters returns "true",
     * and 13 gets the maximum message.
     */
    private static String isLengthCorrect(String str, int minLength, int maxLength, String fieldName) {
        if (str.length() >= minLength) {
            if (str.length() <= maxLength) {
                return "true";
            } else {
                return fieldName + " Can Be Maximum " + maxLength + " Characters Long";
            }
        } else {
            return fieldName + " Must Be Minimum " + minLength + " Characters Long";
        }
    }

    private static boolean isFirstCharacterUppercase(char firstCharacter) {
        if (Character.isUpperCase(firstCharacter)) {
            return true;
        }
        return false;
    }

    /**
     * The surrounding .* lets a full match succeed when any digit 0-9 appears anywhere. Because
     * '.' does not match line breaks, multi-line input fails.
     */
    private static boolean isDigitPresent(String str) {
        String regex = ".*\\d+.*";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * Uses find, so a single character outside A-Z, a-z and 0-9, such as '@' or a space, anywhere
     * makes the result true.
     */
    private static boolean isCharacterPresent(String str) {
        String regex = "[^A-Za-z0-9]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }


    /**
     * Spaces are removed first, so "Ann Lee" gives false while "Ann2" or "Ann-Lee" gives true.
     */
    private static boolean isCharacterOrNumberPresent(String str) {
        str = str.replace(" ", "");
        String regex = "[^A-Za-z]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }


    /**
     * Hyphens are stripped before the all-digits test, so "555-0100" passes and "555 0100" does
     * not. Input made only of hyphens becomes empty and fails, because the pattern needs at least
     * one digit.
     */
    private static boolean isPhoneNumberFormatCorrect(String phoneNumber) {
        phoneNumber = phoneNumber.replace("-", "");
        Log.i("ab", phoneNumber);
        Pattern pattern = Pattern.compile("[0-9]+");
        Log.i("ab", pattern.matcher(phoneNumber).matches() + "");
        return pattern.matcher(phoneNumber).matches();
    }


    /**
     * Unlike isPhoneNumberFormatCorrect, nothing is stripped, so any hyphen or space fails.
     */
    private static boolean containsOnlyNumber(String phoneNumber) {
        Pattern pattern = Pattern.compile("[0-9]+");
        Log.i("ab", pattern.matcher(phoneNumber).matches() + "");
        return pattern.matcher(phoneNumber).matches();
    }

    /**
     * The 4-to-12 length counts every character, spaces included.
     */
    public static String validatePasswordField(String password) {
        if (isEmpty(password)) {
            return "Please Enter Password";
        } else {
            String tempResult = isLengthCorrect(password, 4, 12, "Password");
            if (tempResult.equals("true")) {
                return "validated";
            } else {
                return tempResult;
            }
        }
    }

    /**
     * Emptiness is tested on the trimmed name but length on the untrimmed one. So "   a" (length
     * 4) passes, while "abc" fails the minimum.
     */
    public static String validateNameField(String name) {
        if (isEmpty(name.trim())) {
            return "Please Enter Name";
        } else {
            String tempResult = isLengthCorrect(name, 4, 20, "Name");
            if (tempResult.equals("true")) {
                return "validated";
            } else {
                return tempResult;
            }
        }
    }

    /**
     * Same rules as validateNameField; only the empty prompt differs, and length messages still
     * say "Name".
     */
    public static String validateAdditionalNameField(String name) {
        if (isEmpty(name.trim())) {
            return "Please Enter Additional Name";
        } else {
            String tempResult = isLengthCorrect(name, 4, 20, "Name");
            if (tempResult.equals("true")) {
                return "validated";
            } else {
                return tempResult;
            }
        }
    }

    /**
     * Length is checked on the raw input before '+' is removed, so '+' and '-' count toward the
     * 6..max bound. For example, "+12345" has length 6, and then "12345" passes the digit test. A
     * length failure is reported before any format problem.
     */
    public static String validatePhoneNumber(String phoneNumber, int max) {
        if (isEmpty(phoneNumber)) {
            return "Please Enter Phone Number";
        } else {
            String tempResult = isLengthCorrect(phoneNumber, 6, max, "Phone Number");
            phoneNumber = phoneNumber.replace("+", "");
            if (tempResult.equals("true")) {
                if (isPhoneNumberFormatCorrect(phoneNumber)) {
                    return "validated";
                } else {
                    return "Please Enter Only Numbers";
                }
            } else {
                return tempResult;
            }
        }
    }

    /**
     * Identical to validatePhoneNumber apart from the empty-input message.
     */
    public static String validateAdditionalPhoneNumber(String phoneNumber, int max) {
        if (isEmpty(phoneNumber)) {
            return "Please Enter Additional Phone Number";
        } else {
            String tempResult = isLengthCorrect(phoneNumber, 6, max, "Phone Number");
            phoneNumber = phoneNumber.replace("+", "");
            if (tempResult.equals("true")) {
                if (isPhoneNumberFormatCorrect(phoneNumber)) {
                    return "validated";
                } else {
                    return "Please Enter Only Numbers";
                }
            } else {
                return tempResult;
            }
        }
    }

    /**
     * Spaces are removed before every check, so "4111 1111 1111 1111" is judged as 16 digits.
     * Either 15 or 16 digits passes.
     */
    public static String validateCardNumber(String cardNumber) {
        cardNumber = cardNumber.replace(" ", "");
        if (isEmpty(cardNumber)) {
            return "Please Enter Card Number";
        } else {
            String tempResult = isLengthCorrect(cardNumber, 15, 16, "Card Number");
            if (tempResult.equals("true")) {
                if (containsOnlyNumber(cardNumber)) {
                    return "validated";
                } else
                    return "Enter Numbers Only";
            } else
                return tempResult;
        }
    }

    /**
     * Checks only that something was entered; the format is judged by validateExpiryDateFormat.
     */
    public static String validateDate(String date) {
        if (isEmpty(date)) {
            return "Please Enter Date";
        } else {
            return "validated";
        }
    }

    /**
     * Any non-empty all-digit string passes, with no length limit.
     */
    public static String validateSecurityCode(String code) {
        if (isEmpty(code)) {
            return "Please Enter Security Code";
        } else {
            if (containsOnlyNumber(code)) {
                return "validated";
            } else {
                return "Please Enter Numbers Only";
            }
        }
    }


    /**
     * A minimum of 0 accepts empty input, so only names longer than 20 characters are rejected.
     */
    public static String validateOptionalNameField(String name) {
        String tempResult = isLengthCorrect(name, 0, 20, "Name");
        if (tempResult.equals("true")) {
            return "validated";
        } else {
            return tempResult;
        }
    }

    /**
     * An empty value means the field was skipped and is accepted. Otherwise the same pattern as
     * the required email applies.
     */
    public static String validateOptionalEmail(String email) {
        if (!email.isEmpty()) {
            if (isEmailFormatCorrect(email)) {
                return "validated";
            } else {
                return "Please Enter Correct Email Address";
            }
        } else {
            return "validated";
        }
    }

    /**
     * DateHelper decides validity using the pattern "MM/yyyy": a two-digit month, a slash and a
     * four-digit year.
     */
    public static String validateExpiryDateFormat(String expiryDate) {
        if (DateHelper.getInstance().isDateValid(expiryDate, "MM/yyyy")) {
            return "validated";
        } else {
            return "Please Enter Valid Expiry Date";
        }
    }

    /**
     * TextUtils.isEmpty treats null as empty, so null gets the prompt instead of throwing.
     * Whitespace-only input still passes.
     */
    public static String validateZipCode(String zipCode) {
        if (!TextUtils.isEmpty(zipCode)) {
            return "validated";
        } else {
            return "Please Enter Your Zip Code.";
        }
    }

    /**
     * A leading '+' is not removed here, so "+123456" fails the digit test. The minimum of 0
     * leaves only the 15-character maximum.
     */
    public static String validateOptionalPhoneNumber(String phoneNumber) {
        if (!phoneNumber.isEmpty()) {
            String tempResult = isLengthCorrect(phoneNumber, 0, 15, "Phone Number");
            if (tempResult.equals("true")) {
                if (isPhoneNumberFormatCorrect(phoneNumber)) {
                    return "validated";
                } else {
                    return "Please Enter Only Numbers";
                }
            } else {
                return tempResult;
            }
        } else
            return "validated";
    }


    /**
     * Maps the Accepted, DriverIsOnTheWay and DriverOnLocation state values to their titles; any
     * other value falls back to the app name.
     */
    public static String getActionBarStatus(Context pContext, int status) {

        if (status == Common.BookingStateType.Accepted.getValue()) {
            return pContext.getString(R.string.accepted_status);

        } else if (status == Common.BookingStateType.DriverIsOnTheWay.getValue()) {
            return pContext.getString(R.string.driver_way);

        } else if (status == Common.BookingStateType.DriverOnLocation.getValue()) {
            return pContext.getString(R.string.driver_Arrived);

        } else {
            return pContext.getString(R.string.app_name);

        }
    }

    /**
     * ACTION_DIAL opens the dialer prefilled without placing a call. One leading '0' is dropped,
     * so "0123" becomes "tel:123". Failures such as no activity handling the intent are printed
     * and swallowed.
     */
    public static void phoneIntent(Context pContext, String number) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            number = ("tel:" + (number.startsWith("0") ? number.substring(1) : number));
            intent.setData(Uri.parse(number));
            pContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts an underscore, not a dash, between a lowercase letter and the run of capitals after
     * it, then lowercases everything. For example, "pickUpTime" becomes "pick_up_time" and "idURL"
     * becomes "id_url".
     */
    public static String fromCamelCaseToDashCase(String camelCase) {
        return camelCase.replaceAll("([a-z])([A-Z]+)", "$1_$2").toLowerCase();
    }

    /**
     * Locale.ENGLISH keeps '.' as the decimal separator, and %f writes six decimals. So 12.5,
     * 77.25 and "Home" give "geo:12.500000,77.250000?q=12.500000,77.250000(Home)", which centres
     * the map and drops a pin labelled with gmm.
     */
    public static void googleIntent(double pickLat, double pickLon, Context context, String gmm) {
        String uri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f(%s)", pickLat, pickLon,
                pickLat, pickLon, gmm);
        context.startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(uri)));

    }

    /**
     * Wraps both points in provider-less Location objects so Location.distanceTo can return the
     * distance in meters; swapping the arguments gives the same result.
     */
    public static float distanceInMeters(LatLng currentPolylineLatLng, LatLng lastPolyLineLatLng) {
        Location loc1 = new Location("");

        loc1.setLatitude(lastPolyLineLatLng.latitude);
        loc1.setLongitude(lastPolyLineLatLng.longitude);

        Location loc2 = new Location("");
        loc2.setLatitude(currentPolylineLatLng.latitude);
        loc2.setLongitude(currentPolylineLatLng.longitude);

        float distanceInMeters = loc1.distanceTo(loc2);
        return distanceInMeters;
    }
}
