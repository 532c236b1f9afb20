package rijksoverheid.minvenj;

/**
 * Build values (written by hand: there is no Gradle build to generate them).
 */
public final class BuildConfig {

    // Placeholders: put the app's Facebook credentials here.
    public static final String SOCIAL_MEDIA_FACEBOOK_CLIENT_ID = "YOUR_FACEBOOK_CLIENT_ID";
    public static final String SOCIAL_MEDIA_FACEBOOK_CLIENT_SECRET = "YOUR_FACEBOOK_CLIENT_SECRET";
}
