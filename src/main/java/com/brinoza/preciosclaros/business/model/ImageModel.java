package com.brinoza.preciosclaros.business.model;

/**
 * One page of an image pager: the drawable resource it shows.
 */
public class ImageModel {

    // Properties
    private int image_drawable;

    public void setImage_drawable(int image_drawable) {
        this.image_drawable = image_drawable;
    }
}
