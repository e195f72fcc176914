/*
 * Starts a background thread in the constructor that reads the creations through DatabaseUtil,
 * then posts the outcome to the main looper. There the list is swapped in and the subclass is
 * told. Until that post runs, the adapter reports zero items. Rows are inflated from
 * creation_row_layout and filled by the subclass's populateViewHolder.
 */
package com.ixtevan.muviz.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.dataholder.CreationBean;
import com.ixtevan.muviz.util.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's local creations (those not deleted, newest first), read from the database off the
 * main thread when the adapter is made. The count is reported through onInitLoadCompleted, or a
 * failed read through onIssue with a message id.
 */
public abstract class CreationAdapter extends RecyclerView.Adapter<CreationViewHolder> {

    private List<CreationBean> creations = new ArrayList<>();

    public CreationAdapter(Context ctx) {
        // Created on the calling thread but used only by the worker thread.
        final DatabaseUtil dbUtil = new DatabaseUtil(ctx);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<CreationBean> list = null;
                try {
                    // Any exception leaves list null, and the main-thread post then reports it as
                    // an issue rather than showing an empty list.
                    list = dbUtil.getCreations();
                } catch (Exception e) {
                    Log.e("CreationAdapter", "Reading creations failed", e);
                }
                final List<CreationBean> result = list;
                // The list and notifyDataSetChanged are touched only on the main thread, which
                // RecyclerView requires.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null returned by getCreations itself is also reported as a failure.
                        if (result == null) {
                            onIssue(R.string.creations_load_error);
                        } else {
                            creations = result;
                            notifyDataSetChanged();
                            // This is called after notifyDataSetChanged, so the size passed here
                            // matches getItemCount.
                            onInitLoadCompleted(result.size());
                        }
                    }
                });
            }
        }).start();
    }

    @NonNull
    @Override
    public CreationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.creation_row_layout, parent, false);
        return new CreationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CreationViewHolder holder, int position) {
        populateViewHolder(holder, creations.get(position));
    }

    @Override
    public int getItemCount() {
        return creations.size();
    }

    public abstract void populateViewHolder(CreationViewHolder holder, CreationBean creationBean);

    public abstract void onIssue(int errorResId);

    public abstract void onInitLoadCompleted(int size);
}
