// Stand-in for the Smaato SDK: no ad network is reachable here.
package com.smaato.soma;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A view that fetches its own banners.
 */
public abstract class BaseView extends FrameLayout implements AdDownloaderInterface
{
    protected BaseView(Context context)
    {
        super(context);
    }
}
