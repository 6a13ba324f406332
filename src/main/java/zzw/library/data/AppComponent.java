/*
 * Dagger component exposing the singleton BpService built by AppModule, which has to be supplied
 * as an instance because it takes a Context.
 */
package zzw.library.data;

import javax.inject.Singleton;

import dagger.Component;
import zzw.library.http.AppModule;
import zzw.library.http.BpService;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
    BpService getBpService();
}
