// Stand-in for the native ads template library (not served here): an empty view, as no native ad ever loads.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateView extends View {

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes no room, as it never holds an ad. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setStyles(NativeTemplateStyle styles) {
    }

    public void setNativeAd(NativeAd nativeAd) {
    }
}
