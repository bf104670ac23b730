/*
 * Declares the callbacks a proxy activity forwards: creation, activity results, new intents and
 * pause, plus shared defaults.
 */
package com.dralanix.uniwebview;

import android.content.Intent;

public interface ActivityHooks {

    Defaults constants = Defaults.instance;

    void onActivityCreate(UniWebViewProxyActivity activity);
    void onActivityResult(UniWebViewProxyActivity activity, int requestCode, int resultCode, Intent intent);
    void onNewIntent(Intent intent);
    void onPause();
}
