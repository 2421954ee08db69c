/*
 * Tests the Realm-backed interactors for history events, locations and tags against the default
 * Realm, set up with the app's schema version 2 and Migration. reopen hands one shared instance to
 * all three interactors, so a test can reopen and check what was committed. openFile writes a JSON
 * text with a version and tables over default.realm and reopens it, and the tests then check the
 * values the migration is expected to produce from those older rows.
 */
package com.raltalin.gotracker.domain;

import com.raltalin.gotracker.domain.interactors.impl.HistoryEventInteractorImpl;
import com.raltalin.gotracker.domain.interactors.impl.LocationInteractorImpl;
import com.raltalin.gotracker.domain.interactors.impl.TagSetupInteractorImpl;
import com.raltalin.gotracker.domain.model.AlarmType;
import com.raltalin.gotracker.domain.model.HistoryEventModel;
import com.raltalin.gotracker.domain.model.LocationColor;
import com.raltalin.gotracker.domain.model.LocationModel;
import com.raltalin.gotracker.domain.model.Migration;
import com.raltalin.gotracker.domain.model.PinType;
import com.raltalin.gotracker.domain.model.TagModel;
import com.raltalin.gotracker.domain.model.TagSettingsModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.stream.Collectors;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class RealmInteractorsTest {

    /**
     * A single tag row with two %s slots, tagSetting and then location. It uses single quotes and
     * an "M." prefix, which openFile rewrites.
     */
    private static final String TAG_ROW = "'M.TagModel':[{'id':'AA','name':null,'pairedState':true,'tagFunction':'PARKING',"
            + "'symbol':null,'tagSetting':%s,'place':null,'date':null,'location':%s,'ready':false}]";

    private final HistoryEventInteractorImpl history = new HistoryEventInteractorImpl();
    private final LocationInteractorImpl locations = new LocationInteractorImpl();
    private final TagSetupInteractorImpl tags = new TagSetupInteractorImpl();
    private Realm realm;

    @Before public void open() {
        // The default configuration that GoTrackerApplication sets.
        Realm.init(RuntimeEnvironment.getApplication());
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().schemaVersion(2).migration(new Migration()).build());
        // open runs before every test, so each test starts with a fresh instance shared by all
        // three interactors.
        reopen();
    }

    @After public void close() {
        realm.close();
    }

    private void reopen() {
        // realm is null on the first call from open, and openFile sets it to null after closing it
        // itself, so the instance is never closed twice.
        if (realm != null) {
            realm.close();
        }
        realm = Realm.getDefaultInstance();
        // All three interactors must get the new instance; otherwise they would keep using the one
        // just closed.
        history.setRealm(realm);
        locations.setRealm(realm);
        tags.setRealm(realm);
    }

    private void openFile(long version, String tables) throws IOException {
        // The current instance is closed before its file is overwritten.
        realm.close();
        try (Writer writer = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "default.realm"))) {
            // "M." becomes the full model package, then every single quote becomes a double quote;
            // for example 'M.TagModel' turns into "com.raltalin.gotracker.domain.model.TagModel".
            writer.write(("{'version':" + version + ",'tables':{" + tables + "}}")
                    .replace("M.", "com.raltalin.gotracker.domain.model.").replace('\'', '"'));
        }
        // Already closed above, so reopen must not close it again.
        realm = null;
        reopen();
    }

    private static HistoryEventModel event(String mac, long time, boolean visible) {
        // Id 0 is only a placeholder; the test expects add to assign the id itself.
        return new HistoryEventModel(0, mac, AlarmType.IS_PRESSED, new Date(time), 1.0, 2.0, PinType.EVERY_PIN, null, visible);
    }

    private static LocationModel location(String name) {
        return new LocationModel(0, 1.0, 2.0, "Main st", name, new Date(), LocationColor.BLUE.toString());
    }

    private static TagModel tag(String mac, boolean paired, long time) {
        TagModel tag = new TagModel(mac, paired);
        tag.setDate(new Date(time));
        return tag;
    }

    private static <T> String list(List<T> items, Function<T, Object> value) {
        // Maps each item and prints the list as "[a, b]", so one assertEquals checks both the
        // order and the values.
        return items.stream().map(value).collect(Collectors.toList()).toString();
    }

    @Test public void historyIdsAreMaxPlusOneAndEventsOfAMacComeNewestFirst() {
        history.add(event("AA", 1000, true));
        history.add(event("AA", 3000, false));
        history.add(event("BB", 2000, true));
        // Ids follow insertion order: AA at 1000 gets 0, AA at 3000 gets 1, BB gets 2. Newest
        // first gives [1, 0], and the hidden event is still listed. A MAC with no events gives
        // null, not an empty list.
        assertEquals("[1, 0]", list(history.getAllByMac("AA"), HistoryEventModel::getId));
        assertNull(history.getAllByMac("CC"));

        history.removeAllByMac("AA");
        assertNull(history.getAllByMac("AA"));
        history.add(event("BB", 4000, true));
        // After AA's ids 0 and 1 are removed, only id 2 is left; max plus one gives 3. A
        // count-based id would have given 1.
        assertEquals("[3, 2]", list(history.getAllByMac("BB"), HistoryEventModel::getId));
    }

    @Test public void historyPinsAndNotes() {
        history.add(event("AA", 1000, true));
        history.add(event("AA", 2000, true));
        history.add(event("BB", 3000, true));
        history.unpinById(2);
        // Unpinning id 2 hides BB's event; the visible ones, 0 and 1, come in ascending id order.
        assertEquals("[0, 1]", list(history.getVisible(), HistoryEventModel::getId));

        history.setNotesById(1, "under the seat");
        assertEquals("under the seat", history.getNotesById(1));
        history.unpinAllByMac("AA");
        // With AA's events unpinned nothing is visible, and the result is null rather than empty.
        assertNull(history.getVisible());
    }

    @Test public void locationsAddInsertAsNewAndDelete() {
        locations.add(location("Home"));
        locations.add(location(null));
        locations.add(location("Work"));
        assertEquals("Work", locations.getById(2).getName());
        // getAll leaves out the unnamed location at id 1.
        assertEquals("[Home, Work]", list(locations.getAll(), LocationModel::getName));

        locations.insertAsNew(location("Shop"));
        // Home is gone and Shop is listed in its place, while Work keeps id 2, as the delete that
        // follows shows.
        assertEquals("[Shop, Work]", list(locations.getAll(), LocationModel::getName));
        locations.deleteById(2);
        assertEquals("[Shop]", list(locations.getAll(), LocationModel::getName));
    }

    @Test public void pairedTagsSettingsAndRemoval() {
        assertNull(tags.getPaired());
        tags.update(tag("AA", true, 1000));
        tags.update(tag("BB", false, 3000));
        tags.update(tag("CC", true, 2000));
        // Only paired tags, newest date first: CC at 2000 comes before AA at 1000, and BB is
        // unpaired.
        assertEquals("[CC, AA]", list(tags.getPaired(), TagModel::getId));
        // The unknown DD is skipped rather than giving a null entry.
        assertEquals("[AA, BB]", list(tags.getByMacs(new String[]{"AA", "BB", "DD"}), TagModel::getId));

        tags.setSettingsByMac("AA", new TagSettingsModel(7));
        // The single value given to TagSettingsModel is expected in the on-my-locations lost
        // sound, and the reopening test finds it in the outside-location found sound too.
        assertEquals(7, tags.getByMac("AA").getTagSetting().getSettingsOnMyLocations().getSoundIfLost());
        tags.removeByMac("AA");
        assertNull(tags.getByMac("AA"));
        assertEquals("[CC]", list(tags.getPaired(), TagModel::getId));
    }

    @Test public void committedRowsAndLinksAreThereAfterReopening() {
        LocationModel place = location(null);
        locations.add(place);
        TagModel tag = tag("AA", true, 0);
        tag.setLocation(place);
        tag.setConnected(true);
        tags.update(tag);
        tags.setSettingsByMac("AA", new TagSettingsModel(7));
        history.add(event("AA", 1000, true));

        // Everything above must already be committed, since the interactors now read through a new
        // instance.
        reopen();
        tag = tags.getByMac("AA");
        // The tag's location link must resolve to the very object getById returns, not just an
        // equal copy.
        assertSame(locations.getById(0), tag.getLocation());
        // The tag was given date 0, yet after reopening it carries the linked location's date.
        assertEquals(place.getDate(), tag.getDate());
        // The connected flag was set to true but is not expected to survive a reopen.
        assertFalse(tag.isConnected());
        assertEquals(7, tag.getTagSetting().getSettingsOutsideLocation().getSoundIfFound());
        assertEquals(new Date(1000), history.getById(0).getDate());
    }

    @Test public void versionZeroFileIsMigratedToNames() throws IOException {
        // Version-0 rows use m-prefixed field names and store colour, alarm and pin values as
        // resource ids, filled in with %d under Locale.ROOT so the digits are ASCII. TAG_ROW's two
        // slots get 0 and 0.
        openFile(0, String.format(Locale.ROOT, "'M.LocationModel':[{'mId':0,'mLongtitude':1,'mLatitude':2,'mAddress':'a',"
                        + "'mName':'Home','mDate':0,'mColor':%d}],'M.HistoryEventModel':[{'id':0,'mac':'AA','alarmType':%d,"
                        + "'date':0,'mLongitude':1,'mLatitude':2,'pinType':%d,'isPinVisible':true}],"
                        + "'M.TagLocationSettingsModel':[{'soundAlarmIfPressed':true,'soundAlarmIfLost':true,"
                        + "'soundAlarmIfFound':true,'pinType':%d,'soundIfPressed':1,'soundIfLost':1,'soundIfFound':1}],"
                        + "'M.TagSettingsModel':[{'settingsOnMyLocations':0,'settingsOutsideLocation':0}]," + TAG_ROW,
                LocationColor.GREEN.getColorRes(), AlarmType.IS_LOST.getNameRes(), PinType.LAST_PIN.getLabelRes(),
                PinType.EVERY_PIN.getLabelRes(), 0, 0));
        // The stored colour resource id must come back as the enum value.
        assertEquals(LocationColor.GREEN, locations.getById(0).getColor());
        HistoryEventModel event = history.getById(0);
        assertEquals(AlarmType.IS_LOST, event.getAlarmType());
        assertEquals(PinType.LAST_PIN, event.getPinType());
        // Version 0 had no notes field, so the migrated event has null notes.
        assertNull(event.getNotes());
        TagModel tag = tags.getByMac("AA");
        assertEquals(PinType.EVERY_PIN, tag.getTagSetting().getSettingsOnMyLocations().getPinType());
        // The parking-only flag is not in the version-0 row and must come out false.
        assertFalse(tag.isParkingOnly());
    }

    @Test public void versionOneFileGetsParkingOnly() throws IOException {
        // %s with null prints the text null, so both tagSetting and location are JSON nulls.
        openFile(1, String.format(TAG_ROW, null, null));
        assertFalse(tags.getByMac("AA").isParkingOnly());
    }
}
