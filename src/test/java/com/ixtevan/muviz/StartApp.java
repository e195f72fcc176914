package com.ixtevan.muviz;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtevan.muviz.activity.HomeActivity;
import com.ixtevan.muviz.activity.VizPositionActivity;
import com.ixtevan.muviz.dataholder.DesignData;
import com.ixtevan.muviz.service.AppFirebaseInstaceIdService;
import com.ixtevan.muviz.stub.BackendServer;
import com.ixtevan.muviz.util.ApiUtil;
import com.ixtevan.muviz.util.Settings;
import com.ixtevan.muviz.view.renderer.data.RendererBean;
import com.ixtevan.muviz.view.renderer.data.RendererProp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The start command of the README (not one of the tests): the backend replacement on this
 * machine, then the launcher under Robolectric as a new user, and once more after the gate and
 * after another user has shared three designs.
 * Each screen's texts are printed and a screenshot is saved under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        new Settings(app).setStr("API_BASE_URL", "http://127.0.0.1:" + server.getPort() + "/");
        System.out.println("Backend replacement on http://127.0.0.1:" + server.getPort() + "/");
        try {
            // First start: the launcher sends a new user through the gate, to the intro.
            Robolectric.buildActivity(HomeActivity.class).setup();
            Activity intro = follow(app).get();
            show(intro, "target/start.png");

            // The gate, as the user goes through it.
            intro.findViewById(R.id.intro_start).performClick();
            ActivityController<? extends Activity> permission = follow(app);
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
            ShadowSettings.setCanDrawOverlays(true);
            permission.pause().resume();
            Activity position = follow(app).get();
            ((VizPositionActivity) position).openHomeActivity(null);
            idle();

            // Another user shares three designs through the app's API client, for the designs tab
            // (the second start then signs this user in under an id of its own).
            new Settings(app).setStr("USER_ID", "artist");
            int[] shapes = {RendererProp.SHAPE_BAR_ID, RendererProp.SHAPE_ROUNDED_BAR_ID, RendererProp.WAVE_AROUND_ID};
            for (int i = 0; i < shapes.length; i++) {
                DesignData design = new DesignData();
                design.setName("Shared design " + (i + 1));
                design.setRenderData(new ArrayList<>(Collections.singletonList(new RendererBean(shapes[i]))));
                ApiUtil.getInstance(app).getService().shareDesign(design).execute();
            }

            // Second start, after the gate: Home.
            Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            idle();
            show(home, "target/start-home.png");

            // Firebase's part, once: the new-token event, to the service the manifest registers for it.
            Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
            Robolectric.buildService(AppFirebaseInstaceIdService.class, event).create().startCommand(0, 1);
            String user = new Settings(app).getStr("USER_ID");
            for (int i = 0; i < 100 && server.getFcmTokens(user).isEmpty(); i++) Thread.sleep(50);
            System.out.println("Tokens the backend replacement holds for user " + user + ": " + server.getFcmTokens(user).size());
        } finally {
            server.stop();
        }
    }

    /** Starts the activity that the last screen asked for. */
    private static ActivityController<? extends Activity> follow(Application app) {
        Intent next = shadowOf(app).getNextStartedActivity();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(classOf(next), next).setup();
        idle();
        return controller;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void idle() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void show(Activity activity, String png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(png);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
