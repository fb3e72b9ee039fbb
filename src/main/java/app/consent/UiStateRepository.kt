package app.consent

/**
 * What the user did with the consent screens in this run.
 */
class UiStateRepository {
    var noticeDismissed = false
}
