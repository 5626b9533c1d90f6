// Stand-in for the cocos2d-x engine's activity: the engine can't be had here, so this is a plain
// Activity and nothing more.
package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Unlike the real one, it sets up no engine view.
 */
public class Cocos2dxActivity extends Activity {
}
