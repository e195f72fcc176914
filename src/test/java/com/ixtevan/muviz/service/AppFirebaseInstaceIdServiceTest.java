/*
 * Checks that starting the service the manifest registers for Firebase's instance-id event ends
 * with the current FCM token stored for user u1 on a local BackendServer. USER_ID and the base URL
 * are written to Settings before the service starts. The test then polls the server until that
 * token appears. Each round idles the main looper so posted callbacks run, and the test fails
 * after 10 s.
 */
package com.ixtevan.muviz.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixtevan.muviz.stub.BackendServer;
import com.ixtevan.muviz.util.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppFirebaseInstaceIdServiceTest {

    @Test
    public void tokenRefreshReachesTheServer() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take any free port; getPort returns the one it bound, which goes
        // into the base URL below.
        BackendServer server = BackendServer.start(0);
        try {
            Settings settings = new Settings(ctx);
            settings.setStr("API_BASE_URL", "http://127.0.0.1:" + server.getPort() + "/");
            settings.setStr("USER_ID", "u1");
            // Firebase's part: the new-token event, to the service the manifest registers for it.
            Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(ctx.getPackageName());
            // Fails early if the manifest routes the event to a different service class.
            assertEquals(AppFirebaseInstaceIdService.class.getName(),
                    ctx.getPackageManager().resolveService(event, 0).serviceInfo.name);
            Robolectric.buildService(AppFirebaseInstaceIdService.class, event).create().startCommand(0, 1);

            String token = FirebaseInstanceId.getInstance().getToken();
            long deadline = System.currentTimeMillis() + 10000;
            // The token is sent asynchronously, so this loop waits: idle runs main-looper
            // callbacks, and the sleep gives background threads real time.
            while (!server.getFcmTokens("u1").contains(token)) {
                assertTrue("token not sent", System.currentTimeMillis() < deadline);
                shadowOf(getMainLooper()).idle();
                Thread.sleep(10);
            }
        } finally {
            // In finally so the server stops even when an assertion fails.
            server.stop();
        }
    }
}
