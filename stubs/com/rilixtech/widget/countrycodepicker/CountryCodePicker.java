// Stand-in for the country code picker library com.rilixtech.widget.countrycodepicker, which no
// reachable registry serves. The countries and calling codes come from libphonenumber-android.
package com.rilixtech.widget.countrycodepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Shows the selected country and its calling code; a tap opens the list of countries to pick
 * from. The default country is the device's, or the United States when its region is unknown.
 */
public class CountryCodePicker extends AppCompatTextView {

    public interface OnCountryChangeListener {
        void onCountrySelected(Country selectedCountry);
    }

    private final PhoneNumberUtil util;
    private final Country defaultCountry;
    private Country selected;
    private OnCountryChangeListener listener;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        util = PhoneNumberUtil.createInstance(context);
        String region = Locale.getDefault().getCountry();
        int code = util.getCountryCodeForRegion(region);
        defaultCountry = code == 0 ? new Country("US", 1) : new Country(region, code);
        select(defaultCountry);
        setTextSize(18);
        setOnClickListener(v -> showCountries());
    }

    private void select(Country country) {
        selected = country;
        setText(country.iso + " +" + country.phoneCode + " \u25BE");
    }

    private void showCountries() {
        List<Country> countries = new ArrayList<>();
        for (String region : util.getSupportedRegions()) {
            countries.add(new Country(region, util.getCountryCodeForRegion(region)));
        }
        countries.sort(Comparator.comparing(Country::getName));
        String[] names = new String[countries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = countries.get(i).getName() + " (+" + countries.get(i).phoneCode + ")";
        }
        new AlertDialog.Builder(getContext())
                .setTitle("Select country")
                .setItems(names, (dialog, which) -> {
                    select(countries.get(which));
                    if (listener != null) {
                        listener.onCountrySelected(selected);
                    }
                })
                .show();
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + selected.phoneCode;
    }

    public String getDefaultCountryCodeWithPlus() {
        return "+" + defaultCountry.phoneCode;
    }

    /** Selects the main country of that calling code; an unknown code leaves the selection. */
    public void setCountryForPhoneCode(int phoneCode) {
        String region = util.getRegionCodeForCountryCode(phoneCode);
        if (util.getSupportedRegions().contains(region)) {
            select(new Country(region, phoneCode));
        }
    }

    public void resetToDefaultCountry() {
        select(defaultCountry);
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        this.listener = listener;
    }
}
