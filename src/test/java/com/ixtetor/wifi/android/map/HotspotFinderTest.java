/*
 * Exercises the hotspot finder screens on the preloaded hotspot databases: keyword and city
 * searches, searches around a located position, the map and its info windows, the detail and
 * favourites screens, the country and city pickers, and the transition screen that chooses list or
 * map. setUp mounts the SD card before TestSdk.init and PreLoadDB.init so the databases can be
 * copied there, and joins the Madrid hotspot. Searches run on worker threads, so results are read
 * only after await has run the main looper until a condition holds. Picker results are passed back
 * by hand with receiveResult, and config values are written straight into the config database.
 */
package com.ixtetor.wifi.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.view.MotionEvent;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.ixtetor.wifi.android.map.favorite.ACNFavoriteListActivity;
import com.ixtetor.wifi.android.map.search.ACNCityIndexableActivity;
import com.ixtetor.wifi.android.map.search.ACNCountryIndexableActivity;
import com.ixtetor.wifi.database.ACNConfigDb;
import org.robolectric.shadows.ShadowDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetor.wifi.android.FragmentHotspotMap;
import com.ixtetor.wifi.android.common.ACNStorageManager;
import com.ixtetor.wifi.android.map.data.ACNHotspotInfo;
import com.ixtetor.wifi.android.map.download.ACNMapManagerActivity;
import com.ixtetor.wifi.lib.R;
import com.lordalin.wifi.android.AppTestRunner;
import com.lordalin.wifi.android.TestSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * The hotspot finder as the app joins it, on the preloaded hotspot DBs (Madrid, Barcelona,
 * Boston) that PreLoadDB copies out at the first start.
 */
@RunWith(AppTestRunner.class)
public class HotspotFinderTest {

    /**
     * The context TestSdk.init returns, used to reach the location and connectivity services.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // the hotspot DBs live on the SD card, which Robolectric reports removed
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = TestSdk.init();
        // The transition screen needs a joined Wi-Fi network to choose the map; the last test
        // clears it to see the list chosen instead.
        TestSdk.wifi("AirNet-Madrid", "AirNet-Madrid");
        // Runs after the card is marked mounted, since the databases are copied onto it.
        PreLoadDB.getInstance().init();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the searches run on worker threads). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 seconds of wall-clock time, because the worker threads run in real
        // time and not on the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is drained before each check so that results a worker posted reach the
            // views first.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The short sleep gives the worker threads real time to finish between checks.
            Thread.sleep(10);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the search panel, fills it in and starts the search. */
    private static void search(Activity activity, String keyword, String city) {
        activity.findViewById(R.id.btn_topbar_search).performClick();
        // Lets the panel open before its fields are filled; the search itself finishes later on a
        // worker, so callers await its results.
        idle();
        ((TextView) activity.findViewById(R.id.keyword)).setText(keyword);
        ((TextView) activity.findViewById(R.id.city)).setText(city);
        activity.findViewById(R.id.map_btn_search).performClick();
    }

    private static int rows(ListView list) {
        // The "more" row is a list footer, so it is left out of the hotspot count.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void keywordSearchListsTheCountAndTheNextPageLoadsTheRest() throws Exception {
        ACNHotspotListActivity list = Robolectric.buildActivity(ACNHotspotListActivity.class).setup().get();
        search(list, "Kiosk", "Madrid");
        assertEquals("Spain", text(list, R.id.country));
        ListView listView = (ListView) list.findViewById(android.R.id.list);
        await(() -> rows(listView) > 0);

        assertEquals("240 hotspots found", ShadowToast.getTextOfLatestToast());
        // The first page holds 200 of the 240 matches, and the footer offers the remaining 40.
        assertEquals(200, rows(listView));
        TextView more = (TextView) list.findViewById(R.id.more_id);
        assertEquals("Next 40 hotspots", more.getText().toString());

        more.performClick();
        await(() -> rows(listView) == 240);
        // Once every match is listed, the footer row is hidden.
        assertEquals(View.GONE, more.getVisibility());
        // the second page goes on where the first ended (names sort by their number)
        assertEquals("Kiosk Alcalá 200", ((ACNHotspotInfo) listView.getAdapter().getItem(199)).getHotspotName());
        assertEquals("Kiosk Alcalá 201", ((ACNHotspotInfo) listView.getAdapter().getItem(200)).getHotspotName());
        assertEquals("Kiosk Alcalá 240", ((ACNHotspotInfo) listView.getAdapter().getItem(239)).getHotspotName());
    }

