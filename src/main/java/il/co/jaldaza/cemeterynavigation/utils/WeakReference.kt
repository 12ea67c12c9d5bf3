package il.co.jaldaza.cemeterynavigation.utils
