/*
 * Shows the activity_load layout and does nothing else.
 */
package com.b2b.contlog

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class LoadActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_load)
    }
}
