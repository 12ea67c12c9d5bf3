package il.co.jaldaza.cemeterynavigation.ui.vm.utils
