/*
 * Opens one magazine issue in a web view. The id passed in the launch intent is looked up in the
 * magazine list that the shared model serves, and the matching issue's title and URL fill the
 * screen. An unknown id, or a null list, ends in an error dialog whose one button closes the
 * screen. The companion's open methods build the intent, so they are the way in: they put the id
 * under the extra key that onCreate reads.
 */
package com.bridemex.radarbot.magazine

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

import androidx.lifecycle.Observer

import com.bridemex.radars_uk_free.R

import app.radar.BaseActivity
import app.radar.model.Magazine
import app.radar.model.ModelHolder
import app.ui.dialog.CustomAlertDialog

/**
 * Shows one magazine issue: its page, found by id in the web service's list.
 */
class MagazineBrowserActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_magazine_browser)

        val webView: WebView = findViewById<WebView>(R.id.web_view)!!
        // This is null when the intent lacks the extra, and then no issue matches and the error
        // dialog shows.
        val id = intent.getStringExtra(EXTRA_MAGAZINE_ID)
        ModelHolder.model.getMagazineList(this).observe(this, Observer { magazines ->
            val magazine = magazines?.firstOrNull { it.id == id }
            if (magazine != null) {
                title = magazine.title
                webView.loadUrl(magazine.url)
            } else {
                val builder = CustomAlertDialog.Builder(this)
                builder.setTitle(R.string.error)
                builder.setMessage(R.string.service_error)
                builder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok) { _: DialogInterface, _: Int ->
                    finish()
                }
                // With cancelable off, back presses and outside taps can't dismiss the dialog, so
                // OK and its finish are the only way out.
                builder.params.cancelable = false
                builder.show()
            }
        })
    }

    companion object {
        const val EXTRA_MAGAZINE_ID = "rb_magazine_id"

        @JvmStatic
        fun open(context: Context, magazine: Magazine) {
            open(context, magazine.id)
        }

        @JvmStatic
        fun open(context: Context, id: String) {
            context.startActivity(Intent(context, MagazineBrowserActivity::class.java).putExtra(EXTRA_MAGAZINE_ID, id))
        }
    }
}
