/*
 * Realm calls migrate to move stored data from oldVersion up to the current schema, one version
 * step at a time. The version-0 step adds notes to HistoryEventModel. It also replaces
 * LocationModel.mColor, HistoryEventModel.alarmType and pinType, and
 * TagLocationSettingsModel.pinType with String fields. The version-1 step adds parkingOnly to
 * TagModel. Because oldVersion is incremented at the end of the first block, a version-0 database
 * passes through both steps in order, while a version-1 database runs only the second.
 */
package com.raltalin.gotracker.domain.model;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Migration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        if (oldVersion == 0) {
            // Version 0 stored colours and types as resource ids; convert them to enum names.
            schema.get("HistoryEventModel")
                    .addField("notes", String.class);
            // Each field is rebuilt the same way: add a temporary String field, fill it per object
            // with transform, remove the old field, then rename the temporary one. The final field
            // keeps the old name but holds a String.
            schema.get("LocationModel")
                    .addField("new_color", String.class)
                    .transform(obj -> {
                        int color = obj.getInt("mColor");
                        // Compares the stored int with each colour resource id in turn. For
                        // example, a value equal to R.color.beige becomes "BEIGE", and a value
                        // matching none of them becomes "RED".
                        obj.setString("new_color",
                                color == LocationColor.BLUE.getColorRes() ? LocationColor.BLUE.toString() :
                                        color == LocationColor.RED.getColorRes() ? LocationColor.RED.toString() :
                                                color == LocationColor.GREEN.getColorRes() ? LocationColor.GREEN.toString() :
                                                        color == LocationColor.YELLOW.getColorRes() ? LocationColor.YELLOW.toString() :
                                                                color == LocationColor.LIGHT_GREEN.getColorRes() ? LocationColor.LIGHT_GREEN.toString() :
                                                                        color == LocationColor.BEIGE.getColorRes() ? LocationColor.BEIGE.toString() :
                                                                                color == LocationColor.GRAY.getColorRes() ? LocationColor.GRAY.toString() :
                                                                                        LocationColor.RED.toString());
                    })
                    .removeField("mColor")
                    .renameField("new_color", "mColor");
            schema.get("HistoryEventModel")
                    .addField("new_alarmType", String.class)
                    .addField("new_pinType", String.class)
                    .transform(obj -> {
                        // Takes the first run of digits in the old value's text as the resource
                        // id. When there are no digits the if is skipped and new_alarmType is not
                        // written for that object.
                        String alarmType = obj.get("alarmType").toString();
                        Matcher m = Pattern.compile("\\d+").matcher(alarmType);
                        if (m.find()) {
                            // A digit run too large for int makes Integer.valueOf throw
                            // NumberFormatException, which propagates out of migrate.
                            int alarmTypeResId = Integer.valueOf(m.group());
                            // Ids matching none of IS_PRESSED, IS_FOUND or IS_LOST become DEFAULT.
                            obj.setString("new_alarmType",
                                    alarmTypeResId == AlarmType.IS_PRESSED.getNameRes() ? AlarmType.IS_PRESSED.toString() :
                                            alarmTypeResId == AlarmType.IS_FOUND.getNameRes() ? AlarmType.IS_FOUND.toString() :
                                                    alarmTypeResId == AlarmType.IS_LOST.getNameRes() ? AlarmType.IS_LOST.toString() :
                                                            AlarmType.DEFAULT.toString());
                        }
                    })
                    .transform(obj -> {
                        // Uses the same digit extraction for pinType: EVERY_PIN or LAST_PIN label
                        // ids map to their names, and any other id maps to NO_PIN.
                        String pinType = obj.get("pinType").toString();
                        Matcher m = Pattern.compile("\\d+").matcher(pinType);
                        if (m.find()) {
                            int pinTypeResId = Integer.valueOf(m.group());
                            obj.setString("new_pinType",
                                    pinTypeResId == PinType.EVERY_PIN.getLabelRes() ? PinType.EVERY_PIN.toString() :
                                            pinTypeResId == PinType.LAST_PIN.getLabelRes() ? PinType.LAST_PIN.toString() :
                                                    PinType.NO_PIN.toString());
                        }
                    })
                    .removeField("alarmType").renameField("new_alarmType", "alarmType")
                    .removeField("pinType").renameField("new_pinType", "pinType");
            // Settings rows get the identical pinType conversion used for history events,
            // including the NO_PIN fallback.
            schema.get("TagLocationSettingsModel")
                    .addField("new_pinType", String.class)
                    .transform(obj -> {
                        String pinType = obj.get("pinType").toString();
                        Matcher m = Pattern.compile("\\d+").matcher(pinType);
                        if (m.find()) {
                            int pinTypeResId = Integer.valueOf(m.group());
                            obj.setString("new_pinType",
                                    pinTypeResId == PinType.EVERY_PIN.getLabelRes() ? PinType.EVERY_PIN.toString() :
                                            pinTypeResId == PinType.LAST_PIN.getLabelRes() ? PinType.LAST_PIN.toString() :
                                                    PinType.NO_PIN.toString());
                        }
                    })
                    .removeField("pinType").renameField("new_pinType", "pinType");
            oldVersion++;
        }
        if (oldVersion == 1) {
            // Boolean.TYPE declares a primitive, required boolean column rather than a nullable
            // Boolean.
            schema.get("TagModel").addField("parkingOnly", Boolean.TYPE);
        }
    }
}
