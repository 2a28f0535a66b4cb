package app.resources;

/**
 * One entry of the country picker (com.github.willena.phoneinputview.CountrySelectView): a region
 * and its calling code. The picker's no-country entry has empty codes and dial code 0.
 */
public class CountryInfo {
    /** The country's name in the device's language, e.g. "United Kingdom". */
    public final String name;
    /** The two-letter ISO code that a country block rule stores, e.g. "GB". */
    public final String code;
    /** The region as libphonenumber names it (the same letters); empty for the no-country entry. */
    public final String regionCode;
    /** The calling code, e.g. 44. */
    public final int dialCode;

    public CountryInfo(String name, String code, String regionCode, int dialCode) {
        this.name = name;
        this.code = code;
        this.regionCode = regionCode;
        this.dialCode = dialCode;
    }

    /**
     * The calling code under libphonenumber's name for it (PhoneNumber.getCountryCode): dialCode.
     */
    public int getCountryCode() {
        return dialCode;
    }
}
