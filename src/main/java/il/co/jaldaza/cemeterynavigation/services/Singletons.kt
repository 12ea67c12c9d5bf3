/*
 * Registers the app's service singletons on a ServiceLocatorBuilder, pairing each service key with
 * a factory that pulls its collaborators through dependency. Most factories choose between real
 * and demo implementations by reading DebugPreferences flags when they run: demoData picks offline
 * sources, testApi picks the staging back end and locationSource picks where positions come from.
 * Data flows from Http into RemoteDataSource, then DataRepo, routes, navigation and the status
 * services built on navigation. The public entry point adds the main app services first and then
 * the admin task services, whose auth and HTTP factories refer to each other.
 */
package il.co.jaldaza.cemeterynavigation.services

import il.co.jaldaza.cemeterynavigation.data.SignalLocation
import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocatorBuilder
import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastRepo
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.DemoBroadcastRepo
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.RemoteBroadcastRepo
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.live.BroadcastLiveRepo
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.live.BroadcastLiveRepoImpl
import il.co.jaldaza.cemeterynavigation.services.cloudMessaging.EnvironmentFBCMessaging
import il.co.jaldaza.cemeterynavigation.services.cloudMessaging.FBCMessaging
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.services.dataRepo.impl.DataRepoImpl
import il.co.jaldaza.cemeterynavigation.services.datasource.RemoteDataSource
import il.co.jaldaza.cemeterynavigation.services.datasource.impl.WebDataSource
import il.co.jaldaza.cemeterynavigation.services.datasource.maklefimpl.DemoUserFavoritesHttp
import il.co.jaldaza.cemeterynavigation.services.datasource.maklefimpl.MaklefRemoteDataSource
import il.co.jaldaza.cemeterynavigation.services.debugPreferences.DebugPreferences
import il.co.jaldaza.cemeterynavigation.services.favorites.FavoritesRepository
import il.co.jaldaza.cemeterynavigation.services.favorites.HistoryRepository
import il.co.jaldaza.cemeterynavigation.services.favorites.impl.sqlite.FavoritesEntitySourceImpl
import il.co.jaldaza.cemeterynavigation.services.favorites.impl.sqlite.FavoritesSqlDatabase
import il.co.jaldaza.cemeterynavigation.services.folder.FolderKey
import il.co.jaldaza.cemeterynavigation.services.folder.FolderService
import il.co.jaldaza.cemeterynavigation.services.location.LocationService
import il.co.jaldaza.cemeterynavigation.services.location.impl.DemoLocationService
import il.co.jaldaza.cemeterynavigation.services.location.impl.NoOpLocationService
import il.co.jaldaza.cemeterynavigation.services.navigation2.NavigationService
import il.co.jaldaza.cemeterynavigation.services.navigation2.impl.NavigationServiceImpl
import il.co.jaldaza.cemeterynavigation.services.reports.BasicReports
import il.co.jaldaza.cemeterynavigation.services.reports.Reports
import il.co.jaldaza.cemeterynavigation.services.reports.ReportsImpl
import il.co.jaldaza.cemeterynavigation.services.resources.AudioRepository
import il.co.jaldaza.cemeterynavigation.services.resources.impl.createAudioRepository
import il.co.jaldaza.cemeterynavigation.services.restapi.Http
import il.co.jaldaza.cemeterynavigation.services.restapi.httpcaller.HttpCallerCreator
import il.co.jaldaza.cemeterynavigation.services.restapi.impl.HttpImpl
import il.co.jaldaza.cemeterynavigation.services.restapi.impl.metaDetails
import il.co.jaldaza.cemeterynavigation.services.routes.RoutesCalculatorService
import il.co.jaldaza.cemeterynavigation.services.routes.impl.RoutesCalculatorServiceImpl
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensService
import il.co.jaldaza.cemeterynavigation.services.routing.ScreensServiceImpl
import il.co.jaldaza.cemeterynavigation.services.serviceArea.NullRegionIndicationService
import il.co.jaldaza.cemeterynavigation.services.serviceArea.ServiceRegionManager
import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.SharedPreferencesService
import il.co.jaldaza.cemeterynavigation.services.signIn.FirebaseAuthService
import il.co.jaldaza.cemeterynavigation.services.signIn.SignInService
import il.co.jaldaza.cemeterynavigation.services.sqlDriverProvider.DriverProvider
import il.co.jaldaza.cemeterynavigation.services.statuses.arrivalNotificationStatus.ArrivalNotificationStatus
import il.co.jaldaza.cemeterynavigation.services.statuses.arrivalNotificationStatus.ArrivalNotificationStatusImpl
import il.co.jaldaza.cemeterynavigation.services.statuses.parkingStatus.ParkingLocationStatus
import il.co.jaldaza.cemeterynavigation.services.statuses.parkingStatus.ParkingLocationStatusImpl
import il.co.jaldaza.cemeterynavigation.services.statuses.userNavigationStatus.UserNavigationStatus
import il.co.jaldaza.cemeterynavigation.services.statuses.userNavigationStatus.UserNavigationStatusImpl
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.AdminAuthService
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.impl.AdminAuthService
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.impl.DemoAuthService
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.impl.TasksTokenGetter
import il.co.jaldaza.cemeterynavigation.services.tasksHttp.AdminHttp
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TasksRepo
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.impl.AdminTasksRepo
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.impl.DemoTasksRepo
import il.co.jaldaza.cemeterynavigation.services.tempFiles.TempFilesService
import il.co.jaldaza.cemeterynavigation.services.toolTip.TooltipService
import il.co.jaldaza.cemeterynavigation.services.userKindService.UserPropertiesService
import il.co.jaldaza.cemeterynavigation.utils.clock.systemClock
import il.co.jaldaza.cemeterynavigation.ui.NetworkErrorClassifier
import il.co.jaldaza.kmp.reactive.Lifetime

