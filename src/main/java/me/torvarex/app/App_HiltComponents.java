/*
 * Declares the app's dependency-injection graph as a tree of Dagger components for Hilt.
 * SingletonC is the root, and each builder module below names one child subcomponent and binds its
 * Builder to the matching Hilt builder interface. Together they give the chain SingletonC,
 * ActivityRetainedC, ActivityC, FragmentC and ViewWithFragmentC, with ViewC under ActivityC,
 * ViewModelC under ActivityRetainedC and ServiceC under SingletonC. A child sees every binding of
 * its ancestors, and a scoped binding is cached once per instance of the component that carries
 * that scope. Hilt's component managers reach each child's builder through the builder entry-point
 * interface that its parent implements.
 */
package me.torvarex.app;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

import me.torvarex.app.di.DatabaseModule;
import me.torvarex.app.di.GalleryModule;
import me.torvarex.app.di.ImageLoaderModule;
import me.torvarex.app.di.NetModule;
import me.torvarex.app.di.accessor.ApiServiceAccessor;
import me.torvarex.app.di.accessor.MsgManagerAccessor;
import me.torvarex.app.gallery.GalleryActivity_GeneratedInjector;
import me.torvarex.app.gallery.viewmodel.GalleryViewModel_HiltModules;
import me.torvarex.app.ui.address.PoiActivity_GeneratedInjector;
import me.torvarex.app.ui.address.PoiViewModel_HiltModules;
import me.torvarex.app.ui.chat.AiChatActivity_GeneratedInjector;
import me.torvarex.app.ui.chat.AiChatViewModel_HiltModules;
import me.torvarex.app.ui.chat.ChatActivity_GeneratedInjector;
import me.torvarex.app.ui.eventplaza.EventPlazaActivity_GeneratedInjector;
import me.torvarex.app.ui.eventplaza.EventPlazaViewModel_HiltModules;
import me.torvarex.app.ui.home.HomeViewModel_HiltModules;
import me.torvarex.app.ui.home.activity.HomeActivity_GeneratedInjector;
import me.torvarex.app.ui.login.SmsLoginActivity_GeneratedInjector;
import me.torvarex.app.ui.login.SmsLoginViewModel_HiltModules;
import me.torvarex.app.ui.login.VerifyCodeActivity_GeneratedInjector;
import me.torvarex.app.ui.profile.AvatarEditActivity_GeneratedInjector;
import me.torvarex.app.ui.profile.EditProfileViewModel_HiltModules;
import me.torvarex.app.ui.profile.NicknameEditActivity_GeneratedInjector;
import me.torvarex.app.ui.profile.ProfileEditActivity_GeneratedInjector;
import me.torvarex.app.ui.profile.ProfileGuideActivity_GeneratedInjector;
import me.torvarex.app.ui.profile.SignatureEditActivity_GeneratedInjector;
import me.torvarex.app.ui.profile.TagEditActivity_GeneratedInjector;
import me.torvarex.app.ui.publish.PublishActivity_GeneratedInjector;
import me.torvarex.app.ui.publish.PublishViewModel_HiltModules;
import me.torvarex.app.ui.publish.follow.FollowListActivity_GeneratedInjector;
import me.torvarex.app.ui.society.QuerySocietyActivity_GeneratedInjector;
import me.torvarex.app.ui.society.search.SocietySearchActivity_GeneratedInjector;
import me.torvarex.app.ui.society.search.SocietySearchViewModel_HiltModules;
import me.torvarex.app.ui.society.square.SocietySquareActivity_GeneratedInjector;
import me.torvarex.app.ui.society.square.SocietySquareViewModel_HiltModules;
import me.torvarex.app.ui.society.video.SocietyVideoActivity_GeneratedInjector;
import me.torvarex.app.ui.society.video.SocietyVideoViewModel_HiltModules;
import me.torvarex.app.ui.splash.SplashActivity_GeneratedInjector;
import me.torvarex.app.ui.user.UserCenterActivity_GeneratedInjector;
import me.torvarex.app.ui.user.UserCenterViewModel_HiltModules;
import me.torvarex.app.ui.user.settings.SettingActivity_GeneratedInjector;
import me.torvarex.app.ui.web.WebActivity_GeneratedInjector;

public final class App_HiltComponents {
  /**
   * The class only groups the nested component types and module interfaces, and the private
   * constructor keeps it from being instantiated.
   */
  private App_HiltComponents() {}

