/*
 * Declares one perform contract that takes a target view and an action object; the nested empty
 * final classes carry no data, so an implementation can only tell them apart by their class.
 */
package com.elrifen.jni.accessibility;

import android.view.View;

public interface ViewAction {
    final class ClickAction extends ViewActionBase {}
    final class LongClickAction extends ViewActionBase {}
    final class InputAction extends ViewActionBase {}
    final class DragAction extends ViewActionBase {}
    final class FocusAction extends ViewActionBase {}
    final class SwipeAction extends ViewActionBase {}
    final class ScrollAction extends ViewActionBase {}

    boolean perform(View target, ViewActionBase action);

    abstract class ViewActionBase {}
}
