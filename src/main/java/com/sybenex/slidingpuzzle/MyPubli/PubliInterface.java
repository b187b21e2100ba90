package com.sybenex.slidingpuzzle.MyPubli;

/**
 * Receives AppParams events. AppParams casts the implementation to Activity and Context, so it
 * must be an Activity.
 */
public interface PubliInterface {
    // Paràmetres:
    //		- AppParams owner	objecte de publicitat
    //		- String event      esdeveniment notificat:
    //				INIT_PUBLICITAT		-- La publicitat s'ha inicialitzat
    //		- String param		valor del funció indicada en el paràmetre anterior
    public void onHandle(AppParams owner, String event, String param);

    public boolean needUpgrade();
    public boolean upgradeAvailable();
    public boolean isInFront();


    public boolean newPackage(String packageName);

}
