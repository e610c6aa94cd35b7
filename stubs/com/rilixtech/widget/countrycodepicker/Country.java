// Stand-in for the country code picker library com.rilixtech.widget.countrycodepicker, which no
// reachable registry serves.
package com.rilixtech.widget.countrycodepicker;

import java.util.Locale;

/** A country of the picker: its ISO region code and its calling code. */
public class Country {
    final String iso;
    final int phoneCode;

    Country(String iso, int phoneCode) {
        this.iso = iso;
        this.phoneCode = phoneCode;
    }

    String getName() {
        return new Locale("", iso).getDisplayCountry();
    }
}
