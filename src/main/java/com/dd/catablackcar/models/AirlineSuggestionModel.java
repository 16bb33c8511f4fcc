/*
 * Gson data holder whose public fields map the JSON keys Id, Name and ShortName; @Expose matters
 * only when Gson excludes unannotated fields.
 */
package com.dd.catablackcar.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AirlineSuggestionModel  {

    @SerializedName("Id")
    @Expose
    public Integer id;
    @SerializedName("Name")
    @Expose
    public String name;
    @SerializedName("ShortName")
    @Expose
    public String shortName;

}
