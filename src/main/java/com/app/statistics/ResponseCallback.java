/*
 * Turns a Retrofit response into a ResultListener call: a present body is read as a string and
 * passed to onSuccess, while a network failure, a null body or a read error goes to onError with a
 * message. Each path then cancels the call.
 */
package com.app.statistics;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResponseCallback implements Callback<ResponseBody> {

    public final StatisticsClient.ResultListener listener;

    public ResponseCallback(StatisticsClient client, StatisticsClient.ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        listener.onError(t.getMessage());
        call.cancel();
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            if (response.body() != null) {
                // string() reads the whole body into one string.
                String resultStr = response.body().string();
                listener.onSuccess(resultStr);
            } else {
                listener.onError("response is null");
            }
        } catch (IOException e) {
            e.printStackTrace();
            listener.onError(e.getMessage());
        }
        call.cancel();
    }

}
