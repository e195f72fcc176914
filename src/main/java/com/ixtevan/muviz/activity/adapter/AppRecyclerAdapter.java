package com.ixtevan.muviz.activity.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.ixtevan.muviz.R;
import com.ixtevan.muviz.util.Commons;
import com.ixtevan.muviz.view.renderer.data.RendererDetailsBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Feed adapter that pages keys from dbRef, ordered by orderBy, and loads each item's details from
 * "feed" by key. Position 0 is always the header.
 */
public abstract class AppRecyclerAdapter extends RecyclerView.Adapter<AppViewHolder> {

    private Context ctx;
    private DatabaseReference dbRef;
    private String orderBy;
    private int lazyCount;
    private List<String> keysList;
    private DatabaseReference masterDbRef;
    private String lastKey;
    private double lastValue;
    String lastFetchedKey;

    public AppRecyclerAdapter(Context ctx, DatabaseReference dbRef, String orderBy, int lazyCount) {
        this.ctx = ctx;
        this.dbRef = dbRef;
        this.orderBy = orderBy;
        this.lazyCount = lazyCount;

        keysList = new ArrayList<>();

        // Add dummy key for header
        keysList.add("headerDummy");

        masterDbRef = FirebaseDatabase.getInstance().getReference("feed");

        // The first page is requested on construction. Results arrive asynchronously through
        // addKeys.
        Query query = dbRef.orderByChild(orderBy)
                .limitToFirst(lazyCount);

        query.keepSynced(true);

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                addKeys(dataSnapshot);
                // The count includes the last child, which addKeys holds back as the next-page
                // cursor instead of listing when the page is full.
                onInitLoadCompleted(dataSnapshot.getChildrenCount());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                onIssue(databaseError.getMessage());
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // 0 is the header type. Every other position uses type 2, which onCreateViewHolder builds
        // as a feed row.
        return (position == 0) ? 0 : 2;
    }

    public abstract void onInitLoadCompleted(long count);

    public abstract void onIssue(String readableMessage);

    public abstract void populateHeader(HeaderViewHolder hHolder);

    public abstract void populateViewHolder(final FeedViewHolder holder, RendererDetailsBean bean, int position);

    private void addKeys(DataSnapshot shots) {
        // New keys go after existing ones, so insert positions count up from the old size.
        int insertPos = keysList.size();
        for (Iterator<DataSnapshot> iterator = shots.getChildren().iterator(); iterator.hasNext(); ) {

            DataSnapshot childSnapShot = iterator.next();
            String key = childSnapShot.getKey();
            // A short page is the last one, so its last child is listed too.
            if (iterator.hasNext() || shots.getChildrenCount() < lazyCount) {
                // startAt in loadMore is inclusive, so each page repeats the previous cursor key.
                // This check keeps a key from being listed twice.
                if (!keysList.contains(key)) {
                    keysList.add(key);
                    notifyItemInserted(insertPos++);
                }
            } else {
                // The last child is the starting point of the next page
                lastKey = key;
                // The orderBy child must be present and numeric, because unboxing a missing value
                // throws.
                lastValue = childSnapShot.child(orderBy).getValue(Double.class);
            }
        }
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppViewHolder vh;

        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_row_layout, parent, false);
            vh = new HeaderViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_row_layout, parent, false);
            vh = new FeedViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final AppViewHolder mHolder, final int position) {
        if (mHolder.getViewType() == 0) {
            populateHeader((HeaderViewHolder)mHolder);
        } else {
            final FeedViewHolder holder = (FeedViewHolder) mHolder;

            // Show loading screen first when data isn't loaded
            holder.getVizView().setVisibility(View.INVISIBLE);
            holder.getUsername().setText(ctx.getString(R.string.loading_progress));
            holder.getFavCount().setText("0");
            holder.getLiveCount().setText("0");
            holder.getFreeOnVideoView().setVisibility(View.INVISIBLE);
            holder.getProView().setVisibility(View.INVISIBLE);

            // Position 0 never reaches this branch, so the header dummy key is never fetched.
            // The row keeps its key as tag, so a late read for a key it showed before, when it
            // has since been reused, leaves it alone.
            holder.itemView.setTag(keysList.get(position));
            masterDbRef
                    .child(keysList.get(position))
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (keysList.get(position).equals(holder.itemView.getTag())) {
                                populateViewHolder(holder, dataSnapshot.getValue(RendererDetailsBean.class), position);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        }
    }

    public void loadMore() {
        // Runs at most once per cursor, unless that page failed. A repeat call for the same
        // lastKey, or a call before any page has set one, does nothing.
        if (!Commons.isNullOrEmpty(lastKey) && !lastKey.equals(lastFetchedKey)) {

            lastFetchedKey = lastKey;

            // Resumes at the held-back child, matched by value and key so ties on orderBy do not
            // skip items. With lazyCount 10, each page adds at most 9 new rows.
            final Query query = dbRef.orderByChild(orderBy)
                    .startAt(lastValue, lastKey)
                    .limitToFirst(lazyCount);

            // Kept synced only until this page's read ends, so page loads leave no syncs behind.
            query.keepSynced(true);
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    query.keepSynced(false);
                    addKeys(dataSnapshot);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    query.keepSynced(false);
                    // Unmarked, so the next loadMore asks for this page again.
                    lastFetchedKey = null;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return keysList.size();
    }
}
