/*
 * Creates PoiViewModel instances with no dependencies. create() returns one shared factory, while
 * every get() constructs a new PoiViewModel.
 */
package me.torvarex.app.ui.address;

import dagger.internal.Factory;

public final class PoiViewModel_Factory implements Factory<PoiViewModel> {
  @Override
  public PoiViewModel get() {
    return newInstance();
  }

  public static PoiViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PoiViewModel newInstance() {
    return new PoiViewModel();
  }

  /**
   * The shared factory is built only when create() first loads this holder class.
   */
  private static final class InstanceHolder {
    static final PoiViewModel_Factory INSTANCE = new PoiViewModel_Factory();
  }
}
