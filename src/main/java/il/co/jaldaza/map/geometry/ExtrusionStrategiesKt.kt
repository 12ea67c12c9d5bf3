package il.co.jaldaza.map.geometry
