package il.co.jaldaza.cemeterynavigation.ui.screens.placeDetails
