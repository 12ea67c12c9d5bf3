/*
 * Lists the content pages a web view can show, each building its url from one fixed base plus its
 * own file name.
 */
package il.co.jaldaza.cemeterynavigation.services.routing

enum class WebViewRoutingTarget(file: String) {
    Services("Services.html"),
    About("About.html"),
    Terms("Terms.html"),
    Privacy("Privacy.html");

    val url: String = "https://contentpages.cemetery-guide.example/$file"
}
