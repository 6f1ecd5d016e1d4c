package app.ads;

/**
 * Receives the ad-info JSON of a loaded or shown ad, with the bid price added when one was read.
 */
public interface AdLoadListener {
    void onLoaded(String info);
}