  /**
   * Child of FragmentC through ViewWithFragmentCBuilderModule, so a view created with a fragment
   * can reach fragment, activity and singleton bindings. It installs no modules of its own.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Installing ViewWithFragmentCBuilderModule makes ViewWithFragmentC a child of this component.
   * ViewWithFragmentComponentBuilderEntryPoint exposes that child's builder to the view component
   * manager.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  @FragmentScoped
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * FragmentCBuilderModule, installed in ActivityC, binds this Builder to
     * FragmentComponentBuilder, which is the type the fragment manager asks for.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityC only, so a view injected here sees activity bindings but not fragment ones.
   * It shares the ViewScoped annotation with ViewWithFragmentC, but each component instance keeps
   * its own cache.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Each of the twelve view models here has its BindsModule installed in this component and its
   * KeyModule installed in ActivityRetainedC, the parent. HiltViewModelFactory reaches the bound
   * view models through ViewModelFactoriesEntryPoint.
   */
  @Subcomponent(
      modules = {
          AiChatViewModel_HiltModules.BindsModule.class,
          EditProfileViewModel_HiltModules.BindsModule.class,
          EventPlazaViewModel_HiltModules.BindsModule.class,
          GalleryViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          PoiViewModel_HiltModules.BindsModule.class,
          PublishViewModel_HiltModules.BindsModule.class,
          SmsLoginViewModel_HiltModules.BindsModule.class,
          SocietySearchViewModel_HiltModules.BindsModule.class,
          SocietySquareViewModel_HiltModules.BindsModule.class,
          SocietyVideoViewModel_HiltModules.BindsModule.class,
          UserCenterViewModel_HiltModules.BindsModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Parent of FragmentC and ViewC through the two builder modules. Each GeneratedInjector
   * interface it implements supplies the inject method that fills one listed activity's fields, so
   * an activity not in this list gets no injection from this component.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent,
      GalleryActivity_GeneratedInjector, PoiActivity_GeneratedInjector, AiChatActivity_GeneratedInjector,
      ChatActivity_GeneratedInjector, EventPlazaActivity_GeneratedInjector, HomeActivity_GeneratedInjector,
      SmsLoginActivity_GeneratedInjector, VerifyCodeActivity_GeneratedInjector,
      AvatarEditActivity_GeneratedInjector, NicknameEditActivity_GeneratedInjector,
      ProfileEditActivity_GeneratedInjector, ProfileGuideActivity_GeneratedInjector,
      SignatureEditActivity_GeneratedInjector, TagEditActivity_GeneratedInjector,
      PublishActivity_GeneratedInjector, FollowListActivity_GeneratedInjector,
      QuerySocietyActivity_GeneratedInjector, SocietySearchActivity_GeneratedInjector,
      SocietySquareActivity_GeneratedInjector, SocietyVideoActivity_GeneratedInjector,
      SplashActivity_GeneratedInjector, UserCenterActivity_GeneratedInjector,
      SettingActivity_GeneratedInjector, WebActivity_GeneratedInjector {
    // ActivityCBuilderModule, installed in ActivityRetainedC, exposes this Builder as
    // ActivityComponentBuilder, so each new ActivityC is built beneath a retained component.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * ActivityRetainedComponent outlives an activity's configuration changes. It is the parent of
   * both ActivityC and ViewModelC, so activities and view models share its ActivityRetainedScoped
   * bindings. It also installs the lifecycle and SavedStateHandle modules and the view-model key
   * modules.
   */
  @Subcomponent(
      modules = {
          AiChatViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          EditProfileViewModel_HiltModules.KeyModule.class,
          EventPlazaViewModel_HiltModules.KeyModule.class,
          GalleryViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          PoiViewModel_HiltModules.KeyModule.class,
          PublishViewModel_HiltModules.KeyModule.class,
          SmsLoginViewModel_HiltModules.KeyModule.class,
          SocietySearchViewModel_HiltModules.KeyModule.class,
          SocietySquareViewModel_HiltModules.KeyModule.class,
          SocietyVideoViewModel_HiltModules.KeyModule.class,
          UserCenterViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // ActivityRetainedCBuilderModule, installed in SingletonC, exposes this Builder as
    // ActivityRetainedComponentBuilder. SingletonC hands it out through its
    // ActivityRetainedComponentBuilderEntryPoint.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Child of SingletonC through ServiceCBuilderModule, so services see only singleton bindings
   * plus their own ServiceScoped ones.
   */
  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * The root component. Its two builder modules make ActivityRetainedC and ServiceC its children,
   * and the remaining modules supply bindings visible to every descendant. It carries both the
   * jakarta and the javax Singleton annotations, so bindings scoped with either one are accepted
   * here. App_GeneratedInjector lets it fill the App's fields, and the two accessor interfaces add
   * their declared methods to the root graph.
   */
  @Component(
      modules = {
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          ApplicationContextModule.class,
          DatabaseModule.class,
          GalleryModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          ImageLoaderModule.class,
          NetModule.class
      }
  )
  @Singleton
  @javax.inject.Singleton
  public abstract static class SingletonC implements FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent,
      GeneratedComponent, App_GeneratedInjector, ApiServiceAccessor, MsgManagerAccessor {
  }

  /**
   * Every builder module follows one pattern. Listing a child in subcomponents makes that child's
   * Builder injectable in the installing component. The Binds method then exposes that Builder
   * under the Hilt builder interface the component managers request. Removing a module drops its
   * child from the graph.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * Binds adds no code. A request for ViewWithFragmentComponentBuilder is served by an unscoped
     * ViewWithFragmentC.Builder.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * Installed in ActivityC, so every FragmentC instance is built under an activity component.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    /**
     * Also installed in ActivityC, making ViewC a sibling of FragmentC rather than its child.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    /**
     * Installed in ActivityRetainedC rather than ActivityC, so ViewModelScoped bindings cannot see
     * activity bindings.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Installed in SingletonC. Its builder is the first step from the root toward any activity
     * component.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Installed in SingletonC alongside ActivityRetainedCBuilderModule, so ServiceC is a direct
     * child of the root.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
