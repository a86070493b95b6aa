/*
 * Runnable that makes the activity's interstitial ad load with the activity's ad request, and
 * skips the load when no ad is set.
 */
package de.prilanor.towerup;

final class AdRunnable implements Runnable {
    private MainActivity activity;
    
    AdRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
    
    @Override
    public final void run() {
        if(this.activity.interstitialAd != null) {
            this.activity.interstitialAd.load(this.activity.adRequest);
        }
    }
}
