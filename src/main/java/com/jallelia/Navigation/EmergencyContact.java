/*
 * Lets the user keep up to four emergency phone numbers, each split into a country-code picker and
 * a number field, and stores them through the preference objects held in Common. onCreate loads
 * the saved slots and wires every button. A slot can be typed, cleared, or filled from the device
 * contacts; the picked contact comes back through onActivityResult, keyed by the slot's request
 * code. Picked numbers go through getCountryCode and getNumberWithOutCountryCode, which use
 * libphonenumber to split off the dialling code. Saving first runs check, which may rewrite fields
 * and refuse; only when it passes are three keys per slot written and the screen closed.
 */
package com.jallelia.Navigation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jallelia.Common;
import com.jallelia.R;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

public class EmergencyContact extends AppCompatActivity {

    /**
     * Widgets come in four parallel slots: the digit in each name (1 to 4) ties a number field to
     * its contact button, its clear button and its country picker.
     */
    EditText AEC_phoneNumber1, AEC_phoneNumber2, AEC_phoneNumber3, AEC_phoneNumber4;
    ImageView AEC_phoneContact1, AEC_phoneContact2, AEC_phoneContact3, AEC_phoneContact4;
    Button AEC_saveBtn;
    ImageView AEC_cancel1, AEC_cancel2, AEC_cancel3, AEC_cancel4;

    /**
     * ccp is slot 1's picker; ccp2 to ccp4 serve slots 2 to 4. ccp's default code is also the
     * value saved for every empty slot.
     */
    CountryCodePicker ccp, ccp2, ccp3, ccp4;

    /**
     * Each request code equals its slot number, so onActivityResult can tell which slot a picked
     * contact belongs to.
     */
    static final int PICK_CONTACT1 = 1, PICK_CONTACT2 = 2, PICK_CONTACT3 = 3, PICK_CONTACT4 = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking the screen to portrait means rotation does not recreate the activity and rebuild
        // the slots.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_emergency_contact);

        AEC_phoneNumber1 = findViewById(R.id.AEC_phoneNumber1);
        AEC_phoneNumber2 = findViewById(R.id.AEC_phoneNumber2);
        AEC_phoneNumber3 = findViewById(R.id.AEC_phoneNumber3);
        AEC_phoneNumber4 = findViewById(R.id.AEC_phoneNumber4);

        AEC_phoneContact1 = findViewById(R.id.AEC_phoneContact1);
        AEC_phoneContact2 = findViewById(R.id.AEC_phoneContact2);
        AEC_phoneContact3 = findViewById(R.id.AEC_phoneContact3);
        AEC_phoneContact4 = findViewById(R.id.AEC_phoneContact4);

        AEC_cancel1 = findViewById(R.id.AEC_cancel1);
        AEC_cancel2 = findViewById(R.id.AEC_cancel2);
        AEC_cancel3 = findViewById(R.id.AEC_cancel3);
        AEC_cancel4 = findViewById(R.id.AEC_cancel4);

        ccp = findViewById(R.id.ccp);
        ccp2 = findViewById(R.id.ccp2);
        ccp3 = findViewById(R.id.ccp3);
        ccp4 = findViewById(R.id.ccp4);

        AEC_saveBtn = findViewById(R.id.AEC_saveBtn);

