/*
 * Turns a JSON reply into a ResponceBody. The Status, ErrorCode and message fields are copied
 * across, and Response is stored as an object or an array depending on its shape. Any JSON error,
 * including a missing key, is logged and replaced by a failure body with a connectivity message.
 */
package com.dd.catablackcar.network;

import com.dd.catablackcar.helpers.LogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ResponseHelper {
    private String response;

    public ResponseHelper(String response) {
        this.response = response;
    }

    public ResponceBody getResponseObject() {
        try {
            LogHelper.informationLog(response);
            JSONObject jsonobject = new JSONObject(response);

            ResponceBody appResponceBody = new ResponceBody();
            // Success only when Status is exactly "Success"; any other text leaves isSuccess
            // false.
            appResponceBody.isSuccess = jsonobject.getString("Status").equals("Success");

            // isNull is true for both a missing key and JSON null, so errorCode then stays at its
            // default of 0.
            if (!jsonobject.isNull("ErrorCode")) {
                appResponceBody.errorCode = jsonobject.getInt("ErrorCode");
            }
            appResponceBody.errorMessage = jsonobject.getString("ErrorMessage");
            appResponceBody.message = jsonobject.getString("Message");
            appResponceBody.errorDetails = jsonobject.getString("ErrorDetails");

            // Response is read as text and tokenized only to learn its shape; a value that is
            // neither an object nor an array leaves both slots null.
            Object json = new JSONTokener(jsonobject.getString("Response")).nextValue();
            if (json instanceof JSONObject) {
                appResponceBody.responseJsonObject = jsonobject.getJSONObject("Response");
            } else if (json instanceof JSONArray) {
                appResponceBody.responcseJsonArr = jsonobject.getJSONArray("Response");
            }

            return appResponceBody;
        } catch (JSONException ex) {
            ex.printStackTrace();
            ResponceBody appResponceBody = new ResponceBody();
            return appResponceBody.getDefaultResponce();
        }
    }

    public class ResponceBody {
        public boolean isSuccess;
        public int errorCode;
        public String message;
        public String errorMessage;
        public String errorDetails;
        public JSONObject responseJsonObject;
        public JSONArray responcseJsonArr;

        /**
         * Returns a fresh body rather than filling the receiver, so the instance created in the
         * catch block is only used to reach this method.
         */
        private ResponceBody getDefaultResponce() {
            ResponceBody appResponceBody = new ResponceBody();
            appResponceBody.isSuccess = false;
            appResponceBody.message = "Please check your internet connectivity and try again";
            appResponceBody.errorMessage = "Please check your internet connectivity and try again";
            return appResponceBody;
        }
    }
}
