/*
 * Runs as a program through JUnitCore so that the Robolectric runner provides an Android
 * environment. It starts the activity class named by a system property, lays out its window at 480
 * × 800, and prints the visible toolbar titles, button descriptions and non-empty texts as an
 * indented tree. Before the activity starts, an AudioService instance is built and registered as
 * the answer to bindService for its component, so the screen's binding reaches it.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toolbar;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: starts the screen named by -Dscreen (default Audio126905) as the
 * launcher does, and prints its title and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    public static void main(String[] args) {
        // Going through JUnitCore rather than calling start directly is what sets up the
        // Robolectric environment. Failure traces are printed, and the exit code is 1 if any test
        // failed.
        Result result = JUnitCore.runClasses(StartScreen.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // For example, -Dscreen=Audio126892 loads "...Audio126892". A missing class throws
        // ClassNotFoundException, and a class that is not an Activity throws ClassCastException.
        String screen = System.getProperty("screen", "Audio126905");
        Class<? extends Activity> type = Class.forName(getClass().getPackage().getName() + "." + screen)
                .asSubclass(Activity.class);
        // The system binds the playback service for the screen.
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        // Registered before the activity is built, so a bind made while the activity starts finds
        // this binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class), service.onBind(null));
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // Runs work the activity posted to the main looper during setup, so the printed views
        // reflect it.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // Uses exact specs, so every view gets a size within a fixed 480 by 800 window before the
        // tree is printed.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("Screen: " + screen);
        System.out.println("Title: " + activity.getTitle());
        print(root, "");
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Toolbar) {
            System.out.println(indent + "[toolbar] " + ((Toolbar) view).getTitle());
        } else if (view instanceof ImageButton) {
            System.out.println(indent + "[button] " + view.getContentDescription());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of the tree is indented two more spaces than its parent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
