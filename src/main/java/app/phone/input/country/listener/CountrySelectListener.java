package app.phone.input.country.listener;

import app.resources.CountryInfo;

/**
 * Told each time the selection of a CountrySelectView changes, also to its first entry when the
 * view is laid out.
 */
public interface CountrySelectListener {
    void onCountrySelected(CountryInfo countryInfo);
}
