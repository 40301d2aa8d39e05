/*
 * Holds one Guice injector for the process. initialize builds it from the Application and a fixed
 * set of bindings, and inject then uses it to fill the @Inject members of objects the framework
 * creates. initialize must run before any inject call.
 */
package com.jalvarel.rdservice.ioc;

import android.app.Application;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Singleton;
import com.jalvarel.rdservice.misc.ITimeServer;
import com.jalvarel.rdservice.misc.SntpTimeServer;
import com.jalvarel.rdservice.services.IPidOptionsParser;
import com.jalvarel.rdservice.services.IPlatformService;
import com.jalvarel.rdservice.services.IRDService;
import com.jalvarel.rdservice.services.ISafetyNetService;
import com.jalvarel.rdservice.services.NextCertificateTrustManager;
import com.jalvarel.rdservice.services.PidOptionsParser;
import com.jalvarel.rdservice.services.PlatformService;
import com.jalvarel.rdservice.services.RDService;
import com.jalvarel.rdservice.services.SafetyNetService;
import com.jalvarel.rdservice.settings.AppSettings;
import com.jalvarel.rdservice.settings.IAppSettings;
import com.jalvarel.rdservice.ui.SettingsActivity;

import javax.net.ssl.X509TrustManager;

/**
 * The process's container: one instance of each service for the whole process.
 */
public final class Injector {

    /**
     * Null until initialize runs; inject on a null injector throws NullPointerException.
     */
    private static com.google.inject.Injector injector;

    /**
     * Synchronized, so two callers cannot build injectors at once. A second call replaces the
     * injector, and objects injected afterwards get new singletons, not the ones already handed
     * out.
     */
    public static synchronized void initialize(final Application application) {
        injector = Guice.createInjector(new AbstractModule() {
            @Override
            protected void configure() {
                bind(Application.class).toInstance(application);
                bind(IPlatformService.class).to(PlatformService.class).in(Singleton.class);
                bind(IAppSettings.class).to(AppSettings.class).in(Singleton.class);
                bind(IPidOptionsParser.class).to(PidOptionsParser.class).in(Singleton.class);
                bind(ISafetyNetService.class).to(SafetyNetService.class).in(Singleton.class);
                bind(X509TrustManager.class).to(NextCertificateTrustManager.class).in(Singleton.class);
                bind(IRDService.class).to(RDService.class).in(Singleton.class);
                bind(ITimeServer.class).to(SntpTimeServer.class).in(Singleton.class);
                // Fills the static @Inject fields of SettingsActivity when the injector is
                // created, since Android, not Guice, creates activities.
                requestStaticInjection(SettingsActivity.class);
            }
        });
    }

    public static void inject(Object target) {
        injector.injectMembers(target);
    }
}
