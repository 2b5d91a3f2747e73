/*
 * Collects offer media from one or more arrays, keeps those whose type passes an optional
 * allow-list, and shows the first kept item's image in one network image view. create must run
 * before setData, because setData loads into the image view that create looks up. setData returns
 * how many media passed the filter, so a caller can hide the gallery when it is zero. The image
 * listener and destroy share the activity field: after destroy clears it, a late bitmap response
 * no longer changes the scale type.
 */
package com.jalritix.android.viewcontrollers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.jalritix.android.volley.NetworkImageView;
import com.base.android.library.utils.App;
import com.jalritix.android.R;
import com.jalritix.android.general.Utils;
import com.jalritix.android.v3.items.OfferMedia;

public class CtrlGallery extends BaseController {

    // Variables

    private Activity activity;

    private ViewGroup mRootView;

    private NetworkImageView image;
    /**
     * Absolute paths of the allowed media, in the same order as medias; only index 0 is displayed.
     * When nothing passes the filter, the array from any earlier call is left as it was.
     */
    private String[] imagesGallery;

    private OfferMedia[] medias;
    private String[] allowedTypes;

    private ImageView.ScaleType mScaleToSingleImageScaleType = ImageView.ScaleType.CENTER_CROP;

    // Set-up and populate

    public CtrlGallery(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void create(View rootView) {
        mRootView = (ViewGroup) rootView;
        initViews();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void destroy() {
        super.destroy();
        activity = null;
    }

    //Public setters

    public int setData(String[] allowedTypes, OfferMedia[]... medias) {
        // Each call rebuilds medias from an empty array, so media from an earlier call are
        // dropped. For example, the arrays [A,B] and [C] become [A,B,C].
        this.allowedTypes = allowedTypes;
        int galleryImagesCount = 0;
        this.medias = new OfferMedia[0];
        for (OfferMedia[] m : medias) {
            this.medias = concat(this.medias, m);
        }
        galleryImagesCount = setImageGallery();
        return galleryImagesCount;
    }

    /**
     * Returns a new array holding first's elements followed by second's, and changes neither
     * input.
     */
    private OfferMedia[] concat(OfferMedia[] first, OfferMedia[] second) {
        int firstLen = first.length;
        int secondLen = second.length;
        OfferMedia[] result = new OfferMedia[firstLen + secondLen];
        System.arraycopy(first, 0, result, 0, firstLen);
        System.arraycopy(second, 0, result, firstLen, secondLen);
        return result;
    }

    // Data manipulation

    private void initViews() {
        image = mRootView.findViewById(R.id.ActDealVenue_photo);
    }

    /**
     * A null allow-list admits every media item; otherwise the type must equal one entry exactly,
     * which is case-sensitive.
     */
    private boolean isAllowed(OfferMedia media) {
        if (allowedTypes == null) {
            return true;
        }
        String type = media.getType();
        for (int i = 0; i < allowedTypes.length; i++) {
            if (type.equals(allowedTypes[i])) {
                return true;
            }
        }
        return false;
    }

    private int getGalleryImagesCount() {
        int count = 0;
        for (OfferMedia media : medias) {
            if (isAllowed(media)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Makes two passes over medias. The first counts the allowed items to size the array, and the
     * second fills it in order, with k as the write index. For types X, Y, X and allowedTypes {X},
     * length is 2 and the paths of items 0 and 2 are stored.
     */
    private int setImageGallery() {
        int length = getGalleryImagesCount();
        if (length > 0) {
            imagesGallery = new String[length];
            int k = 0;
            for (int i = 0; i < medias.length; i++) {
                if (isAllowed(medias[i])) {
                    imagesGallery[k] = medias[i].getAbsoluteMediaPath();
                    k++;
                }
            }

            // Apply the single-image scale type once a bitmap has loaded

            image.setListener(new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (activity != null && response.getBitmap() != null) {
                        image.setScaleType(mScaleToSingleImageScaleType);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            // context is inherited from BaseController; only the first allowed path is turned into
            // an image URL.
            String imgUrl = Utils.getImagePath(null, imagesGallery[0], null, context, 0);
            image.setErrorImageResId(R.drawable.no_img_yet_big);
            image.setImageUrl(imgUrl, App.getImageLoader());

            return length;
        } else {
            // Zero tells the caller nothing was loaded; the image view keeps whatever it showed
            // before.
            return length;
        }
    }

}
