package il.co.jaldaza.docserial
