/*
 * Stand-in for the Android device that the app runs on: Robolectric is the host. It starts the
 * stand-in of the web service, opens the app from its launcher activity, StartActivity, opens each
 * activity that the app starts in turn, and prints the screen that it reaches.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortaza.lokmanyaattendancesystem.StartActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AttendanceServer;

public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Device.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Device {

        @Test
        public void start() throws Exception {
            AttendanceServer.start();
            Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Intent started = shadowOf(screen).getNextStartedActivity();
                if (started != null && started.getComponent() != null) {
                    Class<? extends Activity> next = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                    screen = Robolectric.buildActivity(next, started).setup().get();
                }
                Thread.sleep(10);
            }
            System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
            print(screen.getWindow().getDecorView());
        }

        private static void print(View view) {
            if (view instanceof TextView && view.isShown()) {
                TextView text = (TextView) view;
                System.out.println("  " + view.getClass().getSimpleName() + ": "
                        + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
