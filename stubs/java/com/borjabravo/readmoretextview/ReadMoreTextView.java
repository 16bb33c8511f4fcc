// Stand-in for ReadMoreTextView by Borja Bravo (the library is not served): a plain TextView that
// layouts can name. The app calls none of its own members, so none are here (no trimming, no
// "read more" link, no custom attributes).
package com.borjabravo.readmoretextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ReadMoreTextView extends TextView {
    public ReadMoreTextView(Context context) {
        super(context);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
