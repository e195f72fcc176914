/*
 * Shows the user page: a tabbed pager with Created and Favourites, plus a Shared tab while signed
 * in with Google, and a header that switches between signed-out and signed-in layouts. Sign-in
 * runs signIn, then onActivityResult, then setupGoogleSignIn. That path exchanges the Google id
 * token for a Firebase session, stores the profile through updateUserData, asks the server to
 * convert the previous uid, and then refreshes the views. Sign-out reverses this with an anonymous
 * Firebase session and cleared settings. The SIGN_IN_TYPE value in Settings is the shared state
 * that picks the layout each time the view is built.
 */
package com.ixtevan.muviz.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.ixtevan.muviz.R;
import com.ixtevan.muviz.activity.HomeActivity;
import com.ixtevan.muviz.activity.adapter.HomeViewPagerAdapter;
import com.ixtevan.muviz.util.ApiCallback;
import com.ixtevan.muviz.util.ApiUtil;
import com.ixtevan.muviz.util.Commons;
import com.ixtevan.muviz.util.DatabaseUtil;
import com.ixtevan.muviz.util.Settings;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.InputStream;
import java.net.URL;

import retrofit2.Response;

public class UserFragment extends Fragment {

    /**
     * Built in setUpSignIn and used by signIn and signOut, so both buttons depend on
     * onActivityCreated having run.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that onActivityResult matches to recognise the Google sign-in result.
     */
    private final int RC_SIGN_IN = 1;
    private FirebaseAuth firebaseAuth;
    private Context ctx;
    /**
     * Persistent store for USER_ID, USER_NAME, USER_EMAIL_ID, USER_IMAGE_URL and SIGN_IN_TYPE,
     * read by updateSignInView and written by updateUserData and signOut.
     */
    private Settings settings;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = getContext();
        settings = new Settings(ctx);
        // Initialize Firebase Auth
        firebaseAuth = FirebaseAuth.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tabs must be set up first, because setUpSignIn ends in updateSignInView, which reads the
        // pager's adapter to add or remove the Shared tab.
        setUpTabs();
        setUpSignIn();
    }

    private void setUpSignIn() {
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);

        getView().findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                signIn();
            }
        });

        getView().findViewById(R.id.sign_out_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                signOut();
            }
        });
        // A value of 1 is written only by updateUserData after a Google sign-in. Any other value
        // shows the signed-out layout and removes the tab at index 2.
        updateSignInView(settings.getInt("SIGN_IN_TYPE") == 1);
    }

    private void setUpTabs() {

        final ViewPager viewPager = getView().findViewById(R.id.viewpager_user);
        setupViewPager(viewPager);

        TabLayout tabLayout = getView().findViewById(R.id.tabs_user);
        tabLayout.setupWithViewPager(viewPager);
        // The superclass keeps pager and tabs in sync. Reselecting a tab scrolls that child to the
        // top, so every page fragment must implement IUserChildFragment or the cast throws.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
                HomeViewPagerAdapter adapter = ((HomeViewPagerAdapter)viewPager.getAdapter());
                IUserChildFragment fragment = (IUserChildFragment) adapter.getFragment(tab.getPosition());
                fragment.scrollToTop();
            }
        });
        getView().findViewById(R.id.create_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Created tab starts the editor, so the saved design comes back to its list.
                viewPager.setCurrentItem(0);
                ((CreatedFragment) ((HomeViewPagerAdapter) viewPager.getAdapter()).getFragment(0))
                        .openCreateActivity();
            }
        });
    }

    private void setupViewPager(ViewPager viewPager) {
        HomeViewPagerAdapter adapter = new HomeViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new CreatedFragment(), getString(R.string.tab_title_created));
        adapter.addFragment(new FavouriteFragment(), getString(R.string.tab_title_favourites));

        // A limit of 3 keeps all three pages alive, so their views usually exist when
        // updateFragmentView checks getView().
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
    }

    protected void signIn() {
        // Without a network only a toast is shown and no progress indicator is started.
        if(Commons.isNetworkAvailable(ctx)) {
            // The indicator is hidden again on each end of this path: an ApiException in
            // onActivityResult, a Firebase failure, or the final updateSignInView call.
            showProgress();
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
        else
            Toast.makeText(ctx, R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("Auth", "onActivityResult:" + requestCode);
        // Results for other request codes are ignored here.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                setupGoogleSignIn(account.getIdToken());
                Log.d("Auth", "idToken received");
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                Log.d("Auth", "exception:" + e.getMessage());
                e.printStackTrace();
                hideProgress();
            }
        }
    }

    private void setupGoogleSignIn(String idToken) {
        // The uid is read before signOut clears the current user. For example, an earlier
        // anonymous uid "abc" is the one later passed to convertUser.
        final String oldUid = firebaseAuth.getCurrentUser() != null ? firebaseAuth.getCurrentUser().getUid() : null;
        firebaseAuth.signOut();

        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("Auth", "Task Successful");
                        } else {
                            Log.d("Auth", "Task Failed");
                            task.getException().printStackTrace();
                            // The signed-out layout and the stored settings stay as they were.
                            hideProgress();
                            return;
                        }
                        // Runs before the view refresh, so updateSignInView reads the new name,
                        // email and photo URL from Settings.
                        updateUserData();
                        ApiUtil.Service service = ApiUtil.getInstance(ctx).getService();
                        // Convert the previous user on the server to the signed-in one
                        if(oldUid != null) {
                            // Success and failure end the same way, and failure only adds a toast.
                            // Once Firebase sign-in succeeded, the layout always switches to
                            // signed-in.
                            service.convertUser(oldUid).enqueue(new ApiCallback<Void>() {
                                @Override
                                public void onSuccess(Response<Void> response) {
                                    updateSignInView(true);
                                    updateFragmentView();
                                }

                                @Override
                                public void onFailure(int errorMsgResId) {
                                    Toast.makeText(ctx, errorMsgResId, Toast.LENGTH_LONG).show();
                                    updateSignInView(true);
                                    updateFragmentView();
                                }
                            });
                        } else {
                            updateSignInView(true);
                            updateFragmentView();
                        }
                    }
                });
        }

    /**
     * hideProgress runs even when the view is already gone, so the indicator never stays up after
     * a late callback.
     */
    private void updateSignInView(boolean isSignedIn) {
        if(getView() != null) {
            final HomeViewPagerAdapter adapter = ((HomeViewPagerAdapter) ((ViewPager) getView().findViewById(R.id.viewpager_user)).getAdapter());

            if (isSignedIn) {
                getView().findViewById(R.id.signed_out_layout).setVisibility(View.GONE);
                ((TextView) getView().findViewById(R.id.profile_name)).setText(settings.getStr("USER_NAME"));
                ((TextView) getView().findViewById(R.id.profile_email)).setText(settings.getStr("USER_EMAIL_ID"));
                new DownloadImageTask((CircleImageView) getView().findViewById(R.id.profile_image))
                        .execute(settings.getStr("USER_IMAGE_URL"));
                getView().findViewById(R.id.signed_in_layout).setVisibility(View.VISIBLE);

                // Appended after Created (0) and Favourites (1), so Shared sits at index 2, the
                // index the else branch and updateFragmentView use.
                adapter.addFragment(new SharedFragment(), getString(R.string.tab_title_shared));
            } else {
                getView().findViewById(R.id.signed_in_layout).setVisibility(View.GONE);
                getView().findViewById(R.id.signed_out_layout).setVisibility(View.VISIBLE);

                TabLayout tabs = getView().findViewById(R.id.tabs_user);
                // If Shared is selected, selection moves to Created before index 2 is removed, so
                // the pager is not left on a page that is gone.
                if(tabs.getSelectedTabPosition() == 2)
                    tabs.getTabAt(0).select();
                adapter.removeFragment(2);
            }
            // Makes the pager and the TabLayout re-read the page count after the add or remove.
            adapter.notifyDataSetChanged();
        }
        hideProgress();
    }

    /**
     * Reloads each child page whose view exists. Any exception is swallowed, so a failure on one
     * index also skips the refreshes after it.
     */
    public void updateFragmentView() {
        try {
            ViewPager viewPager = getView().findViewById(R.id.viewpager_user);
            final HomeViewPagerAdapter adapter = (HomeViewPagerAdapter) viewPager.getAdapter();
            if(adapter != null) {
                IUserChildFragment createdFragment = (IUserChildFragment) adapter.getFragment(0);
                if(createdFragment != null && createdFragment.getView() != null)
                    createdFragment.initViews();

                IUserChildFragment favouriteFragment = (IUserChildFragment) adapter.getFragment(1);
                if(favouriteFragment != null && favouriteFragment.getView() != null)
                    favouriteFragment.initViews();

                IUserChildFragment sharedFragment = (IUserChildFragment) adapter.getFragment(2);
                if(sharedFragment != null && sharedFragment.getView() != null)
                    sharedFragment.initViews();
            }
        } catch (Exception e) {}
    }

    private void updateUserData(){
        // Name, email address, and profile photo Url
        FirebaseUser user = firebaseAuth.getCurrentUser();
        // Takes the first provider entry whose id equals Google's provider id.
        UserInfo googleUser = null;
        try {
            for (UserInfo profile : user.getProviderData()) {
                // Id of the provider (ex: google.com)
                String providerId = profile.getProviderId();
                if (GoogleAuthProvider.PROVIDER_ID.equals(providerId)) {
                    googleUser = profile;
                    break;
                }
            }
        } catch (Throwable e) {}

        if (googleUser != null) {
            String name = googleUser.getDisplayName();
            // Falls back to the Firebase user's email when the Google profile has none.
            String email = googleUser.getEmail() != null ? googleUser.getEmail()
                    : firebaseAuth.getCurrentUser().getEmail();

            settings.setStr("USER_ID", firebaseAuth.getCurrentUser().getUid()); // Uid
            settings.setStr("USER_NAME", name);
            settings.setStr("USER_EMAIL_ID", email);
            // Stores an empty string when there is no photo. DownloadImageTask then cannot open
            // that URL and sets a null bitmap.
            settings.setStr("USER_IMAGE_URL", googleUser.getPhotoUrl() != null ? googleUser.getPhotoUrl().toString() : "");

            // Update SignInType
            settings.setInt("SIGN_IN_TYPE", 1);
        }

    }

    private void signOut() {
        if(Commons.isNetworkAvailable(ctx)) {
            showProgress();

            // Firebase is signed out before Google, and an anonymous sign-in follows, whose uid
            // becomes USER_ID. If it fails, HomeActivity signs in anonymously on its next resume.
            firebaseAuth.signOut();
            // The callback is tied to the activity, and the anonymous sign-in starts only after
            // Google sign-out completes, whatever its result.
            mGoogleSignInClient.signOut().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    firebaseAuth.signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            // Delete all synced creations from local database
                            new DatabaseUtil(ctx).deleteSyncedCreations();

                            // Update the User data
                            if (task.isSuccessful())
                                settings.setStr("USER_ID", firebaseAuth.getCurrentUser().getUid());// Uid
                            // These resets run whether or not the anonymous sign-in succeeded.
                            // USER_EMAIL_ID and USER_IMAGE_URL are left as they are, but only the
                            // signed-in layout reads them.
                            settings.setInt("SIGN_IN_TYPE", 0);
                            settings.setStr("USER_NAME", "");

                            // Runs after the local delete, so the Created page reloads without the
                            // synced creations.
                            updateSignInView(false);
                            updateFragmentView();
                        }
                    });
                }
            });
        } else
            Toast.makeText(ctx, R.string.no_internet_msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null activity or one that is not a HomeActivity throws, and that is swallowed, so the call
     * does nothing.
     */
    private void showProgress() {
        try {
            ((HomeActivity) getActivity()).showProgress();
        } catch (Throwable e) {}
    }

    private void hideProgress() {
        try {
            ((HomeActivity) getActivity()).hideProgress();
        } catch (Throwable e) {}
    }

    /**
     * Fetches the profile photo on a background thread and sets it on the UI thread in
     * onPostExecute.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownloadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urlOfImage = urls[0];
            Bitmap bitmap = null;
            // The stream is closed automatically. Any failure, such as an empty or malformed URL,
            // leaves the bitmap null.
            try (InputStream is = new URL(urlOfImage).openStream()) {
                bitmap = BitmapFactory.decodeStream(is);
            } catch(Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return bitmap;
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result clears the image view instead of keeping an older photo.
            imageView.setImageBitmap(result);
        }
    }

}
