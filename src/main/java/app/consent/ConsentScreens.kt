package app.consent

import android.text.Spanned
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/*
 * Helpers of the consent screens.
 */

/**
 * Collects [flow] on the main thread for [fragment] until the returned job is cancelled.
 */
fun <T> observeInFragment(fragment: Fragment, flow: Flow<T>, block: (T) -> Unit): Job =
    CoroutineScope(Dispatchers.Main).launch {
        flow.collect { value ->
            if (fragment.isAdded) block(value)
        }
    }

/**
 * Configured texts are HTML.
 */
fun formatText(text: String): Spanned = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)

/**
 * Plain line breaks become HTML ones, so they survive [formatText].
 */
fun normalizeContent(text: String): String = text.replace("\r\n", "\n").replace("\n", "<br/>")
