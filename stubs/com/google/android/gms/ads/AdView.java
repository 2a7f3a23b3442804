// Stand-in for the ad banner of Google's ads SDK, which is not served here: ad services are not rebuilt.
// It is an empty FrameLayout, measured like a banner with no ad loaded (no height under wrap_content), and loadAd shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

public AdView(Context context,AttributeSet attrs){
	super(context,attrs);
}

public void loadAd(AdRequest request){
}
}
