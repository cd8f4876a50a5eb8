package app.api;

/** Account of the recommendation service (PersonaClick) that pages read from config.js. */
public final class PersonaClickSettings {

    private PersonaClickSettings() {
    }

    public static String getShopId() {
        return "YOUR_PERSONACLICK_SHOP_ID";
    }

    public static String getShopSecret() {
        return "YOUR_PERSONACLICK_SHOP_SECRET";
    }

    public static String getEnvironment() {
        return "production";
    }
}
