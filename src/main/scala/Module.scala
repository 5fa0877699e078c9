/*
 * Guice module that binds the main, ping and swagger controllers as eager singletons, built when
 * the injector starts.
 */
import com.google.inject.AbstractModule
import controllers.MainController
import ping.PingController
import swagger.SwaggerController

class Module extends AbstractModule {
  override def configure() = {
    bind(classOf[MainController]).asEagerSingleton()
    bind(classOf[PingController]).asEagerSingleton()
    bind(classOf[SwaggerController]).asEagerSingleton()
  }
}
