package app.phone.input.country;

/**
 * What a CountrySelectView shows and which region it starts on. The view reads it when it is set
 * (CountrySelectView.setConfig), so a changed config is set again to take effect. The closed
 * picker always shows the calling code (e.g. +44) and the open list always names each country.
 */
public class CountrySelectConfig {
    /** Each country's flag, in the closed picker and in the list. */
    public boolean showFlag = true;
    /** The country's name in the closed picker. */
    public boolean showCountryName = true;
    /** The two-letter country code (e.g. GB) in the closed picker. */
    public boolean showCountryCode = true;
    /** Opening the picker shows a list with a search box instead of the plain drop-down. */
    public boolean showSearch = false;
    /** Once the user has picked a country, the next field takes the focus and the keyboard opens. */
    public boolean showKeyboard = false;
    /** The region to start on (e.g. "GB"); null or an unknown region starts on the no-country entry. */
    public String defaultRegion;
}
