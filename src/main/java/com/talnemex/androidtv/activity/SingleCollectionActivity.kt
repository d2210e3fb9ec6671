package com.talnemex.androidtv.activity

import android.os.Bundle
import com.talnemex.androidtv.core.AndroidTvActivity
import com.talnemex.androidtv.fragment.SingleCollectionFragment

/**
 * A collection shown as a grid on its own screen: hosts [SingleCollectionFragment] with the
 * intent's extras as its arguments.
 */
class SingleCollectionActivity : AndroidTvActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(android.R.id.content, SingleCollectionFragment().apply { arguments = intent.extras })
                    .commit()
        }
    }
}
