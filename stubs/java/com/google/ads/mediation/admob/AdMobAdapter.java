// Stand-in for the AdMob mediation adapter: only its class is named, as the key of a network extras bundle.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
