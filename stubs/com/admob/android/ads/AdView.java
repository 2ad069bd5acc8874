// Stand-in for the AdMob AdView, an ad service that is not rebuilt here: a plain View that the
// layout inflates and the game shows or hides. It loads and shows no ads; its layout background
// is all that is drawn.
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