    @Test
    public void searchWithNoMatchSaysSoAndKeepsThePanelOpen() throws Exception {
        ACNHotspotListActivity list = Robolectric.buildActivity(ACNHotspotListActivity.class).setup().get();
        search(list, "Nowhere", "Madrid");
        await(() -> "0 hotspot found".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(0, rows((ListView) list.findViewById(android.R.id.list)));
        assertEquals(View.VISIBLE, list.findViewById(R.id.searchHotspotLayout).getVisibility());
    }

    @Test
    public void searchNeedsTheStorageCardAndItsDatabaseFile() throws Exception {
        ACNHotspotListActivity list = Robolectric.buildActivity(ACNHotspotListActivity.class).setup().get();
        // The card is removed after the screen is up, so only the search sees that it is missing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        search(list, "Kiosk", "Madrid");
        assertEquals("No storage card is mounted; the hotspot databases are kept there.", dialogMessage());
        // The dialog comes before any query, so no count toast is shown.
        assertNull(ShadowToast.getLatestToast());

        // the catalogue still lists Madrid, but its file is gone from the card
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Deleting the Madrid file while the catalogue still names it makes the search find
        // nothing instead of failing.
        assertTrue(new File(ACNStorageManager.getInstance().getHotspotDir(), "ES-Madrid.dat").delete());
        // The panel is still open from the first attempt, so only the search button is pressed.
        list.findViewById(R.id.map_btn_search).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("0 hotspot found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locatingTheUserListsTheHotspotsAroundUpToTheConfiguredLimit() throws Exception {
        ACNHotspotListActivity list = Robolectric.buildActivity(ACNHotspotListActivity.class).setup().get();
        // the first start has no recent fix: the screen asks the location providers for one
        locate(40.4168, -3.7038);
        ListView listView = (ListView) list.findViewById(android.R.id.list);
        await(() -> rows(listView) > 0);

        // MaxSurroundingHotspotNumber of the config DB; Madrid has more within 0.05 degrees
        assertEquals(20, rows(listView));
        // The toast reports the capped count, not how many hotspots lie in range.
        assertEquals("20 hotspots found", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 20; i++) {
            ACNHotspotInfo hotspot = (ACNHotspotInfo) listView.getAdapter().getItem(i);
            assertEquals("Madrid", hotspot.getCity());
            // getLongtitude is used as it stands; the longitude is negative, so adding 3.7038
            // gives its distance from the position.
            assertTrue(Math.abs(Double.parseDouble(hotspot.getLatitude()) - 40.4168) < 0.05);
            assertTrue(Math.abs(Double.parseDouble(hotspot.getLongtitude()) + 3.7038) < 0.05);
        }
    }

    private void locate(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Stamped with the current time so the screen treats the position as recent.
        here.setTime(System.currentTimeMillis());
        // simulateLocation delivers the position to the listeners the screen registered, unlike
        // setting a last known location.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    @Test
    public void aPositionNoDownloadedDatabaseCoversOffersTheDownloadManager() throws Exception {
        ACNHotspotListActivity list = Robolectric.buildActivity(ACNHotspotListActivity.class).setup().get();
        locate(48.8566, 2.3522); // Paris
        // No preloaded database covers that position, so the screen offers the download manager
        // instead of searching.
        await(() -> "No hotspot database is downloaded for this area. Open the download manager?".equals(dialogMessage()));
        assertEquals(0, rows((ListView) list.findViewById(android.R.id.list)));
        confirmLatestDialog();
        assertEquals(ACNMapManagerActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mapShowsAMarkerPerHotspotAndTheInfoWindowOpensTheDetail() throws Exception {
        ACNMapActivity map = Robolectric.buildActivity(ACNMapActivity.class).setup().get();
        // An empty keyword with a city lists every hotspot of that city: five for Barcelona, one
        // marker each.
        search(map, "", "Barcelona");
        await(() -> map.searchPointMap.size() > 0);
        assertEquals(5, map.searchPointMap.size());

        // tap the marker of the hotspot the camera went to (the first found), then its window
        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_view);
        ACNHotspotInfo first = map.searchPointList.get(0);
        Point p = fragment.getMap().getProjection().toScreenLocation(
                new LatLng(first.getGeoPoint().getLatitudeE6() / 1e6, first.getGeoPoint().getLongitudeE6() / 1e6));
        View mapView = fragment.getView();
        // The touch lands just above the projected point of the first hotspot, where the camera
        // went; down and up together make the tap that opens its info window.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y - 12, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y - 12, 0));
        TextView name = (TextView) mapView.findViewById(R.id.map_info_name);
        assertEquals(first.getHotspotName(), name.getText().toString());
        View window = name;
        // The name view sits inside the info window, and its first clickable ancestor is the
        // window whose click opens the detail.
        while (!window.isClickable()) {
            window = (View) window.getParent();
        }

        window.performClick();
        Intent detail = shadowOf(map).getNextStartedActivity();
        assertEquals(ACNHotspotDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the hotspot's name and location id as extras.
        assertEquals(first.getHotspotName(), detail.getStringExtra("HotspotName"));
        assertEquals(first.getLocationID(), detail.getStringExtra("LocationID"));
    }

    @Test
    public void detailShowsTheHotspotAndTheFavouritesListShowsAndDeletesIt() throws Exception {
        ACNHotspotListActivity list = Robolectric.buildActivity(ACNHotspotListActivity.class).setup().get();
        search(list, "Hotel", "Barcelona");
        ListView listView = (ListView) list.findViewById(android.R.id.list);
        // The Hotel keyword matches exactly one Barcelona hotspot.
        await(() -> rows(listView) == 1);
        listView.performItemClick(null, 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();

        ACNHotspotDetailActivity detail = Robolectric.buildActivity(ACNHotspotDetailActivity.class, intent).setup().get();
        assertEquals("Hotel Rambla", text(detail, R.id.hotspot_name));
        assertEquals("AirNet-Barcelona", text(detail, R.id.ssid_hotspot));
        assertEquals("La Rambla 88, Barcelona, Spain", text(detail, R.id.address_hotspot));
        View add = detail.findViewById(R.id.btn_favorite_add);
        View remove = detail.findViewById(R.id.btn_favorite_remove);
        // Only the button that fits the current favourite state is shown, starting with add.
        assertEquals(View.GONE, remove.getVisibility());

        add.performClick();
        assertEquals("Added to the favourites.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, add.getVisibility());
        remove.performClick();
        confirmLatestDialog();
        assertEquals("Removed from the favourites.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, add.getVisibility());
        // Added again so that the favourites list below has one entry.
        add.performClick();

        ACNFavoriteListActivity favourites = Robolectric.buildActivity(ACNFavoriteListActivity.class).setup().get();
        ListView favList = (ListView) favourites.findViewById(android.R.id.list);
        assertEquals(1, favList.getAdapter().getCount());
        assertEquals("Hotel Rambla", ((ACNHotspotInfo) favList.getAdapter().getItem(0)).getHotspotName());

        // on a network that is neither mobile data nor Wi-Fi, such as ethernet, a tap opens the details
        ConnectivityManager cm = (ConnectivityManager) favourites.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        favList.performItemClick(null, 0, 0);
        assertEquals(ACNHotspotDetailActivity.class.getName(), shadowOf(favourites).getNextStartedActivity().getComponent().getClassName());

        // A long click asks for confirmation before the entry is deleted.
        favList.getOnItemLongClickListener().onItemLongClick(favList, null, 0, 0);
        confirmLatestDialog();
        assertEquals(0, favList.getAdapter().getCount());
        assertEquals("Removed from the favourites.", ShadowToast.getTextOfLatestToast());
    }

    private static String dialogMessage() {
        // Fails with a cast error if the latest dialog is not an AlertDialog, and with a null
        // pointer if no dialog was shown.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private static void confirmLatestDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted to the main looper.
        idle();
    }

    @Test
    public void pickersReturnTheCityFromTheIndexListAndTheCountryFromTheSearchBox() throws Exception {
        ACNHotspotListActivity list = Robolectric.buildActivity(ACNHotspotListActivity.class).setup().get();
        list.findViewById(R.id.btn_topbar_search).performClick();
        idle();
        // Before any choice is made, the panel shows Spain and Barcelona.
        assertEquals("Spain", text(list, R.id.country));
        assertEquals("Barcelona", text(list, R.id.city));

        // city picker: the A-Z index list of Spain's cities, Madrid picked
        list.findViewById(R.id.city).performClick();
        Intent cityIntent = shadowOf(list).getNextStartedActivity();
        ACNCityIndexableActivity cityPicker = Robolectric.buildActivity(ACNCityIndexableActivity.class, cityIntent).setup().get();
        ListView index = (ListView) cityPicker.findViewById(com.ixtetor.ui.R.id.section_list_view);
        // the A-Z side index: a touch in the band of "M", the 13th of 27, pops up that letter
        cityPicker.onWindowFocusChanged(true);
        cityPicker.indexTouchListener.onTouch(cityPicker.sideIndex, MotionEvent.obtain(0, 0,
                MotionEvent.ACTION_DOWN, 5, cityPicker.sideIndexHeight * 12.5f / 27, 0));
        assertEquals("M", popupLetter(cityPicker));
        int madrid = positionOf(index, "Madrid");
        index.performItemClick(null, madrid, 0);
        // Picking a city finishes the picker with that choice as its result.
        assertTrue(cityPicker.isFinishing());
        // Robolectric does not pass results between activities, so the picker's result intent is
        // delivered to the list screen by hand.
        shadowOf(list).receiveResult(cityIntent, Activity.RESULT_OK, shadowOf(cityPicker).getResultIntent());
        assertEquals("Madrid", text(list, R.id.city));

        // country picker: typed into the search box, the match picked; the city follows the country
        list.findViewById(R.id.country).performClick();
        Intent countryIntent = shadowOf(list).getNextStartedActivity();
        // The picker receives the current country.
        assertEquals("Spain", countryIntent.getStringExtra("request_country"));
        ACNCountryIndexableActivity countryPicker = Robolectric.buildActivity(ACNCountryIndexableActivity.class, countryIntent).setup().get();
        ((TextView) countryPicker.findViewById(com.ixtetor.ui.R.id.search_query)).setText("unit");
        ListView found = (ListView) countryPicker.findViewById(com.ixtetor.ui.R.id.search_list_view);
        // The search box filters after typing, so the test waits until "unit" leaves a single
        // country.
        await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        shadowOf(list).receiveResult(countryIntent, Activity.RESULT_OK, shadowOf(countryPicker).getResultIntent());
        assertEquals("United States", text(list, R.id.country));
        // Boston is the preloaded city for that country.
        assertEquals("Boston", text(list, R.id.city));
    }

    private static String popupLetter(Activity activity) {
        // Popups are added through the window manager, and its shadow lists their views; the first
        // visible TextView among them is the letter.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                return ((TextView) view).getText().toString();
            }
        }
        throw new AssertionError("no letter shown");
    }

    private static int positionOf(ListView list, String value) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Index items are plain strings, so the city name is compared with each item.
            if (value.equals(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError(value + " not listed");
    }

    @Test
    public void mapCardOpensTheTransitionWhichOpensTheListOrTheMapPerConfigAndNetwork() throws Exception {
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentHotspotMap()).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.right_arrow).performClick();
        // The card's arrow opens the transition screen, which in turn opens the list or the map.
        assertEquals(ACNMapTransitionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With the config as shipped, the transition opens the list.
        assertEquals(ACNHotspotListActivity.class.getName(), transitionTarget());

        setConfig("DefaultMapView", "map");
        assertEquals(ACNMapActivity.class.getName(), transitionTarget());

        TestSdk.wifi(null);
        // Without Wi-Fi it opens the list even though the config asks for the map.
        assertEquals(ACNHotspotListActivity.class.getName(), transitionTarget());
    }

    @Test
    public void onMobileDataTheMapIsConfirmedTwiceAndThenRemembered() throws Exception {
        setConfig("DefaultMapView", "map");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is mobile data, so the transition asks before it opens the map.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        ACNMapTransitionActivity transition = Robolectric.buildActivity(ACNMapTransitionActivity.class).setup().get();
        assertEquals("The map loads over mobile data, which may cost money. Go on?",
                dialogMessage());
        confirmLatestDialog();
        // After the first confirmation nothing has opened yet, and a second question follows.
        assertNull(shadowOf(transition).getNextStartedActivity());
        assertEquals("Really use mobile data for the map?",
                dialogMessage());
        confirmLatestDialog();
        assertEquals(ACNMapActivity.class.getName(), shadowOf(transition).getNextStartedActivity().getComponent().getClassName());

        // Clearing the recorded dialogs means the null check below sees only dialogs shown by the
        // new transition.
        ShadowDialog.reset();
        // The choice is remembered: a new transition opens the map at once, with no dialog.
        assertEquals(ACNMapActivity.class.getName(), transitionTarget());
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static void setConfig(String key, String value) {
        ACNConfigDb config = ACNConfigDb.getInstance();
        // Written straight into the Config table; clearCache makes later reads see the new value
        // instead of a cached one.
        config.getWritableDatabase().execSQL("UPDATE Config SET Value = ? WHERE Key = ?", new Object[] { value, key });
        config.clearCache();
    }

    private static String transitionTarget() {
        ACNMapTransitionActivity transition = Robolectric.buildActivity(ACNMapTransitionActivity.class).setup().get();
        // Each call builds a new transition screen; getNextStartedActivity is null if nothing
        // opened, for instance while a dialog is waiting, and the call then fails.
        return shadowOf(transition).getNextStartedActivity().getComponent().getClassName();
    }
}
