// Stand-in for Realm's @PrimaryKey (see io.realm.Realm): copyToRealmOrUpdate replaces the row
// whose field marked with it holds the same value.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Any field type may carry it here, where Realm limits primary keys to certain types such as
 * String and integers.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
