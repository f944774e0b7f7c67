/*
 * Pairs one store ImageView with the bitmap it shows and that image's URL; MarvelStore alternates
 * two of these.
 */
package com.quaretec.marvel.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class MarvelStore$StoreItemView {
    public ImageView imageView;
    public String imageUrl;
    public Bitmap bitmap;
    final MarvelStore store;
    
    protected MarvelStore$StoreItemView(MarvelStore store) {
        this.store = store;
        this.imageUrl = "";
    }
}
