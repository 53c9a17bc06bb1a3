package app.guide.core.data;

public class AppConstants {
    // In-app product id of the full version
    public static final String FULL_VERSION_PRODUCT_ID = "full_version";
}
