/*
 * Models one search result: an identity, display texts, preformatted price strings, two nullable
 * flags and a list of image pairs. Three constructors fill it to different depths, and setters can
 * change any field afterwards. The two-argument constructor suits entries that have only an id and
 * a title, and leaves every other field null. The nested SearchProductImages pairs a full image
 * URL with a small one.
 */
package com.dratelix.ikea.model.search;

import java.util.ArrayList;

public class SearchItem {

    /**
     * Typed as Object, so readers must cast it to whatever type the creator stored.
     */
    private Object id;
    private String sprCode;
    private String title;
    private String subTitle;
    private String formattedPrice;
    private String formattedCrossPrice;
    private ArrayList<SearchProductImages> images;
    /**
     * Tri-state flags where null means unknown; only the nine-argument constructor or the setters
     * assign them.
     */
    private Boolean isElp = null;
    private Boolean isSellable = null;
    /**
     * No constructor assigns this; only setEnergyIcon does, so it stays null until then.
     */
    private String energyIcon=null;

    public SearchItem(Object id, String title) {
        this.id = id;
        this.title = title;
    }

    public SearchItem(Object id, String sprCode, String title, String subTitle, String formattedPrice, String formattedCrossPrice, Boolean isElp,Boolean isSellable, ArrayList<SearchProductImages> images) {
        this.id = id;
        this.sprCode = sprCode;
        this.title = title;
        this.subTitle = subTitle;
        this.formattedPrice = formattedPrice;
        this.formattedCrossPrice = formattedCrossPrice;
        this.isElp = isElp;
        this.isSellable = isSellable;
        this.images = images;
    }
    
    /**
     * Same as the nine-argument form, except isElp and isSellable stay null.
     */
    public SearchItem(Object id, String sprCode, String title, String subTitle, String formattedPrice, String formattedCrossPrice, ArrayList<SearchProductImages> images) {
        this.id = id;
        this.sprCode = sprCode;
        this.title = title;
        this.subTitle = subTitle;
        this.formattedPrice = formattedPrice;
        this.formattedCrossPrice = formattedCrossPrice;
        this.images = images;
    }


    /**
     * Turns null into false, so a missing flag and an explicit false read the same, and callers
     * can unbox the result without a null check.
     */
    public Boolean getElp() {
        return isElp != null && isElp;
    }

    public String getEnergyIcon() {
        return energyIcon;
    }

    public String getFormattedCrossPrice() {
        return formattedCrossPrice;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public Object getId() {
        return id;
    }

    public ArrayList<SearchProductImages> getImages() {
        return images;
    }

    /**
     * Unlike getElp, this returns the raw wrapper, so the result can be null, and unboxing it
     * directly would throw NullPointerException.
     */
    public Boolean getSellable() {
        return isSellable;
    }

    public String getSprCode() {
        return sprCode;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setElp(Boolean elp) {
        isElp = elp;
    }

    public void setEnergyIcon(String energyIcon) {
        this.energyIcon = energyIcon;
    }

    public void setFormattedCrossPrice(String formattedCrossPrice) {
        this.formattedCrossPrice = formattedCrossPrice;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public void setImages(ArrayList<SearchProductImages> images) {
        this.images = images;
    }

    public void setSellable(Boolean sellable) {
        isSellable = sellable;
    }

    public void setSprCode(String sprCode) {
        this.sprCode = sprCode;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A non-static inner class, so each instance needs an enclosing SearchItem, created as
     * item.new SearchProductImages(image, smallImage), and it keeps a reference to that item.
     */
    public class SearchProductImages {

        public SearchProductImages(String image, String smallImage) {
            this.image = image;
            this.smallImage = smallImage;
        }

        private String image;
        private String smallImage;

        public String getImage() {
            return image;
        }

        public String getSmallImage() {
            return smallImage;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setSmallImage(String smallImage) {
            this.smallImage = smallImage;
        }
    }
}
