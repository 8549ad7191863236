package ads.privacy;

/**
 * Receives the url that a PrivacyUrlUtil loader built, or its failure.
 */
public interface UrlCallback {

    void onUrlLoaded(String url);

    void onUrlLoadFailed();
}
