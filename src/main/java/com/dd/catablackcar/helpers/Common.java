package com.dd.catablackcar.helpers;

import android.util.Log;

import com.dd.catablackcar.R;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.essentials.Constants;
import com.dd.catablackcar.models.Car;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Common {

    /**
     * Format date to 'MM/dd/yyyy'
     *
     * @param stringDate input date in format of 'yyyy-MM-dd'
     * @return ex: 08/07/2016
     */
    public static String getDateForDisplay(String stringDate) {
        // The input must be exactly yyyy-MM-dd. For example, "2016-08-07" gives "08/07/2016". With
        // fewer than three dash-separated parts, indexing throws ArrayIndexOutOfBoundsException.
        // Any text after the day stays attached to it.
        String[] s = stringDate.split("-");
        return s[1] + "/" + s[2] + "/" + s[0];
    }


    /**
     * add the full car data to the given list
     *
     * @return car data
     */
    public static ArrayList<Car> getCarData(ArrayList<Car> carsData) {
        // Appends to the given list without clearing it, so a second call duplicates every car.
        // The first number of each car is the vehicle type id that getCarFromId matches.
        carsData.add(new Car(1, "Lux Sedan", R.drawable.car1_small, R.drawable.car1_large, true, R.drawable.car_icon1_top, 3, R.string.LuxSedanDesc));
        carsData.add(new Car(4, "Lux SUV", R.drawable.car2_small, R.drawable.car2_large, R.drawable.car_icon2_top, 5, R.string.LuxSUVDesc));
        carsData.add(new Car(5, "Lux VAN", R.drawable.car3_small, R.drawable.car3_large, R.drawable.car_icon3_top, 10, R.string.LuxVanDes));
        carsData.add(new Car(7, "S550", R.drawable.car4_small, R.drawable.car4_large, R.drawable.car_icon4_top, 3, R.string.S550Desc));
        return carsData;
    }

    /**
     * find car from arrayList of cars depending on the car id
     *
     * @param idToSearch Car ID
     * @return the car
     */
    public static Car getCarFromId(ArrayList<Car> carArrayList, int idToSearch) {
        // Returns the first match, or null when no car has that id.
        for (Car car : carArrayList) {
            if (car.getVehicleTypeId() == idToSearch)
                return car;
        }
        return null;
    }

    /**
     * find car from arrayList of cars depending on the car name
     *
     * @param carNameToSearch Car name
     * @return the car
     */
    public static Car getCarFromName(ArrayList<Car> carArrayList, String carNameToSearch) {
        for (Car car : carArrayList) {
            // Matching is exact and case-sensitive. A car with a null name throws a
            // NullPointerException here.
            if (car.getName().equals(carNameToSearch))
                return car;
        }
        return null;
    }


    /**
     * change the domain of the url
     *
     * @param path original path
     * @return path with different domain
     */
    public static String getDisplayPath(String path) {
        String newDomain = "";
        try {
            URL destiny = new URL(path);
            newDomain = "http://newversion.example" + destiny.getPath();

            Log.i("ab", newDomain);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return newDomain;
    }


    /**
     * Handle the situation if one of json fields were missing from the server
     * the outcome here, will be to have "" on this axis, and not exception
     *
     * @param json     object to check
     * @param axisName field name
     * @return the same json object
     */
    public static JSONObject emptyNullsJson(JSONObject json, String axisName) {
        try {
            // isNull is true both for a missing field and for an explicit JSON null. Either way
            // the field ends up as "". The given object is modified in place and returned.
            if (json.isNull(axisName)) {
                json.remove(axisName);
                json.put(axisName, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


    public static boolean isPassengerPaymentGatewayStripe() {
        // A missing passenger gives false rather than throwing.
        return AppController.getPassenger() != null && AppController.getPassenger().getPaymentGateway() == Constants.PAYMENT_GATEWAY_STRIPE;

    }

    /**
     * get drawable for background color depending on status id
     *
     * @param statusId status id
     */
    public static int getBackgroundDrawableFromStatusID(int statusId) {
        // Status ids follow BookingStateType values. The groups are 1/8/9, 2/5, 3/4 and 6/7/10,
        // and must stay in step with getColorIdFromStatusID. Any other id gets the grey
        // background.
        switch (statusId) {
            case 1:
            case 8:
            case 9:
                return R.drawable.blue_rounded_background;
            case 2:
            case 5:
                return R.drawable.green_rounded_background;
            case 3:
            case 4:
                return R.drawable.orange_rounded_background;
            case 6:
            case 7:
            case 10:
                return R.drawable.red_rounded_background;
            default:
                return R.drawable.dark_grey_rounded_background;
        }
    }

    /**
     * get color id  that related to status
     *
     * @param statusType status type
     * @return status color
     */
    public static int getColorIdFromStatusID(int statusType) {
        switch (statusType) {
            case 1:
            case 8:
            case 9:
                return R.color.blue_status;
            case 2:
            case 5:
                return R.color.completedgreen;
            case 3:
            case 4:
                return R.color.car_selected;
            case 6:
            case 7:
            case 10:
                return R.color.red;
            default:
                return R.color.grey;
        }
    }

    /**
     * * get status that related to id
     *
     * @param requestID related to status
     * @return status mainly on string
     */
    public static int getStatusFromId(int requestID) {
        // An unknown id yields R.string.empty instead of throwing.
        switch (requestID) {
            case 1:
                return R.string.status_pending;
            case 2:
                return R.string.status_accepted;
            case 3:
                return R.string.status_dow;
            case 4:
                return R.string.status_POB;
            case 5:
                return R.string.status_completed;
            case 6:
                return R.string.status_canceledByPassenger;
            case 7:
                return R.string.status_rejected;
            case 8:
                return R.string.status_miami_beach;
            case 9:
                return R.string.status_DOL;
            case 10:
                return R.string.status_expired;
            default:
                return R.string.empty;
        }
    }


    /**
     * state of bodyguard view
     * by false, we hide this optional item
     * by true, this optional item is available
     *
     * @return true or false
     */
    public static boolean isToShowBodyguard() {
        // Always true, so the bodyguard option is always shown.
        return true;
    }

    /**
     * type of booking
     *
     * @Transfer_Type ride from point a to point b
     * @Houly_Type hourly ride
     */
    public enum BookingType {
        /**
         * Callers should use getValue rather than ordinal(). The values start at 1, so
         * Transfer_Type is 1 while its ordinal is 0.
         */
        Transfer_Type {
            @Override
            public int getValue() {
                return 1;
            }
        }, Hourly_Type {
            @Override
            public int getValue() {
                return 2;
            }
        };

        public abstract int getValue();
    }

    /**
     * type of payment status
     *
     * @Un_Paid no have pay for this ride yet
     * @Paid yes the ride is paid
     */
    public enum PaymentStatus {
        Un_Paid {
            @Override
            public int getValue() {
                return 1;
            }
        }, Paid {
            @Override
            public int getValue() {
                return 2;
            }
        };

        public abstract int getValue();
    }


    /**
     * the status of the booking
     *
     * Pending in case booking pending to see what happen with it
     * Accepted in case system accepted the booking
     * DriverIsOnTheWay in case driver traveling to the client
     * PassengerOnBoard in case passenger on board
     * Completed in case booking completed
     * CancelledByPassenger in case booking canceled by passenger
     * Rejected in case system reject the booking
     * MiamiBeachRideTimeout in case of miami beach ride timeout
     * DriverOnLocation in case driver is on location
     * Expired in case booking expired
     */
    public enum BookingStateType {
        /**
         * The values 1 to 10 are the status ids handled by the status switches above. Reordering
         * the constants does not change them.
         */
        Pending {
            @Override
            public int getValue() {
                return 1;
            }
        }, Accepted {
            @Override
            public int getValue() {
                return 2;
            }
        }, DriverIsOnTheWay {
            @Override
            public int getValue() {
                return 3;
            }
        }, PassengerOnBoard {
            @Override
            public int getValue() {
                return 4;
            }
        }, Completed {
            @Override
            public int getValue() {
                return 5;
            }
        }, CancelledByPassenger {
            @Override
            public int getValue() {
                return 6;
            }
        }, Rejected {
            @Override
            public int getValue() {
                return 7;
            }
        }, MiamiBeachRideTimeout {
            @Override
            public int getValue() {
                return 8;
            }
        }, DriverOnLocation {
            @Override
            public int getValue() {
                return 9;
            }
        }, Expired {
            @Override
            public int getValue() {
                return 10;
            }
        };

        public abstract int getValue();
    }

}
