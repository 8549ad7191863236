package ads.privacy;

/**
 * Receives the parameters of the url that a PrivacyUrlUtil loader built.
 */
public interface UrlListener {

    void onUrlParams(UrlParams params);
}
