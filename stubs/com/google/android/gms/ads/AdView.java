// Stand-in for the ad banner of Google's ads SDK, which is not served here: ad services are not rebuilt.
// It is a View the layout inflates, and loadAd shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

public AdView(Context context,AttributeSet attrs){
	super(context,attrs);
}

public void loadAd(AdRequest request){
}
}
