package org.belnelor.belnelor1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ListView;

import com.amazon.geo.maps.MapView;
import com.amazon.geo.maps.Overlay;

import java.util.HashSet;
import java.util.Map;

import org.belnelor.belnelor1.activity.MainActivity;
import org.belnelor.belnelor1.activity.ViewSmsActivity;
import org.belnelor.belnelor1.application.BelneLorApplication;
import org.belnelor.belnelor1.maps.MapActivityAmz;
import org.belnelor.belnelor1.maps.MyOverlay;
import org.belnelor.belnelor1.maps.PathOverlay;
import org.belnelor.belnelor1.model.ChildAccount;
import org.belnelor.belnelor1.soap.BelneLorPropertyInfoRequest;
import org.belnelor.belnelor1.soap.BelneLorSoapCall;
import org.belnelor.belnelor1.task.NewEmailCheckerService;
import org.belnelor.belnelor1.util.Globals;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

/** Text messages, the location map, the new-mail notification and the housekeeping of Load. */
public class BackgroundJobsTest extends AppTestBase {

    private static final String PARENT = "pat@home.example";

    // J26
    @Test
    public void smsScreenListsTheTextEntriesOfTheChosenDay() {
        signedInChild(PARENT, "kid", "pw1");
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        textEntry("device-1", "Mom", "See you at five", "2024-03-05 16:00:00");
        textEntry("device-1", "Tom", "Another day", "2024-03-06 09:00:00");
        textEntry("device-2", "Ann", "Another phone", "2024-03-05 10:00:00");

        ViewSmsActivity sms = Robolectric.buildActivity(ViewSmsActivity.class).setup().get();
        waitFor("today's list (31)", () -> !latestDialog().isShowing());
        chooseDate(sms.findViewById(R.id.buttonDate), 2024, 2, 5);

        ListView list = sms.findViewById(R.id.listViewSms);
        waitFor("that day's list (31)", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        String row = texts(list.getAdapter().getView(0, null, list));
        assertTrue(row, row.contains("Mom") && row.contains("See you at five"));
    }

    // J27
    @Test
    public void mapShowsThePathAndMarkersOfTheChosenDay() {
        ChildAccount kid = signedInChild(PARENT, "kid", "pw1");
        location(kid, "47.5", "8.25", "2024-03-05 11:00:00");
        location(kid, "47.75", "8.5", "2024-03-05 12:00:00");
        location(kid, "40.0", "9.0", "2024-03-07 12:00:00");

        Intent intent = new Intent(context, MapActivityAmz.class).putExtra("account", kid.getSerial());
        MapActivityAmz map = Robolectric.buildActivity(MapActivityAmz.class, intent).setup().get();
        waitFor("today's locations (28)", () -> !latestDialog().isShowing());
        chooseDate(map.findViewById(R.id.buttonDate), 2024, 2, 5);

        MapView mapView = map.findViewById(R.id.mapview);
        waitFor("that day's locations (28)", () -> mapView.getOverlays().stream().anyMatch(o -> o instanceof PathOverlay));
        MyOverlay markers = null;
        for (Overlay o : mapView.getOverlays()) {
            if (o instanceof MyOverlay) markers = (MyOverlay) o;
        }
        assertEquals(2, markers.size());
        assertEquals(47500000, markers.getItem(0).getPoint().getLatitudeE6());
        assertEquals(8500000, markers.getItem(1).getPoint().getLongitudeE6());
        // only the own-location layer on the map asks for location updates
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, new HashSet<>(shadowOf(lm).getLocationUpdateListeners()).size());
    }

    // J45
    @Test
    public void newMailIsNotifiedOnceAndAClearedNotificationIsRemembered() {
        signedInChild(PARENT, "kid", "pw1");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        backend.deliver("friend@mail.example", "kid", "First news", "hi");

        Robolectric.buildService(NewEmailCheckerService.class).create().startCommand(0, 1);
        waitFor("the notification", () -> notifications.size() == 1);
        Notification first = notifications.getAllNotifications().get(0);
        assertEquals("First news", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the user swipes it away; a while later another mail arrives
        manager.cancelAll();
        try {
            first.deleteIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        waitFor("the clear to be kept", () -> prefs().getLong("notif_cleared_time", 0) > 0);
        prefs().edit().putLong("notif_cleared_time", System.currentTimeMillis() - 3 * 60 * 1000).commit();
        backend.deliver("friend@mail.example", "kid", "Second news", "hi again");

        Robolectric.buildService(NewEmailCheckerService.class).create().startCommand(0, 2);
        waitFor("the second notification", () -> notifications.size() == 1);
        assertEquals("Second news", notifications.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    // J46: device registration and screen views
    @Test
    public void loadRegistersTheDeviceAndScreensReportTheirNames() {
        signedInChild(PARENT, "kid", "pw1");
        Globals.saveLoginAllowStatus(context, false);

        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the device registration (20)", () -> !backend.getChild("kid").getDevices().isEmpty());
        Map<String, String> device = backend.getChild("kid").getDevices().values().iterator().next();
        assertEquals("android", device.get("device_type"));
        assertEquals("1.0", device.get("app_version"));

        assertEquals("Image~MainActivity", ((BelneLorApplication) context).getDefaultTracker().get("&cd"));
    }

    /** The date button opens a date picker; the user sets the day (month from 0) and presses OK. */
    private static void chooseDate(android.view.View button, int year, int month, int day) {
        button.performClick();
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A text entry kept by the backend, stored as the SMS upload does (insertTextEntry, 30). */
    private void textEntry(String device, String contact, String message, String gmtTime) {
        int before = backend.getState().getTextEntries().size();
        new BelneLorSoapCall((result, code) -> { }, BelneLorPropertyInfoRequest.getInsertTextEntryPropertyInfo(PARENT, "parentpw",
                "", "5550100", device, "", message, "in", gmtTime, contact), 30);
        waitFor("the text entry", () -> backend.getState().getTextEntries().size() > before);
    }

    /** A location kept by the backend, stored as the location upload does (updateDeviceLocation, 21). */
    private void location(ChildAccount kid, String lat, String lng, String gmtTime) {
        int before = backend.getChild(kid.getUsername()).getLocations().size();
        new BelneLorSoapCall((result, code) -> { }, BelneLorPropertyInfoRequest.getUpdateDeviceLocationRequestPropertyInfo(
                kid.getUsername(), kid.getPassword(), "kid-phone", lat, lng, gmtTime), 21);
        waitFor("the location", () -> backend.getChild(kid.getUsername()).getLocations().size() > before);
    }
}
