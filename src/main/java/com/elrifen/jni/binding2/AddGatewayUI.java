package com.elrifen.jni.binding2;

import com.elrifen.jni.binding.HotspotBindingView;

/**
 * Host contract the binding fragments cast their activity to on attach.
 */
public interface AddGatewayUI extends HotspotBindingView
{
}
