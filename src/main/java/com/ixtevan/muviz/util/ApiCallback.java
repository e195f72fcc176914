package com.ixtevan.muviz.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.ixtevan.muviz.R;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback of the backend API calls. A 2xx answer goes to onSuccess; anything else goes to
 * onFailure with the id of a message the caller can show: no connection gives
 * R.string.no_internet_msg, an error answer from the server R.string.server_error_msg.
 * A call the caller cancelled reports nothing.
 */
public abstract class ApiCallback<T> implements Callback<T> {

    public abstract void onSuccess(Response<T> response);

    /**
     * Callers that have nothing to show on failure leave this out.
     */
    public void onFailure(int stringResId) {
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(response);
        } else {
            onFailure(R.string.server_error_msg);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (call.isCanceled()) {
            return;
        }
        // IOException covers no network, a refused connection and timeouts. An answer that could not
        // be read (Jackson's errors are IOExceptions too) or any other error is the server's fault.
        boolean isNetwork = t instanceof IOException && !(t instanceof JsonProcessingException);
        onFailure(isNetwork ? R.string.no_internet_msg : R.string.server_error_msg);
    }
}
