/*
 * An activity with no members of its own, relying entirely on Activity.
 */
package com.ixtetor.ui.activity;

import android.app.Activity;

public class MainActivity extends Activity {
}
