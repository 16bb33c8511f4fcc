/*
 * Keeps car data in one shared instance that is created on the first getInstance call, with no
 * synchronization. It holds a flat car list, cars grouped by region number, an address-to-region
 * map, a car-name-to-icon map and a car-changed flag. Setters return the instance so that calls
 * can be chained. The region map starts null, so setRegionVehicleList must run before
 * getAllVehicleList.
 */
package com.dd.catablackcar.helpers;

import com.dd.catablackcar.R;
import com.dd.catablackcar.models.Car;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VehicleRepo {

    private static VehicleRepo mInstance;
    public static String DEFAULT_CAR_NAME = "Default";
    public static int DEFAULT_REGION = 1;
    private ArrayList<Car> vehicleList = new ArrayList<>();
    private HashMap<String, Integer> iconMap = new HashMap<>();
    private HashMap<String, Integer> addressRegionList;
    private HashMap<Integer,ArrayList<Car>> regionVehicleList;
    public boolean IS_CAR_CHANGED;

    private VehicleRepo() {
    }

    public static VehicleRepo getInstance() {
        if (mInstance == null)
            mInstance = new VehicleRepo();
        return mInstance;
    }

    public HashMap<Integer, ArrayList<Car>> getRegionVehicleList() {
        return regionVehicleList;
    }

    /**
     * Stores the caller's map itself, so later changes the caller makes are visible here.
     */
    public VehicleRepo setRegionVehicleList(HashMap<Integer, ArrayList<Car>> regionVehicleList) {
        this.regionVehicleList = regionVehicleList;
        return mInstance;
    }

    /**
     * Builds a new list on each call by joining the regions' lists in HashMap iteration order,
     * which is unspecified. It throws NullPointerException if the region map was never set.
     */
    public ArrayList<Car> getAllVehicleList() {
        ArrayList<Car> vehicleList = new ArrayList<>();
        for (Map.Entry<Integer, ArrayList<Car>> entry : regionVehicleList.entrySet()) {
            vehicleList.addAll(entry.getValue());
        }
        return vehicleList;
    }

    public ArrayList<Car> getVehicleList() {
        return vehicleList;
    }

    /**
     * Copies the elements into the list the repo already holds, so a list obtained earlier from
     * getVehicleList sees the new contents. The argument must not be that same list, because
     * clearing it first would leave it empty.
     */
    public VehicleRepo setVehicleList(ArrayList<Car> vehicleList) {
        if (this.vehicleList != null) {
            this.vehicleList.clear();
        }
        this.vehicleList.addAll(vehicleList);
        return mInstance;
    }

    public HashMap<String, Integer> getAddressRegionList() {
        return addressRegionList;
    }

    public VehicleRepo setAddressRegionList(HashMap<String, Integer> addressRegionList) {
        this.addressRegionList = addressRegionList;
        return mInstance;
    }

    /**
     * Writes the five fixed names on every call, even into a map installed through setIconMap, so
     * those keys always hold these drawables. The default name reuses the first icon. Any other
     * name returns null.
     */
    public HashMap<String, Integer> getIconMap() {
        iconMap.put("Lux Sedan", R.drawable.car_icon1_top);
        iconMap.put("Lux SUV", R.drawable.car_icon2_top);
        iconMap.put("Lux VAN", R.drawable.car_icon3_top);
        iconMap.put("S550", R.drawable.car_icon4_top);
        iconMap.put(DEFAULT_CAR_NAME, R.drawable.car_icon1_top);

        return iconMap;
    }

    public VehicleRepo  setIconMap(HashMap<String, Integer> iconMap) {
        this.iconMap = iconMap;
        return mInstance;
    }

    /**
     * Sets the flag that getDefaultVehicle returns.
     */
    public VehicleRepo  setDefaultVehicle(boolean IS_CAR_CHANGED) {
        this.IS_CAR_CHANGED = IS_CAR_CHANGED;
        return mInstance;
    }

    public boolean getDefaultVehicle() {
        return IS_CAR_CHANGED;
    }
}
