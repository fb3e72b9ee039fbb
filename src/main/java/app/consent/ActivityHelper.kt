package app.consent

import android.app.Application

/**
 * The app whose activities show the consent screens.
 */
class ActivityHelper(val application: Application)
