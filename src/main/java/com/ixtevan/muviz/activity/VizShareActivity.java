/*
 * Builds a new DesignData from the creation's layers, the stored USER_ID and USER_NAME, a pro flag
 * from Commons.hasProShape and the tags parsed from the input, then sends it through the Retrofit
 * service. While the call is in flight the submit button is disabled and a spinner shows. On
 * failure both are restored and a toast shows the message id the callback hands back; on success
 * the screen closes with RESULT_OK.
 */
package com.ixtevan.muviz.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.dataholder.DesignData;
import com.ixtevan.muviz.util.ApiCallback;
import com.ixtevan.muviz.util.ApiUtil;
import com.ixtevan.muviz.util.Commons;
import com.ixtevan.muviz.util.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

/**
 * Shares the local creation in the "wrapperObj" extra with other users, as the signed-in user and
 * with the tags typed here. Finishes with RESULT_OK once the server has stored it.
 */
public class VizShareActivity extends AppActivity {

    private Context ctx;
    private Settings settings;
    private DesignData rBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viz_share);
        ctx = getApplicationContext();
        settings = new Settings(ctx);
        rBean = (DesignData) getIntent().getSerializableExtra("wrapperObj");
    }

    public void submitDesign(View view) {
        // A fresh object is built rather than sending the incoming one, so only the fields set
        // below are filled in.
        DesignData design = new DesignData();
        design.setUserId(settings.getStr("USER_ID"));
        design.setName(settings.getStr("USER_NAME"));
        design.setRenderData(rBean.getRenderData());
        design.setPro(Commons.hasProShape(rBean.getRenderData(), settings));
        design.setTags(parseTags(((EditText) findViewById(R.id.tags_input)).getText().toString()));
        // The button is disabled before the call is enqueued, so a second tap cannot send the
        // design twice.
        showProgress(true);
        ApiUtil.getInstance(ctx).getService().shareDesign(design).enqueue(new ApiCallback<DesignData>() {
            @Override
            public void onSuccess(Response<DesignData> response) {
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int resId) {
                showProgress(false);
                Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void finishActivity(View view) {
        finish();
    }

    /**
     * Tags are the words typed, split at spaces, commas or '#', in lower case and without repeats:
     * "#Neon, bass neon" gives [neon, bass].
     */
    private static List<String> parseTags(String text) {
        List<String> tags = new ArrayList<>();
        // Any run of spaces, commas and '#' counts as one separator. A separator at the start
        // yields an empty first word ("#Neon" splits to "" and "Neon"), which the isEmpty check
        // drops.
        for (String word : text.split("[\\s,#]+")) {
            // Locale.ROOT makes lower-casing give the same result whatever the device language is.
            String tag = word.toLowerCase(Locale.ROOT);
            if (!tag.isEmpty() && !tags.contains(tag)) {
                tags.add(tag);
            }
        }
        return tags;
    }

    private void showProgress(boolean isBusy) {
        findViewById(R.id.submit_btn).setEnabled(!isBusy);
        findViewById(R.id.share_progress).setVisibility(isBusy ? View.VISIBLE : View.GONE);
    }
}
