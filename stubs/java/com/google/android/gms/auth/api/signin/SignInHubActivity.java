package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for Google Sign-In's account picker screen (a sign-in service, not rebuilt here). The
 * user types a name and an e-mail address; the screen draws a plain avatar for the photo (a PNG
 * in the cache folder) and returns the three to GoogleSignIn.getSignedInAccountFromIntent. Back
 * cancels. Views: name android.R.id.text1, e-mail android.R.id.text2, sign-in android.R.id.button1.
 */
public class SignInHubActivity extends Activity {

    static final String EXTRA_NAME = "standin_name";
    static final String EXTRA_EMAIL = "standin_email";
    static final String EXTRA_PHOTO = "standin_photo";

    private EditText nameText;
    private EditText emailText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("Sign in with Google");
        title.setTextSize(20);
        layout.addView(title);

        nameText = new EditText(this);
        nameText.setId(android.R.id.text1);
        nameText.setHint("Name");
        layout.addView(nameText);

        emailText = new EditText(this);
        emailText.setId(android.R.id.text2);
        emailText.setHint("E-mail");
        emailText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(emailText);

        Button signIn = new Button(this);
        signIn.setId(android.R.id.button1);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        layout.addView(signIn);
        setContentView(layout);
    }

    private void signIn() {
        String name = nameText.getText().toString().trim();
        String email = emailText.getText().toString().trim();
        if (!email.contains("@")) {
            emailText.setError("Type an e-mail address");
            return;
        }
        if (name.isEmpty())
            name = email.substring(0, email.indexOf('@'));
        Intent result = new Intent();
        result.putExtra(EXTRA_NAME, name);
        result.putExtra(EXTRA_EMAIL, email);
        Uri photo = drawAvatar(name, email);
        if (photo != null)
            result.putExtra(EXTRA_PHOTO, photo.toString());
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * A circle in a colour of the e-mail's hash with the name's first letter, saved as a PNG.
     */
    private Uri drawAvatar(String name, String email) {
        int size = 96;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float[] hsv = {(email.hashCode() & 0x7fffffff) % 360, 0.6f, 0.8f};
        paint.setColor(Color.HSVToColor(hsv));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(name.substring(0, 1).toUpperCase(), size / 2f, size * 0.68f, paint);
        File file = new File(getCacheDir(), "standin_avatar_" + Integer.toHexString(email.hashCode()) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return Uri.fromFile(file);
    }
}
