/*
 * Stand-in for the Android host: under Robolectric it does the launcher's part and no more. It
 * starts the stand-in server on the sample data (stubs/data) on 127.0.0.1:8765, points the app's
 * server setting at it and launches an activity as the launcher would: StartupActivity, or the
 * one named by -Dactivity=NAME (-Dnative=true adds StartupActivity's native extra). It idles
 * until the loads finish, prints what each screen shows (its visible texts, a dialog, a toast),
 * and follows each activity the app starts. -Dtap="Text,Text" taps, screen by screen, the view
 * showing each text, as a user's finger would.
 */
package stubs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotor.DalroTorApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Host {

    private static Toast lastToast;

    @Test
    public void launch() throws Exception {
        StubServer server = new StubServer(new File("stubs/data"), 8765);
        DalroTorApplication.serverAddress = server.address();
        Deque<String> taps = new ArrayDeque<String>();
        if (!System.getProperty("tap", "").isEmpty()) {
            taps.addAll(Arrays.asList(System.getProperty("tap").split(",")));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                Class.forName("com.dalrotor.activity." + System.getProperty("activity", "StartupActivity")));
        intent.putExtra("native", Boolean.getBoolean("native"));
        try {
            while (intent != null) {
                Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                settle();
                show(activity);
                while (!taps.isEmpty() && !activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() == null) {
                    String text = taps.poll();
                    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                    View view = find(activity.getWindow().getDecorView(), text);
                    if (view == null && dialog != null && dialog.isShowing()) {
                        view = find(dialog.getWindow().getDecorView(), text);
                    }
                    System.out.println("== tap \"" + text + "\"" + (view == null ? ": not shown" : ""));
                    if (view != null) {
                        // A tap here calls performClick on the view showing the text and climbs to
                        // its parents until one handles it, or gives an item click to the nearest
                        // AdapterView; it sends no touch event through the window as a real finger
                        // would.
                        while (!view.performClick() && view.getParent() instanceof View) {
                            View parent = (View) view.getParent();
                            if (parent instanceof AdapterView) {
                                AdapterView<?> list = (AdapterView<?>) parent;
                                list.performItemClick(view, list.getPositionForView(view), 0);
                                break;
                            }
                            view = parent;
                        }
                        settle();
                        show(activity);
                    }
                }
                intent = shadowOf(activity).getNextStartedActivity();
                // An intent with no component is printed and dropped, which ends the loop; Android
                // itself would resolve it to an activity that handles its action, type and data,
                // or throw ActivityNotFoundException if none does.
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("== the app hands on " + intent.getAction() + " " + intent.getType() + " " + intent.getData());
                    intent = null;
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the background loads finish and their results reach the main thread. */
    private static void settle() throws InterruptedException {
        // Waits a fixed thirty rounds of idling the main looper and sleeping 100 ms, about three
        // seconds, not until the loads are done, so results that arrive later are not shown by the
        // next show call.
        for (int i = 0; i < 30; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + shadowOf(dialog).getMessage() + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                    + "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
