// Stand-in for the house-ad library's icon ad: a house-ad dialog whose image is a plain placeholder.
package com.solritia.appacheads;

import android.graphics.Bitmap;
import android.graphics.Color;

public class AdsIcon extends AdsDialog {

    public Bitmap getImage() {
        Bitmap image = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.MAGENTA);
        return image;
    }
}
