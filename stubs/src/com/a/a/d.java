package com.a.a;

import android.os.Bundle;

/**
 * Stand-in for the old Facebook Android SDK's Facebook.DialogListener under its obfuscated name,
 * as FacebookAuthListener implements it: a(Bundle) complete, a(a_2) dialog error, a(e) Facebook
 * error, a() cancel.
 */
public interface d {
	void a(Bundle values);

	void a(a_2 error);

	void a(e error);

	void a();
}