/**
 * Key for the platform's own location service. The LocationService factory returns it unchanged
 * for the Real source and hands it to DemoLocationService for Manual and Maklef, so any of those
 * choices needs a binding under this key.
 */
val platformLocationServiceKey: ServiceLocator.Key<LocationService> = object : ServiceLocator.Key<LocationService> {}

/**
 * fixedLocation is used only when the location source is NoOp, and it is passed on as-is, so the
 * default of null reaches NoOpLocationService unchanged.
 */
fun ServiceLocatorBuilder.servicesSingletons(
    fixedLocation: SignalLocation? = null
) {
    mainSingletons(this, fixedLocation)
    tasksSingletons(this)
}

private fun mainSingletons(
    builder: ServiceLocatorBuilder,
    fixedLocation: SignalLocation?
) {
    with(builder) {
        singleton(LocationService) {
            // The setting is read once, when this factory runs, so the implementation chosen here
            // follows the preference value at that moment. For example, NoOp yields
            // NoOpLocationService(fixedLocation) even though the platform service on the next line
            // is still requested first.
            val locationSource = dependency(DebugPreferences).locationSource.value
            // Resolved before the when, so the platform key is requested on every branch,
            // including NoOp, which does not use it.
            val platformLocationService = dependency(platformLocationServiceKey)
            when (locationSource) {
                DebugPreferences.LocationSource.Real -> platformLocationService
                DebugPreferences.LocationSource.NoOp -> NoOpLocationService(fixedLocation)
                DebugPreferences.LocationSource.Manual -> DemoLocationService(0L, platformLocationService)
                DebugPreferences.LocationSource.Maklef -> DemoLocationService(
                    platformLocationService = platformLocationService
                )
            }
        }

        // Every HTTP-backed service that resolves Http talks to the base path chosen here. That
        // includes WebDataSource, the non-demo favorites sync and RemoteBroadcastRepo.
        singleton(Http) {
            val appContext = dependency(AppContext)
            val metaDetails = metaDetails(appContext)
            val isTestApi = dependency(DebugPreferences).testApi.value
            // testApi true selects the plain-HTTP staging base path and false selects the HTTPS
            // production one. The same flag also steers FBCMessaging and AdminHttp, so all three
            // point at the same environment.
            val apiPath =
                if (isTestApi) "http://staging.api.example" else "https://api.example"
            HttpImpl(
                basePath = apiPath,
                metaDetails = metaDetails,
                5,
                enableLog = appContext.debugMode(),
                callerCreator = dependency(HttpCallerCreator)
            )
        }

        singleton(RemoteDataSource) {
            // With demoData on, the data source is built without Http, so DataRepo,
            // AudioRepository and ServiceRegionManager receive demo data and send no requests
            // through Http.
            val isDemoData = dependency(DebugPreferences).demoData.value
            if (isDemoData)
                MaklefRemoteDataSource()
            else
                WebDataSource(dependency(Http))
        }

        singleton(NavigationService) {
            val routesCalculatorService = dependency(RoutesCalculatorService)
            // Combines live positions from LocationService with routes from
            // RoutesCalculatorService. The parking, arrival-notification and user-navigation
            // status services all build on this one registration.
            val r = NavigationServiceImpl(
                dependency(LocationService),
                routesCalculatorService
            )
            // Log entries are consumed and ignored.
            r.onLogEntry.subscribe(Lifetime.forever) { entry ->
            }
            r
        }

        singleton(ParkingLocationStatus) {
            ParkingLocationStatusImpl(
                clock = systemClock,
                navigationService = dependency(NavigationService),
                preferencesService = dependency(SharedPreferencesService)
            )
        }

        singleton(AudioRepository) {
            createAudioRepository(
                folderService = dependency(FolderService),
                driverProvider = dependency(DriverProvider),
                dataSource = dependency(RemoteDataSource),
                httpCreator = dependency(HttpCallerCreator)
            )
        }

        singleton(FavoritesSqlDatabase) {
            // The favorites database reaches DataRepo only through FavoritesEntitySourceImpl,
            // which is built here for this database and not registered under its own key.
            val parameters = FavoritesSqlDatabase.Parameters(
                driverProvider = dependency(DriverProvider),
                entitySource = FavoritesEntitySourceImpl(dependency(DataRepo)),
                reports = dependency(Reports)
            )
            val appContext = dependency(AppContext)
            FavoritesSqlDatabase(
                parameters = parameters,
                appContext = appContext,
                // Demo data answers the signed-in user's favorites sync too
                http = if (dependency(DebugPreferences).demoData.value) DemoUserFavoritesHttp() else dependency(Http)
            )
        }

        // FavoritesRepository and HistoryRepository both resolve through the FavoritesSqlDatabase
        // registration, so favorites and history are served by whatever that one registration
        // yields.
        singleton(FavoritesRepository) {
            dependency(FavoritesSqlDatabase)
        }

        singleton(HistoryRepository) {
            dependency(FavoritesSqlDatabase)
        }

        singleton(ArrivalNotificationStatus) {
            ArrivalNotificationStatusImpl(
                dependency(NavigationService),
                dependency(ScreensService)
            )
        }

        singleton(UserNavigationStatus) {
            UserNavigationStatusImpl(
                navigationService = dependency(NavigationService),
                preferencesService = dependency(SharedPreferencesService)
            )
        }

        // DebugPreferences needs only AppContext and SharedPreferencesService. That keeps it free
        // of the services whose choices it drives.
        singleton(DebugPreferences) {
            DebugPreferences(
                dependency(AppContext),
                dependency(SharedPreferencesService)
            )
        }

        singleton(Reports) {
            ReportsImpl(
                dependency(BasicReports),
                dependency(NetworkErrorClassifier)
            )
        }

        // DataRepo is the single consumer of RemoteDataSource among the route, favorites and
        // sign-in paths. RoutesCalculatorService, FavoritesEntitySourceImpl and SignInService all
        // go through it.
        singleton(DataRepo) {
            DataRepoImpl(
                remoteDataSource = dependency(RemoteDataSource)
            )
        }

        singleton(ScreensService) {
            ScreensServiceImpl(
                dependency(ScreensServiceImpl.PlatformDelegate),
                dependency(SharedPreferencesService),
                dependency(DebugPreferences)
            )
        }

        singleton(RoutesCalculatorService) {
            RoutesCalculatorServiceImpl(dependency(DataRepo))
        }

        singleton(TempFilesService) {
            // The service is handed the SharedFiles entry looked up from FolderService, not
            // FolderService itself.
            TempFilesService(
                dependency(FolderService)[FolderKey.SharedFiles]
            )
        }

        singleton(BroadcastRepo) {
            // demoData on gives a broadcast repo built only from AppContext. Otherwise
            // RemoteBroadcastRepo also uses the shared Http.
            if (dependency(DebugPreferences).demoData.value) {
                DemoBroadcastRepo(dependency(AppContext))
            } else {
                RemoteBroadcastRepo(dependency(AppContext), dependency(Http))
            }
        }

        singleton(BroadcastLiveRepo) {
            // Live broadcasts join the cloud-messaging channel with the broadcast repo chosen
            // above, so demo data also governs where the live repo's stored broadcasts come from.
            BroadcastLiveRepoImpl(dependency(FBCMessaging), dependency(BroadcastRepo))
        }

        singleton(FBCMessaging) {
            // The platform messaging binding is wrapped with the testApi flag. That lets the
            // messaging environment match the API environment picked for Http.
            EnvironmentFBCMessaging(
                dependency(FBCMessaging.PlatformKey),
                dependency(DebugPreferences).testApi.value
            )
        }

        singleton(ServiceRegionManager) {
            // NullRegionIndicationService is created inline rather than resolved, so each
            // construction of this manager gets its own indication instance.
            ServiceRegionManager(
                dependency(SharedPreferencesService),
                dependency(RemoteDataSource),
                NullRegionIndicationService()
            )
        }

        singleton(SignInService) {
            SignInService(
                dependency(SharedPreferencesService),
                dependency(FirebaseAuthService),
                dependency(DataRepo)
            )
        }

        singleton(TooltipService) {
            TooltipService(dependency(SharedPreferencesService))
        }
    }
}

