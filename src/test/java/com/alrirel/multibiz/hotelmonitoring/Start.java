/*
 * Runs the app's activities under Robolectric and keeps its own back stack of ActivityControllers,
 * the top one being the screen. launch empties that stack and sends every AsyncTask to a paused
 * executor, so background work runs only when settle is called. settle runs that work and the main
 * looper to the end, then opens each started intent and destroys each finishing activity, and
 * repeats until a pass changes nothing. find, type, tap and pick act on the visible views of the
 * showing dialog or else the top activity. launch must come first, or the stack and executor are
 * empty.
 */
package com.alrirel.multibiz.hotelmonitoring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays Android's part, under Robolectric: starts the manifest's launcher activity, prints what the
 * screen shows, then takes a user's input from standard input, one line each, and prints the screen
 * again: "type ID TEXT" types into a field, "tap ID|WORD" taps a view by its id or by what it shows,
 * "pick WORD" taps the row of the list on screen that shows it. Started activities are opened,
 * finished ones closed. The tests drive the app through the same steps.
 * robolectric.properties adds UpNavigation.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * The last entry is the activity on screen; UpNavigation walks it from the top down.
     */
    static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Tasks wait here until settle runs them, so a test can see them queued.
     */
    static PausedExecutorService background;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Runs the single run test, prints each failure's trace and exits with 0 on success, 1
        // otherwise.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        launch();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // A limit of 3 keeps the typed text whole: "type name Ali Khan" gives "type", "name",
            // "Ali Khan".
            String[] w = line.trim().split(" ", 3);
            try {
                // tap and pick take the rest of the line after the word and its space, so a label
                // with spaces, like "Navigate up", stays in one piece.
                if (w[0].equals("type") && w.length == 3) type(w[1], w[2]);
                else if (w[0].equals("tap") && w.length > 1) tap(line.trim().substring(4));
                else if (w[0].equals("pick") && w.length > 1) pick(line.trim().substring(5));
                else System.out.println("? type ID TEXT | tap ID|WORD | pick WORD");
            } catch (RuntimeException e) {
                // A view not found or of the wrong kind is reported, and the loop goes on reading.
                System.out.println("? " + e.getMessage());
            }
            print();
        }
    }

    /** Starts the activity that the manifest names as launcher, as a tap on the app's icon does. */
    static Activity launch() {
        // The old controllers are dropped without being destroyed.
        stack.clear();
        // A new executor each launch, so tasks left on the old one never run.
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Context app = RuntimeEnvironment.getApplication();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        return top();
    }

    static Activity top() {
        // Fails when the stack is empty.
        return stack.get(stack.size() - 1).get();
    }

    static void open(Intent intent) {
        try {
            // Only intents naming a component class can be opened; setup brings the activity
            // through to resumed and visible.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the background tasks and the main thread run out, then opens and closes activities as they asked. */
    static void settle() {
        // Opening an activity can queue new work and finishing one can open another, so passes
        // repeat until nothing opens or closes.
        for (boolean changed = true; changed; ) {
            // Idling the main looper can queue more background tasks, as a task finishing on the
            // main thread starts another, so both run until the queue stays empty.
            do {
                background.runAll();
                shadowOf(Looper.getMainLooper()).idle();
            } while (background.hasQueuedTasks());
            changed = false;
            // One started intent per pass; the next pass takes the following one.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                open(next);
                changed = true;
            }
            // A copy, since controllers are removed while iterating.
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                if (c.get().isFinishing()) {
                    c.pause().stop().destroy();
                    stack.remove(c);
                    changed = true;
                }
            }
        }
    }

    static View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog, such as the country list, is searched instead of the activity beneath
        // it.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : top().getWindow().getDecorView();
    }

    static View find(View view, String name) {
        // A hidden view hides its children too, so neither can be found.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Depth first: the first view whose resource name or label matches wins.
        if (name.equals(id(view)) || name.equals(String.valueOf(label(view)))) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View find(String name) {
        View view = find(root(), name);
        // Failing here gives a clear message where the callers' casts would otherwise meet a null.
        if (view == null) throw new IllegalArgumentException("nothing on screen is " + name);
        return view;
    }

    static void type(String id, String text) {
        ((EditText) find(id)).setText(text);
    }

    static void tap(String name) {
        find(name).performClick();
        // Settling after the click means any request and any activity it started have run by the
        // time tap returns.
        settle();
    }

    static void pick(String name) {
        AdapterView<?> list = (AdapterView<?>) find("countrylist");
        for (int row = 0; row < list.getCount(); row++) {
            // Each row is built from the adapter with no view to reuse, so rows not drawn on
            // screen are searched too.
            View view = list.getAdapter().getView(row, null, list);
            if (find(view, name) != null) {
                // The row's view, position and id go to the list's item-click listener as a real
                // tap would send them.
                list.performItemClick(view, row, list.getItemIdAtPosition(row));
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("no row of the list shows " + name);
    }

    static String id(View view) {
        // Views without an id (zero or negative) have no resource name.
        if (view.getId() <= 0) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    static CharSequence label(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field is known by its hint: an empty EditText hinted "Name" is found by
            // "Name"; other views go by their content description.
            return text.length() > 0 || text.getHint() == null ? text.getText() : text.getHint();
        }
        return view.getContentDescription();
    }

    static void print() {
        System.out.println("== " + top().getClass().getSimpleName() + " ==");
        print(root());
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) System.out.println("(toast) " + toast);
        // Reset after printing, so each toast is printed once.
        ShadowToast.reset();
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        CharSequence label = label(view);
        boolean shown = label != null && label.length() > 0;
        CharSequence error = view instanceof TextView ? ((TextView) view).getError() : null;
        // A view is printed if it shows text or if it is clickable and has an id, so unnamed
        // layout groups are left out.
        if (shown || (id(view) != null && view.isClickable())) {
            System.out.println((id(view) == null ? "" : "[" + id(view) + "] ") + (shown ? label : "")
                    + (view.isEnabled() ? "" : "  (disabled)") + (error == null ? "" : "  (error: " + error + ")"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Android's part in going up, which Robolectric leaves undone: the activities above the parent finish. */
    @Implements(Activity.class)
    public static class UpNavigation extends ShadowActivity {
        /**
         * The activity this shadow stands behind.
         */
        @RealObject Activity activity;

        @Implementation
        protected boolean navigateUpTo(Intent upIntent) {
            boolean found = false;
            // From the top down, every activity above the first one whose component matches the up
            // intent is finished; settle then destroys them.
            for (int i = stack.size() - 1; i >= 0 && !found; i--) {
                found = stack.get(i).get().getComponentName().equals(upIntent.getComponent());
                if (!found) stack.get(i).get().finish();
            }
            // With no matching activity on the stack, the parent is started as a new screen.
            if (!found) activity.startActivity(upIntent);
            return true;
        }
    }
}
