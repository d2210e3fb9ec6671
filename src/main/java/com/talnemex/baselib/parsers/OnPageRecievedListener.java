package com.talnemex.baselib.parsers;

import android.os.Bundle;

/**
 * Told when a page parser has read a whole page: the page's values, with its intent filter, url and page id.
 */
public interface OnPageRecievedListener {

	void onPageRecieved(Bundle page);
}