        // Each watcher reformats the text as it is typed, so the strings read later may contain
        // separators. These count toward the length test in check and are stored as typed.
        AEC_phoneNumber1.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        AEC_phoneNumber2.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        AEC_phoneNumber3.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        AEC_phoneNumber4.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        Toolbar toolbar = findViewById(R.id.AEC_toolbar);
        setSupportActionBar(toolbar);
        // The action bar is non-null here because setSupportActionBar was called just before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back through the toolbar closes the screen without running check or
                // saving.
                finish();
            }
        });

        // "Not set" is both the fallback for a missing key and the marker that saving writes for
        // an empty slot, so either case leaves the field blank. The emergencyContact keys are
        // written on save but never read in this class.
        String number1 = Common.prefs.getString("emergencyNumber1", "Not set");
        String number2 = Common.prefs.getString("emergencyNumber2", "Not set");
        String number3 = Common.prefs.getString("emergencyNumber3", "Not set");
        String number4 = Common.prefs.getString("emergencyNumber4", "Not set");

        // The code keys hold values such as "+91", taken from getSelectedCountryCodeWithPlus on
        // save.
        String code1 = Common.prefs.getString("emergencyCode1", "Not set");
        String code2 = Common.prefs.getString("emergencyCode2", "Not set");
        String code3 = Common.prefs.getString("emergencyCode3", "Not set");
        String code4 = Common.prefs.getString("emergencyCode4", "Not set");

        // Only slots with a real saved number are restored; the others keep the layout's default
        // text and country.
        if (!number1.equals("Not set") && !number1.isEmpty()) {
            AEC_phoneNumber1.setText(number1);
            // Puts the cursor after the restored text. Slots 2 to 4 skip this step and only
            // restore text and country.
            AEC_phoneNumber1.setSelection(AEC_phoneNumber1.getText().length());
            // Integer.parseInt accepts a leading plus sign, so "+91" becomes 91 and selects that
            // country.
            ccp.setCountryForPhoneCode(Integer.parseInt(code1));
        }

        if (!number2.equals("Not set") && !number2.isEmpty()) {
            AEC_phoneNumber2.setText(number2);
            ccp2.setCountryForPhoneCode(Integer.parseInt(code2));
        }

        if (!number3.equals("Not set") && !number3.isEmpty()) {
            AEC_phoneNumber3.setText(number3);
            ccp3.setCountryForPhoneCode(Integer.parseInt(code3));
        }

        if (!number4.equals("Not set") && !number4.isEmpty()) {
            AEC_phoneNumber4.setText(number4);
            ccp4.setCountryForPhoneCode(Integer.parseInt(code4));
        }

        // Opens the contacts app for slot 1, but only once READ_CONTACTS is held.
        AEC_phoneContact1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Without the permission this tap only requests it, using request code 101 for
                    // all four buttons, and no picker opens. A later tap, made once the permission
                    // is granted, takes the else branch.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(EmergencyContact.this,
                                new String[]{Manifest.permission.READ_CONTACTS},
                                101);

                    } else {

                        // ACTION_PICK on the contacts table returns the chosen contact's URI in
                        // the result intent. onActivityResult reads that URI under PICK_CONTACT1.
                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(contactPickerIntent, PICK_CONTACT1);
                    }
                } catch (Exception e) {
                    // Any exception thrown while checking or launching, such as the absence of an
                    // app that handles ACTION_PICK, is shown in a toast and logged instead of
                    // crashing the activity.
                    e.printStackTrace();
                    Toast.makeText(EmergencyContact.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.e("112233", "" + e.getMessage());
                }

            }
        });

        // Same flow as slot 1, but the result comes back under PICK_CONTACT2.
        AEC_phoneContact2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(EmergencyContact.this,
                                new String[]{Manifest.permission.READ_CONTACTS},
                                101);

                    } else {

                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(contactPickerIntent, PICK_CONTACT2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(EmergencyContact.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.e("112233", "" + e.getMessage());
                }

            }
        });

        // Same flow as slot 1, with request code PICK_CONTACT3.
        AEC_phoneContact3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(EmergencyContact.this,
                                new String[]{Manifest.permission.READ_CONTACTS},
                                101);

                    } else {

                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(contactPickerIntent, PICK_CONTACT3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(EmergencyContact.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.e("112233", "" + e.getMessage());
                }

            }
        });

        // Same flow as slot 1, with request code PICK_CONTACT4.
        AEC_phoneContact4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(EmergencyContact.this,
                                new String[]{Manifest.permission.READ_CONTACTS},
                                101);

                    } else {

                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(contactPickerIntent, PICK_CONTACT4);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(EmergencyContact.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.e("112233", "" + e.getMessage());
                }

            }
        });

        // Clearing empties only the number field; the country picker keeps its choice. The slot
        // becomes "Not set" only at the next successful save.
        AEC_cancel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AEC_phoneNumber1.setText(null);
            }
        });

        AEC_cancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AEC_phoneNumber2.setText(null);
            }
        });

        AEC_cancel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AEC_phoneNumber3.setText(null);
            }
        });

        AEC_cancel4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AEC_phoneNumber4.setText(null);
            }
        });

        // Save validates first; if check rewrote any field it returns false, so the user sees the
        // cleaned number and must tap save again.
        AEC_saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (check()) {
                    String number1 = AEC_phoneNumber1.getText().toString();
                    String number2 = AEC_phoneNumber2.getText().toString();
                    String number3 = AEC_phoneNumber3.getText().toString();
                    String number4 = AEC_phoneNumber4.getText().toString();

                    // These codes include the plus, for example "+91".
                    String code1 = ccp.getSelectedCountryCodeWithPlus();
                    String code2 = ccp2.getSelectedCountryCodeWithPlus();
                    String code3 = ccp3.getSelectedCountryCodeWithPlus();
                    String code4 = ccp4.getSelectedCountryCodeWithPlus();


                    // Trimming means a field holding only spaces is saved as unset. check does not
                    // trim, so a field of nine or more spaces passes validation and then lands
                    // here as empty.
                    if (!number1.trim().isEmpty()) {
                        // The stored contact is the code joined directly to the field text. For
                        // example, "+91" and "98765 43210" give "+9198765 43210", separators
                        // included.
                        Common.editor.putString("emergencyContact1", code1 + number1);
                        Common.editor.putString("emergencyCode1", code1);
                        Common.editor.putString("emergencyNumber1", number1);
                    } else {
                        Common.editor.putString("emergencyContact1", "Not set");
                        // An empty slot stores the default code of ccp, slot 1's picker, and not
                        // its own picker's code.
                        Common.editor.putString("emergencyCode1", ccp.getDefaultCountryCodeWithPlus());
                        Common.editor.putString("emergencyNumber1", "Not set");
                    }

                    // Same three writes as slot 1. The fallback code again comes from ccp, not
                    // ccp2.
                    if (!number2.trim().isEmpty()) {
                        Common.editor.putString("emergencyContact2", code2 + number2);
                        Common.editor.putString("emergencyCode2", code2);
                        Common.editor.putString("emergencyNumber2", number2);
                    } else {
                        Common.editor.putString("emergencyContact2", "Not set");
                        Common.editor.putString("emergencyCode2", ccp.getDefaultCountryCodeWithPlus());
                        Common.editor.putString("emergencyNumber2", "Not set");
                    }

                    // Same pattern for slot 3, with ccp's default as the fallback code.
                    if (!number3.trim().isEmpty()) {
                        Common.editor.putString("emergencyContact3", code3 + number3);
                        Common.editor.putString("emergencyCode3", code3);
                        Common.editor.putString("emergencyNumber3", number3);
                    } else {
                        Common.editor.putString("emergencyContact3", "Not set");
                        Common.editor.putString("emergencyCode3", ccp.getDefaultCountryCodeWithPlus());
                        Common.editor.putString("emergencyNumber3", "Not set");
                    }

                    // Same pattern for slot 4, with ccp's default as the fallback code.
                    if (!number4.trim().isEmpty()) {
                        Common.editor.putString("emergencyContact4", code4 + number4);
                        Common.editor.putString("emergencyCode4", code4);
                        Common.editor.putString("emergencyNumber4", number4);
                    } else {
                        Common.editor.putString("emergencyContact4", "Not set");
                        Common.editor.putString("emergencyCode4", ccp.getDefaultCountryCodeWithPlus());
                        Common.editor.putString("emergencyNumber4", "Not set");
                    }

                    // All twelve puts, three per slot, are applied together in one call before the
                    // screen closes.
                    Common.editor.apply();
                    Toast.makeText(EmergencyContact.this, "Saved", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    /**
     * Checks every slot, even after an earlier one fails, so all errors and rewrites show at once.
     * Returns true only if no slot failed and at least one field had text.
     */
    public boolean check() {
        String number1 = AEC_phoneNumber1.getText().toString();
        String number2 = AEC_phoneNumber2.getText().toString();
        String number3 = AEC_phoneNumber3.getText().toString();
        String number4 = AEC_phoneNumber4.getText().toString();

        String code1 = ccp.getSelectedCountryCodeWithPlus();
        String code2 = ccp2.getSelectedCountryCodeWithPlus();
        String code3 = ccp3.getSelectedCountryCodeWithPlus();
        String code4 = ccp4.getSelectedCountryCodeWithPlus();


        // Each slot's three-way chain sets result to false on the first rule that matches and
        // skips the rest. An empty field matches none of them and passes.
        boolean result = true;

        // Length counts every character, formatting included. "555-1234" has 8 characters and is
        // rejected, while nine characters of any kind pass this test.
        if (number1.length() > 0 && number1.length() < 9) {
            AEC_phoneNumber1.setError("Add valid number");
            result = false;
        } else if (number1.contains(code1)) {
            String stripped = number1.replace(code1, "");
            // Rewriting the field fires the formatting watcher again, and the cursor is then moved
            // to the end of the new text.
            AEC_phoneNumber1.setText(stripped);
            AEC_phoneNumber1.setSelection(AEC_phoneNumber1.getText().length());
            result = false;
        } else if (number1.contains("+")) {
            String stripped = number1.replace("+", "");
            AEC_phoneNumber1.setText(stripped);
            AEC_phoneNumber1.setSelection(AEC_phoneNumber1.getText().length());
            result = false;
        }

        // Same three rules as slot 1, using ccp2's code.
        if (number2.length() > 0 && number2.length() < 9) {
            AEC_phoneNumber2.setError("Add valid number");
            result = false;
        } else if (number2.contains(code2)) {
            String stripped = number2.replace(code2, "");
            AEC_phoneNumber2.setText(stripped);
            AEC_phoneNumber2.setSelection(AEC_phoneNumber2.getText().length());
            result = false;
        } else if (number2.contains("+")) {
            String stripped = number2.replace("+", "");
            AEC_phoneNumber2.setText(stripped);
            AEC_phoneNumber2.setSelection(AEC_phoneNumber2.getText().length());
            result = false;
        }

        // Same three rules, using ccp3's code.
        if (number3.length() > 0 && number3.length() < 9) {
            AEC_phoneNumber3.setError("Add valid number");
            result = false;
        } else if (number3.contains(code3)) {
            String stripped = number3.replace(code3, "");
            AEC_phoneNumber3.setText(stripped);
            AEC_phoneNumber3.setSelection(AEC_phoneNumber3.getText().length());
            result = false;
        } else if (number3.contains("+")) {
            String stripped = number3.replace("+", "");
            AEC_phoneNumber3.setText(stripped);
            AEC_phoneNumber3.setSelection(AEC_phoneNumber3.getText().length());
            result = false;
        }

        // Same three rules, using ccp4's code.
        if (number4.length() > 0 && number4.length() < 9) {
            AEC_phoneNumber4.setError("Add valid number");
            result = false;
        } else if (number4.contains(code4)) {
            String stripped = number4.replace(code4, "");
            AEC_phoneNumber4.setText(stripped);
            AEC_phoneNumber4.setSelection(AEC_phoneNumber4.getText().length());
            result = false;
        } else if (number4.contains("+")) {
            String stripped = number4.replace("+", "");
            AEC_phoneNumber4.setText(stripped);
            AEC_phoneNumber4.setSelection(AEC_phoneNumber4.getText().length());
            result = false;
        }

        // Uses the strings read at entry, so a field rewritten above still counts as filled.
        // Whitespace counts as content, because isEmpty does not trim.
        if (number1.isEmpty() && number2.isEmpty() && number3.isEmpty() && number4.isEmpty()) {
            Toast.makeText(this, "Please fill atleast one contact.", Toast.LENGTH_SHORT).show();
            result = false;
        }

        return result;
    }


    /**
     * Fills the slot whose request code came back with the first phone number of the picked
     * contact. When the number can be parsed in international form, its dialling code goes into
     * the slot's picker; otherwise the raw number is kept and the picker is reset.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // reqCode matches PICK_CONTACT1 to PICK_CONTACT4. Any other code, including the permission
        // request's 101, falls through without effect.
        switch (reqCode) {
            case (PICK_CONTACT1):
                // A cancelled pick leaves the slot as it was.
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // managedQuery hands this cursor's lifecycle to the activity, so it is not
                    // closed here, unlike the phones cursor below.
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    // An empty result row leaves the slot unchanged.
                    if (c.moveToFirst()) {

                        String id = c.getString(
                                c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                        String hasPhone =
                                c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        // HAS_PHONE_NUMBER is "1" when the contact has at least one number.
                        // Otherwise the pick is silently ignored.
                        if (hasPhone.equalsIgnoreCase("1")) {
                            // Selects the phone rows belonging to this contact ID, passed as a
                            // bound argument.
                            Cursor phones = getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                            // Only the first row is read, so for a contact with several numbers
                            // the slot gets whichever row the provider returns first.
                            phones.moveToFirst();

                            String cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            phones.close();

                            // Both helpers parse the same input independently. If getCountryCode
                            // succeeds, getNumberWithOutCountryCode also succeeds, so
                            // formattedNumber is a real number in the branch below.
                            String countryCode = getCountryCode(cNumber);
                            String formattedNumber = getNumberWithOutCountryCode(cNumber);

                            // "null" here is the helpers' failure string, not a Java null. Numbers
                            // written without a leading "+" or "00" end up in the else branch.
                            if (!countryCode.equals("null")) {
                                AEC_phoneNumber1.setText(formattedNumber);
                                // countryCode looks like "+91"; parseInt accepts the plus and
                                // gives 91.
                                ccp.setCountryForPhoneCode(Integer.parseInt(countryCode));

                            } else {
                                AEC_phoneNumber1.setText(cNumber);
                                // With no parsable code, the full raw number goes into the field
                                // and the picker returns to its default country. check may later
                                // strip a "+" from it.
                                ccp.resetToDefaultCountry();
                            }

                            // Moves the cursor to the end, whichever branch filled the field.
                            AEC_phoneNumber1.setSelection(AEC_phoneNumber1.getText().length());

                        }
                    }

                }
                break;

            // Same steps as PICK_CONTACT1, filling slot 2's field and ccp2.
            case PICK_CONTACT2:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    if (c.moveToFirst()) {

                        String id = c.getString(
                                c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                        String hasPhone =
                                c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        if (hasPhone.equalsIgnoreCase("1")) {
                            Cursor phones = getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                            phones.moveToFirst();

                            String cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            phones.close();

                            String countryCode = getCountryCode(cNumber);
                            String formattedNumber = getNumberWithOutCountryCode(cNumber);

                            if (!countryCode.equals("null")) {
                                AEC_phoneNumber2.setText(formattedNumber);
                                ccp2.setCountryForPhoneCode(Integer.parseInt(countryCode));
                            } else {
                                AEC_phoneNumber2.setText(cNumber);
                                ccp2.resetToDefaultCountry();
                            }
                            AEC_phoneNumber2.setSelection(AEC_phoneNumber2.getText().length());
                        }
                    }

                }
                break;

            // Same steps as PICK_CONTACT1, filling slot 3's field and ccp3.
            case PICK_CONTACT3:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    if (c.moveToFirst()) {

                        String id = c.getString(
                                c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                        String hasPhone =
                                c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        if (hasPhone.equalsIgnoreCase("1")) {
                            Cursor phones = getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                            phones.moveToFirst();

                            String cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            phones.close();


                            String countryCode = getCountryCode(cNumber);
                            String formattedNumber = getNumberWithOutCountryCode(cNumber);

                            if (!countryCode.equals("null")) {
                                AEC_phoneNumber3.setText(formattedNumber);
                                ccp3.setCountryForPhoneCode(Integer.parseInt(countryCode));
                            } else {
                                AEC_phoneNumber3.setText(cNumber);
                                ccp3.resetToDefaultCountry();
                            }

                            AEC_phoneNumber3.setSelection(AEC_phoneNumber3.getText().length());

                        }
                    }

                }
                break;

            // Same steps as PICK_CONTACT1, filling slot 4's field and ccp4.
            case PICK_CONTACT4:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    if (c.moveToFirst()) {

                        String id = c.getString(
                                c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                        String hasPhone =
                                c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        if (hasPhone.equalsIgnoreCase("1")) {
                            Cursor phones = getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                            phones.moveToFirst();

                            String cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            phones.close();

                            String countryCode = getCountryCode(cNumber);
                            String formattedNumber = getNumberWithOutCountryCode(cNumber);

                            if (!countryCode.equals("null")) {
                                AEC_phoneNumber4.setText(formattedNumber);
                                ccp4.setCountryForPhoneCode(Integer.parseInt(countryCode));

                            } else {
                                AEC_phoneNumber4.setText(cNumber);
                                ccp4.resetToDefaultCountry();
                            }

                            AEC_phoneNumber4.setSelection(AEC_phoneNumber4.getText().length());

                        }
                    }

                }
                break;
        }
    }

    // Returns the literal string "null" when the number cannot be parsed.
    public String getNumberWithOutCountryCode(String phoneNumber) {
        PhoneNumberUtil phoneNumberUtil = null;

        String str = phoneNumber;
        String returnNumber = "null";


        // A leading "00" international prefix is rewritten as "+", so "0091 98765 43210" becomes
        // "+91 98765 43210" and can be parsed without a region.
        if (phoneNumber.startsWith("00")) {
            str = "+" + phoneNumber.substring(2);
        } else {
            str = phoneNumber;
        }
        // A new PhoneNumberUtil is created on every call, once here and again in getCountryCode
        // for the same pick.
        phoneNumberUtil = PhoneNumberUtil.createInstance(this);

        // The string that gets parsed, and later stripped, is Android's reformatted version, not
        // the raw contact text.
        phoneNumber = PhoneNumberUtils.formatNumber(str);

        try {
            // With an empty default region, libphonenumber only accepts numbers in international
            // "+" form. A national number throws, and the method then returns its failure string.
            Phonenumber.PhoneNumber parsedNumber = phoneNumberUtil.parse(phoneNumber, "");
            String countryCode = "+" + parsedNumber.getCountryCode();
            // Removes every occurrence of "+code". For example, if the formatted text is "+91
            // 98765 43210", the result is " 98765 43210", leading space included.
            returnNumber = phoneNumber.replace(countryCode, "");
            Log.e("112233", "Country Code: " + countryCode);
        } catch (Exception e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
            Log.e("112233", "NumberFormateError: " + e.getMessage());
        }

        return returnNumber;
    }

    // Returns the literal string "null" when the number cannot be parsed.
    public String getCountryCode(String phoneNumber) {
        PhoneNumberUtil phoneNumberUtil = null;

        String str = phoneNumber;
        String returnNumber = "null";

        // Same "00" to "+" rewrite as in getNumberWithOutCountryCode, so both helpers parse the
        // same string.
        if (phoneNumber.startsWith("00")) {
            str = "+" + phoneNumber.substring(2);
        } else {
            str = phoneNumber;
        }

        phoneNumberUtil = PhoneNumberUtil.createInstance(this);

        // Uses the same reformatting step as the other helper, so both helpers agree on what gets
        // parsed.
        phoneNumber = PhoneNumberUtils.formatNumber(str);

        try {
            // Only "+" numbers parse with the empty region, as in getNumberWithOutCountryCode.
            Phonenumber.PhoneNumber parsedNumber = phoneNumberUtil.parse(phoneNumber, "");
            String countryCode = "+" + parsedNumber.getCountryCode();
            // Returns the code with its plus, such as "+91". Callers turn it into an int with
            // Integer.parseInt, which accepts the plus.
            returnNumber = countryCode;
            Log.e("112233", "Country Code: " + countryCode);
        } catch (Exception e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
            Log.e("112233", "NumberFormateError: " + e.getMessage());
        }

        return returnNumber;
    }
}
