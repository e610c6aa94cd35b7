/*
 * Collects and saves the first emergency contact number. On start it refills the field and picker
 * from a previously saved contact and code. The number can be typed or picked from the contacts
 * app, in which case libphonenumber parses its country code to set the picker. The next button
 * runs check, which either shows an error or strips a country code, "+" or leading "00" from the
 * field and returns false, so the user must press again. Only a passing check saves the contact
 * and opens MainActivity. Changing the picker alone saves emergencyCode1 at once.
 */
package com.jallelia.Login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jallelia.Common;
import com.jallelia.MainActivity;
import com.jallelia.R;
import com.rilixtech.widget.countrycodepicker.Country;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

public class NameAndGuardian extends AppCompatActivity {

    ImageView ANAG_contactNo, ANAG_cancelText;
    Button ANAG_nextBtn, ANAG_skipBtn;
    EditText ANAG_guardianNo;
    CountryCodePicker ccp;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_name_and_guardian);

        ANAG_guardianNo = findViewById(R.id.ANAG_guardianNo);
        ANAG_contactNo = findViewById(R.id.ANAG_contactNo);
        ANAG_cancelText = findViewById(R.id.ANAG_cancelText);
        ANAG_nextBtn = findViewById(R.id.ANAG_nextBtn);
        ccp = findViewById(R.id.ccp);



        // Assigned here because the picker listener and next button write through Common.editor.
        Common.prefs = getSharedPreferences(Common.MY_PREFS_NAME, MODE_PRIVATE);
        Common.editor = getSharedPreferences(Common.MY_PREFS_NAME, MODE_PRIVATE).edit();


        String guardian = Common.prefs.getString("emergencyContact1","Not set");
        String extension = Common.prefs.getString("emergencyCode1","Not set");

        // Both values must be present; Integer.parseInt accepts the leading plus, so a stored
        // "+44" selects code 44.
        if(!guardian.equals("Not set") && !guardian.isEmpty() && !extension.equals("Not set") && !extension.isEmpty())
        {
            ANAG_guardianNo.setText(guardian);
            ANAG_guardianNo.setSelection(ANAG_guardianNo.getText().length());
            ccp.setCountryForPhoneCode(Integer.parseInt(extension));

        }



        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country selectedCountry) {

                String code = ccp.getSelectedCountryCodeWithPlus();

                // Saved immediately, independent of the next button, so the picker choice persists
                // even if the number is never confirmed.
                Common.editor.putString("emergencyCode1", code);
                Common.editor.apply();
            }
        });


        ANAG_contactNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // Without READ_CONTACTS it only requests the permission with code 101. No
                    // result handler exists here, so the picker opens only on a tap made after
                    // permission is held.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(NameAndGuardian.this,
                                new String[]{Manifest.permission.READ_CONTACTS},
                                101);
                    } else {

                        Intent intent = new Intent(Intent.ACTION_PICK,
                                ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, PICK_CONTACT);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        ANAG_cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ANAG_guardianNo.setText(null);

            }
        });

        ANAG_nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A false result leaves the user on this screen with either an error or a
                // rewritten field to confirm.
                if(check()) {

                    String guardianNo = ANAG_guardianNo.getText().toString();
                    String code1 = ccp.getSelectedCountryCodeWithPlus();

                    // With "+44" and "7911123456" this stores "+447911123456", the value
                    // isEmergencyContactExist checks.
                    Common.editor.putString("emergencyContact1", code1 + guardianNo);
                    Common.editor.putString("emergencyCode1", code1);
                    Common.editor.putString("emergencyNumber1", guardianNo);
                    Common.editor.apply();


                    startActivity(new Intent(NameAndGuardian.this, MainActivity.class));
                    finish();
                }
            }
        });

    }

    /**
     * Branch order matters: emptiness and length are checked before any prefix is stripped. For
     * example, "+44123" with "+44" selected reports an invalid number rather than being shortened.
     */
    public boolean check()
    {
        boolean valid = true;

        String guardianNo = ANAG_guardianNo.getText().toString();
        String code = ccp.getSelectedCountryCodeWithPlus();

        char c1 = code.charAt(0);
        char c2 = code.charAt(1);

        if(guardianNo.isEmpty())
        {
            ANAG_guardianNo.setError("Required");
            valid =  false;
        }

        else if(guardianNo.length() >0 && guardianNo.length() < 9)
        {
            ANAG_guardianNo.setError("Add valid number");
            valid =  false;
        }

        else if(guardianNo.contains(code))
        {
            String noCode = guardianNo.replace(code,"");
            ANAG_guardianNo.setText(noCode);
            ANAG_guardianNo.setSelection(ANAG_guardianNo.getText().length());
            valid = false;
        }
        else if(guardianNo.contains("+"))
        {
            String noPlus = guardianNo.replace("+","");
            ANAG_guardianNo.setText(noPlus);
            ANAG_guardianNo.setSelection(ANAG_guardianNo.getText().length());
            valid = false;
        }

        else if(guardianNo.startsWith("00"))
        {
            String noCode = guardianNo.replaceFirst("00","");
            ANAG_guardianNo.setText(noCode);
            ANAG_guardianNo.setSelection(ANAG_guardianNo.getText().length());
            valid = false;
        }




        return valid;
    }



    /**
     * Request code shared by startActivityForResult and onActivityResult.
     */
    static final int PICK_CONTACT = 1;

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    Cursor cursor = managedQuery(data.getData(),
                            null, null, null, null);
                    // HAS_PHONE_NUMBER is "1" when the picked contact has at least one number;
                    // otherwise nothing is filled in.
                    if (cursor.moveToFirst()) {
                        String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        if (hasPhone.equalsIgnoreCase("1")) {
                            // Only the first phone row of that contact is used.
                            Cursor phones = getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
                                    null, null);
                            phones.moveToFirst();

                            String cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            phones.close();

                            // Returns the code with a plus, e.g. "+44", or the text "null" when
                            // parsing failed. For "+44 7911 123456" the field gets " 7911 123456"
                            // and the picker gets 44.
                            String code = getCountryCode(cNumber);
                            if(!code.equals("null"))
                            {
                                String nationalNumber = cNumber.replace(code,"");
                                ANAG_guardianNo.setText(nationalNumber);
                                ccp.setCountryForPhoneCode(Integer.parseInt(code));
                            }
                            else {
                                ANAG_guardianNo.setText(cNumber);
                            }
                            ANAG_guardianNo.setSelection(ANAG_guardianNo.getText().length());



                        }
                    }
                    break;
                }
        }
    }


    /**
     * Parses with an empty default region, so libphonenumber accepts only international numbers
     * starting with "+". Local numbers throw NumberParseException and yield "null".
     */
    public String getCountryCode(String phoneNumber)
    {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(this);

        String formattedNumber = PhoneNumberUtils.formatNumber(phoneNumber);

        // "null" signals that no country code could be parsed
        String country_code = "null";
        try
        {
            country_code = "+"+ phoneUtil.parse(formattedNumber, "").getCountryCode();
            Log.e("112233", "Country Code: "+country_code);
        }
        catch (NumberParseException e)
        {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }

        return country_code;
    }

}
