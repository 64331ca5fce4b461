/*
 * Paint subclass whose constructors install a PorterDuffXfermode for the given mode, one of them
 * also setting ANTI_ALIAS_FLAG. setTextLocales is overridden with an empty body, so locales passed
 * to it are ignored.
 */
package com.elrifen.jni.paint;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.LocaleList;

public final class XfermodePaint extends Paint {
    public XfermodePaint(PorterDuff.Mode mode) {
        setXfermode(new PorterDuffXfermode(mode));
    }

    @Override
    public final void setTextLocales(LocaleList locales) {
    }

    // Anti-aliased variant; the int argument is not used
    public XfermodePaint(PorterDuff.Mode mode, int antiAlias) {
        super(Paint.ANTI_ALIAS_FLAG);
        setXfermode(new PorterDuffXfermode(mode));
    }
}
