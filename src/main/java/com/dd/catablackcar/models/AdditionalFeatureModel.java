package com.dd.catablackcar.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdditionalFeatureModel {

    /**
     * The id is primitive, so it is 0 when absent and getId never returns null.
     */
    @SerializedName("Id")
    @Expose
    private int id;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("HourlyRate")
    @Expose
    private Integer hourlyRate;
    @SerializedName("TransferRate")
    @Expose
    private Integer transferRate;
    @SerializedName("IsActive")
    @Expose
    private Boolean isActive;

    /**
     * @return The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @param id The Id
     */
    public void setId(Integer id) {
        // Unboxing happens here, so passing null throws NullPointerException.
        this.id = id;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The Name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The hourlyRate
     */
    public Integer getHourlyRate() {
        return hourlyRate;
    }

    /**
     * @param hourlyRate The HourlyRate
     */
    public void setHourlyRate(Integer hourlyRate) {
        this.hourlyRate = hourlyRate;
    }

    /**
     * @return The transferRate
     */
    public Integer getTransferRate() {
        return transferRate;
    }

    /**
     * @param transferRate The TransferRate
     */
    public void setTransferRate(Integer transferRate) {
        this.transferRate = transferRate;
    }

    /**
     * @return The isActive
     */
    public Boolean isActive() {
        return isActive;
    }

    /**
     * @param isActive The IsActive
     */
    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

}
