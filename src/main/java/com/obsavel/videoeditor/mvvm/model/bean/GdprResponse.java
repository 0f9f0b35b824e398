/*
 * Only a field-level filler such as a JSON mapper can set countryCode; otherwise getCountryCode
 * returns null.
 */
package com.obsavel.videoeditor.mvvm.model.bean;

/**
 * Reply of the country-code lookup.
 */
public class GdprResponse {

    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }
}
