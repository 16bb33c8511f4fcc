/*
 * Turns one booking JSON object into a Booking model and passes it to an IGetBookingListener. The
 * object comes either from a server call made with a booking id or from a JSONObject given to the
 * constructor. The id constructor pairs with getBookingDetails, and the JSON constructor pairs
 * with setBookingDateFromJson. Both paths go through setBookingData, which reads the fields and
 * builds the locations, stops, driver and optional items. It then stores the booking in a static
 * slot of Booking and calls afterGetBooking. The isFromJson flag decides whether the fare is read
 * and which of the two static slots gets the booking.
 */
package com.dd.catablackcar.helpers;

import com.dd.catablackcar.listeners.IGetBookingListener;
import com.dd.catablackcar.models.Booking;
import com.dd.catablackcar.models.Car;
import com.dd.catablackcar.models.DriverModel;
import com.dd.catablackcar.models.FareModel;
import com.dd.catablackcar.models.LocationM;
import com.dd.catablackcar.models.OptionalItemModel;
import com.dd.catablackcar.network.IApiInterface;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetBookingHelper
{
    /**
     * Set only by the id constructor, and getBookingDetails needs it, so that method belongs to
     * helpers built with an API client.
     */
    private IApiInterface mApiClient;
    /**
     * Starts as the requested id, or 0 on the JSON path, and setBookingData overwrites it whenever
     * the payload carries "BookingId".
     */
    private int mBookingId;
    private JSONObject mBookingDetails;
    private IGetBookingListener mListener;
    /**
     * True only through the JSON constructor. It decides whether the fare and promo are read and
     * whether the result goes to Booking.setBooking or Booking.setPreviewBooking.
     */
    private boolean isFromJson;

    public GetBookingHelper(IApiInterface apicaller, int bookingid, IGetBookingListener mListener)
    {
        this.mApiClient = apicaller;
        this.mBookingId = bookingid;
        this.mListener = mListener;
    }

    public GetBookingHelper(JSONObject bookingjson, IGetBookingListener mListener)
    {
        this.mBookingDetails = bookingjson;
        this.mListener = mListener;
        this.isFromJson = true;
    }

    public void getBookingDetails()
    {
        // The request is queued and answered on a callback, so the listener is reached later and
        // only through setBookingData.
        mApiClient.getBookingDetails("GetBookingDetails", mBookingId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject jsonRootObject = null;
                try {
                    // A non-success status is raised as an IOException so it takes the same catch
                    // path as a bad body, and the listener is not called in that case.
                    if (!response.isSuccessful()) throw new IOException(response.message());
                    jsonRootObject = new JSONObject(response.body().string());
                    // A "Status" key marks an error response
                    if (!jsonRootObject.has("Status")) {
                        setBookingData(jsonRootObject);
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            // A transport failure ends here and does not reach the listener.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Meant for the JSON constructor. A missing required key throws JSONException, which is
     * printed, and the listener is not called.
     */
    public void setBookingDateFromJson()
    {

        try
        {
            setBookingData(mBookingDetails);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Keys read with getString, getInt, getDouble or getBoolean without a has() check are
     * required, and any missing one aborts before the listener is called. Keys guarded by has()
     * are optional.
     */
    private void setBookingData(JSONObject jsonRootObject) throws JSONException
    {
        OptionalItemModel mOptionalItem=new OptionalItemModel();
        Booking mBooking=new Booking();
        Car current  =new Car();
        String toLoocationName = jsonRootObject.getString("ToLocationName");

        String toLocationaddress = jsonRootObject.getString("ToLocationAddress");
        String fromLocationName = jsonRootObject.getString("FromLocationName");

        String fromlocationaddress = jsonRootObject.getString("FromLocationAddress");
        int bookingTypeId = jsonRootObject.getInt("BookingTypeId");

        int bookingstateId = jsonRootObject.getInt("BookingStatusId");
         mOptionalItem.setAirlineName(jsonRootObject.getString("AirlineName"));
         mOptionalItem.setComments(jsonRootObject.getString("Comments"));
        mOptionalItem.setPickUpSign(jsonRootObject.getString("PickupSign"));
        // The payload may use either key. If both are present, the later check wins, so
        // "FlightName" overrides "Flight".
        if(jsonRootObject.has("Flight"))
        {
            mOptionalItem.setFlight(jsonRootObject.getString("Flight"));
        }
        if(jsonRootObject.has("FlightName"))
        {
            mOptionalItem.setFlight(jsonRootObject.getString("FlightName"));
        }
        // The same rule applies to the seat count: "CarsSeats" overrides "CarSeats" when both
        // exist.
        if(jsonRootObject.has("CarSeats"))
        {
            mOptionalItem.setCarSeat(jsonRootObject.getInt("CarSeats"));
        }
        if(jsonRootObject.has("CarsSeats"))
        {
            mOptionalItem.setCarSeat(jsonRootObject.getInt("CarsSeats"));
        }
         mOptionalItem.setCarSeatType1( jsonRootObject.getString("CarSeatType1"));
         mOptionalItem.setCarSeatType2( jsonRootObject.getString("CarSeatType2"));
        // When both airport flags are present, the from-location flag is applied last and wins.
        if(jsonRootObject.has("IsAirportSelectedLocation"))
        {
            mOptionalItem.setAirport(jsonRootObject.getBoolean("IsAirportSelectedLocation"));
        }
        if(jsonRootObject.has("IsAirportSelectedInFromLocation"))
        {
            mOptionalItem.setAirport(jsonRootObject.getBoolean("IsAirportSelectedInFromLocation"));
        }

        // Defaults to false when the payload has no "isRideNow" key.
        Boolean isRideNow=false;
        if (jsonRootObject.has("isRideNow")) {
          isRideNow = jsonRootObject.getBoolean("isRideNow");
        }

        mOptionalItem.setMeetNGreet( jsonRootObject.getBoolean("IsMeetInGreet"));
              // When "VehicleTypeId" is present, current is replaced by the car that
              // Common.getCarFromId finds in the vehicle repository, so this name only survives
              // when no id is sent.
              current.setName(jsonRootObject.getString("VehicleType"));
        if(jsonRootObject.has("VehicleTypeId"))
        {
            int vehicleid=jsonRootObject.getInt("VehicleTypeId");
            current=Common.getCarFromId(VehicleRepo.getInstance().getAllVehicleList(),vehicleid);
        }

        String pickupDateTime = jsonRootObject.getString("PickupDateTimeString");
        int noofhours = jsonRootObject.getInt("NoOfHours");
        // Stays 0 when neither passenger-count key is present. If both are present,
        // "NoOfPassengers" wins.
        int noofpassenger=0;
        if (jsonRootObject.has("NumberOfPassenger"))
        {
            noofpassenger=jsonRootObject.getInt("NumberOfPassenger");
        }
        if (jsonRootObject.has("NoOfPassengers"))
        {
            noofpassenger=jsonRootObject.getInt("NoOfPassengers");
        }
        double fromlatitude = jsonRootObject.getDouble("FromLatitude");
        double fromLongitude = jsonRootObject.getDouble("FromLongitude");
        double tolatitude = jsonRootObject.getDouble("ToLatitude");
        double toLongitude = jsonRootObject.getDouble("ToLongitude");

        String passengername,passengernumber;
         // There are two payload shapes. One has a single name with "PasengerPhone". The other has
         // first and last names with a phone code, for example "44" and "123456" giving
         // "44-123456".
         if (jsonRootObject.has("PassengerName"))
          {
            passengername = jsonRootObject.getString("PassengerName");
            passengernumber =jsonRootObject.getString("PasengerPhone");
          }
         else
          {
             passengername = jsonRootObject.getString("PassengerFirstName")+" " +jsonRootObject.getString("PassengerLastName");
             passengernumber = jsonRootObject.getString("PassengerPhoneCode")+"-" + jsonRootObject.getString("PassengerPhone");
          }
        FareModel fareModel = null;
        // A fetched booking keeps a null estimated fare. A null PromoCode counts as none, and a
        // null percentage leaves the discount at 0.
        if (isFromJson)
        {

            // On the JSON path "BaseAmount" is required and becomes the estimated fare.
            double basefare = jsonRootObject.getDouble("BaseAmount");
            String promo="";
            int perc=0;
            if(!jsonRootObject.isNull("PromoCode"))
            {
                promo=jsonRootObject.getString("PromoCode");
            }
            if(!jsonRootObject.isNull("PromoCodePercentage"))
            {
                perc= jsonRootObject.getInt("PromoCodePercentage");
            }

            fareModel = new FareModel(basefare);
            // Promo details are set only for a non-empty code. The percentage is stored as read,
            // which may be 0 when it was null.
            if(promo.length()>0)
            {
                mOptionalItem.setPromoCodeUsed( promo);
                mOptionalItem.setPromoCode(true);
                mOptionalItem.setDiscountPercentange(perc);
            }

        }

        // The LocationM constructor takes name, latitude, longitude, then address, which is why
        // these four-argument calls reorder their inputs.
        LocationM destinationLocation = getLocationModel(toLoocationName, toLocationaddress, tolatitude, toLongitude);
        LocationM originLocation = getLocationModel(fromLocationName, fromlocationaddress, fromlatitude, fromLongitude);
        LocationM stop2=null;
        // For an hourly booking, "Stops" is required. The first stop replaces the destination, the second
        // becomes stop2, and any further stops are ignored.
        if (bookingTypeId == Common.BookingType.Hourly_Type.getValue())
        {

            JSONArray jsonArrayStops = jsonRootObject.getJSONArray("Stops");
            ArrayList<LocationM> stops = getStops(jsonArrayStops);
            if (stops.size() > 0)
                destinationLocation = stops.get(0);
            if (stops.size() > 1)
                stop2 = stops.get(1);
        }
        // The payload id takes precedence over the one passed to the constructor.
        if (jsonRootObject.has("BookingId"))
        {
              mBookingId =jsonRootObject.getInt("BookingId");
        }
        // The driver stays null unless "DriverId" is present, not null and greater than 0. Without
        // "DriverPhone", the DriverModel is left with its defaults.
        DriverModel driver = null;
        if (jsonRootObject.has("DriverId"))
        {
            if(!jsonRootObject.isNull("DriverId"))
            {
                int driverid=jsonRootObject.getInt("DriverId");
                if(driverid>0)
                {
                    driver=new DriverModel();
                    if(jsonRootObject.has("DriverPhone"))
                    {

                        String driverPhone = jsonRootObject.getString("DriverPhone");
                        String countrycode=jsonRootObject.getString("CountryCode");
                        driver.firstName = jsonRootObject.getString("DriverName");
                        // The phone is joined as country code, a dash, then the number formatted
                        // with the "US" region.
                        driver.phoneNumber = countrycode + "-" + Helpers.getFormatedNumber("US", driverPhone);
                        driver.vehicleLicense = jsonRootObject.getString("VehilceLicense");

                        driver.photoPath = jsonRootObject.getString("DriverPhotoPath");

                    }
                }
            }
        }
        // Each of the optional flags below is applied only when the key exists and is not null.
        // Otherwise the model keeps its own default.
        if (jsonRootObject.has("GateNo"))
         {
            if(!jsonRootObject.isNull("GateNo"))
            {
                String gateNo = jsonRootObject.getString("GateNo");
               mOptionalItem.setGateNo(gateNo);
            }

         }
        if (jsonRootObject.has("IsArrival"))
        {
            if(!jsonRootObject.isNull("IsArrival"))
            {
                mOptionalItem.setArrival( jsonRootObject.getBoolean("IsArrival"));
            }

        }
        if (jsonRootObject.has("IsBodyGuardRequired"))
        {
            if(!jsonRootObject.isNull("IsBodyGuardRequired"))
            {
                mBooking.setBodyGuardRequired( jsonRootObject.getBoolean("IsBodyGuardRequired"));
            }

        }
        if (jsonRootObject.has("BodyGuardCharges"))
        {
            if(!jsonRootObject.isNull("BodyGuardCharges"))
            {
                mBooking.setBodyGuardCharges( jsonRootObject.getDouble("BodyGuardCharges"));
            }

        }
        mBooking.setNoOfHours(noofhours);
        mBooking.setNoOfPassengers(noofpassenger);
        mBooking.setFromLocation(originLocation);
        mBooking.setToLocation( destinationLocation);
        mBooking.setCurrentDriver( driver);
        mBooking.setStop2Location(stop2);
        mBooking.setCurrentCar( current);
        mBooking.setEstimatedFare(fareModel);
        mBooking.setBookingTypeId( bookingTypeId);
        mBooking.setBookingStatusId(bookingstateId);
        mBooking.setOptionalItemModel( mOptionalItem);
        mBooking.setIsRideNow(isRideNow);
        mBooking.setBookingID( mBookingId);
        mBooking.setPassengerName(passengername);
        mBooking.setPassengerNumber(passengernumber);
        mBooking.setPickUpDate(pickupDateTime);
        // The JSON path replaces the current booking and the fetched path replaces the preview
        // booking. The listener runs after that, on the same thread.
        if (isFromJson)
        {
            Booking.setBooking(mBooking);
        }
        else
        {
            Booking.setPreviewBooking(mBooking);
        }

        mListener.afterGetBooking(mBooking);


    }

    /**
     * Keeps the array order, which the hourly branch depends on for picking the destination and
     * stop2. Each element must carry all four location keys.
     */
    private ArrayList<LocationM> getStops(JSONArray jsonArrayStops) throws JSONException
    {
        ArrayList<LocationM> stops = new ArrayList<>();
        for (int i = 0; i < jsonArrayStops.length(); i++)
        {
            JSONObject obj = jsonArrayStops.getJSONObject(i);
            LocationM mLocation = getLocationModel(obj.getString("LocationName"), obj.getString("LocationAddress"), obj.getDouble("Latitude"), obj.getDouble("Longitude"));
            stops.add(mLocation);
        }
        return stops;
    }

    /**
     * Builds a location from name and address only, without coordinates.
     */
    private LocationM getLocationModel(String locationName, String locationAddress)
    {
      return new LocationM(locationName,locationAddress);
    }

    private LocationM getLocationModel(String locationName, String locationAddress, double latitude, double longitude)
    {
        return new LocationM(locationName,latitude ,longitude,locationAddress);
    }


}
