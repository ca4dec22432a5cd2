// Stand-in for Google Mobile Ads' banner view: a plain placeholder banner that the layouts inflate.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
        setPadding(24, 8, 24, 8);
    }

    public void loadAd(AdRequest request) {
        setText("Banner ad");
    }
}
