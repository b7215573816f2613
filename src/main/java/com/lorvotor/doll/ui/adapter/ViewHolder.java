/*
 * Holds the child views of one RecyclerView row, looking up only those that the row's item type
 * uses; the other fields stay null, so callers must match the item type before using them.
 */
package com.lorvotor.doll.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvotor.doll.R;

public class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * Looked up for every item type.
     */
    public ImageView imageView;
    public ImageView imageAds = null;
    public RelativeLayout relativeLayout = null;

    public ImageView imageDel = null;
    public ImageView imageEdit = null;

    public ViewHolder(View v,RecycleAdapter.ItemType itemType) {
        super(v);

        imageView = v.findViewById(R.id.img);

        // An item type with no case here binds only imageView.
        switch (itemType) {

            case ITEM_TYPE_PERSON:

                 relativeLayout = v.findViewById(R.id.relative);

                 imageDel = v.findViewById(R.id.imgDel);
                 imageEdit = v.findViewById(R.id.imgEdit);

                 break;

            case ITEM_TYPE_IMAGE:
            // Image and color rows share one layout id for the ad image.
            case ITEM_TYPE_COLOR:

                imageAds = v.findViewById(R.id.image_ad);
                break;
        }

    }
}
