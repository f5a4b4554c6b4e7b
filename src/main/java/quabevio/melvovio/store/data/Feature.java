/*
 * Holds one product-page feature: its level, name, description and image url, all fixed at
 * construction, plus an expanded flag that the UI can toggle. createFeatureFromJson builds one
 * from a features entry and the level it was found under.
 */
package quabevio.melvovio.store.data;

import org.json.JSONObject;

/**
 * A feature listed on a product page, from the product JSON's "features" object keyed by level.
 */
public class Feature {
    private final int level;
    private final String name;
    private final String description;
    private final String imageUrl;
    /**
     * Starts false and is the only mutable field.
     */
    private boolean expanded;

    public Feature(int level, String name, String description, String imageUrl) {
        this.level = level;
        this.name = name;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public static Feature createFeatureFromJson(int level, JSONObject json) {
        // optString gives an empty string for a missing key, so none of these fields is null when
        // built from JSON.
        return new Feature(level, json.optString("name"), json.optString("description"), json.optString("image_url"));
    }

    public int getLevel() { return level; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getImageUrl() { return imageUrl; }
    public boolean isExpanded() { return expanded; }
    public void setExpanded(boolean expanded) { this.expanded = expanded; }
}
