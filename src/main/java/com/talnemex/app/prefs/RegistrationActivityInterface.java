package com.talnemex.app.prefs;

/*
 * Marker interface for the registration activities.
 */
public interface RegistrationActivityInterface {

}
