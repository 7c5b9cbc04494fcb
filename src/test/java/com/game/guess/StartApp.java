/*
 * Launches the real screens under Robolectric from the test runner and prints what a user would
 * see, though it is marked @Test. It opens the app's launcher activity and fills in the login
 * fields from -Daccount and -Dpassword. Each screen's visible text is printed and a PNG of it is
 * saved under target/screens. With an account, it clicks the test button, follows the activity
 * that login starts into the hall, and waits until the server's request log stops growing before
 * showing the hall. NATIVE graphics mode lets draw() produce real pixels, and the qualifiers fix
 * the screen size and density.
 */
package com.game.guess;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The start command (README "Start"), not a test: logs in with -Daccount/-Dpassword, shows each screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity login = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String account = System.getProperty("account", "");
        if (!account.isEmpty()) {
            ((EditText) login.findViewById(R.id.valueEt)).setText(account);
            ((EditText) login.findViewById(R.id.passwordEt)).setText(System.getProperty("password", ""));
        }
        show(login, "login");
        // Without an account only the login screen is shown.
        if (account.isEmpty()) {
            return;
        }
        login.findViewById(R.id.testBtn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(login).getNextStartedActivity();
        // No started activity means login did not move on, so the run ends after printing the
        // toast.
        if (next == null) {
            return;
        }
        Activity hall = launch(next);
        // Waits until the hall has finished or a request whose path contains "nearby" has reached
        // the server.
        waitFor(() -> hall.isFinishing() || server.requests.stream().anyMatch(r -> r.getPath().contains("nearby")));
        // seen starts at -1 so the body runs at least once. The loop then idles the main looper
        // and sleeps a second, ending only after a whole second passes with no new request.
        for (int seen = -1; seen != server.requests.size(); Thread.sleep(1000)) {
            seen = server.requests.size();
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        show(hall, "hall");
    }

    private static Activity launch(Intent intent) throws Exception {
        // Builds the activity class named by the intent's component and runs it through setup(),
        // which creates, starts and resumes it.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + (activity.isFinishing() ? " (finished)" : "") + " ==");
        print(root);
        // The bitmap takes the decor view's laid-out size, so the screen must have been through
        // layout.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView t = (TextView) view;
            // Applies the field's transformation, so a password prints masked as it appears on
            // screen.
            CharSequence text = t.getTransformationMethod() == null ? t.getText() : t.getTransformationMethod().getTransformation(t.getText(), t);
            // An empty field with a hint prints the hint in brackets, and an empty field without
            // one prints nothing.
            if (text.length() > 0 || t.getHint() != null) {
                System.out.println(text.length() > 0 ? text : "[" + t.getHint() + "]");
            }
        }
        // Walks child views depth-first in drawing order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
