/*
 * Robolectric tests for entering emergency contacts on the NameAndGuardian setup screen and on the
 * EmergencyContact screen opened from home. The Contacts provider defined here is registered under
 * the Contacts authority and answers queries with one contact and one phone number chosen by each
 * test. pickContact goes through the permission request, the pick intent and the returned result.
 * Assertions then check how code and number are split between picker and field, and what each
 * screen writes to prefs: emergencyContactN, emergencyCodeN and emergencyNumberN.
 */
package com.jallelia;

import static com.jallelia.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.jallelia.Login.NameAndGuardian;
import com.jallelia.Navigation.EmergencyContact;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /** The phone's Contacts, holding one contact with the number set by the test. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so a test can set it before delivering the pick result, and the provider
         * instance Robolectric created reads it.
         */
        static String number;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Queries on a contacts path return one row flagged as having a phone number; any
            // other query, such as the phone lookup, returns the single number.
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor contact = new MatrixCursor(new String[]{"_id", "has_phone_number", "display_name"});
                contact.addRow(new Object[]{"1", "1", "Maria"});
                return contact;
            }
            MatrixCursor phones = new MatrixCursor(new String[]{"data1"});
            phones.addRow(new Object[]{number});
            return phones;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void phoneWithContacts() {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        // Registering under ContactsContract.AUTHORITY routes the app's content-resolver queries
        // for contacts to this provider.
        Robolectric.buildContentProvider(Contacts.class).create(info);
    }

    /** Taps the contact icon; the first tap only asks for the permission, as on a phone. */
    private static void pickContact(Activity screen, int icon, String number) {
        click(screen, icon);
        // The first tap only requests READ_CONTACTS; the permission is then granted, so the second
        // tap opens the picker.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        click(screen, icon);
        Intent pick = nextStarted(null);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The number is set before the result is delivered, because the screen queries the
        // provider while it handles the result.
        Contacts.number = number;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
    }

    private static String text(Activity screen, int field) {
        return ((EditText) screen.findViewById(field)).getText().toString();
    }

    private static String code(Activity screen, int picker) {
        return ((CountryCodePicker) screen.findViewById(picker)).getSelectedCountryCodeWithPlus();
    }

    @Test
    public void firstContactPickedFromContactsIsSavedAndOpensHome() {
        NameAndGuardian guardian = start(NameAndGuardian.class);
        pickContact(guardian, R.id.ANAG_contactNo, "+44 7700 900123");
        // The picked number is split: +44 goes to the country picker and the rest to the field,
        // which the stored value shows with a leading space, hence trim.
        assertEquals("7700 900123", text(guardian, R.id.ANAG_guardianNo).trim());
        assertEquals("+44", code(guardian, R.id.ccp));

        click(guardian, R.id.ANAG_nextBtn);
        nextStarted(MainActivity.class);
        assertEquals("+44 7700 900123", prefs().getString("emergencyContact1", null));
        assertEquals("+44", prefs().getString("emergencyCode1", null));
        // The stored number keeps its leading space, and emergencyContact1 is the code followed by
        // that number.
        assertEquals(" 7700 900123", prefs().getString("emergencyNumber1", null));
    }

    @Test
    public void firstContactChecks() {
        NameAndGuardian guardian = start(NameAndGuardian.class);
        click(guardian, R.id.ANAG_nextBtn);
        assertEquals("Required", error(guardian, R.id.ANAG_guardianNo));
        // A seven-digit number is refused.
        type(guardian, R.id.ANAG_guardianNo, "1234567");
        click(guardian, R.id.ANAG_nextBtn);
        assertEquals("Add valid number", error(guardian, R.id.ANAG_guardianNo));

        // Picking a country saves its code immediately, before any number is accepted.
        pickCountry(guardian, R.id.ccp, "Portugal (+351)");
        assertEquals("+351", prefs().getString("emergencyCode1", null));
        // Next only cleans a typed prefix and saves nothing. +351912345678 loses the selected code
        // along with the plus, +44 7700 900123 only loses the plus, and 00351 912 300 678 loses
        // the leading 00.
        type(guardian, R.id.ANAG_guardianNo, "+351912345678");
        click(guardian, R.id.ANAG_nextBtn);
        assertEquals("912345678", text(guardian, R.id.ANAG_guardianNo));
        type(guardian, R.id.ANAG_guardianNo, "+44 7700 900123");
        click(guardian, R.id.ANAG_nextBtn);
        assertEquals("44 7700 900123", text(guardian, R.id.ANAG_guardianNo));
        type(guardian, R.id.ANAG_guardianNo, "00351 912 300 678");
        click(guardian, R.id.ANAG_nextBtn);
        assertEquals("351 912 300 678", text(guardian, R.id.ANAG_guardianNo));
        assertFalse(prefs().contains("emergencyContact1"));

        // The cancel text empties the field.
        click(guardian, R.id.ANAG_cancelText);
        assertEquals("", text(guardian, R.id.ANAG_guardianNo));
    }

    private static EmergencyContact openFromHome() {
        click(start(MainActivity.class), R.id.main_contacts);
        return start(nextStarted(EmergencyContact.class));
    }

    @Test
    public void fourSlotsPickedTypedClearedAndSaved() {
        EmergencyContact contacts = openFromHome();
        pickContact(contacts, R.id.AEC_phoneContact1, "+44 7700 900123");
        assertEquals("+44", code(contacts, R.id.ccp));
        // Typed with a +1 prefix. The first save moves it out of the field and keeps the screen
        // open; the second save stores the slots and closes the screen.
        type(contacts, R.id.AEC_phoneNumber2, "+1 555 010 9999");
        type(contacts, R.id.AEC_phoneNumber3, "+351 912 345 678");
        // Slot 3 is cleared before saving, so it is stored as "Not set".
        click(contacts, R.id.AEC_cancel3);

        click(contacts, R.id.AEC_saveBtn);
        assertFalse(text(contacts, R.id.AEC_phoneNumber2).contains("+1"));
        assertFalse(contacts.isFinishing());
        click(contacts, R.id.AEC_saveBtn);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(contacts.isFinishing());

        assertEquals("+44 7700 900123", prefs().getString("emergencyContact1", null));
        String number2 = prefs().getString("emergencyNumber2", null);
        // Only the digits are compared, because the stored spacing may differ from what was typed.
        assertEquals("555 010 9999", number2.replaceAll("[^0-9]+", " ").trim());
        // emergencyContactN is the code followed by the stored number.
        assertEquals("+1" + number2, prefs().getString("emergencyContact2", null));
        assertEquals("Not set", prefs().getString("emergencyContact3", null));
        assertEquals("Not set", prefs().getString("emergencyNumber4", null));

        // Reopening from home loads the saved number and code back into the field and the picker.
        contacts = openFromHome();
        assertEquals(number2, text(contacts, R.id.AEC_phoneNumber2));
        assertEquals("+44", code(contacts, R.id.ccp));
    }

    @Test
    public void slotChecks() {
        EmergencyContact contacts = openFromHome();
        click(contacts, R.id.AEC_saveBtn);
        assertEquals("Please fill atleast one contact.", ShadowToast.getTextOfLatestToast());
        type(contacts, R.id.AEC_phoneNumber4, "123");
        click(contacts, R.id.AEC_saveBtn);
        assertEquals("Add valid number", error(contacts, R.id.AEC_phoneNumber4));

        // A number without a country code stays whole in the field, and that slot's picker stays
        // at +1.
        pickContact(contacts, R.id.AEC_phoneContact3, "07700 900123");
        assertEquals("07700 900123", text(contacts, R.id.AEC_phoneNumber3));
        assertEquals("+1", code(contacts, R.id.ccp3));
        assertFalse(contacts.isFinishing());
        // No save succeeded, so slot 4 was never written.
        assertFalse(prefs().contains("emergencyContact4"));
    }
}
