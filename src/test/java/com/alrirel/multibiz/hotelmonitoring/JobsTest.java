/*
 * Drives each job of the app through Start, against a fresh ApiServer bound to the port of the
 * hotelwatch.server property, and checks what it leaves behind. Its helpers read results where the
 * app puts them: the "MyPref" preferences, the country cache through DBHelperClass, the latest
 * toast, field errors and the rows ApiServer kept. Most tests begin with toCategories, which saves
 * a user_id before launching. Taps settle the app, but a bare performClick does not, so a test can
 * look at the screen while a request is still queued.
 */
package com.alrirel.multibiz.hotelmonitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.alrirel.multibiz.hotelmonitoring.DataBaseClasses.DBHelperClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Map;

import hotelwatch.ApiServer;

/** Each job of the app, driven from its launcher activity against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * The property must be a URI with an explicit port, since URI.getPort answers -1 when it has
     * none.
     */
    static final int PORT = URI.create(System.getProperty("hotelwatch.server")).getPort();
    ApiServer api;

    @Before
    public void startApi() throws Exception {
        // A new server for each test, so its guests and foreigners lists start empty and get(0) is
        // the row this test sent.
        api = new ApiServer().start(PORT);
    }

    @After
    public void stopApi() {
        // Frees the port for the next test's server.
        api.stop();
    }

    static SharedPreferences prefs() {
        // The preferences file where the tests expect the app to keep user_id, null while nobody
        // is logged in.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    static DBHelperClass db() {
        return new DBHelperClass(RuntimeEnvironment.getApplication());
    }

    static String toast() {
        // String.valueOf turns "no toast" into "null", so assertEquals still compares two strings.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static String error(String id) {
        CharSequence error = ((EditText) Start.find(id)).getError();
        // Null when the field carries no error.
        return error == null ? null : error.toString();
    }

    static void noNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the connectivity manager reports no network at all.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Login is tapped by its label, and tap settles, so the request has been answered when this
     * returns.
     */
    static void login(String user, String password) {
        Start.type("userName", user);
        Start.type("userPass", password);
        Start.tap("Login");
    }

    /** The guest form filled in, description left empty. */
    static void fillGuest() {
        // A 13-digit CNIC and an 11-digit contact, the lengths theGuestFormChecksItsFields shows
        // are needed.
        Start.type("name", "Ali Khan");
        Start.type("cnic_no", "3520212345671");
        Start.type("contact_no", "03001234567");
    }

    /** The foreigner form filled in, Algeria picked from the list, description left empty. */
    static void fillForeigner() {
        Start.type("name", "John Smith");
        Start.type("passport_no", "X1234567");
        Start.type("contact_no", "03001234567");
        // Tapping the country field must bring up the list that pick searches, under the id
        // countrylist.
        Start.tap("country_et");
        Start.pick("Algeria");
    }

    /** Logged in, on the category screen with the countries cached. */
    static void toCategories() {
        // "7" is the user_id ApiServer gives user "hotel"; commit writes it before launch reads
        // it.
        prefs().edit().putString("user_id", "7").commit();
        Start.launch();
    }

    @Test
    public void startsOnTheLoginScreenAndAnEmptyUsernamePostsNothing() {
        assertTrue(Start.launch() instanceof MainActivity);
        Start.type("userPass", "hotel123");
        // performClick rather than tap, so nothing settles; an empty queue after the click proves
        // no request was started.
        Start.find("main_sub_btn").performClick();
        assertEquals("Please enter username", error("userName"));
        assertFalse(Start.background.hasQueuedTasks());
    }

    @Test
    public void logsInWhileTheOverlayShows() {
        Start.launch();
        Start.type("userName", "hotel");
        Start.type("userPass", "hotel123");
        Start.find("main_sub_btn").performClick();
        // The overlay is checked before settle runs the queued login task.
        assertEquals(View.VISIBLE, Start.find("frame").getVisibility());
        Start.settle();
        assertEquals("7", prefs().getString("user_id", null));
        assertTrue(Start.top() instanceof CategoryActivity);
    }

    @Test
    public void wrongUsernameOrPasswordIsSaidAndEmptyPasswordRefused() {
        Start.launch();
        // ApiServer answers success 2 for an unknown user and 3 for a wrong password; each gets
        // its own toast.
        login("nobody", "hotel123");
        assertEquals("Username incorrect!", toast());
        login("hotel", "wrong");
        assertEquals("Password incorrect!", toast());
        // An empty password is refused before any request, so user_id stays unset.
        login("hotel", "");
        assertEquals("Please enter password", error("userPass"));
        assertTrue(Start.top() instanceof MainActivity);
        assertNull(prefs().getString("user_id", null));
    }

    @Test
    public void aSavedLoginSkipsTheLoginScreen() {
        toCategories();
        assertTrue(Start.top() instanceof CategoryActivity);
    }

    @Test
    public void theCategoryScreenCachesTheCountriesThenEnablesItsButtons() {
        toCategories();
        // 249 is the size of the list ApiServer builds from Locale.getISOCountries, so it rests on
        // the JDK's country data.
        assertEquals(249, db().getCountryData().size());
        assertTrue(Start.find("guest_btn").isEnabled());
        assertTrue(Start.find("foreigner_btn").isEnabled());
    }

    @Test
    public void theCacheIsReplacedWhenShortAndLeftWhenFull() {
        DBHelperClass db = db();
        // One cached row counts as short: launching fetches the list and replaces it, so the first
        // row is no longer "Stale".
        db.addCountries("1", "Stale");
        toCategories();
        Map<String, String> first = db.getCountryData().get(0);
        assertEquals(249, db.getCountryData().size());
        assertFalse(first.get("country_name").equals("Stale"));

        db.deleteTables();
        // 246 rows count as full: the next launch leaves them as they are, and the buttons are
        // still enabled.
        for (int i = 1; i <= 246; i++) db.addCountries(String.valueOf(i), "Country " + i);
        // The saved user_id is still set, so launch lands on the category screen again.
        Start.launch();
        assertEquals("Country 1", db.getCountryData().get(0).get("country_name"));
        assertEquals(246, db.getCountryData().size());
        assertTrue(Start.find("guest_btn").isEnabled());
    }

    @Test
    public void anEmptyAnswerOrNoServerCrashesNothingAndEnablesNothing() throws Exception {
        toCategories();
        // The real server gives up the port so that a server answering 200 with no body (length
        // -1) can take it.
        api.stop();
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        empty.createContext("/", e -> { e.sendResponseHeaders(200, -1); e.close(); });
        empty.start();
        try {
            Start.tap("Guest");
            fillGuest();
            Start.tap("Submit");
            // An empty answer to a submit leaves the form open.
            assertTrue(Start.top() instanceof GuestActivity);
            Start.tap("Navigate up");
            Start.tap("Foreigner");
            fillForeigner();
            Start.tap("Submit");
            assertTrue(Start.top() instanceof ForeignerActivity);
            // With the cache emptied, the empty country answer leaves the buttons disabled.
            db().deleteTables();
            Start.launch();
            assertFalse(Start.find("guest_btn").isEnabled());
            Start.tap("logout_btn");
            login("hotel", "hotel123");
            assertTrue(Start.top() instanceof MainActivity);
            // After a failed login the overlay is hidden again.
            assertEquals(View.GONE, ((MainActivity) Start.top()).frame.getVisibility());
        } finally {
            empty.stop(0);
        }
        // Logout cleared user_id, so it is saved again; now no server listens on the port at all.
        prefs().edit().putString("user_id", "7").commit();
        Start.launch();
        assertEquals("Something went wrong!", toast());
        assertFalse(Start.find("foreigner_btn").isEnabled());
        // A running server again, for stopApi to stop.
        api = new ApiServer().start(PORT);
    }

    @Test
    public void withoutNetworkNothingIsFetchedAndNoInternetIsSaid() {
        // Set before launch; the shadow keeps it across every launch in this test.
        noNetwork();
        Start.launch();
        login("hotel", "hotel123");
        assertEquals("No Internet", toast());
        prefs().edit().putString("user_id", "7").commit();
        Start.launch();
        assertEquals("No Internet", toast());
        assertFalse(Start.find("guest_btn").isEnabled());
        // No row was cached, since no fetch was made.
        assertEquals(0, db().getCountryData().size());
    }

    @Test
    public void logsOut() {
        toCategories();
        Start.tap("logout_btn");
        assertTrue(Start.top() instanceof MainActivity);
        assertNull(prefs().getString("user_id", null));
    }

    @Test
    public void registersAGuest() {
        toCategories();
        Start.tap("Guest");
        assertEquals("Guest", ((GuestActivity) Start.top()).getSupportActionBar().getTitle());
        fillGuest();
        Start.tap("Submit");
        assertEquals("Successfully submitted", toast());
        assertTrue(Start.top() instanceof CategoryActivity);
        // The row's order is the fields' order in ApiServer.store; a blank description goes out as
        // "empty", and user_id comes from the preferences.
        assertEquals("{name=Ali Khan, contact=03001234567, cnic=3520212345671, description=empty, user_id=7}",
                api.guests.get(0).toString());
    }

    @Test
    public void theGuestFormChecksItsFields() {
        toCategories();
        Start.tap("Guest");
        Start.tap("Submit");
        assertEquals("Please enter your name", error("name"));
        Start.type("name", "Ali");
        Start.tap("Submit");
        assertEquals("Please enter your CNIC", error("cnic_no"));
        Start.type("cnic_no", "123");
        Start.tap("Submit");
        assertEquals("Please enter your contact number", error("contact_no"));
        Start.type("contact_no", "03001234567");
        Start.tap("Submit");
        assertEquals("CNIC no must be 13 digit", error("cnic_no"));
        Start.type("cnic_no", "3520212345671");
        Start.type("contact_no", "0300");
        Start.tap("Submit");
        assertEquals("Contact no must be 11 digit", error("contact_no"));
        assertTrue(api.guests.isEmpty());
    }

    @Test
    public void registersAForeignerWithACountryFromTheList() {
        toCategories();
        Start.tap("Foreigner");
        assertEquals("Foreigner", ((ForeignerActivity) Start.top()).getSupportActionBar().getTitle());
        fillForeigner();
        assertEquals("Algeria", ((EditText) Start.find("country_et")).getText().toString());
        Start.type("desc", "Room 12");
        Start.tap("Submit");
        assertEquals("Successfully submitted", toast());
        assertTrue(Start.top() instanceof CategoryActivity);
        // The country goes out as the id of the picked row, 3 here, not as its name.
        assertEquals("{name=John Smith, contact=03001234567, passport=X1234567, country=3, description=Room 12, user_id=7}",
                api.foreigners.get(0).toString());
    }

    @Test
    public void theForeignerFormChecksItsFields() {
        toCategories();
        Start.tap("Foreigner");
        Start.tap("Submit");
        assertEquals("Please enter your name", error("name"));
        Start.type("name", "John");
        Start.tap("Submit");
        assertEquals("Enter your passport no", error("passport_no"));
        Start.type("passport_no", "X1");
        Start.tap("Submit");
        assertEquals("Enter your contact no", error("contact_no"));
        Start.type("contact_no", "0300");
        Start.tap("Submit");
        assertEquals("Contact no must be 11 digit", error("contact_no"));
        Start.type("contact_no", "03001234567");
        Start.tap("Submit");
        assertEquals("Enter your country name", error("country_et"));
        assertTrue(api.foreigners.isEmpty());
    }

    @Test
    public void theUpArrowGoesBackToTheCategories() {
        toCategories();
        Start.tap("Guest");
        // "Navigate up" is the up arrow's content description; going up relies on
        // Start.UpNavigation finishing the form.
        Start.tap("Navigate up");
        assertTrue(Start.top() instanceof CategoryActivity);
        Start.tap("Foreigner");
        Start.tap("Navigate up");
        assertTrue(Start.top() instanceof CategoryActivity);
    }
}
