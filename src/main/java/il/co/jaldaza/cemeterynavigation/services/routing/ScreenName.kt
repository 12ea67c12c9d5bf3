/*
 * Lists the app's screens, each with the name string used for analytics.
 */
package il.co.jaldaza.cemeterynavigation.services.routing

/**
 * Every analyticsName is lowercase and hyphenated, except SignIn, which is written as "signin"
 * with no hyphen.
 */
enum class ScreenName(val analyticsName: String) {
    AppAgreement("agreement"),
    Slides("slides"),
    /**
     * Has its own analytics name, apart from Slides, matching the two SlidesToShow cases in
     * ScreensService.
     */
    ServicesSlides("services-slides"),
    DeceasedResults("deceased-results"),
    DeceasedReport("deceased-report"),
    DeceasedDetails("deceased-details"),
    MapLook("map-look"),
    MapChoose("map-choose"),
    Main("main"),
    DeceasedSearch("deceased-search"),
    Routes("routes"),
    Prayers("prayers"),
    Pois("pois"),
    BroadcastList("broadcast-list"),
    BroadcastTransmitter("broadcast-transmitter"),
    BroadcastReceiver("broadcast-receiver"),
    BroadcastCreate("broadcast-create"),
    BroadcastEdit("broadcast-edit"),
    TasksSignIn("tasks-sign-in"),
    TasksList("tasks-list"),
    TasksTask("tasks-task"),
    FavoriteList("favorite-list"),
    FuneralList("funeral-list"),
    HistoryList("history-list"),
    DeceasedServices("deceased-services"),
    MemorialPage("memorial-page"),
    SignIn("signin"),
}
