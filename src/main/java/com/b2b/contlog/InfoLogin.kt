/*
 * Shows the login info screen, where tapping the backOnLogin text view starts IDActivity.
 */
package com.b2b.contlog

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class InfoLogin : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_login)
        val back = findViewById<TextView>(R.id.backOnLogin)
        back.setOnClickListener(){
            startActivity(Intent(this, IDActivity::class.java))
        }
    }

}
