/*
 * When run, passes the wheel's current item, read at that moment, to its selection listener.
 */
package com.elrifen.jni.wheel;

public final class ItemSelectRunnable implements Runnable {
  public final WheelView wheelView;

  public ItemSelectRunnable(WheelView wheelView) {
    this.wheelView = wheelView;
  }

  @Override
  public final void run() {
    wheelView.onItemSelectedListener.onItemSelected(wheelView.getCurrentItem());
  }
}