private fun tasksSingletons(builder: ServiceLocatorBuilder) {
    with(builder) {
        // The handle returned by this registration is kept because AdminHttp needs the auth
        // service for tokens. The non-demo AdminAuthService in turn resolves AdminHttp, so if both
        // factories called dependency, each would request the other.
        val realAdminAuthService = singleton(AdminAuthService) {
            if (dependency(DebugPreferences).demoData.value)
                // The demo auth service uses only preferences, so with demoData on AdminHttp is
                // not requested by auth.
                DemoAuthService(dependency(SharedPreferencesService))
            else {
                AdminAuthService(
                    dependency(SharedPreferencesService),
                    dependency(AdminHttp)
                )
            }
        }

        singleton(AdminHttp) {
            val isStaging = dependency(DebugPreferences).testApi.value
            val debugMode = dependency(AppContext).debugMode()
            AdminHttp(
                appContext = dependency(AppContext),
                tokenGetter = TasksTokenGetter(realAdminAuthService),
                callerCreator = dependency(HttpCallerCreator),
                test = isStaging,
                enableLog = debugMode
            )
        }

        singleton(TasksRepo) {
            // demoData on returns DemoTasksRepo, which takes no collaborators, so with demo data
            // the task list needs neither AdminHttp nor the admin token.
            if (dependency(DebugPreferences).demoData.value) {
                DemoTasksRepo()
            } else {
                AdminTasksRepo(dependency(AdminHttp))
            }
        }

        // This is the only registration marked eager; all other singletons use the default
        // setting.
        singleton(UserPropertiesService, eager = true) {
            UserPropertiesService(
                reports = dependency(Reports),
                sharedPreferencesService = dependency(SharedPreferencesService)
            )
        }
    }
}
