package com.elrifen.jni.wheel;

import com.contrarywind.view.WheelView;

/**
 * Reads the wheel's current item when run, not when constructed.
 */
public final class ItemSelectRunnable implements Runnable {
  public final WheelView wheelView;

  public ItemSelectRunnable(WheelView wheelView) {
    this.wheelView = wheelView;
  }

  @Override
  public final void run() {
    wheelView.e.a(wheelView.getCurrentItem());
  }
}
