/*
 * Describes one selectable vehicle class. It mixes values Gson reads from the server (name,
 * vehicle type id, image, description, example vehicles, seat count, region, address map) with
 * resource ids supplied locally through the constructors. It also carries screen state such as
 * selection, updating, distance, available cars and nearest-driver time. The setters for server
 * fields return this, so several can be chained after construction. Two cars count as equal when
 * both Id and vehicleTypeId match, while the hash uses Id alone.
 */
package com.dd.catablackcar.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class Car {

    private int Id;

    private int selectedCar;

    @SerializedName("Name")
    private String name;
    private int smallImageId;
    private int largeImageId;
    private int topImageId, numberOfPassengers, carDescriptionId;
    private boolean isSelected;
    private String distanceFromYou;
    private boolean isUpdating;

    @SerializedName("VehicleTypeId")
    private int vehicleTypeId;
    @SerializedName("VehicleTypeImage")
    private String vehicleTypeImage;


    @SerializedName("Description")
    private String description;


    @SerializedName("VehicleTypes")
    private String vehicleExamples;

    public int getAvailableCars() {
        return availableCars;
    }

    public void setAvailableCars(int availableCars) {
        this.availableCars = availableCars;
    }

    @SerializedName("NoOfSeats")
    private int noOfSeats;
    private int availableCars;
    @SerializedName("Region")
    private int region;
    /**
     * Starts at -1 and keeps that value until setNearestDriverTime is called.
     */
    private int nearestDriverTime = -1;

    public Integer getNearestDriverTime() {
        return nearestDriverTime;
    }

    /**
     * Unboxes the argument into the int field, so passing null throws a NullPointerException.
     */
    public void setNearestDriverTime(Integer nearestDriverTime) {
        this.nearestDriverTime = nearestDriverTime;
    }

    public int getSelectedCar() {
        return selectedCar;
    }

    public void setSelectedCar(int selectedCar) {
        this.selectedCar = selectedCar;
    }

    public int getVehicleTypeId() {
        return vehicleTypeId;
    }

    /**
     * Returns this so calls chain, e.g. new Car().setVehicleTypeId(2).setNoOfSeats(4) sets both
     * values on the same object.
     */
    public Car setVehicleTypeId(int vehicleTypeId) {
        this.vehicleTypeId = vehicleTypeId;
        return this;
    }

    public int getNoOfSeats() {
        return noOfSeats;
    }

    public Car setNoOfSeats(int noOfSeats) {
        this.noOfSeats = noOfSeats;
        return this;
    }

    public int getRegion() {
        return region;
    }

    public Car setRegion(int region) {
        this.region = region;
        return this;
    }


    public HashMap<String, Integer> getAddressIdentifier() {
        return addressIdentifier;
    }

    public Car setAddressIdentifier(HashMap<String, Integer> addressIdentifier) {
        this.addressIdentifier = addressIdentifier;
        return this;
    }

    /**
     * Filled from the key spelled AddressIdentifer; the getter and setter share the map instance
     * rather than copying it.
     */
    @SerializedName("AddressIdentifer")
    private HashMap<String, Integer> addressIdentifier;

    public String getVehicleTypeImage() {
        return vehicleTypeImage;
    }

    public Car setVehicleTypeImage(String vehicleTypeImage) {
        this.vehicleTypeImage = vehicleTypeImage;
        return this;
    }

    public Car() {
    }


    public String getDescription() {
        return description;
    }

    public Car setVehicleExample(String vehicleExample) {
        this.vehicleExamples = vehicleExample;
        return this;
    }

    public String getVehicleExamples() {
        return vehicleExamples;
    }

    public Car setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Sets only the local resource ids and labels; isSelected stays false and the server fields
     * keep their defaults, such as vehicleTypeId 0.
     */
    public Car(int id, String name, int smallImage, int largeImage, int topImageId, int numberOfPassengers, int carDescriptionId) {
        super();
        this.Id = id;
        this.name = name;
        this.smallImageId = smallImage;
        this.largeImageId = largeImage;
        this.topImageId = topImageId;
        this.numberOfPassengers = numberOfPassengers;
        this.carDescriptionId = carDescriptionId;
    }

    /**
     * Same as the constructor above, but it also sets the initial selection.
     */
    public Car(int id, String name, int smallImage, int largeImage, boolean selected, int topImageId, int numberOfPassengers, int carDescriptionId) {
        super();
        this.Id = id;
        this.name = name;
        this.smallImageId = smallImage;
        this.largeImageId = largeImage;
        this.isSelected = selected;
        this.topImageId = topImageId;
        this.numberOfPassengers = numberOfPassengers;
        this.carDescriptionId = carDescriptionId;
    }

    public String getDistanceFromYou() {
        return distanceFromYou;
    }

    public int getSmallImageId() {
        return smallImageId;
    }

    public int getLargeImageId() {
        return largeImageId;
    }

    public String getName() {
        return name;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public boolean isUpdating() {
        return isUpdating;
    }

    public void setUpdating(boolean updating) {
        this.isUpdating = updating;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public void setDistanceFromYou(String distanceFromYou) {
        this.distanceFromYou = distanceFromYou;
    }

    public int getTopImageId() {
        return topImageId;
    }

    public int getNumberOfPassengers() {
        return numberOfPassengers;
    }

    public Car setName(String name) {
        this.name = name;
        return this;
    }

    public int getCarDescriptionId() {
        return carDescriptionId;
    }

    @Override
    public boolean equals(Object car) {
        // The instanceof test runs first and short-circuits, so the casts are never reached for
        // null or other types. The negated chain is true only when both vehicleTypeId and Id
        // match, e.g. two cars with Id 0 and types 3 and 5 compare unequal.
        return !(!(car instanceof Car) || this.getVehicleTypeId() != ((Car) car).getVehicleTypeId() || this.Id != ((Car) car).Id);
    }

    @Override
    public int hashCode() {
        // Hashing on Id alone stays consistent with equals because equal cars share an Id; cars
        // whose Id was never set all hash to 0 and are then told apart only by equals.
        return this.Id;
    }
}
