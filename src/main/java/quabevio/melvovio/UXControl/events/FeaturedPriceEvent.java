package quabevio.melvovio.UXControl.events;

/*
    used to show price of featured content in pricebadge in splitter view.
 */
public class FeaturedPriceEvent {
    /**
     * Null until a sender sets it.
     */
    public String price; // price to show in splitter.
}
