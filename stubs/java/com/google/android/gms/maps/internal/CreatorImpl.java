// Stands for the maps module of the Google Play services app: the maps library loads this class by
// name from that app's code (its package context) and asks it for the map services. Here it hands
// out the stand-in maps of com.elrifen.stubs.PlayServicesStandIn.
package com.google.android.gms.maps.internal;

import android.os.Binder;
import android.os.IInterface;

import com.elrifen.stubs.PlayServicesStandIn;

public final class CreatorImpl extends Binder {
    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return PlayServicesStandIn.creator();
    }
}
