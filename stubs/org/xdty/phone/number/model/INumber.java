package org.xdty.phone.number.model;

/**
 * Stand-in for the xdty phone-number library's number information, written from the app's calls:
 * what is known of a number (name, place, carrier, how often it was reported).
 */
public interface INumber {

    String getNumber();

    String getName();

    String getProvince();

    String getCity();

    String getProvider();

    int getCount();
}
