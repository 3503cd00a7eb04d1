package com.bradenex.InformUs;

/**
 * Variable ids for the data-binding layouts, as the data-binding compiler would assign them:
 * _all is 0 and the layout variables follow in alphabetical order from 1.
 */
public class BR {
    /**
     * DataBinderMapper's sKeys array is indexed by these values, so change both together.
     */
    public static final int _all = 0;
    public static final int enableFingerprintViewModel = 1;
    public static final int physicianViewModel = 2;
    public static final int signInViewModel = 3;
    public static final int staffViewModel = 4;
    public static final int termsConditionViewModel = 5;
}
