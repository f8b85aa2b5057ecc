// Stand-in for Unreal Engine's com.epicgames.ue4.GameActivity, the activity the game runs in.
// The engine is not rebuilt: this is a plain Activity that DownloadService names and the host example starts.
package com.epicgames.ue4;

import android.app.Activity;

public class GameActivity extends Activity {
}
