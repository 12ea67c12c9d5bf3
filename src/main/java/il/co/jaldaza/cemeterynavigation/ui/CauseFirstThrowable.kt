package il.co.jaldaza.cemeterynavigation.ui

// exception has cause, but our first should be shown to user.
interface CauseFirstThrowable
