/*
 * Builds the Android service locator by registering, inside a GravezServiceLocators builder, one
 * singleton factory per service key, and then calling default() on the result. Most factories
 * build an Android implementation from the given Context. Some call dependency(...) to pull in
 * another registration, such as AppContext, Reports, FavoritesRepository or the messaging platform
 * key, so those services are resolved through this same locator.
 */
package il.co.jaldaza.cemeterynavigation.android

import android.content.Context
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver
import il.co.jaldaza.cemeterynavigation.GravezServiceLocators
import il.co.jaldaza.cemeterynavigation.android.location.LocationServiceImpl
import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocatorBuilder
import il.co.jaldaza.cemeterynavigation.services.platformLocationServiceKey
import il.co.jaldaza.cemeterynavigation.services.anniversary.ReminderNotificationScheduler
import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import il.co.jaldaza.cemeterynavigation.services.cloudMessaging.FBCMessaging
import il.co.jaldaza.cemeterynavigation.services.favorites.FavoritesRepository
import il.co.jaldaza.cemeterynavigation.services.favorites.ReminderRepository
import il.co.jaldaza.cemeterynavigation.services.folder.FolderService
import il.co.jaldaza.cemeterynavigation.services.geofence.CemeteryGeofenceService
import il.co.jaldaza.cemeterynavigation.services.geofence.androidCemeteryGeofenceService
import il.co.jaldaza.cemeterynavigation.services.location.LocationService
import il.co.jaldaza.cemeterynavigation.services.player.AppAudioPlayer
import il.co.jaldaza.cemeterynavigation.services.reports.BasicReports
import il.co.jaldaza.cemeterynavigation.services.reports.PrintBasicReports
import il.co.jaldaza.cemeterynavigation.services.reports.Reports
import il.co.jaldaza.cemeterynavigation.services.restapi.httpcaller.HttpCallerCreator
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensServiceImpl
import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.SharedPreferencesService
import il.co.jaldaza.cemeterynavigation.services.signIn.FirebaseAuthService
import il.co.jaldaza.cemeterynavigation.services.sqlDriverProvider.DriverProvider
import il.co.jaldaza.cemeterynavigation.ui.Application
import il.co.jaldaza.cemeterynavigation.ui.NetworkErrorClassifier
import il.co.jaldaza.cemeterynavigation.ui.services.fcm.AndroidCFBMessagingNotifier
import il.co.jaldaza.cemeterynavigation.ui.services.fcm.AndroidFBCMessaging

fun androidServiceLocator(context: Context): ServiceLocator =
	GravezServiceLocators {
		singleton(AppAudioPlayer) { AndroidAudioPlayer(context) }
		singleton(AppContext) { AndroidAppContext(context) }
		// The choice is made when the factory runs: if AppContext reports debug mode,
		// PrintBasicReports is used, and otherwise a Firebase-backed reporter is created from the
		// context.
		singleton(BasicReports) { if (dependency(AppContext).debugMode()) PrintBasicReports else AndroidFirebaseReports(context) }
		singleton(DriverProvider) {
			object : DriverProvider {
				/**
				 * The database name gets a ".db" suffix and the file is opened through the Android
				 * SQLite driver, so createDriver("graves", schema) opens "graves.db".
				 */
				override fun createDriver(dbName: String, schema: SqlDriver.Schema) =
					AndroidSqliteDriver(schema, context, "$dbName.db")
			}
		}
		singleton(FolderService) { AndroidFolderService(context) }
		singleton(HttpCallerCreator) { AndroidHttpCallerCreator() }
		singleton(NetworkErrorClassifier) { AndroidNetworkErrorClassifier() }
		// The platform location implementation is registered under platformLocationServiceKey, and
		// its Reports dependency is resolved through this locator.
		singleton(platformLocationServiceKey) { LocationServiceImpl(context, dependency(Reports)) }
		singleton(ScreensServiceImpl.PlatformDelegate) {
			object: ScreensServiceImpl.PlatformDelegate {
				/**
				 * The app counts as in the background whenever Application.instance has no top
				 * activity.
				 */
				override val isApplicationOnBackground get() = Application.instance.topActivity == null
			}
		}
		singleton(SharedPreferencesService) { AndroidSharedPreferencesService(context) }
		// The favorites repository also serves as the reminder repository
		singleton(ReminderRepository) { dependency(FavoritesRepository) as ReminderRepository }
		// The scheduler is given the favorites-backed reminder repository from the line above.
		singleton(ReminderNotificationScheduler) { ReminderNotificationScheduler(dependency(ReminderRepository)) }
		// The geofence service is taken from an extension property on the context, not constructed
		// here.
		singleton(CemeteryGeofenceService) { context.androidCemeteryGeofenceService }
		singleton(FBCMessaging.PlatformKey) { AndroidFBCMessaging() }
		// The notifier is the object registered under FBCMessaging.PlatformKey, cast to
		// AndroidFBCMessaging, and the cast fails if that registration holds another type.
		singleton(AndroidCFBMessagingNotifier) { dependency(FBCMessaging.PlatformKey) as AndroidFBCMessaging }
		singleton(FirebaseAuthService) { AndroidFirebaseAuthService() }
	}.default()
