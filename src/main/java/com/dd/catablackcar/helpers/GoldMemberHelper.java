/*
 * Asks the server whether the signed-in passenger qualifies for gold membership and keeps an
 * eligible result in a static field shared by all instances. Each constructor call and refreshGms
 * clear that cache, and getmGmsModel reads it. checkGoldEligibilty queues the request. On a
 * "Success" status it fills a GoldMemberShipModel, caches it if eligible, and hands it to the
 * listener. It calls AppController.getPassenger() directly, so a passenger must be signed in
 * first.
 */
package com.dd.catablackcar.helpers;

import android.content.Context;
import android.util.Log;

import com.dd.catablackcar.BaseActivity;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.network.IApiInterface;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoldMemberHelper
{
    /**
     * Null means there is no eligible result since the last clear. Only an eligible response sets
     * it.
     */
    private static GoldMemberShipModel mGmsModel;
    private Context mContext;
    private IApiInterface mApiClient;
    private IGoldMembership mListener;

    public GoldMemberHelper(Context ctx, IApiInterface call, IGoldMembership listener) {
        this.mContext = ctx;
        this.mApiClient = call;
        this.mListener = listener;
        // Creating a helper clears the shared cache, so getmGmsModel returns null until a later
        // eligible response arrives.
        mGmsModel=null;
    }

    public interface IGoldMembership {
        void afterCheckGoldEligilbilty(GoldMemberShipModel resultModel);
    }

    public static GoldMemberShipModel getmGmsModel() {
        return mGmsModel;
    }
    public static void refreshGms()
    {
        mGmsModel=null;
    }


    /**
     * An inner, non-static class, so each instance is tied to a GoldMemberHelper, like the one
     * created in the callback.
     */
    public class GoldMemberShipModel {
        public boolean eligible;
        public double percentage;
        public int count;
        public String startDate;
        public String endDate;
        public String message;

        public GoldMemberShipModel() {
        }
    }

    public void checkGoldEligibilty() {

        mApiClient.checkGoldMemberShipEligibily("GoldMemembershipEligiblity", AppController.getPassenger().getPassengerId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i("ab",call.request().url()+"");
                try {
                    GoldMemberShipModel mGoldMemberModel=new GoldMemberShipModel();
                    if (!response.isSuccessful()) throw new IOException(response.message());
                    JSONObject jsonRootObject = new JSONObject(response.body().string());
                    String status = jsonRootObject.getString("Status");
                    // Any status other than "Success" ends silently. A missing field throws
                    // JSONException, which is printed, and the listener is not called.
                    if (status.equals("Success")) {
                        mGoldMemberModel.message = jsonRootObject.getString("Message");
                        mGoldMemberModel.eligible=jsonRootObject.getBoolean("Eligible");
                        mGoldMemberModel.percentage = jsonRootObject.getDouble("Percentage");
                        mGoldMemberModel.count = jsonRootObject.getInt("Count");
                        mGoldMemberModel.startDate =jsonRootObject.getString("StartDate");
                        mGoldMemberModel.endDate = jsonRootObject.getString("EndDate");
                        // An ineligible result still reaches the listener but is not cached.
                        if(mGoldMemberModel.eligible)
                        {
                            mGmsModel=mGoldMemberModel;
                        }
                        if (mListener != null) {
                            mListener.afterCheckGoldEligilbilty(mGoldMemberModel);
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            // The context must be a BaseActivity, because the cast below throws ClassCastException
            // for any other context.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ((BaseActivity) mContext).showNoConnectivityDialog(t.toString());
            }
        });


    }


}
