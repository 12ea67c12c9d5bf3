package il.co.jaldaza.cemeterynavigation.ui.views
