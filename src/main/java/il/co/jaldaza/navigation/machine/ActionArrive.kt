/*
 * Singleton navigation input named ActionArrive, carrying no data.
 */
package il.co.jaldaza.navigation.machine

class ActionArrive : SingletonNavInput("ActionArrive")
